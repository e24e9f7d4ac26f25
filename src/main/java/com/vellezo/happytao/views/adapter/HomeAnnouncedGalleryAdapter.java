/*
 * Backs the home "about to be announced" gallery with Part_2_JsonBean items. Each cell shows a
 * thumbnail sized by screen width and a title. It also shows either a running countdown or a
 * coloured HTML "恭喜 <nickname> 获得" line, chosen by open_secs. init supplies both the activity and
 * the list, and must be called before the adapter is used, because inflation, screen metrics and
 * getCount all depend on them. Tapping a cell opens NewestActivity with the item's detail and
 * fixed title extras.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.Part_2_JsonBean;
import com.vellezo.happytao.utils.MarqueeTextView;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.time.TimerTextView;
import com.vellezo.happytao.views.activity.NewestActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.fragmet.MainHome;

import java.util.List;

public class HomeAnnouncedGalleryAdapter extends BaseAdapter{

	private List<Part_2_JsonBean> list=null;
	private Activity mActivity=null;
	
	
	/**
	 * The activity serves for inflation, display metrics and starting the detail screen, so it
	 * must be non-null before getView runs.
	 */
	public void init(Activity mActivity,List<Part_2_JsonBean> list){
		this.mActivity=mActivity;
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Part_2_JsonBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the id.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new cell inflates announced_itme and caches its child views in a ViewHolder tag; a
		// recycled cell reads them back from the tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.announced_itme, null);
			viewHolder.img = (ImageView)convertView.findViewById(R.id.img);
			viewHolder.title = (TextView)convertView.findViewById(R.id.title);
			viewHolder.winning=(MarqueeTextView)convertView.findViewById(R.id.winning);
			viewHolder.timer_text_view=(TimerTextView)convertView.findViewById(R.id.timer_text_view);
			viewHolder.itme=(LinearLayout)convertView.findViewById(R.id.itme);
			
			convertView.setTag(viewHolder);
			
		}else{
			viewHolder= (ViewHolder) convertView.getTag();
		}
		
		
		// The thumbnail size in pixels is chosen from the exact screen width on every bind: up to
		// 480 gives 80, 720 gives 108, 800 gives 130 and 1080 gives 180. Any other width, for
		// example 1440 or 600, keeps whatever size the layout params already hold.
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		ViewGroup.LayoutParams img=viewHolder.img.getLayoutParams(); 
		if(width<=480)
		{
			img.height = 80;
			img.width  = 80;
			
			viewHolder.img.setLayoutParams(img);
		}else if(width==720){

			img.height = 108;
			img.width  = 108;
			viewHolder.img.setLayoutParams(img);
		
		}else if(width==800){
			img.height = 130;
			img.width  = 130;
			viewHolder.img.setLayoutParams(img);
		}else if(width==1080){
			img.height = 180;
			img.width  = 180;
			viewHolder.img.setLayoutParams(img);
		}
		
		// Final so the click listener below captures this cell's item.
		final Part_2_JsonBean shop=list.get(position);
		try{
			// An empty thumb URL skips the load call entirely, and any exception from the load is
			// only logged.
			if(!StringUtils.isEmpty(shop.getThumb())){
				 ImageLoader.getInstance().displayImage(shop.getThumb(), viewHolder.img,KeyGuardApplication.OPTIONS_LOADING);
			}
		}catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
		viewHolder.title.setText(shop.getTitle());
		
		viewHolder.itme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any failure while launching is printed and swallowed, so a failed launch leaves
				// the user on the current screen.
				try{
					Intent intent = new Intent();
					intent.putExtra("detail", shop.getDetail());
					intent.putExtra("title", "首页");
					intent.putExtra("title2", "即将开奖");
					intent.setClass(mActivity, NewestActivity.class);
					mActivity.startActivity(intent); 
					mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				}catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch(NullPointerException e){
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		
		// A positive open_secs shows the countdown and hides the winner line; otherwise the
		// reverse. A recycled view's running timer is stopped first, so the countdown restarts
		// from this item's open_secs (in ms); when it ends the home page reloads.
		if(shop.getOpen_secs()>0){
			viewHolder.winning.setVisibility(View.GONE);
			viewHolder.timer_text_view.setVisibility(View.VISIBLE);
			if(viewHolder.timer_text_view.isRun()){
				viewHolder.timer_text_view.stopRun();
			}
			viewHolder.timer_text_view.setTimes(shop.getOpen_secs(), MainHome.home_action, "2", "data");
			if(!viewHolder.timer_text_view.isRun()){
				viewHolder.timer_text_view.beginRun();
			}
		}else{
			viewHolder.winning.setVisibility(View.VISIBLE);
			viewHolder.timer_text_view.setVisibility(View.GONE);

			// The nickname is coloured blue (#2575AC) between the grey "恭喜" and "获得" pieces, and
			// the combined markup is rendered through Html.fromHtml.
			String text=StringUtils.makeHtmlStr("恭喜", "#8F8F8F")+
						StringUtils.makeHtmlStr(shop.getNickname(), "#2575AC")+
						StringUtils.makeHtmlStr("获得", "#8F8F8F");
			// The size is applied on every bind, so it overrides whatever size the layout gives
			// the marquee view.
			viewHolder.winning.setTextSize(13.0f);
			viewHolder.winning.setText(Html.fromHtml(text));
		}
		return convertView;
	}
	/**
	 * Static so it holds no reference to the adapter; one instance lives in each cell's tag.
	 */
	public static class ViewHolder{
		public ImageView zhong=null;
		public ImageView img=null;
		public TextView title=null;	
		public MarqueeTextView winning=null;
		public TimerTextView timer_text_view=null;
		public LinearLayout itme=null;
	}
}
