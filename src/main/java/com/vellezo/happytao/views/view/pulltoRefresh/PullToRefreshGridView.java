/*
 * The refreshable view is an inner grid that takes the layout attributes and reports its scrolling
 * to this class. This class records whether the grid's end is in view and then forwards both
 * scroll callbacks to an optional outside listener. When scrolling comes to rest with the end in
 * view, the last-item listener is called. Empty views set on the grid are laid over it by the base
 * class.
 */
package com.vellezo.happytao.views.view.pulltoRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.vellezo.happytao.views.view.GridViewWithHeaderAndFooter;
import com.vellezo.happytao.views.view.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a GridViewWithHeaderAndFooter (the layout tag's attributes, e.g.
 * numColumns, go to the grid). Tells its OnLastItemVisibleListener when scrolling stops at the end.
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridViewWithHeaderAndFooter>
		implements AbsListView.OnScrollListener {

	private AbsListView.OnScrollListener mOnScrollListener;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private boolean mLastItemVisible;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridViewWithHeaderAndFooter createRefreshableView(Context context, AttributeSet attrs) {
		GridViewWithHeaderAndFooter grid = new InternalGridView(context, attrs);
		// This object is the grid's own scroll listener, so setOnScrollListener below stores the
		// outer listener instead of replacing this one.
		grid.setOnScrollListener(this);
		return grid;
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when at most one item lies past the visible ones: with 20 items, first visible 12
		// and 7 visible, 19 >= 19 gives true. An empty grid never counts.
		mLastItemVisible = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1;
		if (mOnScrollListener != null) {
			mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The listener is told only when scrolling stops, so a fling that passes the end without
		// resting there does not call it.
		if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && mOnLastItemVisibleListener != null) {
			mOnLastItemVisibleListener.onLastItemVisible();
		}
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private class InternalGridView extends GridViewWithHeaderAndFooter implements EmptyViewMethodAccessor {
		InternalGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			// The base class places the view over the grid and then calls setEmptyViewInternal.
			setEmptyViewOver(emptyView, this);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			super.setEmptyView(emptyView);
		}
	}
}
