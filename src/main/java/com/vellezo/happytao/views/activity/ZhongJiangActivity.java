/*
 * Shows a paged list of the user's winning records, loaded over HTTP into a pull-to-refresh list.
 * onCreate reads the user id, fixes the winner flag at "1", builds the adapter and sends message
 * 0. The handler checks the network and calls getJson, whose callback parses one page into the
 * shared list and posts 1 to render or 2 to just close the control. onRefresh resets page to 1,
 * and onLoadMore moves to the next page only while the last response reported a positive
 * leftCount. A broadcast on the class's action string with data "0" shows a toast and fetches
 * again.
 */
package com.vellezo.happytao.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.RecordBean;
import com.vellezo.happytao.utils.ScreenShot;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.adapter.RecordListdapter;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中奖纪录
 */
public class ZhongJiangActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener{
	@SuppressWarnings("unused")
	private String URL = null;
	/**
	 * 用户id
	 */
	private String id = null;
	/**
	 * 获取中奖标示，1为中奖
	 */
	private String index = null;
	private ListView listView;
	/**
	 * Shared by the HTTP callback, which replaces it on page 1 and appends to it otherwise, and
	 * the handler, which passes it to the adapter; it stays null until the first non-empty page
	 * arrives.
	 */
	private List<RecordBean> list = null;
	/**
	 * Created once in onCreate with the handler, then re-initialised from the list on every render
	 * message.
	 */
	private RecordListdapter listdapter;
	/**
	 * 还有没有数据的标示，如果为0就是已近没有数据了
	 */
	private int leftCount = 0;
	/**
	 * Starts at 1. Page 1 replaces the list and attaches the adapter, and higher pages append to
	 * the same list. A page that fails to load is stepped back, so the next pull asks for it again.
	 */
	private int page= 1;
	@SuppressWarnings("unused")
	private String title = "";
	/**
	 * Set only by onRefresh and onLoadMore, so it is null during the first load from onCreate and
	 * closeLoad does nothing then.
	 */
	private PullToRefreshLayout pullToRefreshLayout = null;
	/**
	 * Created on the main thread, so every case runs there. 0 fetches, 1 renders, 502 reports no
	 * more data and 9090 stores a screenshot. Any other code, including the 2 sent on fetch
	 * errors and empty pages, only closes the refresh control.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Without a network nothing is fetched and no message follows, so after a pull the
				// control stays open until the 15-second fallback closes it.
				boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ZhongJiangActivity.this);
				if(network_status_bool){
					getJson();
				}
				break;
			case 1:
				// An empty or missing list leaves the adapter untouched and only closes the
				// control.
				if(list == null || list.size() <= 0){
					closeLoad();
				}else {
					if(list != null){
						listdapter.init(ZhongJiangActivity.this, list, index);
					}
					// Only the first page attaches the adapter; later pages reuse it and rely on
					// notifyDataSetChanged to show the appended rows.
					if(page == 1){
						listView.setAdapter(listdapter);
					}
					listdapter.notifyDataSetChanged();
				}
				closeLoad();
				break;
			case 502:
				Toast.makeText(ZhongJiangActivity.this, "已经没有更多数据了", Toast.LENGTH_SHORT).show();
				closeLoad();
				break;
			case 8080:
				
				break;
			case 9090:
				//截屏
				Bitmap mark= ScreenShot.setIconReturnBitmap(ZhongJiangActivity.this);
				Bitmap screenshot= ScreenShot.takeScreenShot(ZhongJiangActivity.this.getWindow().getDecorView());
				// The screenshot is watermarked with the icon bitmap and kept in the static
				// mBitmap, which onDestroy recycles.
				mBitmap = ScreenShot.createWaterMaskImage(ZhongJiangActivity.this,screenshot, mark);
				break;
			default:
				closeLoad();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		PullToRefreshLayout refreshLayout=(PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		// Entry 4 of the stored parameter list is sent as the user_id query value.
		id = Helper.getParameter(this).get(4);
		// Sent as isWinner and also handed to the adapter on each render.
		index = "1";
		TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		tv_head_title.setText("中奖记录");
		RelativeLayout headView = (RelativeLayout) findViewById(R.id.the_head_view);
		LinearLayout exit= (LinearLayout) headView.findViewById(R.id.iv_head_exit);
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(this);
		TextView exit_t = (TextView) findViewById(R.id.exit);
		Drawable nav_up=getResources().getDrawable(R.mipmap.exit);
		assert nav_up != null;
		// Explicit 40x60 bounds are needed because setCompoundDrawables draws nothing for a
		// drawable whose bounds were never set.
		nav_up.setBounds(0, 0, 40, 60);
		exit_t.setCompoundDrawables(nav_up, null, null, null);  
		exit_t.setText("我的");
		//注册广播
		IntentFilter intentFilter= new IntentFilter(action);
		// Paired with the unregister in onDestroy, which also nulls the field so it is not
		// unregistered twice.
		registerReceiver(broadcastReceiver, intentFilter);
		if(listdapter == null){
			listdapter = new RecordListdapter(handler);
		}
		// Starts the first load; page is still 1 here.
		handler.sendEmptyMessage(0);
	}
	/**
	 * 关闭上拉下拉刷新的控件
	 */
	private void closeLoad(){
		if(pullToRefreshLayout!=null){
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
	/**
	 * 获取网络数据
	 */
	private void getJson(){
		// The query carries the user id, the winner flag and the current page, so callers must set
		// page to the wanted value before sending message 0.
		String url="http://api.lottery.example/show_bill_records?user_id="+id+"&isWinner="+index+"&pageNo="+page+"&"+Main.PHONE_PARAN+"";
		AsyncHttpClient client=new AsyncHttpClient();
		// The persistent cookie store makes the request send any cookies saved earlier under this
		// context.
		PersistentCookieStore myCookieStore=new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is handled; any other success code posts no message, leaving the
				// control for the 15-second fallback.
				if(statusCode==200){
					String json= new String(responseBody);
					JSONObject jsonObject;
					try {
						if(json.equals("")){
							Toast.makeText(ZhongJiangActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
							
						}else{
							jsonObject = new JSONObject(json);
							String msg = jsonObject.optString("msg");
							// The msg field holds JSON as a string and is parsed a second time; if
							// it is missing, optString gives an empty string, this constructor
							// throws, and the catch posts 2.
							JSONObject msgObject = new JSONObject(msg);
							// Stored before the data check, so even an empty page updates whether
							// load-more may ask for another page.
							leftCount = msgObject.optInt("leftCount");
							JSONArray data = msgObject.optJSONArray("data");
							// An empty page posts 2, which only closes the control; the list is
							// kept and page is not stepped back here.
							if(data == null || data.length() == 0){
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}else {
								// Page 1 starts a new list, so a refresh drops earlier rows;
								// higher pages append to the current one.
								if(page == 1){
									list = new ArrayList<RecordBean>();
								}
								for (int i = 0; i < data.length(); i++) {
									// Fields are read with optString, so a missing key becomes an
									// empty string rather than an exception.
									JSONObject item = (JSONObject)data.get(i);
									String publish_time = item.optString("publish_time");
									String thumb = item.optString("thumb");
									String luck_num = item.optString("luck_num");
									String title = item.optString("title");
									String create_showbill = item.optString("create_showbill");
									String to_product = item.optString("to_product");
									RecordBean record = new RecordBean(publish_time, thumb, luck_num, title, create_showbill, to_product);
									list.add(record);
								}
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					} catch (JSONException e) {
						e.getMessage();
						// A failed load-more page is asked for again by the next pull.
						if(page > 1){
							page = page - 1;
						}
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// For example, if page 3 fails, page returns to 2 and the next load-more asks for
				// page 3 again.
				if(page > 1){
					page = page - 1;
				}
				Message message = new Message();
				message.what = 2;
				handler.sendMessage(message);
				
			}
		});
	}
	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		this.pullToRefreshLayout = mPullToRefreshLayout;
		// A refresh always restarts at page 1, which makes getJson build a new list.
		page=1;
		handler.sendEmptyMessage(0);
		// 15秒后结束刷新状态
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
		this.pullToRefreshLayout = mPullToRefreshLayout;
		// leftCount comes from the last response: after page 1 reports 5, a pull asks for page 2,
		// while 0 leaves page unchanged and posts 502.
		if(leftCount>0){
			page=page+1;
			handler.sendEmptyMessage(0);
		}else{
			handler.sendEmptyMessage(502);
		}
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_exit :
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	
	}
	
	/**
	 * Expects an extra named data holding a number; only code 0 has an effect.
	 */
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			Bundle bundle=intent.getExtras();
			String data= bundle.getString("data");
			// The extra must be a decimal integer string; other text makes Integer.valueOf throw
			// NumberFormatException.
			int code= Integer.valueOf(data);
			switch (code) {
			case 0:
				Toast toast= Toast.makeText(ZhongJiangActivity.this, "晒单成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP|Gravity.CENTER, 0, 160);
				toast.show();
				// Fetches with whatever page is current rather than resetting it to 1.
				handler.sendEmptyMessage(0);//刷新数据
				listdapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	};
	/**
	 * Broadcasts must use this action to reach the receiver registered in onCreate.
	 */
	public static final String action="jason.broadcast.action.zj";
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("中奖纪录"); //统计页面
	    MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("中奖纪录");
	    MobclickAgent.onPause(this);
	}
	/**
	 * Static, so the latest watermarked screenshot is held beyond this instance until onDestroy
	 * recycles it.
	 */
	public static  Bitmap mBitmap =null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);
			broadcastReceiver=null;
		}
		// Recycling releases the pixel memory, and clearing the field keeps the recycled bitmap
		// from being reused.
		if(mBitmap!=null){
			mBitmap.recycle();
			mBitmap=null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the zoom transition, then the superclass's handling still runs and
		// its result is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}
}
