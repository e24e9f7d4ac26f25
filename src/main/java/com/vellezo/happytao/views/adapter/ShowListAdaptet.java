/*
 * Binds ShaiDanBean records to rows showing two titles, the creation time, the content and a
 * three-column image grid. The constructor takes the activity; init supplies the list and must
 * come before the adapter is used. Tapping a row's frame opens ShaiDanInformation with that item's
 * detail value as the "url" extra.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ShaiDanBean;
import com.vellezo.happytao.views.activity.ShaiDanInformation;

import java.util.List;

public class ShowListAdaptet extends BaseAdapter {

	private Activity mContext;

	private List<ShaiDanBean> list;

	public ShowListAdaptet(Activity context) {
		this.mContext = context;
	}

	public void init(List<ShaiDanBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShaiDanBean getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_show_view, null);
			mHolder.recyclerView = (RecyclerView) convertView
					.findViewById(R.id.images_grid);
			// 让RecyclerView保持固定的大小
			mHolder.recyclerView.setHasFixedSize(true);
			// 创建3列的GridLayoutManager
			RecyclerView.LayoutManager layout = new GridLayoutManager(mContext,3);
			// Set only when the row is first inflated; the manager stays with the RecyclerView
			// when the row is reused.
			mHolder.recyclerView.setLayoutManager(layout);
			mHolder.tv_item_show_title = (TextView) convertView
					.findViewById(R.id.tv_item_show_title);
			mHolder.tv_item_show_point = (TextView) convertView
					.findViewById(R.id.tv_item_show_point);
			mHolder.tv_item_show_time = (TextView) convertView
					.findViewById(R.id.tv_item_show_time);
			mHolder.tv_item_show_detial = (TextView) convertView
					.findViewById(R.id.tv_item_show_detial);
			mHolder.saidan_itme = (FrameLayout) convertView
					.findViewById(R.id.saidan_itme);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		// A new grid adapter is built on every bind; it is only attached when the item has images,
		// and an item without images clears the grid a recycled view may still show.
		Images_Grid_Adapter images_grid_adapter = new Images_Grid_Adapter();
		final ShaiDanBean bean = list.get(position);
		final List<String> imglist = bean.getImage();
		if (imglist.size() > 0) {
			images_grid_adapter.init(mContext, imglist,bean.getDetail());
			mHolder.recyclerView.setAdapter(images_grid_adapter);
		} else {
			mHolder.recyclerView.setAdapter(null);
		}

		mHolder.tv_item_show_title.setText(bean.getFirst_title());
		mHolder.tv_item_show_point.setText(bean.getSecond_title());
		mHolder.tv_item_show_time.setText(bean.getCreate_time());
		mHolder.tv_item_show_detial.setText(bean.getContent());

		// A fresh listener on each bind captures this row's bean, so a reused frame opens the
		// right item.
		mHolder.saidan_itme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail(mContext,bean);
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the detail value as "url" and a fixed title; overridePendingTransition follows
	 * startActivity so zoomin and zoomout animate this switch.
	 */
	private void openDetail(Activity mContext,ShaiDanBean bean ) {
		Intent intent = new Intent();
		intent.putExtra("url", bean.getDetail());
		intent.putExtra("title", "商品晒单");
		intent.setClass(mContext, ShaiDanInformation.class);
		mContext.startActivity(intent);
		mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}

	/**
	 * Views looked up once per inflated row and kept as its tag.
	 */
	public final class ViewHolder {
		public RecyclerView recyclerView;
		public TextView tv_item_show_title;
		public TextView tv_item_show_point;
		public TextView tv_item_show_time;
		public TextView tv_item_show_detial;
		public FrameLayout saidan_itme;
	}
}
