/*
 * Shows NewBean2 winner records in rows inflated from a layout chosen by the caller, with the
 * row's views filled in through @InjectView. Each row shows the title, the winner's nickname or
 * else username, the luck number, a count and a thumbnail. The detail area opens TaReActivity for
 * the winner, and the thumbnail opens NewestActivity with history_open. A positive open_secs turns
 * the row into a countdown driven by TimerTextView; otherwise it shows the publish time. The
 * activity is always reached through the fragment, so the fragment must be attached when the
 * adapter is built and when clicks fire.
 */
package com.vellezo.happytao.views.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.NewBean2;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.annotate.InjectView;
import com.vellezo.happytao.utils.annotate.ViewAnotationUtil;
import com.vellezo.happytao.utils.time.TimerTextView;
import com.vellezo.happytao.views.activity.NewestActivity;
import com.vellezo.happytao.views.activity.TaReActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.fragmet.MainAncounced2;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class NewListAdaptet2 extends BaseAdapter {
	private MainAncounced2 fragment;
	private List<NewBean2> list;
	private int itemResId;
	private LayoutInflater inflater;

	/**
	 * The layout in itemResId must contain every id declared in ViewHolder, because injection
	 * looks each one up in the inflated row.
	 */
	public NewListAdaptet2(MainAncounced2 fragment,
			List<NewBean2> list, int itemResId) {
		this.fragment = fragment;
		this.list = list;
		this.itemResId = itemResId;
		inflater = LayoutInflater.from(fragment.getActivity());
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int location) {
		return list.get(location);
	}

	/**
	 * The position is used as the id.
	 */
	public long getItemId(int id) {
		return id;
	}


	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(itemResId, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NewBean2 bean = list.get(position);
		holder.title.setText(bean.getTitle());
		// The nickname is preferred, and a null nickname falls back to the username. The
		// NullPointerException catch takes the same fallback.
		try {
			String nickname = bean.getNickname();
			if (nickname == null) {
				holder.winner_id.setText(bean.getUsername());
			} else {
				holder.winner_id.setText(nickname);
			}
		} catch (NullPointerException e) {
			holder.winner_id.setText(bean.getUsername());
			e.printStackTrace();
		}
		// 设置获奖者的样式
		holder.winner_id.setTextColor(Color.BLUE);
		holder.luck_num.setText(bean.getLuck_num());
		holder.luck_num.setTextColor(Color.RED);
		holder.num.setText(bean.getNum() + "次");
		try {
			// An empty thumb leaves the image as it was.
			if (!StringUtils.isEmpty(bean.getThumb())) {
				KeyGuardApplication.getInstance().displayImage(bean.getThumb(),
						holder.thumb);
			}
		} catch (Exception e1) {
			Log.i("Exception", e1.getMessage());
		}
		// 跳转下下一页
		holder.xiangqing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(),
						TaReActivity.class);
				// userid takes user_id and falls back to winner_id when user_id is empty, while
				// uid always carries winner_id.
				String uid = bean.getUser_id();
				if (StringUtils.isEmpty(uid)) {
					intent.putExtra("userid", bean.getWinner_id());
				} else {
					intent.putExtra("userid", bean.getUser_id());
				}
				intent.putExtra("uid", bean.getWinner_id());
				try {
					String nickname = bean.getNickname();
					if (nickname == null) {
						intent.putExtra("username", bean.getUsername());
					} else {
						intent.putExtra("username", nickname);
					}
				} catch (NullPointerException e) {
					intent.putExtra("username", bean.getUsername());
					e.printStackTrace();
				}
				intent.putExtra("exit", "最新揭晓");
				fragment.getActivity().startActivity(intent);
				fragment.getActivity().overridePendingTransition(R.anim.zoomin,
						R.anim.zoomout);
			}
		});
		holder.thumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(),
						NewestActivity.class);
				System.out.print("最新揭晓" + bean.getHistory_open());
				intent.putExtra("detail", bean.getHistory_open());
				intent.putExtra("title", "最新揭晓");
				intent.putExtra("title2", "最新揭晓");
				fragment.getActivity().startActivity(intent);
				fragment.getActivity().overridePendingTransition(R.anim.zoomin,
						R.anim.zoomout);
			}
		});

		// Countdown branch. A recycled row may still be timing another bean, so any run is stopped
		// before setTimes and setId bind the timer to this bean and position.
		if (bean.getOpen_secs() > 0) {
			holder.text_state.setText(R.string.Will_the_string);
			if (holder.timer_text_view.isRun()) {// 如果在运行就先停止计时
				holder.timer_text_view.stopRun();
			}
			holder.timer_text_view.setVisibility(View.VISIBLE);
			holder.xiangqing.setVisibility(View.GONE);
			holder.daojishi.setVisibility(View.VISIBLE);
			holder.timer_text_view.setTimes(bean.getTimes(), "0x003", "0",
					"code");
			holder.timer_text_view.setId(bean, position);
			// 判断是否已经在计时了，如果在那就不用再去计时了
			if (!holder.timer_text_view.isRun()) {
				holder.timer_text_view.beginRun();
			}

		} else {

			// A recycled row may have been counting down, so its timer is stopped and the
			// countdown views are hidden before the publish time is shown.
			if (holder.timer_text_view.isRun()) {// 如果在运行就先停止计时
				holder.timer_text_view.stopRun();
			}
			holder.timer_text_view.setVisibility(View.GONE);
			holder.daojishi.setVisibility(View.GONE);
			holder.xiangqing.setVisibility(View.VISIBLE);
			holder.publish_time.setText(bean.getPublish_time());
			holder.publish_time.setTextColor(fragment.getActivity()
					.getResources().getColor(R.color.the_public_616161));
			holder.publish_time.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	public final class ViewHolder {

		public ViewHolder(View convertView) {

			ViewAnotationUtil.autoInjectAllField(this, convertView);
		}

		@InjectView(id = R.id.thumb)
		public ImageView thumb;

		@InjectView(id = R.id.title)
		public TextView title;

		@InjectView(id = R.id.num)
		public TextView num;

		@InjectView(id = R.id.luck_num)
		public TextView luck_num;

		@InjectView(id = R.id.winner_id)
		public TextView winner_id;

		@InjectView(id = R.id.state)
		public TextView text_state;

		@InjectView(id = R.id.publish_time)
		public TextView publish_time;

		@InjectView(id = R.id.xiangqing)
		public RelativeLayout xiangqing;

		@InjectView(id = R.id.timer_text_view)
		public TimerTextView timer_text_view;

		@InjectView(id = R.id.daojishi)
		public LinearLayout daojishi;

		@InjectView(id = R.id.itmes)
		public LinearLayout itmes;

	}

}
