/*
 * Supplies a ListView built from the layout tag's attributes as the refreshable view. Its
 * setEmptyView is routed through the base class, which lays the empty view over the list inside
 * the pull-to-refresh frame and only then passes it to the list's own setEmptyView.
 */
package com.vellezo.happytao.views.view.pulltoRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.vellezo.happytao.views.view.internal.EmptyViewMethodAccessor;

/**
 * Pull-to-refresh around a ListView (the layout tag's attributes go to the list).
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new InternalListView(context, attrs);
	}

	private class InternalListView extends ListView implements EmptyViewMethodAccessor {
		InternalListView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public void setEmptyView(View emptyView) {
			setEmptyViewOver(emptyView, this);
		}

		@Override
		public void setEmptyViewInternal(View emptyView) {
			// Reached only from the base class, after the view has been placed.
			super.setEmptyView(emptyView);
		}
	}
}
