/*
 * Shows one 晒单 detail record loaded from the URL passed in the "url" intent extra. Message 0 on
 * the handler checks the network and sends an HTTP GET. A 200 response with a body is parsed on an
 * AsyncTask, which fills the list field and posts message 2 on success, 3 with the server text
 * when code is 1, or 202 when parsing fails. Message 2 binds the first bean to the views, the
 * avatar and the image adapter, and the click listeners later read that same bean.
 */
package com.vellezo.happytao.views.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ShaiDanInformationBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.adapter.SaiDanImageListAdapter;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;
import com.vellezo.happytao.views.pulltorefresh.pullableview.PullableScrollView;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 晒单信息
 */
public class ShaiDanInformation extends BaseActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	/**
	 * Read once from the intent; when it is null, onCreate starts no load, but a pull-to-refresh
	 * still requests "null?...".
	 */
	private String url = null;
	private TextView content = null;
	private TextView create_time = null;
	private TextView publish_time = null;
	private TextView product_desc = null;
	private TextView first_title = null;
	private TextView luck_num = null;
	private TextView username = null;
	private ListView listView = null;
	private RoundImageView iv_item_center = null;

	/**
	 * Replaced with a new one-element list on the background thread, then read by message 2 on the
	 * main thread.
	 */
	private List<ShaiDanInformationBean> list = null;
	/**
	 * Null until the first message 2 arrives; the avatar and product click handlers read whatever
	 * bean is current when clicked.
	 */
	private ShaiDanInformationBean bean = null;
	private PullableScrollView pullableScrollView = null;
	/**
	 * Holds the layout from the last onRefresh or onLoadMore; it stays null for the first load, so
	 * closeLoad does nothing then.
	 */
	private PullToRefreshLayout pullToRefreshLayout = null;
	private SaiDanImageListAdapter saiDanImageListAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shaidan_information);
		url = getIntent().getStringExtra("url");
		if (url != null) {
			// The message is only queued here, so InitUi below finishes before any result is bound
			// to the views.
			handler.sendEmptyMessage(0);
		}
		InitUi();
		PullToRefreshLayout refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		if (pullableScrollView == null) {
			pullableScrollView = (PullableScrollView) findViewById(R.id.scrollView);
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		pullToRefreshLayout = mPullToRefreshLayout;
		boolean network_status_bool = NetWork_Status_Listener
				.isNetworkAvailable(this);
		if (network_status_bool) {
			// Without a network no request is made, but the timer below still ends the refresh.
			handler.sendEmptyMessage(0);
		}

		// Ends the refresh animation after 15 seconds whether or not a response came, so it also
		// covers failed requests that never call closeLoad.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);

	}

	/**
	 * The detail has no further pages, so load-more ends at once.
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
		pullToRefreshLayout = mPullToRefreshLayout;
		closeLoad();
	}

	private void closeLoad() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	private void InitUi() {
		TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
		tv_head_title.setText("晒单详情");
		LinearLayout iv_head_exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		iv_head_exit.setVisibility(View.VISIBLE);
		iv_head_exit.setOnClickListener(this);
		content = (TextView) findViewById(R.id.content);
		create_time = (TextView) findViewById(R.id.create_time);
		publish_time = (TextView) findViewById(R.id.publish_time);
		product_desc = (TextView) findViewById(R.id.product_desc);
		first_title = (TextView) findViewById(R.id.first_title);
		luck_num = (TextView) findViewById(R.id.luck_num);
		username = (TextView) findViewById(R.id.username);
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		iv_item_center = (RoundImageView) findViewById(R.id.iv_item_center);
		iv_item_center.setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// 获取json数据
			case 0:
				//网络状态
				boolean network_status_bool = NetWork_Status_Listener
						.isNetworkAvailable(ShaiDanInformation.this);
				if (network_status_bool) {
					// Main.PHONE_PARAN is appended after "?", so the passed URL is expected to
					// carry no query string of its own.
					getJson(url + "?" + Main.PHONE_PARAN);
				}
				
					break;
			case 1:
				closeLoad();
				break;
			// 获取到返回结果后的处理情况
			case 2:
				// The bean is taken from the first parsed item of every load, so a refresh shows
				// the new data. Case 2 reads the list field, not msg.obj.
				bean = list.get(0);

				String picUrl = bean.getHead_picture();
				// A null or empty avatar URL falls back to the default user drawable.
				if (picUrl != null && !picUrl.equals("")) {
					ImageLoader.getInstance().displayImage(picUrl,
							iv_item_center, KeyGuardApplication.OPTIONS_LOADING);
				} else {
					iv_item_center.setBackgroundResource(R.mipmap.user);
				}

				content.setText(bean.getContent());
				create_time.setText(bean.getCreate_time());
				publish_time.setText(bean.getPublish_time());
				product_desc.setText(bean.getProduct_desc());
				first_title.setText(bean.getFirst_title());
				username.setText(bean.getUsername());
				luck_num.setText(bean.getLuck_num());
			
				// The listener reads the bean field at click time, so after a refresh it opens the
				// newly loaded product.
				product_desc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent();
						intent2.putExtra("detail", bean.getTo_product());
						intent2.putExtra("title", "晒单详情");
						intent2.putExtra("title2", "最新揭晓");
						intent2.setClass(ShaiDanInformation.this,
								NewestActivity.class);
						startActivity(intent2);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
				});
				List<String> listurl = bean.getImage();
				// 填充listview图片
				if (saiDanImageListAdapter == null) {
					saiDanImageListAdapter = new SaiDanImageListAdapter(
							ShaiDanInformation.this);
				}
				// An empty images array skips init, so the adapter keeps any images from an
				// earlier load.
				if (listurl.size() > 0) {
					saiDanImageListAdapter.init(listurl);
				}

				// The adapter is created once and reused, and it is reattached on every successful
				// load.
				listView.setAdapter(saiDanImageListAdapter);

				showView();
				closeLoad();
				break;
			// 获取到返回结果后 code为1的处理情况
			case 3:
				// msg.obj is the server's "msg" string, posted by the task when the response code
				// is 1.
				Toast.makeText(ShaiDanInformation.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				closeLoad();
				break;
			// 数据解析出错的处理情况
			case 202:
				// closeLoad is not called here, so a refresh stays open until the 15-second timer
				// in onRefresh.
				Toast.makeText(ShaiDanInformation.this, "对不起！暂时获取不到数据",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	private void showView() {
		findViewById(R.id.refresh_view).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_exit:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		// 个人中心- 头像
		case R.id.iv_item_center:
			// 数据尚未加载时没有用户信息
			if (bean == null) {
				break;
			}
			Intent intent = new Intent(ShaiDanInformation.this, TaReActivity.class);
			intent.putExtra("userid", bean.getUser_id());
			intent.putExtra("uid", bean.getUid());
			intent.putExtra("username", bean.getUsername());
			intent.putExtra("exit","晒单详情");
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		default:
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("晒单详情");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("晒单详情");
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * 返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes on back, then the key still goes to the superclass, whose result
		// is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		finish();
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	
	/**
	 * 将输入流读取为字节数组
	 */
	public byte[] changeToBytes(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Copies 1024-byte chunks until read returns -1, then closes the stream. For example, a
		// 2500-byte stream takes reads of 1024, 1024 and 452 bytes.
		while ((len = inputStream.read(buffer)) != -1) {
			bytestream.write(buffer, 0, len);
		}
		inputStream.close();
		return bytestream.toByteArray();
	}

	// 获取json数据
	private void getJson(String url) {
		
		
		
		// A new client is built for each request; PersistentCookieStore keeps cookies across
		// requests and app restarts.
		AsyncHttpClient client = new AsyncHttpClient();
		 PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		 client.setCookieStore(cookieStore);
		 client.get(url, new AsyncHttpResponseHandler()
			{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only status 200 with a non-empty body is parsed; other codes and empty bodies
				// leave the view unchanged.
				switch(statusCode){
				case  200:
					// The body is decoded with the platform default charset.
					String result =new String(responseBody);
					if(!result.equals("")){
						new InformationTask().execute(result);
					}
					break;
					
				}
				
			
			}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// A failed request only logs the error; no message is posted to the handler.
					error.printStackTrace();
					
				}
			});
		
	}

	private class InformationTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject json = new JSONObject(params[0]);
				int code = json.optInt("code");
				switch (code) {
				case 0:

					// A new list is built so message 2 never sees a half-filled one. For example,
					// with code 0 and msg "{\"content\":\"hi\",\"images\":[\"a.jpg\",\"b.jpg\"]}",
					// one bean is made with content "hi", images [a.jpg, b.jpg], and "" for every
					// other field.
					list = new ArrayList<ShaiDanInformationBean>();
					String msg = json.optString("msg");
					// The "msg" field holds the record as a JSON string, so it is parsed a second
					// time.
					JSONObject child = new JSONObject(msg);
					String content = child.optString("content");
					String create_time = child.optString("create_time");
					String publish_time = child.optString("publish_time");
					String product_desc = child.optString("product_desc");
					String first_title = child.optString("first_title");
					String second_title = child.optString("second_title");
					String head_picture = child.optString("head_picture");
					String to_product = child.optString("to_product");
					String username = child.optString("username");
					String user_id = child.optString("user_id");
					String uid = child.optString("uid");
					// getJSONArray throws when "images" is missing, which ends in message 202; the
					// other fields use optString and become "" when absent.
					JSONArray images = child.getJSONArray("images");
					int lenth = images.length();
					List<String> list_images = new ArrayList<String>();
					for (int i = 0; i < lenth; i++) {
						String image = images.optString(i);
						list_images.add(image);
					}
					String luck_num = child.optString("luck_num");
					list.add(new ShaiDanInformationBean(content, create_time,
							publish_time, product_desc, first_title,
							second_title, list_images, luck_num, head_picture,
							to_product, username, user_id, uid));
					Message message = new Message();
					message.what = 2;
					message.obj = list;
					handler.sendMessage(message);

					break;
				// For any code other than 0 or 1 no message is posted.
				case 1:

					Message message1 = new Message();
					message1.what = 3;
					message1.obj = json.optString("msg");
					handler.sendMessage(message1);
					break;
				}
			}catch (JSONException e) {
				// The three catches all post 202, so any failure while parsing shows the same
				// toast.
				handler.sendEmptyMessage(202);
			}catch(NullPointerException e){
				handler.sendEmptyMessage(202);
			}catch (Exception e) {
				handler.sendEmptyMessage(202);
			}

			// Results reach the UI only through handler messages, so the return value and
			// onPostExecute go unused.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

}
