/*
 * Shows a pull-to-refresh list of recharge records fetched from the path given in the intent's
 * "url" extra, and links to the recharge screen. onCreate, each pull and each load-more post
 * message 0 to a main-thread Handler, which starts an HTTP request when the network is available.
 * The response callbacks fill the list field and post 2 on success or 3 on failure. Message 2 or 3
 * then binds the adapter, shows a toast when there are no records, and ends any pending pull
 * animation.
 */
package com.vellezo.happytao.views.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.MoneyBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.adapter.MoneyListAdaptet;
import com.vellezo.happytao.views.fragmet.MainUser;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout.OnRefreshListener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录的界面
 * 
 */
public class MoneyActivity extends BaseActivity implements OnClickListener,
		OnRefreshListener {
	private ListView listView;
	private String URL = null;
	private MoneyListAdaptet adaptet = null;
	/**
	 * Records from the latest parsed response; set to null on failure so message handling shows
	 * the error toast.
	 */
	private List<MoneyBean> list = null;
	/**
	 * Layout from the most recent pull or load-more; stays null after the initial load, so
	 * closeLoad does nothing then.
	 */
	private PullToRefreshLayout pullToRefreshLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.money_main);
		TextView title_t = (TextView) findViewById(R.id.tv_head_title);
		title_t.setText("充值记录");

		TextView exit_t = (TextView) findViewById(R.id.exit);
		Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
		assert drawable1 != null;
		drawable1.setBounds(0, 0, 40, 60);// 第一 0是距左边距离，第二0是距上边距离，40、60分别是宽高
		exit_t.setCompoundDrawables(drawable1, null, null, null);// 只放左边
		exit_t.setText("我的");
		LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(this);
		findViewById(R.id.btn_center_infos_recharge).setOnClickListener(this);
		// 获取当前需请求的URL
		Intent intent = getIntent();
		URL = intent.getStringExtra("url");
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		// The message is handled only after onCreate returns, so the adapter created just below
		// already exists when message 2 or 3 binds it.
		handler.sendEmptyMessage(0);
		if (adaptet == null) {
			adaptet = new MoneyListAdaptet(this);
		}
	}

	/**
	 * Called when results are shown and also by the 15-second timers started in onRefresh and
	 * onLoadMore.
	 */
	private void closeLoad() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		this.pullToRefreshLayout = mPullToRefreshLayout;
		handler.sendEmptyMessage(0);
		// Fallback that ends the pull animation after 15 * 1000 ms even if no result message
		// arrives, for example when the network check skips the request.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15 * 1000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) { // 加载更多
																		// 是加载新数据的
		this.pullToRefreshLayout = mPullToRefreshLayout;
		handler.sendEmptyMessage(0);
		// Same fallback as in onRefresh; load-more re-requests the same URL rather than a further
		// page.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15 * 1000);
	}

	/**
	 * Created on the main thread, so the list view and adapter are only changed here and not in
	 * the HTTP callbacks.
	 */
	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				boolean network_status_bool = NetWork_Status_Listener
						.isNetworkAvailable(MoneyActivity.this);
				if (network_status_bool)
					getJosn();
				break;
			case 3: // 请求失败、没有记录或数据无法解析: 清掉旧数据, 按获取失败处理
				list = null;
				adaptet.init(null);
			// Reached directly or by falling through from 3; after 3 the list is null, so this
			// branch shows the failure toast and binds the adapter as reset by init(null).
			case 2:
				if (list != null && list.size() > 0) {
					adaptet.init(list);
				}else{
					Toast.makeText(MoneyActivity.this, "获取数据失败，请稍后再试！",
							Toast.LENGTH_SHORT).show();
				}
				listView.setAdapter(adaptet);
				adaptet.notifyDataSetChanged();
				closeLoad();
				break;
			default:
				break;
			}
		};
	};

	// 取得充值记录列表
	private void getJosn() {
		// The path from the intent sits between the fixed host and a query string taken from
		// Main.PHONE_PARAN.
		String getURL = "https://api.shop.example" + URL + "?" + Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		// Cookies saved by this store in earlier requests are sent with this one.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.get(getURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String result = new String(responseBody);
					System.out.print("。。。。。。。。。。" + result);
					try {
						if (result.length() < 0) {
							handler.sendEmptyMessage(3);
						}
						// The body is parsed in two steps: the outer object's "msg" field holds
						// JSON text, which is parsed again to reach "money_rec", read as text and
						// parsed as an array.
						JSONObject jsonObject1 = new JSONObject(result);
						String msg = jsonObject1.optString("msg");
						JSONObject jsonObject2 = new JSONObject(msg);
						String money_rec = jsonObject2.optString("money_rec");
						// The literal "[]" counts as no records and is reported like a failure
						// with message 3; otherwise each element becomes a MoneyBean from "money"
						// and "create_time", with empty strings for missing fields.
						if (!money_rec.equals("[]")) {
							list = new ArrayList<MoneyBean>();
							JSONArray array = new JSONArray(money_rec);
							for (int i = 0; i < array.length(); i++) {
								JSONObject object3 = (JSONObject) array.get(i);
								String money = object3.optString("money");
								String create_time = object3
										.optString("create_time");
								list.add(new MoneyBean(money, create_time));
							}
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessage(3);
						}
					} catch (JSONException e) {
						e.getMessage();
						handler.sendEmptyMessage(3);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				handler.sendEmptyMessage(3);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_exit:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.btn_center_infos_recharge: // 去充值
			// The recharge screen opens only when the login flag is set; it receives the user id
			// and "我的" as its title extra.
			if (Main.login_bool) {
				Intent intent = new Intent(this, RechargeActivity.class);
				intent.putExtra("userid", MainUser.USERID);
				intent.putExtra("title", "我的");
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			} else {
				Toast toast = Toast.makeText(this, "请登录后操作", Toast.LENGTH_SHORT);
				toast.show();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same zoom transition as the header button, and the event still
		// goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onResume() {
		super.onResume();
		// The page name here pairs with onPageEnd in onPause for the analytics session.
		MobclickAgent.onPageStart("充值纪录");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("充值纪录");
		MobclickAgent.onPause(this);
	}
}
