/*
 * Shows another user's profile page: it reads a user id, a numeric uid, a name and a back-button
 * label from the launching Intent, fetches that user's avatar URL over HTTP, and sets up a
 * three-page ViewPager whose pages stay in step with three radio buttons. Updates from the network
 * callback and from broadcasts on tare_action both go through the static handler: what 0 shows a
 * cart count in the badge, and what 200 loads an image URL into the round avatar. The static views
 * the handler touches are assigned in onCreate. If the uid extra is missing or not numeric, the
 * activity finishes at once.
 */
package com.vellezo.happytao.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.GoodsBean;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.views.activity.fragment.FragmentDuoBao;
import com.vellezo.happytao.views.activity.fragment.FragmentSaiDan;
import com.vellezo.happytao.views.activity.fragment.FragmentZhongJiang;
import com.vellezo.happytao.views.adapter.MyFragmentPagerAdapter;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TaReActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Static, like the fields below, so each holds the value from the most recently created
	 * instance of this activity.
	 */
	public static ViewPager mPager;// 页卡内容
	/**
	 * Filled from the launching Intent in onCreate; uid is the "uid" string extra parsed to an
	 * int.
	 */
	public static String userid = null;
	public static String username = null;
	public static int uid ;
	
	private static RadioButton radio_btn_all;//全部
	private static RadioButton radio_btn_ing;//进行中
	private static RadioButton radio_btn_end;//已揭晓
	private static RoundImageView roundImageView=null;
	
	private static TextView number = null;
	/**
	 * Action the receiver below listens on; senders pass "code" and "number" as string extras.
	 */
	public static final String tare_action = "jason.broadcast.tare_action";
	
	
	/**
	 * super.dispatchMessage runs first, so a posted Runnable or callback still runs before the
	 * switch looks at what.
	 */
	public static Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
					// The badge is made visible before the count text is set, so a count can show
					// even when the layout starts the badge hidden.
					number.setVisibility(View.VISIBLE);
					number.setText((String)msg.obj);
				break;
			case 200:
				try {
					String img_url = (String)msg.obj;
					// An empty or null URL is skipped, so the avatar keeps whatever image the
					// layout gives it.
					if(!StringUtils.isEmpty(img_url)){
						ImageLoader.getInstance().displayImage(img_url, roundImageView, KeyGuardApplication.OPTIONS_LOADING);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
		
	};
	
	
	public static RelativeLayout shopping_logo = null;
	//构建广播
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The code extra is a string parsed to an int; only 0 is handled, and any other code
			// is ignored.
			int code = Integer.valueOf(intent.getExtras().getString("code"));
			switch (code) {
			case 0://更新购物车数量
				// Passed through the handler rather than set here, so every badge update uses the
				// same what 0 path as onCreate.
				String number = intent.getExtras().getString("number");
				Message message = new Message();
				message.what = 0;
				message.obj = number;
				handler.sendMessage(message);
				break;
			}
		}
		
	};
	
	/**
	 * Label text for the back button; onClick also compares it to choose which broadcasts to send.
	 */
	private String exit_str = null;
	private FragmentDuoBao fragmentDuoBao = new FragmentDuoBao();
	private FragmentZhongJiang fragmentZhongJiang = new FragmentZhongJiang();
	private FragmentSaiDan fragmentSaiDan = new FragmentSaiDan();
	private ArrayList<Fragment> fragments = null;
	private FragmentManager fragmentManager = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_geren);

		// Registered before the extras are read, so it is already in place if the try block below
		// exits early.
		IntentFilter filter = new IntentFilter(tare_action);
		registerReceiver(broadcastReceiver, filter);
		
		try {
			Intent intent = getIntent();
			userid = intent.getStringExtra("userid");
			String uidStr = intent.getStringExtra("uid");
			// For example, "42" gives 42, while a missing or non-numeric extra throws
			// NumberFormatException and the catch below finishes the activity.
			uid = Integer.valueOf(uidStr);
			
			// The avatar request is made only when the network is available; otherwise the avatar
			// view is left unchanged.
			boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
			if(network_status_bool){
				getUserImg(userid);
			}
			
			username = intent.getStringExtra("username");
			exit_str = intent.getStringExtra("exit");
			
			roundImageView=(RoundImageView)findViewById(R.id.iv_item_center);
			TextView balance = (TextView)findViewById(R.id.balance);
			TextView score = (TextView)findViewById(R.id.score);
			balance.setText("用户名: "+username);
			score.setText("用户ID: "+uid);
			
			TextView title = (TextView)findViewById(R.id.tv_head_title);
			title.setText("他人中心");
			LinearLayout exit = (LinearLayout)findViewById(R.id.iv_head_exit);
			TextView exit_t = (TextView)findViewById(R.id.exit);
			Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
			assert drawable1 != null;
			// setCompoundDrawables draws the drawable at its own bounds, so without this 40 by 60
			// pixel box the icon would not appear at a usable size.
			drawable1.setBounds(0, 0, 40, 60);
			exit_t.setCompoundDrawables(drawable1, null, null, null);
			exit.setVisibility(View.VISIBLE);
			exit.setOnClickListener(this);
			exit_t.setText(exit_str);
			
			
			//购物车
			shopping_logo=(RelativeLayout)findViewById(R.id.shopping_logo);
			shopping_logo.setVisibility(View.VISIBLE);
			shopping_logo.setOnClickListener(this);
			number = (TextView)findViewById(R.id.number);
			// Cart rows come from the local database; with 3 rows, "3" is posted as what 0 to fill
			// the badge, and with none the badge keeps its layout state.
			List<GoodsBean> list = Helper.getQuery_Shopping(KeyGuardApplication.getAppContext());
			if(list.size()>0){
				Message message = new Message();
				message.what = 0;
				message.obj = ""+list.size();
				handler.sendMessage(message);
			}
			
			
			// Runs last, so the pager is built only after the profile views are filled.
			initTabView();
		} catch (NumberFormatException e) {
			finish();
			e.getMessage();
		} catch (NullPointerException exception) {
			finish();
			exception.getMessage();
		}
		
	}
	
	/**
	 * GETs the avatar for userId, URL-encoded and followed by Main.PHONE_PARAN, using persisted
	 * cookies. On HTTP 200 with JSON code 0, the msg field holds the image URL and is forwarded to
	 * the handler as what 200. Other codes, parse errors and request failures leave the avatar
	 * unchanged.
	 */
	private void getUserImg(String userId){
		
		String url="http://api.lottery-mall.example/show_user_picture?user_id="+encodeParam(userId)+"&"+Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(TaReActivity.this);
		client.setCookieStore(myCookieStore);
		client.get(url, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
						if(statusCode==200){
							String json = new String(responseBody);
							try {
								JSONObject object = new JSONObject(json);
								int code = object.optInt("code");
								switch (code) {
								case 0:
									String msg = object.optString("msg");
		
									Message message = new Message();
									message.what = 200;
									message.obj = msg;
									handler.sendMessage(message);
									break;

								default:
									break;
								}
							} catch (JSONException e) {
								e.getMessage();
							}
							
						}
					}
					
					public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
						
					}
				});
	}

	/**
	 * Encodes a query value as UTF-8; for example, "a b&c" becomes "a+b%26c". Null is returned as
	 * is.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Pages are added in the order 0, 1 and 2 to match the all, in-progress and revealed radio
	 * buttons. An offscreen limit of 3 with three pages keeps every fragment alive while swiping.
	 * The first tab starts checked and highlighted, and the rest are dimmed.
	 */
	private void initTabView(){

		mPager = (ViewPager) findViewById(R.id.vPager);
		mPager.setOffscreenPageLimit(3);
		fragments = new ArrayList<Fragment>();

		radio_btn_all = (RadioButton)findViewById(R.id.radio_btn_all);
		radio_btn_ing = (RadioButton)findViewById(R.id.radio_btn_ing);
		radio_btn_end = (RadioButton)findViewById(R.id.radio_btn_end);
		
		radio_btn_all.setOnClickListener(new MyOnClickListener(0));
		radio_btn_ing.setOnClickListener(new MyOnClickListener(1));
		radio_btn_end.setOnClickListener(new MyOnClickListener(2));
		
		radio_btn_all.setTextColor(this.getResources().getColor(R.color.ise01325));
		radio_btn_ing.setTextColor(this.getResources().getColor(R.color.is94a6b1));
		radio_btn_end.setTextColor(this.getResources().getColor(R.color.is94a6b1));
		
		if(!radio_btn_all.isChecked())
			radio_btn_all.setChecked(true);
		
		fragments.add(fragmentDuoBao);
		fragments.add(fragmentZhongJiang);
		fragments.add(fragmentSaiDan);
		mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(),fragments));
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
	}
	
	/**
	 * Each button moves the pager to its index; the resulting page change then runs
	 * onPageSelected, which updates the checked state and colours.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;
		
		public MyOnClickListener(int i) {
			index = i;
		}
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		
		public void onPageScrollStateChanged(int state) {}

		/**
		 * Checks the button for the selected page and gives it the ise01325 colour, dimming the
		 * other two to is94a6b1, so swipes and taps leave the same look.
		 */
		public void onPageSelected(int position) {
			
			switch (position) {
			case 0:
				radio_btn_all.setChecked(true);
				radio_btn_all.setTextColor(TaReActivity.this.getResources().getColor(R.color.ise01325));
				radio_btn_ing.setTextColor(TaReActivity.this.getResources().getColor(R.color.is94a6b1));
				radio_btn_end.setTextColor(TaReActivity.this.getResources().getColor(R.color.is94a6b1));
				break;
			case 1:
				radio_btn_ing.setChecked(true);
				radio_btn_ing.setTextColor(TaReActivity.this.getResources().getColor(R.color.ise01325));
				radio_btn_all.setTextColor(TaReActivity.this.getResources().getColor(R.color.is94a6b1));
				radio_btn_end.setTextColor(TaReActivity.this.getResources().getColor(R.color.is94a6b1));
				break;
			case 2:
				radio_btn_end.setChecked(true);
				radio_btn_end.setTextColor(TaReActivity.this.getResources().getColor(R.color.ise01325));
				radio_btn_ing.setTextColor(TaReActivity.this.getResources().getColor(R.color.is94a6b1));
				radio_btn_all.setTextColor(TaReActivity.this.getResources().getColor(R.color.is94a6b1));
				break;
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		
		// Handles the back button and the cart icon; the radio cases repeat the highlight logic
		// for a chosen index.
		switch (v.getId()) {
		case R.id.iv_head_exit:
			TaReActivity.this.finish();
			TaReActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;

		case R.id.radio_btn_all:
			switchFragment(0);
			radio_btn_all.setTextColor(this.getResources().getColor(R.color.ise01325));
			radio_btn_ing.setTextColor(this.getResources().getColor(R.color.is94a6b1));
			radio_btn_end.setTextColor(this.getResources().getColor(R.color.is94a6b1));
			break;
		case R.id.radio_btn_ing:
			switchFragment(1);
			radio_btn_ing.setTextColor(this.getResources().getColor(R.color.ise01325));
			radio_btn_all.setTextColor(this.getResources().getColor(R.color.is94a6b1));
			radio_btn_end.setTextColor(this.getResources().getColor(R.color.is94a6b1));
			break;
		case R.id.radio_btn_end:
			switchFragment(2);
			radio_btn_end.setTextColor(this.getResources().getColor(R.color.ise01325));
			radio_btn_ing.setTextColor(this.getResources().getColor(R.color.is94a6b1));
			radio_btn_all.setTextColor(this.getResources().getColor(R.color.is94a6b1));
			break;
			
		case R.id.shopping_logo://跳转购物车
			// finish() only schedules teardown, so the broadcasts below are still sent.
			finish();
			// When the back label is "抢单记录", the records screen also gets code "3" before the main
			// broadcast with data "3", which is always sent.
			if(exit_str.equals("抢单记录")){
				Intent main_action=new Intent("jason.broadcast.records_action");
				main_action.putExtra("code", "3");
				sendBroadcast(main_action);
			}
			Intent main_action=new Intent("jason.broadcast.main");
			main_action.putExtra("data", "3");
			sendBroadcast(main_action);
			break;

			default:
			switchFragment(0);
			break;
		}
		
	}

	/**
	 * Builds one fade transaction that shows the fragment at currentItem and hides the rest; for
	 * example, 1 shows index 1 and hides 0 and 2.
	 */
	private void switchFragment(int currentItem){
		FragmentTransaction transaction = fragmentManager.beginTransaction();   
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		for (int j = 0; j < fragments.size(); j++) {
			if(currentItem == j){
				transaction.show(fragments.get(currentItem));
			}else{
				transaction.hide(fragments.get(j));
			}
		}   
		transaction.commit();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so that MobclickAgent records this activity's session.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the zoom animation, then the default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			TaReActivity.this.finish();
			TaReActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

}
