/*
 * Vertical container that puts its inflated child between a header and a footer, both added in
 * onFinishInflate and hidden by negative padding. Touch handling picks a direction once the child
 * is at that edge, then scrolls the whole layout by half the finger's travel to show the header or
 * footer. Releasing past edgeHeight switches to a refreshing or loading state, keeps that edge
 * visible and calls the listener. While that state lasts touches go to the child, until
 * loadmoreFinish returns to INIT and animates the layout back.
 */
package com.vellezo.happytao.views.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellezo.happytao.views.pulltorefresh.pullableview.Pullable;

/**
 * Wraps one content view (from the layout) between a pull-down header and a pull-up footer that it
 * adds itself. Pulling the content past the header height from its top calls onRefresh, past the
 * footer height from its bottom calls onLoadMore. loadmoreFinish ends either of them.
 */
public class PullToRefreshLayout extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/** Result passed to loadmoreFinish when the refresh or load-more worked. */
	public static final int SUCCEED = 0;

	/**
	 * Only INIT accepts pulls; REFRESHING and LOADING last until loadmoreFinish.
	 */
	private static final int INIT = 0, REFRESHING = 1, LOADING = 2;
	private int state = INIT;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pullDir;
	private float downY;
	private int pullOffset;
	private final int edgeHeight, touchSlop;
	private View content;
	private TextView headText, footText;
	private ProgressBar headBar, footBar;
	private OnRefreshListener listener;
	private ValueAnimator animator;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Header and footer are 60 density-independent pixels tall, which is also the distance
		// that must be pulled to trigger.
		edgeHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		// Zero height with weight 1 makes the child fill the space between header and footer.
		content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		headBar = new ProgressBar(getContext());
		headText = new TextView(getContext());
		footBar = new ProgressBar(getContext());
		footText = new TextView(getContext());
		addView(edge(headBar, headText), 0, new LayoutParams(LayoutParams.MATCH_PARENT, edgeHeight));
		addView(edge(footBar, footText), new LayoutParams(LayoutParams.MATCH_PARENT, edgeHeight));
		// The negative padding pushes the header above and the footer below the visible area.
		// scrollTo(0, -pullOffset) then shows one of them.
		setPadding(0, -edgeHeight, 0, -edgeHeight);
		showState();
	}

	private View edge(ProgressBar bar, TextView text) {
		LinearLayout l = new LinearLayout(getContext());
		l.setGravity(Gravity.CENTER);
		int s = edgeHeight / 2;
		l.addView(bar, new LayoutParams(s, s));
		l.addView(text);
		return l;
	}

	private void showState() {
		// Once the pull reaches edgeHeight the texts change to the release prompts.
		boolean past = Math.abs(pullOffset) >= edgeHeight;
		headText.setText(state == REFRESHING ? "正在刷新..." : past ? "释放立即刷新" : "下拉刷新");
		footText.setText(state == LOADING ? "正在加载..." : past ? "释放立即加载" : "上拉加载更多");
		headBar.setVisibility(state == REFRESHING ? VISIBLE : GONE);
		footBar.setVisibility(state == LOADING ? VISIBLE : GONE);
	}

	private boolean canPull(int dir) {
		if (content instanceof Pullable) {
			return dir > 0 ? ((Pullable) content).canPullDown() : ((Pullable) content).canPullUp();
		}
		// For other children, a pull down (dir 1) is allowed when the child cannot scroll up, and
		// a pull up when it cannot scroll down.
		return !content.canScrollVertically(-dir);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing or loading, every touch goes to the child.
		if (state != INIT || content == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullDir = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDir == 0) {
			float dy = ev.getY() - downY;
			// The direction is set once, when movement passes the slop toward an edge the child
			// allows. downY moves to that point so the pull starts from zero.
			if (Math.abs(dy) > touchSlop && canPull(dy > 0 ? 1 : -1)) {
				pullDir = dy > 0 ? 1 : -1;
				downY = ev.getY();
			}
		}
		return pullDir != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (state != INIT || content == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pullDir = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDir == 0) {
				// A gesture that reaches here without a direction, because the child did not take
				// the down event, still uses the same slop and edge check.
				onInterceptTouchEvent(ev);
				return true;
			}
			// Halved travel: a 240-pixel drag gives an offset of 120, which reaches a 60 dp edge
			// at density 2.
			int offset = (int) ((ev.getY() - downY) / 2);
			// Dragging back past the start clamps to 0 instead of showing the opposite edge.
			pullOffset = pullDir > 0 ? Math.max(offset, 0) : Math.min(offset, 0);
			scrollTo(0, -pullOffset);
			showState();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int dir = pullDir;
			pullDir = 0;
			// Triggers only past the edge and with a listener set; otherwise the layout animates
			// back to rest.
			if (dir != 0 && Math.abs(pullOffset) >= edgeHeight && listener != null) {
				state = dir > 0 ? REFRESHING : LOADING;
				showState();
				// Leaves the header or footer in view (dir × edgeHeight) while the work runs.
				scrollBack(dir * edgeHeight);
				if (dir > 0) {
					listener.onRefresh(this);
				} else {
					listener.onLoadMore(this);
				}
			} else {
				scrollBack(0);
			}
			return true;
		}
		return true;
	}

	/** Ends a refresh as well as a load-more; 0 (SUCCEED) reports success, other values failure. */
	public void loadmoreFinish(int refreshResult) {
		String done = refreshResult == SUCCEED ? "成功" : "失败";
		if (state == REFRESHING) {
			headText.setText("刷新" + done);
		} else if (state == LOADING) {
			footText.setText("加载" + done);
		}
		headBar.setVisibility(GONE);
		footBar.setVisibility(GONE);
		state = INIT;
		scrollBack(0);
	}

	private void scrollBack(int offset) {
		if (animator != null) {
			animator.cancel();
		}
		// Animates from the current offset, so a new call takes over smoothly from one that was
		// cancelled.
		animator = ValueAnimator.ofInt(pullOffset, offset).setDuration(250);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				pullOffset = (Integer) animation.getAnimatedValue();
				scrollTo(0, -pullOffset);
				// The prompt texts are reset only after the layout is back at rest, so the result
				// text stays visible while it scrolls away.
				if (pullOffset == 0 && state == INIT) {
					showState();
				}
			}
		});
		animator.start();
	}
}
