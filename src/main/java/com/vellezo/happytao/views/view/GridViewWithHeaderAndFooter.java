package com.vellezo.happytao.views.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView that shows footer views below its items, each across the whole width. The adapter is
 * wrapped: the last item row is filled up with empty cells, then each footer takes a row of its
 * own (its first cell spans the row, the others are empty cells of the same height).
 */
public class GridViewWithHeaderAndFooter extends GridView {

	/** AdapterView's type for header and footer views: kept as they are, never recycled. */
	private static final int TYPE_FOOTER = -2;

	private final List<FooterCell> mFooters = new ArrayList<FooterCell>();
	private FooterAdapter mWrapper;

	public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addFooterView(View v) {
		FooterCell cell = new FooterCell(getContext());
		cell.addView(v);
		mFooters.add(cell);
		if (mWrapper != null) {
			mWrapper.notifyDataSetChanged();
		}
	}

	public boolean removeFooterView(View v) {
		for (FooterCell cell : mFooters) {
			if (cell.getChildAt(0) == v) {
				mFooters.remove(cell);
				cell.removeView(v);
				if (mWrapper != null) {
					mWrapper.notifyDataSetChanged();
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mWrapper != null) {
			mWrapper.mAdapter.unregisterDataSetObserver(mWrapper.mObserver);
		}
		mWrapper = adapter == null ? null : new FooterAdapter(adapter);
		super.setAdapter(mWrapper);
	}

	private int columns() {
		return Math.max(getNumColumns(), 1);
	}

	/** Footer holder as wide as the grid's content. */
	private class FooterCell extends FrameLayout {
		FooterCell(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = GridViewWithHeaderAndFooter.this.getMeasuredWidth() - GridViewWithHeaderAndFooter.this.getPaddingLeft()
					- GridViewWithHeaderAndFooter.this.getPaddingRight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY), heightMeasureSpec);
		}
	}

	/** Empty cell as high as the cell before it in its row. */
	private static class Placeholder extends View {
		Placeholder(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			ViewGroup parent = (ViewGroup) getParent();
			int index = parent == null ? -1 : parent.indexOfChild(this);
			setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
					index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0);
		}
	}

	private class FooterAdapter extends BaseAdapter {
		final ListAdapter mAdapter;
		final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};

		FooterAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(mObserver);
		}

		/** Position of the first footer cell: after the items and the cells filling their last row. */
		private int footerStart() {
			int count = mAdapter.getCount(), cols = columns();
			return count + (cols - count % cols) % cols;
		}

		@Override
		public int getCount() {
			return mFooters.isEmpty() ? mAdapter.getCount() : footerStart() + mFooters.size() * columns();
		}

		@Override
		public Object getItem(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItem(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position < mAdapter.getCount() ? mAdapter.getItemId(position) : -1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return position < mAdapter.getCount() && mAdapter.isEnabled(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getItemViewType(position);
			}
			int start = footerStart();
			return position >= start && (position - start) % columns() == 0 ? TYPE_FOOTER : IGNORE_ITEM_VIEW_TYPE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position < mAdapter.getCount()) {
				return mAdapter.getView(position, convertView, parent);
			}
			if (getItemViewType(position) == TYPE_FOOTER) {
				return mFooters.get((position - footerStart()) / columns());
			}
			return new Placeholder(parent.getContext());
		}
	}
}
