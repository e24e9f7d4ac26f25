/*
 * Stacks a header loading layout, a frame holding the refreshable view and a footer loading layout
 * in a vertical column. Negative top and bottom padding equal to their height hides both loading
 * layouts. Once the inner view is at an end, a vertical drag is intercepted, the column scrolls by
 * half the finger's travel, and a release past mEdge enters the refreshing state; a shorter
 * release animates back. mOffset is shared by the drag and by scrollBack's animator. Touches are
 * ignored while refreshing, so onRefreshComplete must end each refresh.
 */
package com.vellezo.happytao.views.view.pulltoRefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.views.view.internal.EmptyViewMethodAccessor;
import com.vellezo.happytao.views.view.internal.ILoadingLayout;

/**
 * Holds a refreshable view between a header and a footer loading layout. Pulling from the start
 * (and, in Mode.BOTH, from the end) past the loading layout's height calls the OnRefreshListener;
 * onRefreshComplete scrolls the loading layout away again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * PULL_FROM_START allows only a pull down at the top; BOTH also allows a pull up at the
	 * bottom.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final FrameLayout mWrapper;
	private final LoadingLayout mHeader, mFooter;
	/**
	 * mEdge is the loading layout height in pixels and also the pull distance that arms a refresh;
	 * mTouchSlop is the movement below which a drag does not yet count as a pull.
	 */
	private final int mEdge, mTouchSlop;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mListener;
	private boolean mRefreshing;
	/** 1 while pulling from the start, -1 from the end, 0 otherwise. */
	private int mPullDir;
	/**
	 * This is the column's offset: positive while the header shows and negative for the footer.
	 * The view is scrolled to -mOffset.
	 */
	private int mOffset;
	private float mDownY;
	/**
	 * Kept so that a new scrollBack can cancel one still running.
	 */
	private ValueAnimator mAnimator;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context, "下拉刷新");
		mFooter = new LoadingLayout(context, "上拉刷新");
		// This is the height from the layout params of the inflated loading layout's first child.
		// Both loading layouts get it, and it is the pull threshold.
		mEdge = mHeader.getChildAt(0).getLayoutParams().height;
		mRefreshableView = createRefreshableView(context, attrs);
		// The inner view read the same layout attributes as this container, so its copy of the id
		// is cleared to leave the id only on the container.
		mRefreshableView.setId(View.NO_ID);
		mWrapper = new FrameLayout(context);
		mWrapper.addView(mRefreshableView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mHeader, LayoutParams.MATCH_PARENT, mEdge);
		// With zero height and weight 1, the wrapper gets the full visible height: in a column 800
		// px high with mEdge 100, the inner space is 1000, the loading layouts take 200 and the
		// wrapper gets 800.
		addView(mWrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, LayoutParams.MATCH_PARENT, mEdge);
		setPadding(0, -mEdge, 0, -mEdge);
	}

	/** Makes the view that is refreshed; it gets the attributes of the layout tag. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public View getHeaderLayout() {
		return mHeader;
	}

	public View getFooterLayout() {
		return mFooter;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	/** Enters the refreshing state and calls the listener; doScroll also shows the header. */
	public void setRefreshing(boolean doScroll) {
		if (!mRefreshing) {
			// A refresh started from code always uses the header.
			startRefreshing(1, doScroll);
		}
	}

	public void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			// Both layouts are reset because the refresh may have come from either end.
			mHeader.reset();
			mFooter.reset();
			scrollBack(0);
		}
	}

	/** Puts an empty view over the refreshable view and hands it to the view itself. */
	protected final void setEmptyViewOver(View emptyView, EmptyViewMethodAccessor view) {
		// The view is moved only if it is not already in the wrapper, so repeated calls do not add
		// it twice; added last, it is drawn over the refreshable view.
		if (emptyView.getParent() != mWrapper) {
			if (emptyView.getParent() instanceof ViewGroup) {
				((ViewGroup) emptyView.getParent()).removeView(emptyView);
			}
			mWrapper.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		// This goes through the accessor so that the inner view's overridden setEmptyView, which
		// calls back into this method, is bypassed.
		view.setEmptyViewInternal(emptyView);
	}

	private void startRefreshing(int dir, boolean doScroll) {
		// The flag is set before the listener runs, so a listener that calls onRefreshComplete at
		// once leaves the state cleared and its scrollBack(0) replaces this one.
		mRefreshing = true;
		(dir > 0 ? mHeader : mFooter).refreshing();
		if (doScroll) {
			scrollBack(dir * mEdge);
		}
		if (mListener != null) {
			mListener.onRefresh(this);
		}
	}

	private boolean isReadyForPull(int dir) {
		if (dir < 0 && mMode != Mode.BOTH) {
			return false;
		}
		if (mRefreshableView instanceof AbsListView) {
			AbsListView list = (AbsListView) mRefreshableView;
			int children = list.getChildCount();
			// With no items or no laid-out children there is no end to check, so only a pull down
			// is allowed.
			if (list.getCount() == 0 || children == 0) {
				return dir > 0;
			}
			// The list is at its top when item 0 shows and its top is not above the top padding.
			// It is at its bottom when the last item shows within the bottom padding: in a list
			// 800 px high with 20 px bottom padding, the last child's bottom must be at most 780.
			return dir > 0 ? list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop()
					: list.getLastVisiblePosition() == list.getCount() - 1
							&& list.getChildAt(children - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		// Other views: a pull down needs canScrollVertically(-1) to be false, and a pull up needs
		// canScrollVertically(1) to be false.
		return !mRefreshableView.canScrollVertically(-dir);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mPullDir = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPullDir == 0) {
			float dy = ev.getY() - mDownY;
			// With a slop of 16, a move of 10 px is not yet a pull.
			if (Math.abs(dy) > mTouchSlop && isReadyForPull(dy > 0 ? 1 : -1)) {
				mPullDir = dy > 0 ? 1 : -1;
				// The measure restarts here, so the column moves from 0 instead of jumping by the
				// slop already travelled.
				mDownY = ev.getY();
			}
		}
		return mPullDir != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullDir = 0;
			// The down event is claimed so that later moves still come here when no child took it.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullDir == 0) {
				onInterceptTouchEvent(ev);
				return true;
			}
			// Half the finger's travel: a 300 px drag moves the column 150 px.
			int offset = (int) ((ev.getY() - mDownY) / 2);
			// The value is clamped to the pulled side, so dragging back past the start stops at 0
			// instead of showing the other layout.
			mOffset = mPullDir > 0 ? Math.max(offset, 0) : Math.min(offset, 0);
			scrollTo(0, -mOffset);
			(mPullDir > 0 ? mHeader : mFooter).pulled(Math.abs(mOffset) >= mEdge);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int dir = mPullDir;
			mPullDir = 0;
			// With mEdge 100, a 220 px drag gives mOffset 110 and refreshes, while 180 px gives 90
			// and springs back.
			if (dir != 0 && Math.abs(mOffset) >= mEdge) {
				startRefreshing(dir, true);
			} else {
				scrollBack(0);
			}
			return true;
		}
		// Other actions, such as a second pointer, keep the gesture here.
		return true;
	}

	private void scrollBack(int offset) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		// The animation starts from the current mOffset, so a release halfway animates from where
		// the column is.
		mAnimator = ValueAnimator.ofInt(mOffset, offset).setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// mOffset is written on every frame, so a later drag or scrollBack starts from the
				// shown position.
				mOffset = (Integer) animation.getAnimatedValue();
				scrollTo(0, -mOffset);
			}
		});
		mAnimator.start();
	}

	/** Header or footer: an image (or a progress bar while refreshing) beside its labels. */
	static class LoadingLayout extends FrameLayout implements ILoadingLayout {
		private final ImageView mImage;
		private final ProgressBar mProgress;
		private final TextView mText, mSubText;
		/**
		 * The release and refreshing labels have defaults; the pull label comes from the
		 * constructor, one for the header and one for the footer.
		 */
		private CharSequence mPullLabel, mReleaseLabel = "释放立即刷新", mRefreshingLabel = "正在刷新...";

		LoadingLayout(Context context, CharSequence pullLabel) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_base_loading, this);
			mImage = (ImageView) findViewById(R.id.pull_to_refresh_base_image);
			mProgress = (ProgressBar) findViewById(R.id.pull_to_refresh_base_progress);
			mText = (TextView) findViewById(R.id.pull_to_refresh_base_text);
			mSubText = (TextView) findViewById(R.id.pull_to_refresh_base_sub_text);
			mPullLabel = pullLabel;
			reset();
		}

		void pulled(boolean pastEdge) {
			mText.setText(pastEdge ? mReleaseLabel : mPullLabel);
		}

		void refreshing() {
			mText.setText(mRefreshingLabel);
			// INVISIBLE keeps the image's space in the layout while the progress bar shows.
			mImage.setVisibility(INVISIBLE);
			mProgress.setVisibility(VISIBLE);
		}

		void reset() {
			pulled(false);
			mImage.setVisibility(VISIBLE);
			mProgress.setVisibility(GONE);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mText.setTypeface(tf);
			mSubText.setTypeface(tf);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mSubText.setText(label);
			// A null or empty label hides the sub text view.
			mSubText.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
		}
	}
}
