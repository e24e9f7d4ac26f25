/*
 * Feeds a list of MainBroadcast entries into rows built from a caller-supplied layout resource,
 * each reading "恭喜 <nickname> 获得 <pname>". The nickname is coloured with R.color.main_more_btn.
 * Every bind attaches a freshly built layout animation to the row's container. The holder's views
 * are filled by ViewAnotationUtil from the @InjectView ids, so the supplied layout must contain
 * broadcast_tv and broadcast_lay.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.MainBroadcast;
import com.vellezo.happytao.utils.annotate.InjectView;
import com.vellezo.happytao.utils.annotate.ViewAnotationUtil;

import java.util.List;

public class MainBroadcastAdaptet extends BaseAdapter {
	private List<MainBroadcast> list;
	private Activity mContext;
	private LayoutInflater inflater;
	private int itemResId;

	/**
	 * The list is fixed at construction, and the inflater is created once here for later binds.
	 */
	public MainBroadcastAdaptet(Activity context, List<MainBroadcast> list,int itemResId) {
		this.mContext = context;
		this.list = list;
		this.itemResId=itemResId;
		inflater=LayoutInflater.from(context);
		
		AnimationUtils.loadAnimation(context,
				R.anim.main_broadcast_translate);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MainBroadcast getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// itemResId is inflated without a parent, and the holder injects its fields from this
			// view.
			convertView = inflater.inflate(itemResId, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		MainBroadcast mainBroadcast = list.get(position);
		String broadcastStr = "恭喜" + mainBroadcast.nickname + "获得" + mainBroadcast.pname;
		SpannableStringBuilder style = new SpannableStringBuilder(broadcastStr);
		// The string always starts with "恭喜", so the span begins at 2 and ends at
		// nickname.length()+2. For example, the nickname "abc" colours characters 2 to 4, while
		// "获得" and pname keep the default colour.
		style.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.main_more_btn)), broadcastStr.indexOf("恭喜")+2,mainBroadcast.nickname.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		holder.broadcast_tv.setText(style);
		// A new controller is built on every bind, so each row gets its own animation instance.
		holder.broadcast_lay.setLayoutAnimation(getAnimationController());
		return convertView;
	}

	/**
	 * The delay is a fraction of the animation's duration, read when the controller runs, so
	 * setting the 800 ms duration after construction still applies. That gives offsets of 0.3 ×
	 * 800 = 240 ms between children, taken in random order.
	 */
	protected LayoutAnimationController getAnimationController() {
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.dialog_enter_);
		LayoutAnimationController controller = new LayoutAnimationController(animation);
		controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
		controller.setDelay(0.3f);
		animation.setDuration(800);
		return controller;
	}

	public static final class ViewHolder {
		@InjectView(id = R.id.broadcast_tv)
		public TextView broadcast_tv;
		@InjectView(id=R.id.broadcast_lay)
		public LinearLayout broadcast_lay;

		public ViewHolder(View convertView) {
			ViewAnotationUtil.autoInjectAllField(this, convertView);
		}
	}

}
