/*
 * Backs a list of records with one row per RecordBean, showing a thumbnail loaded through
 * ImageLoader, the title, lucky number, publish time and showbill time, plus a show-bill button, a
 * share button and a hidden section. Rows reuse inflated views through a ViewHolder kept in each
 * view's tag. The constructor only takes the Handler, so init must supply the activity and list
 * before the list is drawn. getView inflates and starts activities through mContext. At most one
 * row's hidden section is open, tracked by expandPosition. Tapping a row's layout toggles it and
 * refreshes the list, and both the share button and that tap post bare message codes to the
 * Handler.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.RecordBean;
import com.vellezo.happytao.views.activity.WoDeShaiDanActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

public class RecordListdapter extends BaseAdapter{
	
	private Activity mContext;
	private List<RecordBean> list;
	private Handler mHandler = null;
	/**
	 * Position of the single row whose item_layout is visible; -1 means every row is collapsed.
	 */
	private int expandPosition = -1; 
	
	public RecordListdapter(Handler handler){
		this.mHandler = handler;
	}
			
	public void init(Activity context, List<RecordBean> list, String isWinner){
		this.mContext = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// Reports zero rows until init supplies a list, so the adapter can be attached before data
		// exists.
		return list == null ? 0 : list.size();
	}

	@Override
	public RecordBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		// The position serves as the id, so ids shift whenever rows are inserted or removed.
		return id;
	}

	private boolean bool = false;//为true时不再禁用晒单按钮
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_record_view, null);
			
			holder.iv_item_record = (ImageView) convertView.findViewById(R.id.iv_item_record);
			holder.tv_item_record_title = (TextView) convertView.findViewById(R.id.tv_item_record_title);
			holder.item_record_tv_num = (TextView) convertView.findViewById(R.id.item_record_tv_num);
			holder.item_record_tv_person = (TextView) convertView.findViewById(R.id.item_record_tv_person);
			holder.create_showbill = (TextView) convertView.findViewById(R.id.create_showbill);
			holder.shaidan = (Button) convertView.findViewById(R.id.shaidan);
			// Taken once per inflation, while the button still has its layout background, so a
			// later enabled row can get it back after the view was disabled for another row.
			holder.shaidan_bg = holder.shaidan.getBackground();
			holder.fenxiang = (Button) convertView.findViewById(R.id.fenxiang);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.itme = (LinearLayout) convertView.findViewById(R.id.item_layout);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		final RecordBean bean = list.get(position);
		
		// An empty showbill time disables the shaidan button and swaps its background; any other
		// row gets both back, since a recycled view may come from a disabled row.
		if(bean.getCreate_showbill().length() == 0 ){//当不发布晒图时间都为空时，按钮是不可点击状态
			if(!bool){
				holder.shaidan.setEnabled(false);
				holder.shaidan.setBackgroundResource(R.mipmap.btn_goumai_no);//更换按钮状态
				if(list.size() == position){
					bool = true;
				}		
			}
		}else{
			holder.shaidan.setEnabled(true);
			holder.shaidan.setBackgroundDrawable(holder.shaidan_bg);
		}
			
		// A new listener is set on every bind, so a click always uses the bean of the row now
		// shown, not the one a recycled view held before.
		holder.shaidan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("create_showbill", bean.getCreate_showbill());
				intent.setClass(mContext, WoDeShaiDanActivity.class);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
				
		holder.fenxiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message carries no row data, only the code 8080.
				mHandler.sendEmptyMessage(8080);
			}
		});
		
		// Also rebuilt per bind so the toggle acts on the position this view now shows.
		holder.layout.setOnClickListener(new OnLvItemClickListener(position));
		// Both branches are needed because a recycled view may have been the expanded row.
		if (expandPosition == position) {
			holder.itme.setVisibility(View.VISIBLE);
		}else{
			holder.itme.setVisibility(View.GONE);
		}
		
		ImageLoader.getInstance().displayImage(bean.getThumb(), holder.iv_item_record,KeyGuardApplication.OPTIONS_LOADING);
		holder.tv_item_record_title.setText(bean.getTitle());
		
		holder.item_record_tv_num.setText("幸运号码："+ bean.getLuck_num());
		holder.item_record_tv_person.setText("揭晓时间："+ bean.getPublish_time());
		holder.create_showbill.setText(bean.getCreate_showbill());
		
		return convertView;
	}
	
	/**
	 * Tapping the open row closes it (expandPosition back to -1), and tapping any other row moves
	 * the opening there. For example, with row 2 open, tapping row 5 opens 5 and closes 2.
	 * notifyDataSetChanged rebinds the visible rows so getView applies the new visibility.
	 */
	class OnLvItemClickListener implements View.OnClickListener {
		private int position;

		public OnLvItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The Handler gets 9090 before the toggle, on every tap.
			mHandler.sendEmptyMessage(9090);
			if (expandPosition == position) {
				expandPosition = -1;
			} else {
				expandPosition = position;
			}
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Lookups of the row's child views happen only when a view is inflated; rebinding reads them
	 * from here.
	 */
	public final class ViewHolder {
    	public ImageView iv_item_record;
    	public TextView tv_item_record_title;
    	public TextView item_record_tv_num;
    	public TextView item_record_tv_person;
    	public TextView create_showbill;
    	public Button shaidan;
    	public Drawable shaidan_bg;//晒单按钮原来的背景
    	public Button fenxiang;
    	
    	public LinearLayout layout;
    	public LinearLayout itme;
	}
}
