/*
 * Adapter for a list of order pictures. init hands it a list of image URLs, and each row loads one
 * URL into the ImageView of a saidan_image_item layout through the shared ImageLoader, using the
 * loading options kept by KeyGuardApplication.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

/**
 * The pictures of a shared order, one per row. Shows nothing until init gives the URLs.
 */
public class SaiDanImageListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<String> list = null;

	public SaiDanImageListAdapter(Activity context) {
		this.mContext = context;
	}

	/**
	 * Keeps the given list reference as it is; rows follow it from the next getCount or getView
	 * call.
	 */
	public void init(List<String> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Before init, or with a null list, the adapter reports zero rows, so getItem and getView
		// are not reached.
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled: a layout is inflated only when no view is passed in, and its
			// image is then loaded again for the new position.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.saidan_image_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.saidan_item_img);
		ImageLoader.getInstance().displayImage(list.get(position), image, KeyGuardApplication.OPTIONS_LOADING);
		return convertView;
	}
}
