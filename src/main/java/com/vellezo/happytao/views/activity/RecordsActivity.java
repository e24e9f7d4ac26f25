/*
 * Builds the records screen in onCreate: a header with a back control, a cart badge seeded from
 * the stored cart count, and a ViewPager of three fragments kept in step with three radio tabs.
 * Tab clicks move the pager and page swipes call selectTab, so either path leaves exactly one tab
 * checked and coloured. A broadcast receiver, registered in onCreate and removed in onDestroy,
 * updates the badge or closes the screen. Tapping the cart also closes it and broadcasts a request
 * to show the cart.
 */
package com.vellezo.happytao.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.activity.base.BaseFragmentActivity;
import com.vellezo.happytao.views.activity.fragment.FragmentAll;
import com.vellezo.happytao.views.activity.fragment.FragmentEnd;
import com.vellezo.happytao.views.activity.fragment.FragmentIng;
import com.vellezo.happytao.views.adapter.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 抢单纪录: my purchase records in three tabs (all / in progress / announced) with a cart badge.
 * Listens to the records broadcasts: code "0" sets the badge to "number", code "3" (the cart was
 * opened from another user's page) closes this screen so Main's cart tab shows.
 */
public class RecordsActivity extends BaseFragmentActivity implements View.OnClickListener {

	/** Fly-to-cart target read by FragmentAll and FragmentIng. */
	public static RelativeLayout shopping_logo = null;
	/**
	 * Both actions go on one filter, so a broadcast on either reaches the same receiver.
	 */
	public static final String records_action = "demo.broadcast.records_action";
	public static final String records_action2 = "jason.broadcast.records_action";

	private ViewPager mPager;
	private RadioButton[] tabs;
	private TextView number;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String code = intent.getStringExtra("code");
			if ("0".equals(code)) {// 更新购物车数量
				number.setVisibility(View.VISIBLE);
				// Shown even if the cart was empty at start; the text is the extra exactly as
				// sent.
				number.setText(intent.getStringExtra("number"));
			} else if ("3".equals(code)) {// 去购物车
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_records);
		IntentFilter filter = new IntentFilter(records_action);
		filter.addAction(records_action2);
		// Registered for the activity's whole life rather than in onResume/onPause, so the badge
		// and the close still react while another screen is on top.
		registerReceiver(broadcastReceiver, filter);

		((TextView) findViewById(R.id.tv_head_title)).setText("抢单纪录");
		String exit_str = getIntent().getStringExtra("title");
		TextView exit_t = (TextView) findViewById(R.id.exit);
		Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
		// Explicit bounds are needed because setCompoundDrawables draws a drawable only with the
		// bounds already set on it.
		drawable1.setBounds(0, 0, 40, 60);
		exit_t.setCompoundDrawables(drawable1, null, null, null);
		exit_t.setText(exit_str == null ? "我的" : exit_str);
		LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(this);

		// 购物车
		shopping_logo = (RelativeLayout) findViewById(R.id.shopping_logo);
		shopping_logo.setVisibility(View.VISIBLE);
		shopping_logo.setOnClickListener(this);
		number = (TextView) findViewById(R.id.number);
		// An empty cart leaves the badge at whatever visibility the layout gives it.
		int size = Helper.getQuery_Shopping(this).size();
		if (size > 0) {
			number.setVisibility(View.VISIBLE);
			number.setText("" + size);
		}

		tabs = new RadioButton[] { (RadioButton) findViewById(R.id.radio_btn_all),
				(RadioButton) findViewById(R.id.radio_btn_ing), (RadioButton) findViewById(R.id.radio_btn_end) };
		mPager = (ViewPager) findViewById(R.id.vPager);
		// Three is more than three pages need, so every fragment stays alive and switching tabs
		// never recreates one.
		mPager.setOffscreenPageLimit(3);
		fragments.add(new FragmentAll());
		fragments.add(new FragmentIng());
		fragments.add(new FragmentEnd());
		for (int i = 0; i < tabs.length; i++) {
			// Each listener captures its own copy of the index.
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
		}
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// ViewPager fires onPageSelected only when the item changes, and it is already 0, so the
		// first tab is selected by hand.
		mPager.setCurrentItem(0);
		selectTab(0);
	}

	private void selectTab(int index) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setChecked(i == index);
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.ise01325 : R.color.is94a6b1));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_exit:
			finish();
			// Called right after finish so the zoom animations play for this closing.
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.shopping_logo:// 跳转购物车
			// Finished before the broadcast so this screen is already leaving when the cart tab is
			// asked for.
			finish();
			Intent main_action = new Intent("jason.broadcast.main");
			main_action.putExtra("data", "3");
			sendBroadcast(main_action);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(broadcastReceiver);
	}
}
