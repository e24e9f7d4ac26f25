package com.vellezo.happytao.library.scroll;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 第0项为占位头部的RecyclerView适配器
 */
public abstract class RecyclerWithHeaderAdapter<T extends RecyclerView.ViewHolder>
		extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Negative, so it never equals 0, the default type every other position gets.
	 */
	private static final int TYPE_HEADER = -0x650;

	private View placeHolderView;

	/**
	 * Builds holders for data rows. getItemViewType is final, so viewType here is always 0.
	 */
	public abstract T oncreateViewHolder(ViewGroup parent, int viewType);

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder vh;
		if (viewType == TYPE_HEADER) {
			// Each header holder gets a placeholder view of its own, which the list attaches itself.
			placeHolderView = new View(parent.getContext());
			vh = new RecyclerPlaceViewHolder(placeHolderView);
		} else {
			vh = oncreateViewHolder(parent, viewType);
		}
		return vh;
	}

	/**
	 * The placeholder of the latest header holder; null until a header holder has been created.
	 */
	public View getPlaceHolderView() {
		return placeHolderView;
	}

	@Override
	public final int getItemViewType(int position) {
		// Position 0 is always the header, so data rows start at 1.
		if (position == 0) {
			return TYPE_HEADER;
		}
		return super.getItemViewType(position);
	}

	private class RecyclerPlaceViewHolder extends RecyclerView.ViewHolder {
		public RecyclerPlaceViewHolder(View itemView) {
			super(itemView);
		}
	}
}
