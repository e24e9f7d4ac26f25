/*
 * Shows income records, one row per WoDeShouYiBean, with its score, creation time and ID as text.
 * init must supply the list before getCount or getView runs. getView inflates each row once and
 * keeps its three TextViews in a DuiHuanHolder stored as the view's tag, so recycled rows skip
 * findViewById.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.WoDeShouYiBean;

import java.util.List;

/**
 * 收益记录Adapter
 */
public class WoDeShouYiAdapter extends BaseAdapter {
	private Activity activity = null;
	private List<WoDeShouYiBean> list = null;

	
	public void init(List<WoDeShouYiBean> list){
		this.list = list;
	}
	public WoDeShouYiAdapter(Activity cActivity) {
		activity = cActivity;
	}

	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public WoDeShouYiBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position itself serves as the row id.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DuiHuanHolder holder;

		if (convertView == null) {
			holder = new DuiHuanHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.wodeshouyi_list, null);	
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			holder.ID = (TextView) convertView.findViewById(R.id.ID);
			convertView.setTag(holder);
		} else {
			// A recycled row still carries the holder tagged when it was inflated.
			holder = (DuiHuanHolder) convertView.getTag();
		}
		WoDeShouYiBean bean = list.get(position);
		holder.score.setText(bean.getScore());
		holder.create_time.setText(bean.getCreate_time());
		holder.ID.setText(bean.getID());
		return convertView;
	}

	public class DuiHuanHolder {
		public TextView score,create_time,ID;
	}
	
}
