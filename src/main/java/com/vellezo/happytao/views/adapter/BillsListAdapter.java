/*
 * Binds a list of user participation records to rows that show an avatar, a title made of the
 * nickname and IP, and a line with the participation count and time. The caller hands over the
 * data through init, and the framework then calls getCount and getView. Each row view keeps its
 * child views in a holder stored as the view tag. Tapping a row opens TaReActivity for that
 * record's user with a zoom transition.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ToUserBean;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.views.activity.TaReActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import java.util.List;

public class BillsListAdapter extends BaseAdapter {

	private Activity mContext;
	private List<ToUserBean> list;
	public BillsListAdapter(Activity context) {
		this.mContext = context;
	}
	
	/**
	 * Keeps the caller's list by reference. Until this runs, getCount reports 0.
	 */
	public void init(List<ToUserBean> listBillBean) {
		this.list = listBillBean;
	}
	
	@Override
	public int getCount() {
		// The null check lets the adapter be attached before init; with no list the view shows no
		// rows, so getItem and getView are not reached.
		return list!=null ? list.size() : 0;
	}

	@Override
	public ToUserBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row inflates the layout and caches its children in a holder set as the tag. A
		// recycled row reads that holder back, so findViewById runs once per row view.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_newest_view, null);
			
			holder.iv_item_record=(ImageView) convertView.findViewById(R.id.iv_item_record);
			holder.title=(TextView) convertView.findViewById(R.id.title);
			holder.number=(TextView) convertView.findViewById(R.id.number);
			holder.itme=(LinearLayout) convertView.findViewById(R.id.itme);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		final ToUserBean bean = list.get(position);
		// The nickname and the parenthesised IP are joined into one HTML string and parsed by
		// Html.fromHtml, so each part keeps its own colour.
		String title_s=StringUtils.makeHtmlStr(bean.getNickname(), "#5399BD")+
				StringUtils.makeHtmlStr(" ("+bean.getIp()+")", "#B6B6B6");
	
		holder.title.setText(Html.fromHtml(title_s));
		
		String number_s=StringUtils.makeHtmlStr("参与了", "#B6B6B6")+StringUtils.makeHtmlStr(bean.getCount(), "#FF003A")
						+StringUtils.makeHtmlStr("人次 "+bean.getCreate_time(), "#B6B6B6");
		holder.number.setText(Html.fromHtml(number_s));
		
		ImageLoader.getInstance().displayImage(bean.getHead_picture(),holder.iv_item_record,KeyGuardApplication.OPTIONS_USER);
		// The listener is set again on every bind, so a recycled row opens the user of the bean
		// bound to it now, not an earlier one.
		holder.itme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, TaReActivity.class);
				intent.putExtra("userid", bean.getUser_id());
				intent.putExtra("uid", bean.getUid());
				try {
					// The username extra prefers the nickname. It falls back to the username when
					// the nickname is null or when reading it throws NullPointerException.
					String nickname=bean.getNickname();
					if(nickname==null){
						intent.putExtra("username", bean.getUsername());
					}else{
						intent.putExtra("username", nickname);
					}
				} catch (NullPointerException e) {
					intent.putExtra("username", bean.getUsername());
					e.printStackTrace();
				}
				
				intent.putExtra("exit", "奖品详情");
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		return convertView;
	}
	
	public final class ViewHolder {
		ImageView iv_item_record;
		TextView title;
		LinearLayout itme;
		TextView number;
	}

}
