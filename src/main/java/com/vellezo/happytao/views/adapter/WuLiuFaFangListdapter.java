/*
 * Lists shipment items, each with a thumbnail, a title and a shipping-status label. The
 * no-argument constructor leaves the Activity and the list null, so init must be called before the
 * list is shown. Status "已发货" gets the diannan colour and shows the tracking view, and status
 * "未发货" turns red and hides it. Tapping the tracking view opens the Web activity for that item's
 * detail URL.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.WuliuFaFangBean;
import com.vellezo.happytao.views.activity.Web;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

public class WuLiuFaFangListdapter extends BaseAdapter {

	private Activity mContext;
	private List<WuliuFaFangBean> list;

	public WuLiuFaFangListdapter() {

	}

	public void init(Activity pContext, List<WuliuFaFangBean> _list) {
		mContext = pContext;
		list = _list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public WuliuFaFangBean getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_wuliufafang_view, null);
			holder.iv_item_wuliufafang = (ImageView) view
					.findViewById(R.id.iv_item_wuliufafang);
			holder.tv_item_wuliufafang_title = (TextView) view
					.findViewById(R.id.tv_item_wuliufafang_title);
			holder.wuliufafang = (TextView) view.findViewById(R.id.wuliufafang);
			holder.wuliugenzong = (TextView) view
					.findViewById(R.id.wuliuzhuizong);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final WuliuFaFangBean bean = list.get(position);
		// The thumbnail loads through the shared ImageLoader with the application's loading
		// options.
		ImageLoader.getInstance().displayImage(bean.getThumb(), holder.iv_item_wuliufafang , KeyGuardApplication.OPTIONS_LOADING);
		holder.tv_item_wuliufafang_title.setText(bean.getTitle());
		String issend = bean.getIsSend();
		holder.wuliufafang.setText(issend);
		// Any other status sets only the text, so colour and visibility stay as the recycled view
		// last had them.
		if("已发货".equals(issend)){
			holder.wuliufafang.setTextColor(mContext.getResources().getColor(R.color.diannan));
			holder.wuliugenzong.setVisibility(View.VISIBLE);
		}else if("未发货".equals(issend)){
			holder.wuliufafang.setTextColor(Color.RED);
			// INVISIBLE keeps the tracking view's space, so row layout does not shift between
			// statuses.
			holder.wuliugenzong.setVisibility(View.INVISIBLE);
		}
		// A new listener is attached on every bind and captures the final bean, so a recycled view
		// always opens the detail of the row it currently shows.
		holder.wuliugenzong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("url", bean.getDetail());
				intent.putExtra("exit", "物流发放");
				intent.putExtra("title", "物流追踪");
				intent.setClass(mContext, Web.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.zoomin,
						R.anim.zoomout);
			}
		});
		return view;
	}

	public final class ViewHolder {
		public ImageView iv_item_wuliufafang;
		public TextView tv_item_wuliufafang_title;
		public TextView wuliufafang;
		public TextView wuliugenzong;
	}
}
