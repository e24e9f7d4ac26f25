/*
 * Custom vertical picker that draws adapter item views around a current index. Item views are
 * cached per index and dropped whenever the adapter or its data changes. Touch drags move a pixel
 * offset through turnBy, which steps the current index, notifying listeners, each time an item
 * crosses the middle. A release either flings through a Scroller polled every 16 ms or animates
 * the offset back to zero. Row height comes from measuring item 0, and the view's height is that
 * row height times the visible count.
 */
package com.vellezo.happytao.views.cascade.wheel.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.vellezo.happytao.views.cascade.wheel.widget.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel showing the items of a WheelViewAdapter around the current one, which sits
 * between two lines in the middle. Dragging or flinging turns it item by item, telling the
 * changing listeners each time.
 */
public class WheelView extends View {

	private WheelViewAdapter mAdapter;
	/**
	 * Always kept within 0..count()-1, or 0 when the adapter is empty.
	 */
	private int mCurrent;
	private int mVisibleItems = 5;
	private int mItemHeight;
	/** How far the items are moved down from their resting place while turning. */
	private float mOffset;
	private float mDownY, mLastY;
	private boolean mScrolling;
	/**
	 * Scroller position at the last fling step; each step turns by the difference from it.
	 */
	private int mLastFlingY;
	private final int mTouchSlop;
	/**
	 * Only computes fling positions; nothing scrolls the view itself.
	 */
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	/**
	 * Kept so a new touch can cancel a snap-back still running.
	 */
	private ValueAnimator mJustify;
	private final Paint mLinePaint = new Paint();
	/** Parent handed to the adapter when it makes item views; never shown itself. */
	private final LinearLayout mItemsParent;
	/**
	 * Item views by index, so each is built once until the data changes.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged();
		}

		@Override
		public void onInvalidated() {
			dataChanged();
		}
	};

	private final Runnable mFling = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				int y = mScroller.getCurrY();
				// Each frame turns by the distance since the last frame. turnBy stops the scroller
				// when an end is reached, and the next run then snaps back.
				turnBy(y - mLastFlingY);
				mLastFlingY = y;
				postDelayed(this, 16);
			} else {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mScroller = new Scroller(context);
		mItemsParent = new LinearLayout(context);
		mLinePaint.setColor(Color.GRAY);
		// A stroke width equal to the density draws the middle lines one density-independent pixel
		// thick.
		mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Resets even when the same adapter is set again, which clamps the current index to the
		// new item count.
		dataChanged();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrent;
	}

	/** Makes index the current item and tells the changing listeners. */
	public void setCurrentItem(int index) {
		// Out-of-range indexes are ignored, and the current index is unchanged.
		if (index < 0 || index >= count()) {
			return;
		}
		// Setting the index that is already current notifies no one.
		if (index != mCurrent) {
			int old = mCurrent;
			mCurrent = index;
			for (OnWheelChangedListener listener : mChangingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	private int count() {
		return mAdapter == null ? 0 : mAdapter.getItemsCount();
	}

	private void dataChanged() {
		mViews.clear();
		mItemHeight = 0;
		mOffset = 0;
		// Clamps rather than resets: with 5 items and a current index of 12, the current index
		// becomes 4. It does not notify listeners.
		mCurrent = Math.max(0, Math.min(mCurrent, count() - 1));
		requestLayout();
		invalidate();
	}

	private View itemView(int index) {
		View view = mViews.get(index);
		if (view == null) {
			view = mAdapter.getItem(index, null, mItemsParent);
			mViews.put(index, view);
		}
		return view;
	}

	private int itemHeight() {
		// Measured once from item 0 at its natural size; dataChanged clears it so a new adapter is
		// measured again.
		if (mItemHeight == 0 && count() > 0) {
			View view = itemView(0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mItemHeight = view.getMeasuredHeight();
		}
		if (mItemHeight <= 0) {
			// Falls back to 40 density-independent pixels when there are no items or item 0
			// measures zero.
			mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		return mItemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < count(); i++) {
			View view = itemView(i);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			width = Math.max(width, view.getMeasuredWidth());
		}
		// Width fits the widest item. Height shows mVisibleItems rows, for example 30-pixel rows
		// times 5 give 150 pixels plus padding.
		setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight() * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = count();
		int h = itemHeight();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		// The current row's top edge, so the current row sits centered vertically.
		float top = (getHeight() - h) / 2f;
		// One extra row on each side is drawn so rows sliding in by mOffset are not missing; 5
		// visible gives range 3, or indexes current-3 to current+3.
		int range = mVisibleItems / 2 + 1;
		for (int i = -range; count > 0 && i <= range; i++) {
			int index = mCurrent + i;
			if (index < 0 || index >= count) {
				continue;
			}
			View view = itemView(index);
			view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, w, h);
			canvas.save();
			// Row i sits i rows from the middle, shifted by the drag offset.
			canvas.translate(getPaddingLeft(), top + i * h + mOffset);
			view.draw(canvas);
			canvas.restore();
		}
		// The two lines frame the current row.
		canvas.drawLine(0, top, getWidth(), top, mLinePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are still consumed, so a disabled or empty wheel does not pass touches through.
		if (!isEnabled() || count() == 0) {
			return true;
		}
		if (mVelocity == null) {
			mVelocity = VelocityTracker.obtain();
		}
		mVelocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling or snap-back, so the finger takes over from the current
			// offset.
			mScroller.forceFinished(true);
			removeCallbacks(mFling);
			if (mJustify != null) {
				mJustify.cancel();
			}
			mDownY = mLastY = event.getY();
			mScrolling = false;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Movement starts only after the touch slop. A tap, or movement within the slop, just
			// snaps back on release.
			if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
				mScrolling = true;
			}
			if (mScrolling) {
				turnBy(event.getY() - mLastY);
			}
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				mVelocity.computeCurrentVelocity(1000);
				mLastFlingY = 0;
				// The fling starts at 0 with wide bounds, so positions count pixels travelled, and
				// mFling turns by their differences.
				mScroller.fling(0, 0, 0, (int) mVelocity.getYVelocity(), 0, 0, -100000, 100000);
				post(mFling);
			} else {
				justify();
			}
			mVelocity.recycle();
			mVelocity = null;
			break;
		}
		return true;
	}

	/** Moves the items by dy pixels, changing the current item each time one passes the middle. */
	private void turnBy(float dy) {
		int h = itemHeight();
		mOffset += dy;
		// With h = 40 and an offset of 25 (past 20), the offset becomes -15 and the previous item
		// becomes current.
		while (mOffset >= h / 2f && mCurrent > 0) {
			mOffset -= h;
			setCurrentItem(mCurrent - 1);
		}
		while (mOffset <= -h / 2f && mCurrent < count() - 1) {
			mOffset += h;
			setCurrentItem(mCurrent + 1);
		}
		if (mCurrent == 0 && mOffset > 0 || mCurrent == count() - 1 && mOffset < 0) {
			// At the first or last item the drag stops at one row past the end, and any fling is
			// halted.
			mOffset = Math.max(-h, Math.min(mOffset, h));
			mScroller.forceFinished(true);
		}
		invalidate();
	}

	/** Brings the current item back to the middle. */
	private void justify() {
		// The offset animates to 0 over 200 ms; the current index stays as turnBy left it.
		mJustify = ValueAnimator.ofFloat(mOffset, 0).setDuration(200);
		mJustify.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mOffset = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mJustify.start();
	}
}
