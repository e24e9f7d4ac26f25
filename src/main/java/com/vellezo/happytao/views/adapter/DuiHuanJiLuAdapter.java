/*
 * Shows exchange records, one row each, with a status text coloured by its value, an amount, a
 * creation time and an icon chosen by record type. Rows reuse a holder kept in the view tag, and
 * the list comes from the constructor.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.DuiHuanJiLuBean;

import java.util.List;

public class DuiHuanJiLuAdapter extends BaseAdapter{

	private List<DuiHuanJiLuBean> list = null;
	private Activity activity = null;

	/**
	 * The list is kept by reference and must not be null, since getCount reads its size directly.
	 */
	public DuiHuanJiLuAdapter(Activity cActivity, List<DuiHuanJiLuBean> list_duihuan) {
		list = list_duihuan;
		activity = cActivity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DuiHuanJiLuBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DuiHuanHolder holder = null;
		// Only a new row inflates the layout and looks up its children. A recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			holder = new DuiHuanHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.duihuanjilu_list, null);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {
			holder = (DuiHuanHolder) convertView.getTag();
		}

		DuiHuanJiLuBean bean = list.get(position);
		String status_t = bean.getStatus();
		holder.status.setText(status_t);
		// Every status sets a colour: "成功" is blue, "失败" is red, and "待审核" or any other value is
		// black, so a recycled row never keeps an earlier colour. A null status throws
		// NullPointerException in this String switch.
		switch (status_t) {
		case "成功":
			holder.status.setTextColor(Color.BLUE);
			break;
		case "失败":
			holder.status.setTextColor(Color.RED);
			break;
		case "待审核":
			holder.status.setTextColor(Color.BLACK);
			break;
		default:
			holder.status.setTextColor(Color.BLACK);
			break;
		}
		holder.money.setText(bean.getMoney());
		holder.create_time.setText(bean.getCreate_time());
		// Type 0 and type 1 each pick their own mipmap as the background; any other type sets
		// nothing.
		switch (bean.getType()) {
		case 0:
			holder.icon.setBackgroundResource(R.mipmap.icon1);
			break;
		
		case 1:
			holder.icon.setBackgroundResource(R.mipmap.zhifubao);
			break;

		default:
			break;
		}
		return convertView;
	}

	public class DuiHuanHolder{
		public TextView status, money, create_time;
		public ImageView icon;
	}
}
