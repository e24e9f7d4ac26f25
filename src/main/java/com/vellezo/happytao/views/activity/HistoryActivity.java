/*
 * Shows a paged, pull-to-refresh list of past draw results fetched from the URL passed in the
 * intent extra "history". onCreate, onRefresh and onLoadMore each build a request from that URL
 * plus pageNo and Main.PHONE_PARAN and hand it to getJson. A 200 reply's body goes to HistoryTask,
 * which parses it off the UI thread into the shared list and leftCount fields and posts a message
 * code to handler. The handler binds or refreshes the adapter, shows toasts and ends the loading
 * indicator, while the page field ties these steps together.
 */
package com.vellezo.happytao.views.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.HistoryBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.adapter.HistoryListAdaptet;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查看往期揭晓的页面
 */
public class HistoryActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Accumulated rows: HistoryTask replaces it with a new list when page is 1 and appends to it
	 * for later pages, and message 2002 hands it to the adapter.
	 */
	private List<HistoryBean> list = null;
	/** 剩余页 **/
	private int leftCount = 0;
	private ListView listView;
	/**
	 * 1-based page number. It is reset to 1 on refresh, advanced only while the server reports
	 * pages left, and stepped back when that page fails to load.
	 */
	private int page = 1;
	/**
	 * Base request URL taken from the intent; with no such extra, onCreate sends no first request.
	 */
	private String history = null;
	/**
	 * Layout last passed to onRefresh or onLoadMore; it stays null until the first pull, so
	 * closeLoad does nothing before that.
	 */
	private PullToRefreshLayout pullToRefreshLayout = null;
	private HistoryListAdaptet historyListAdaptet = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		if (historyListAdaptet == null) {
			historyListAdaptet = new HistoryListAdaptet(this);
		}
		history = getIntent().getStringExtra("history");
		PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshLayout.setOnRefreshListener(this);
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		((TextView) findViewById(R.id.tv_head_title)).setText("往期揭晓");
		LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		TextView exit_t = (TextView) findViewById(R.id.exit);
		Drawable drawable = this.getResources().getDrawable(R.mipmap.exit);
		assert drawable != null;
		// Explicit 40x60 bounds are needed because setCompoundDrawables, unlike its
		// WithIntrinsicBounds variant, draws nothing without bounds.
		drawable.setBounds(0, 0, 40, 60);
		exit_t.setCompoundDrawables(drawable, null, null, null);
		exit_t.setText(getIntent().getStringExtra("title"));
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HistoryActivity.this.finish();
				HistoryActivity.this.overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			}
		});
		// The first page loads only when the network is up; otherwise the list stays empty until a
		// pull.
		boolean network_status_bool = NetWork_Status_Listener
				.isNetworkAvailable(this);
		if (network_status_bool) {
			if (history != null) {
				getJson(history + "&pageNo=" + page + "&" + Main.PHONE_PARAN);
			}
		}
	}
	/**
	 * loadmoreFinish(0) ends the indicator whichever pull started it; it can run twice, once from
	 * a handler message and once from the 15-second timer.
	 */
	private void closeLoad() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		pullToRefreshLayout = mPullToRefreshLayout;
		boolean network_status_bool = NetWork_Status_Listener
				.isNetworkAvailable(this);
		if (network_status_bool) {
			page = 1;
			getJson(history + "&pageNo=" + page + "&" + Main.PHONE_PARAN);
		}
		// Fallback that ends the indicator after 15000 ms even if no reply or message arrives, for
		// example when the network is down and no request was sent.
		new Handler() {
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
		pullToRefreshLayout = mPullToRefreshLayout;
		boolean network_status_bool = NetWork_Status_Listener
				.isNetworkAvailable(this);
		if (network_status_bool) {
			// leftCount comes from the previous reply; at 0 no request is made and message 404
			// shows the no-more-data toast at once.
			if (leftCount > 0) {
				page++;
				getJson(history + "&pageNo=" + page + "&" + Main.PHONE_PARAN);
			} else {
				handler.sendEmptyMessage(404);
			}
		}
		new Handler() {
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("往期揭晓");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("往期揭晓");
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes with the same zoom animation as the header exit, and the key is still passed
		// on to super.
		case KeyEvent.KEYCODE_BACK:
			finish();
			this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Each call builds a new client sharing the persistent cookie store. Only a 200 with a
	 * non-empty body is parsed; failures are logged and step a load-more page back, leaving the
	 * indicator to the 15-second timer.
	 */
	private void getJson(String url) {
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		client.setCookieStore(cookieStore);
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				switch (statusCode) {
				case 200:
					String result = new String(responseBody);
					// An empty body starts no task, so only the 15-second timer ends the
					// indicator.
					if (!result.equals("")) {
						new HistoryTask().execute(result);
					}
					break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// 返回失败错误信息
				error.printStackTrace();
				// A failed load-more page is asked for again by the next pull.
				if (page > 1) {
					page--;
				}
			}
		});
	}

	/**
	 * Turns HistoryTask's codes into view updates on the thread that created it; every branch ends
	 * by calling closeLoad.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 404:// 没有更多数据
				Toast.makeText(HistoryActivity.this, "已经没有更多数据了",Toast.LENGTH_SHORT).show();
				closeLoad();
				break;
			case 1000:// url地址错误
				theUrlErrorShow();
				closeLoad();
				break;
			case 201:// code=1
				String msgError = (String) msg.obj;
				Toast.makeText(HistoryActivity.this, msgError,Toast.LENGTH_SHORT).show();
				closeLoad();
				break;
			case 2001:// json数据解析错误
				theUrlErrorShow();
				closeLoad();
				// A parse failure also undoes the page++ from onLoadMore, so a page 3 that fails
				// to parse is asked for again as page 3.
				if (page > 1) {
					page--;
				}
				break;
			case 2002:// json返回正确的时候
				if (list != null) {
					historyListAdaptet.init(list);
				}
				// The adapter is attached only on page 1, so a load-more does not reset the list
				// position; later pages only notify.
				if (page == 1) {
					listView.setAdapter(historyListAdaptet);
				}
				historyListAdaptet.notifyDataSetChanged();
				if (page > 1) {
					Toast toast = Toast.makeText(HistoryActivity.this, "加载成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER,0,166);
					toast.show();
				}
				closeLoad();
				break;
			case 500:// 没有更多记录了
				Toast toast = Toast.makeText(HistoryActivity.this,"没有更多记录了", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER,0,166);
				toast.show();
				closeLoad();
				break;
			default:
				closeLoad();
				break;
			}
		};

		private void theUrlErrorShow() {
			Toast.makeText(HistoryActivity.this, "对不起，暂时申请不到数据！",Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Parses the reply body in the background. A code of 0 carries a msg string that is itself
	 * JSON holding leftCount and a data array; a code of 1 carries an error text in msg.
	 */
	private class HistoryTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {// 这里是异步任务执行准备阶段
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject(params[0]);
				// optInt yields 0 when code is missing, so such a reply takes the 0 branch; codes
				// other than 0 and 1 send no message and leave the indicator to the timer.
				int code = jsonObject.optInt("code");
				switch (code) {
				case 0:
					String msg = jsonObject.optString("msg");
					JSONObject object = new JSONObject(msg);
					leftCount = object.optInt("leftCount");
					String data = object.optString("data");
					JSONArray msgArray = new JSONArray(data);
					int length = msgArray.length();
					// An empty data array sends 404 and leaves the list unchanged.
					if (length <= 0) {
						Message message = new Message();
						message.what = 404;
						handler.sendMessage(message);
					} else {
						// Page 1 starts a fresh list, so a refresh drops earlier rows; later pages
						// append to the existing one.
						if (page == 1) {
							list = new ArrayList<>();
						}
						for (int i = 0; i < length; i++) {
							JSONObject item = msgArray.getJSONObject(i);
							String count = item.optString("count");
							String user_id = item.optString("user_id");
							String uid = item.optString("uid");
							String title = item.optString("title");
							String luck_num = item.optString("luck_num");
							String username = item.optString("username");
							String head_picture = item.optString("head_picture");
							String detail = item.optString("detail");
							// The constructor takes head_picture before username, the reverse of
							// the order in which they are read above.
							list.add(new HistoryBean(count, user_id, uid,
									title, luck_num, head_picture, username,
									detail));
						}
						handler.sendEmptyMessage(2002);
					}
					break;
				case 1:
					Message message = new Message();
					message.what = 201;
					message.obj = jsonObject.opt("msg");
					handler.sendMessage(message);
					break;
				}
			} catch (JSONException e) {
				// Malformed JSON, including a msg or data string that is not JSON, maps to 2001;
				// any other exception maps to 404.
				handler.sendEmptyMessage(2001);
			} catch (RuntimeException e) {
				Message message = new Message();
				message.what = 404;
				handler.sendMessage(message);
			} catch (Exception e) {
				Message message = new Message();
				message.what = 404;
				handler.sendMessage(message);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {// 后台任务执行完之后被调用，运行在UI线程
		}

		@Override
		protected void onProgressUpdate(Integer... value) {// 在调用publishProgress之后被调用，运行在UI线程
		}

		@Override
		protected void onCancelled() {// 取消异步任务执行的时候，会调用该方法，运行在UI线程
		}
	}
}
