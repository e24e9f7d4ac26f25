/*
 * Fills purchase-time rows through MyBaseAdapter: getHolder looks up a row's three TextViews, and
 * bindData fills them from one ProductidBean.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ProductidBean;
import com.vellezo.happytao.views.adapter.base.MyBaseAdapter;

import java.util.List;

/**
 * 计算详情 rows: the purchase time (date and time), its numeric value (num) and the buyer (uid),
 * in the item layout the caller passes.
 */
public class JiSuanAdapter extends MyBaseAdapter<ProductidBean, JiSuanAdapter.Holder> {

	public JiSuanAdapter(Activity c, List<ProductidBean> data, int itemResId) {
		super(c, data, itemResId);
	}

	@Override
	public Object getHolder(View convertView) {
		Holder holder = new Holder();
		holder.time = (TextView) convertView.findViewById(R.id.jisuan_item_time);
		holder.num = (TextView) convertView.findViewById(R.id.jisuan_item_num);
		holder.uid = (TextView) convertView.findViewById(R.id.jisuan_item_uid);
		return holder;
	}

	@Override
	public void bindData(Object holder, ProductidBean data) {
		// The holder arrives as Object and is cast back to the Holder made by getHolder.
		Holder item = (Holder) holder;
		// Date and time are joined by one space into a single label.
		item.time.setText(data.getDate() + " " + data.getTime());
		item.num.setText(data.getNum());
		item.uid.setText(data.getUid());
	}

	public static class Holder {
		public TextView time, num, uid;
	}
}
