/*
 * Binds ShoppingListBean records to rows of the shopping_list_itme layout, reusing inflated rows
 * through a ViewHolder tag. Each row shows the title, an HTML string built around the money value,
 * an image loaded with Universal Image Loader, and a marker view.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ShoppingListBean;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

public class ShoppingListAdapter extends BaseAdapter{
	
	private Activity mContext;
	
	private List<ShoppingListBean> list = null;
	
	/**
	 * Must run before the adapter is used: list starts null and getCount reads its size.
	 */
	public void init(Activity context,List<ShoppingListBean> list){
		this.mContext = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ShoppingListBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if(convertView==null){
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shopping_list_itme, null);
			mHolder.img = (ImageView) convertView.findViewById(R.id.img);
			mHolder.guoqi = (ImageView) convertView.findViewById(R.id.guoqi);
			mHolder.title = (TextView) convertView.findViewById(R.id.title);
			mHolder.rengchi = (TextView) convertView.findViewById(R.id.rengchi);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		ShoppingListBean bean = list.get(position);
		mHolder.title.setText(bean.getTitle());
		String html = StringUtils.makeHtmlStr("抢购合计", "#8F8F8F")
				+ StringUtils.makeHtmlStr(String.valueOf(bean.getMoney()), "#207AA9")
				+ StringUtils.makeHtmlStr("人次", "#8F8F8F");
		mHolder.rengchi.setText(Html.fromHtml(html));
		
		// Status 1 hides the marker but keeps its space; any other status shows it.
		if(bean.getStatus()==1){
			mHolder.guoqi.setVisibility(View.INVISIBLE);
		}else{
			mHolder.guoqi.setVisibility(View.VISIBLE);
		}
		
		// Loaded on every bind, so a recycled row's image is replaced by this row's URL.
		ImageLoader.getInstance().displayImage(bean.getImgurl(), mHolder.img, KeyGuardApplication.OPTIONS_LOADING);
		return convertView;
	}
	
	public final class ViewHolder{
		ImageView img;
		ImageView guoqi;
		TextView title;
		TextView rengchi;
	}

}
