/*
 * Shows a list of number strings in a grid, reusing recycled rows, and colours the one equal to
 * the given winning number red and every other one grey.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellezo.happytao.R;

import java.util.List;

/**
 * The user's lucky numbers in the lucky-number popup grid; the winning number (or "0" for none)
 * is shown in red.
 */
public class LuckNumBerListAdapter extends BaseAdapter {
	private Activity mContext;
	private List<String> list;
	private String number;

	public LuckNumBerListAdapter(Activity context, List<String> list, String number) {
		this.mContext = context;
		this.list = list;
		this.number = number;
	}

	@Override
	public int getCount() {
		return list.size();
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
			// Inflated without a parent, so the item root's layout params are not applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.lucknumber_item, null);
		}
		TextView num = (TextView) convertView.findViewById(R.id.luck_item_num);
		String item = list.get(position);
		num.setText(item);
		// Plain text equality: only an item whose string equals number turns red, and a null
		// number leaves every item grey.
		num.setTextColor(item.equals(number) ? Color.parseColor("#ff5b5a") : Color.parseColor("#616161"));
		return convertView;
	}
}
