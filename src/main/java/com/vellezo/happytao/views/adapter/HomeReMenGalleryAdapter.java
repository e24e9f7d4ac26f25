/*
 * Backs the home "today's hot" grid with Part_3_JsonBean items, showing a thumbnail, title, a
 * percentage label and progress bar, and a buy button. Tapping a cell opens DetailActivity for the
 * item. The buy button first asks Helper whether the item's id is already in the cart. If it is
 * not, the button reports the image's drawable and window position to the optional
 * HolderClickListener and stores the item through Helper. In both cases it then recomputes
 * progress from the remaining count and broadcasts "jason.broadcast.shopping_action" with code
 * "2". Construct the adapter, call init with the list, and optionally register a listener via
 * SetOnSetHolderClickListener.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.Part_3_JsonBean;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.activity.DetailActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

public class HomeReMenGalleryAdapter extends BaseAdapter{

	private List<Part_3_JsonBean> list=null;
	private Activity mActivity=null;
	
	public HomeReMenGalleryAdapter(Activity mActivity){
		this.mActivity=mActivity;
	}
	/**
	 * Only stores the list; getCount throws NullPointerException until this has been called with a
	 * non-null list.
	 */
	public void init(List<Part_3_JsonBean> list){
		this.list=list;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Part_3_JsonBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.jinriremen_gridview, null);
			viewHolder.remen_gallery_img = (ImageView)convertView.findViewById(R.id.remen_gallery_img);
			viewHolder.title=(TextView)convertView.findViewById(R.id.title);
			viewHolder.zongnumber = (TextView)convertView.findViewById(R.id.zongnumber);
			viewHolder.itmes=(LinearLayout)convertView.findViewById(R.id.itmes);
			viewHolder.progressBar=(ProgressBar)convertView.findViewById(R.id.progressBar);
			viewHolder.shopping_btn=(Button)convertView.findViewById(R.id.shopping_btn);
			
			
			// The bar is sized only when a cell is first inflated, since recycled cells keep their
			// params. Widths up to 480 give 130×8, 720 gives 200×10, 800 gives 246×10 and 1080
			// gives 280×20; other widths keep the layout's size.
			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = metric.widthPixels;
			ViewGroup.LayoutParams progressBar=viewHolder.progressBar.getLayoutParams();
			if(width<=480)
			{
				progressBar.height = 8;
				progressBar.width  = 130;
				viewHolder.progressBar.setLayoutParams(progressBar);
			}else if(width==720){

				progressBar.height = 10;
				progressBar.width  = 200;
				viewHolder.progressBar.setLayoutParams(progressBar);
				
			}else if(width==800){
				
				progressBar.height = 10;
				progressBar.width  = 246;
				viewHolder.progressBar.setLayoutParams(progressBar);
			}else if(width==1080){
				progressBar.height = 20;
				progressBar.width  = 280;

				viewHolder.progressBar.setLayoutParams(progressBar);
			}
			
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder= (ViewHolder) convertView.getTag();
		}
		final Part_3_JsonBean shop=list.get(position);
		
		try{
			if(!StringUtils.isEmpty(shop.getThumb())){
				KeyGuardApplication.getInstance().displayImage(shop.getThumb(), viewHolder.remen_gallery_img);
			}
		}catch (Exception e) {
			Log.i("Exception", e.getMessage());
		}
		
		viewHolder.title.setText(shop.getTitle());
		
		// Total and already must be decimal integer strings, or parsing throws; a total of "0" gives
		// 0%. Example: 37 of 150 gives 3700 / 150 = 24, since integer division truncates.
		int znum=Integer.parseInt(shop.getTotal());
		int cnum=Integer.parseInt(shop.getAlready());
		Integer percent=znum>0?(cnum*100)/znum:0;
		String progress=StringUtils.makeHtmlStr("开奖进度", "#8F8F8F")+
						StringUtils.makeHtmlStr(percent +"%", "#5b8af6");
		viewHolder.zongnumber.setText(Html.fromHtml(progress));
		// Equal counts fill the bar whatever the percent is; for example, a total and already of
		// both "0" show 0% in the text but a full bar.
		if(znum==cnum){
			viewHolder.progressBar.setProgress(100);
		}else if(cnum==0){
			viewHolder.progressBar.setProgress(0);
		}else{
			viewHolder.progressBar.setProgress(percent);
		}
		
		// Only the first eight positions (0–7) are visible; later cells are still created, because
		// getCount reports the whole list, but they are hidden.
		if(position>7){
			viewHolder.itmes.setVisibility(View.GONE);
		}else{
			viewHolder.itmes.setVisibility(View.VISIBLE);
		}
		// Rebound on every bind so a recycled cell opens its current item.
		viewHolder.itmes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("detail", shop.getDetail());
				intent.putExtra("title", "首页");
				intent.putExtra("title2", "奖品详情");
				intent.setClass(mActivity, DetailActivity.class);
				mActivity.startActivity(intent); 
				mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		
		View.OnClickListener cListener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int total=Integer.valueOf(shop.getTotal());
				// A count above zero from Helper for this id means the item is already in the
				// cart, and the user only gets a toast.
				int num=Helper.getQuery_Goods(mActivity,shop.get_id());
				if(num>0){
					Toast.makeText(mActivity, "该商品已在购物车中", Toast.LENGTH_SHORT).show();
				}else{
					// The listener is optional; a NullPointerException while reading the image
					// location or drawable is printed, and the item is still added below.
					if(mHolderClickListener!=null){
						try {
							int[] start_location = new int[2];
							viewHolder.remen_gallery_img.getLocationInWindow(start_location);
							Drawable drawable = viewHolder.remen_gallery_img.getDrawable();
							mHolderClickListener.onHolderClick(drawable, start_location,position);
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
					}
					Helper.setIncrease_Shopping(mActivity,shop.getTitle(), shop.get_id(), shop.getTotal(), "10",shop.getTotal(),shop.getRemaining(),shop.getThumb(),"0");
				}
				// Progress is recomputed from remaining rather than from already. For example, a
				// total of 150 with 113 remaining gives 37 taken and 3700 / 150 = 24%. With
				// nothing remaining, taken equals total and gives 100 without dividing.
				Integer newPercent=0;
				int remaining=Integer.valueOf(shop.getRemaining());
				int alread=total-remaining;
				if(alread==total){
					newPercent=100;
				}else{
					newPercent=(alread*100)/total;
				}
				String progress=StringUtils.makeHtmlStr("开奖进度", "#8F8F8F")+
						StringUtils.makeHtmlStr(newPercent +"%", "#5b8af6");
				viewHolder.zongnumber.setText(Html.fromHtml(progress));
				// The bar moves only when both total and taken are positive, otherwise only the
				// text label changes.
				if(total>0&&alread>0){
					viewHolder.progressBar.setProgress(newPercent);
				}
				// Sent on every tap, whether or not the item was newly added.
				Intent intent=new Intent("jason.broadcast.shopping_action");
				intent.putExtra("code", "2");
				mActivity.sendBroadcast(intent); 
			}
		};
		viewHolder.shopping_btn.setOnClickListener(cListener);
			
		return convertView;
	}
	
	public static class ViewHolder{
		public ImageView remen_gallery_img;//图片
		public TextView title;//标题
		public TextView zongnumber;//开奖进度
		public LinearLayout itmes;//item
		public ProgressBar progressBar;//进度
		public Button shopping_btn;//购物按钮
	}

	/**
	 * One listener per adapter, null until set; later calls replace it.
	 */
	private HolderClickListener mHolderClickListener;
	
	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
		this.mHolderClickListener = holderClickListener;
	}
	
	public interface HolderClickListener{
		/**
		 * The coordinates are the image's window position as x then y, filled by
		 * getLocationInWindow.
		 */
		public void onHolderClick(Drawable dra,int start_location[],int position);
	}
	
}
