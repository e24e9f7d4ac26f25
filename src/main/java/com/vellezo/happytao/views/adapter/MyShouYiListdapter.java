/*
 * Lists cash-out choices with the ViewHolder pattern, keeping each row's two TextViews in its tag.
 * Only the amount text is clickable, and its listener is set again on every bind, so a recycled
 * row opens the choice now at its position.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ZFBDuiHuanBean;
import com.vellezo.happytao.views.activity.ZFBDuiXian;

import java.util.List;

/**
 * The Alipay cash-out choices (/exchange_exp?type=1): amount and points; a tap opens ZFBDuiXian
 * with the choice's url and amount ("moeny").
 */
public class MyShouYiListdapter extends BaseAdapter {
	private Activity mContext;
	private List<ZFBDuiHuanBean> list;

	public MyShouYiListdapter(Activity context, List<ZFBDuiHuanBean> list) {
		this.mContext = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public ZFBDuiHuanBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.dbb_tx_item, null);
			holder.xianjin = (TextView) convertView.findViewById(R.id.xianjin);
			holder.jifeng = (TextView) convertView.findViewById(R.id.jifeng);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Final so that the click listener below can capture this row's bean.
		final ZFBDuiHuanBean bean = list.get(position);
		// The amount gets a fixed prefix and currency suffix, e.g. 10 reads as 支付宝10元.
		holder.xianjin.setText("支付宝" + bean.getMoeny() + "元");
		holder.jifeng.setText(bean.getScore());
		holder.xianjin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ZFBDuiXian.class);
				intent.putExtra("url", bean.getUrl());
				// The extra key keeps the bean's spelling, so the receiving screen reads the
				// amount under "moeny".
				intent.putExtra("moeny", bean.getMoeny());
				mContext.startActivity(intent);
				// Follows startActivity, so the zoom animation applies to ZFBDuiXian opening.
				mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView xianjin;
		public TextView jifeng;
	}
}
