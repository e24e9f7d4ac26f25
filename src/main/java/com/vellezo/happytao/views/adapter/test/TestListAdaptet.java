/*
 * Shows past-draw rows, each with a title, username, join count, lucky number and round avatar,
 * inflated from the layout id passed to the constructor. ViewHolder fills its annotated fields
 * from the row through ViewAnotationUtil, matching each @InjectView id. Tapping a row starts
 * NewestActivity with the detail link, finishes the current activity, then broadcasts
 * "com.zhuan.egou.newest" with data "0".
 */
package com.vellezo.happytao.views.adapter.test;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.HistoryBean;
import com.vellezo.happytao.utils.annotate.InjectView;
import com.vellezo.happytao.utils.annotate.ViewAnotationUtil;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.NewestActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

/**
 * 往期揭晓列表适配器
 */
public class TestListAdaptet extends BaseAdapter {

	private Activity mContext;
	private List<HistoryBean> list = null;
	private LayoutInflater inflater;
	private int itemResId;

	public TestListAdaptet(Activity context, List<HistoryBean> list,
			int itemResId) {
		super();
		this.mContext = context;
		this.list = list;
		this.itemResId = itemResId;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HistoryBean getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(itemResId, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HistoryBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		holder.uid.setText(bean.getUsername());
		// A count of 5 is shown as "5 次".
		holder.count.setText(bean.getCount() + " 次");
		holder.luck_num.setText(bean.getLuck_num());
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewestActivity.class);
				// The phone parameter is joined with "&": a detail of "x?id=7" becomes "x?id=7&"
				// followed by Main.PHONE_PARAN.
				intent.putExtra("detail", bean.getDetail() + "&" + Main.PHONE_PARAN);
				intent.putExtra("title", "往期揭晓");
				intent.putExtra("title2", "往期揭晓");
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.zoomin,
						R.anim.zoomout);
				// The current screen closes right after the new one starts, and the broadcast
				// below is still sent through this activity.
				mContext.finish();
				
				Intent newest_action = new Intent("com.zhuan.egou.newest");
				newest_action.putExtra("data", "0");
                mContext.sendBroadcast(newest_action);
                
			}
		});
		// The avatar is loaded through the application singleton into the RoundImageView.
		KeyGuardApplication.getInstance().displayImage(bean.getHead_picture(), holder.head_picture);

		return convertView;
	}

	/**
	 * Static, so holders keep no reference to the adapter; the layout given as itemResId must
	 * contain all six ids below.
	 */
	public static final class ViewHolder {
		@InjectView(id = R.id.title)
		public TextView title;
		@InjectView(id = R.id.uid)
		public TextView uid;
		@InjectView(id = R.id.count)
		public TextView count;
		@InjectView(id = R.id.luck_num)
		public TextView luck_num;
		@InjectView(id = R.id.head_picture)
		public RoundImageView head_picture;
		@InjectView(id = R.id.item)
		public RelativeLayout item;

		/**
		 * Injection runs once, when the row is first inflated, and the holder is then reused
		 * through the view's tag.
		 */
		public ViewHolder(View base) {
			ViewAnotationUtil.autoInjectAllField(this, base);
		}
	}
}
