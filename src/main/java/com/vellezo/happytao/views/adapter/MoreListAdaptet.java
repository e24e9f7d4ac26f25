/*
 * Shows CommodityBean items as rows built from item_more_view. Each row has a title, a progress
 * label and bar worked out from already against total, and a thumbnail. Tapping the row opens
 * DetailActivity with the bean's detail. The shopping button first asks Helper whether the item is
 * already in the local cart. If it is not, the button passes the thumbnail's drawable and window
 * position to the optional HolderClickListener and then adds the item. Every button tap recomputes
 * the progress from total and remaining and sends a broadcast. init must supply a list before the
 * adapter is queried.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import com.vellezo.happytao.model.bean.CommodityBean;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.activity.DetailActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

public class MoreListAdaptet extends BaseAdapter {
	private Activity mActivity;
	private List<CommodityBean> list;
	/**
	 * Optional. When it is null, the shopping button still adds the item but reports nothing about
	 * the thumbnail.
	 */
	private HolderClickListener mHolderClickListener;
	public  interface HolderClickListener{
		/**
		 * Receives the thumbnail's current drawable, its [x, y] position in window coordinates and
		 * the adapter position of the row.
		 */
		public void onHolderClick(Drawable drawable,int[] start_location,int position);
	}
	
	/**
	 * Holds the child views found once for each inflated row. The holder is stored as the row's
	 * tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		public ImageView iv_item_more_view;
		public TextView tv_item_title;
		public TextView tv_item_already;
		public ProgressBar progressBar;
		public Button shopping_btn;
		public LinearLayout itme_layout;
		
	}

	public MoreListAdaptet(Activity mActivity) {
		this.mActivity = mActivity;
	}

	/**
	 * Only swaps the list reference and does not notify the attached view, so the caller has to
	 * trigger a refresh.
	 */
	public void init(List<CommodityBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {

		// Reads the list directly, so calling this before init throws NullPointerException.
		return list.size();
	}

	@Override
	public Object getItem(int location) {

		return list.get(location);
	}

	@Override
	public long getItemId(int position) {

		// The row position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Sizing runs only when a row is first inflated, and recycled rows keep that sizing.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(
					R.layout.item_more_view, null);
			holder.iv_item_more_view = (ImageView) convertView
					.findViewById(R.id.iv_item_more_view);
			holder.tv_item_title = (TextView) convertView
					.findViewById(R.id.tv_item_more_title);
			holder.progressBar=(ProgressBar)convertView.findViewById(R.id.bar_item_more);
			holder.tv_item_already=(TextView)convertView.findViewById(R.id.tv_item_more_already);
			holder.shopping_btn=(Button)convertView.findViewById(R.id.shopping_btn);
			holder.itme_layout=(LinearLayout)convertView.findViewById(R.id.itme_layout);
			
			 //获得手机分辨率
            DisplayMetrics metric = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            // Screen width in pixels picks fixed sizes. A width of 480 or less gives 12/11 sp text
            // and a 96x6 bar. Exactly 800 or 720 gives 160x10, and exactly 1080 gives 240x20. Any
            // other width, for example 768, keeps the layout's own values.
            int width=metric.widthPixels; 
            ViewGroup.LayoutParams progressBar=holder.progressBar.getLayoutParams();
            if(width<=480){
            	holder.tv_item_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                 holder.tv_item_already.setTextSize(TypedValue.COMPLEX_UNIT_SP,11);
                 progressBar.height=6;
                 progressBar.width=96;
                 holder.progressBar.setLayoutParams(progressBar);
            }else if(width==800||width==720){
            	progressBar.height=10;
                 progressBar.width=160;
                 holder.progressBar.setLayoutParams(progressBar);
            }else if(width==1080){
            	progressBar.height=20;
                progressBar.width=240;
                holder.progressBar.setLayoutParams(progressBar);
            }
            
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
       // Final so the click listeners below read the bean for this position.
       final CommodityBean bean=list.get(position);
		holder.tv_item_title.setText(bean.getTitle());
		
		// Built as two coloured HTML fragments from StringUtils.makeHtmlStr and rendered through
		// Html.fromHtml.
		String s="";
		
		// If total or already is not numeric, NumberFormatException is caught, and the label and
		// bar keep whatever a recycled row last showed.
		try {
			int total=Integer.valueOf(bean.getTotal());
			int already=Integer.valueOf(bean.getAlready());
			// Integer percent that rounds down. For example, already 37 of total 150 gives
			// 3700/150 = 24. A zero total gives 0.
			Integer percent=total>0?already*100/total:0;
			 s+=StringUtils.makeHtmlStr("开奖进度", "#8F8F8F");
			 s+=StringUtils.makeHtmlStr((percent)+"%", "#5b8af6");
			 holder.tv_item_already.setText(Html.fromHtml(s));
			// The bar moves to the percent only when both counts are positive and is reset to 0
			// when already is 0. In any other case it is left unchanged.
			if(total>0&&already>0){
				holder.progressBar.setProgress(percent);
			}else{
				if(already==0){
					holder.progressBar.setProgress(0);
				}
			}
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}
		try {
			// An empty thumb leaves the ImageView as it was.
			if(!StringUtils.isEmpty(bean.getThumb())){
			KeyGuardApplication.getInstance().displayImage(bean.getThumb(), holder.iv_item_more_view);
			}
		} catch (Exception e1) {
			Log.i("Exception", e1.getMessage());
		}
 // Listeners are reassigned on every bind so a recycled row acts on its current bean.
 holder.itme_layout.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(mActivity,
				DetailActivity.class);
		intent.putExtra("detail", bean.getDetail());
		intent.putExtra("title", "更多商品");
		intent.putExtra("title2", "奖品详情");
		mActivity.startActivity(intent);
		// Called right after startActivity so the zoom animations apply to this transition.
		mActivity.overridePendingTransition(
				R.anim.zoomin, R.anim.zoomout);
	}
});
 View.OnClickListener cListerner = new View.OnClickListener() {
	
	@Override
	public void onClick(View v) {
		
		int total=Integer.valueOf(bean.getTotal());
		// A positive count for this id means the item is already in the cart, so only a toast is
		// shown.
		int num=Helper.getQuery_Goods(mActivity,bean.get_id());
		if(num>0){
			Toast.makeText(mActivity,
					"该商品已在购物车中",
					Toast.LENGTH_SHORT).show();
		}else{
			// The listener is notified before the cart insert. getLocationInWindow fills
			// start_location with the thumbnail's x and y.
			if (mHolderClickListener != null){  
		              try {  
		                  // 获取到View在窗体中的开始位置  
		                  int[] start_location = new int[2];  
		                  holder.iv_item_more_view.getLocationInWindow(start_location);  
		                  // 获取到要显示的图片  
		                  Drawable drawable = holder.iv_item_more_view.getDrawable();  
		                  mHolderClickListener.onHolderClick(drawable, start_location, position);  
		              } catch (NullPointerException e) {  
		                  e.printStackTrace();  
		              }  
		      }
			Helper.setIncrease_Shopping(mActivity, bean.getTitle(),
					bean.get_id(), bean.getTotal(), "10", bean.getTotal(), bean.getRemaining(), bean.getThumb(),"0");
		}
		Integer newPercent= 0;
		// Progress is recomputed from remaining rather than already. For example, total 150 with
		// remaining 113 gives already 37 and 3700/150 = 24%. A fully sold item gives exactly 100.
		int already=total-Integer.valueOf(bean.getRemaining());
		if(already==total){
			 newPercent=100;
		}else{
			 newPercent=already*100/total;
		}
			 String  s = "";
				s+=StringUtils.makeHtmlStr("开奖进度", "#8F8F8F");
				s+=StringUtils.makeHtmlStr(newPercent+"%", "#5b8af6");
				holder.tv_item_already.setText(Html.fromHtml(s));
				if(total>0&&already>0){
				holder.progressBar.setProgress(newPercent);
				}
		// Sent after every tap, whether or not the item was added, carrying code "2" to receivers
		// of this action.
		Intent intent = new Intent("jason.broadcast.shopping_action");
		intent.putExtra("code", "2");
		mActivity.sendBroadcast(intent);
		
	}
};

holder.shopping_btn.setOnClickListener(cListerner);
	
		return convertView;	
	}
	
	/**
	 * Replaces the listener, and null disables the thumbnail callback.
	 */
	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener){  
	        mHolderClickListener=holderClickListener;  
	    }  

}
