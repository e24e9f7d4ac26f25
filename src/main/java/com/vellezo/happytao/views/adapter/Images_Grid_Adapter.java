/*
 * Binds image urls to RecyclerView cells, loading each through the Universal Image Loader
 * singleton with the app's loading options. Every cell opens ShaiDanInformation with the single
 * detail url given to init. init must run before cells are created, since mContext inflates them.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.views.activity.ShaiDanInformation;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

/**
 * Thumbnails of a shared order in its list row; a tap opens the order like the row does.
 */
public class Images_Grid_Adapter extends RecyclerView.Adapter<Images_Grid_Adapter.ViewHolder> {
	private Activity mContext;
	private List<String> images;
	private String detail;

	/**
	 * Sets all state at once; the list is kept as passed, so later changes need a notify call to
	 * show.
	 */
	public void init(Activity mContext, List<String> images, String detail) {
		this.mContext = mContext;
		this.images = images;
		this.detail = detail;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.images_grid_item, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// For a recycled holder the loader replaces the old image with the one at the new url.
		ImageLoader.getInstance().displayImage(images.get(position), holder.image, KeyGuardApplication.OPTIONS_LOADING);
		// A new listener is set on each bind, so a recycled cell never keeps an old one; all cells
		// open the same detail.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShaiDanInformation.class);
				intent.putExtra("url", detail);
				intent.putExtra("title", "商品晒单");
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}

	@Override
	public int getItemCount() {
		// Zero before init.
		return images == null ? 0 : images.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView image;

		public ViewHolder(View itemView) {
			super(itemView);
			image = (ImageView) itemView.findViewById(R.id.grid_item_img);
		}
	}
}
