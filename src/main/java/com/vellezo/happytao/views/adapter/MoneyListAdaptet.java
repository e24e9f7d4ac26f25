/*
 * Lists recharge records with the ViewHolder pattern: a new row inflates money_list_item and keeps
 * its two TextViews in the tag, and a recycled row takes them back from it. init swaps in the list
 * to show.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.MoneyBean;

import java.util.List;

/**
 * 充值记录: one row per recharge (amount, time). Shows nothing until init gives a list.
 */
public class MoneyListAdaptet extends BaseAdapter {
	private Activity mContext;
	private List<MoneyBean> list = null;

	public MoneyListAdaptet(Activity context) {
		this.mContext = context;
	}

	/**
	 * Does not notify; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void init(List<MoneyBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Null until init, so the count is zero and getView is never asked for a row.
		return list == null ? 0 : list.size();
	}

	@Override
	public MoneyBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.money_list_item, null);
			holder.money = (TextView) convertView.findViewById(R.id.money_item_money);
			holder.create_time = (TextView) convertView.findViewById(R.id.money_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoneyBean bean = list.get(position);
		// The amount is wrapped in a fixed prefix and a currency suffix, e.g. money 50 shows as
		// 充值50元.
		holder.money.setText("充值" + bean.getMoney() + "元");
		holder.create_time.setText(bean.getCreate_time());
		return convertView;
	}

	public final class ViewHolder {
		public TextView money;
		public TextView create_time;
	}
}
