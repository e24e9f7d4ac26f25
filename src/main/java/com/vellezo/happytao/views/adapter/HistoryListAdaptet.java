/*
 * Binds a list of HistoryBean past-draw records to rows that show the title, the username, the
 * count followed by "次", the luck number and an avatar loaded through the shared ImageLoader. The
 * list arrives through init rather than the constructor, so init must run before the adapter is
 * attached, because getCount reads the list directly. Tapping a row opens NewestActivity with the
 * record's detail plus "&" and Main.PHONE_PARAN appended. It then finishes the hosting activity
 * and sends the "com.zhuan.egou.newest" broadcast with data "0".
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.HistoryBean;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.NewestActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

public class HistoryListAdaptet extends BaseAdapter {
	private List<HistoryBean> list;
	/**
	 * Held as an Activity rather than a plain Context because the click handler calls
	 * overridePendingTransition and finish on it.
	 */
	private Activity mContext;


	public HistoryListAdaptet(Activity context) {
		mContext = context;
	}

	/**
	 * Only swaps the reference; the caller has to call notifyDataSetChanged itself if the adapter
	 * is already showing data.
	 */
	public void init(List<HistoryBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Calling size() on a null list throws NullPointerException, so this fails until init has
		// supplied a list.
		return list.size();
	}

	@Override
	public HistoryBean getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int id) {
		// The row position doubles as the id, so ids are not stable across list changes.
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The first bind inflates the layout and looks up each child view once, storing them in
		// the tag; recycled rows reuse those references from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_history_view, null);
			holder.head_picture = (RoundImageView) convertView
					.findViewById(R.id.head_picture);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.uid = (TextView) convertView.findViewById(R.id.uid);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.luck_num = (TextView) convertView.findViewById(R.id.luck_num);
			holder.itme = (RelativeLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Kept final so the click listener captures this row's bean; because the listener is
		// replaced on every bind, a recycled row never opens its previous item.
		final HistoryBean bean = list.get(position);
		holder.title.setText(bean.getTitle());
		holder.uid.setText(bean.getUsername());
		holder.count.setText(bean.getCount()+" 次");
		holder.luck_num.setText(bean.getLuck_num());
		holder.itme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext,NewestActivity.class);
				intent.putExtra("detail", bean.getDetail()+"&"+Main.PHONE_PARAN);
				intent.putExtra("title", "往期揭晓");
				intent.putExtra("title2", "往期揭晓");
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				// The hosting activity is closed right after the detail screen starts, and the
				// broadcast below is still sent after finish.
				mContext.finish();

				Intent newest_action=new Intent("com.zhuan.egou.newest");
				newest_action.putExtra("data", "0");
				mContext.sendBroadcast(newest_action);
			}
		});
		// The avatar load is requested on every bind, so a recycled row's image is replaced by the
		// current user's picture.
		ImageLoader.getInstance().displayImage(bean.getHead_picture(),holder.head_picture, KeyGuardApplication.OPTIONS_USER);
		return convertView;
	}
    
	public final class ViewHolder {
		public RoundImageView head_picture;
		public TextView title;
		public TextView uid;
		public TextView count;
		public TextView luck_num;
		public RelativeLayout itme;
	}

}
