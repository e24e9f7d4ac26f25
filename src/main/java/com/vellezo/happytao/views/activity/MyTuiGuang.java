/*
 * Shows the user's referral rules and an editable share text fetched once from the server when the
 * screen opens. getJson parses the response and posts either message 200 carrying an eight-string
 * list or message 202 carrying toast text. The main-thread Handler fills the edit text and four
 * explanation lines from message 200. Pressing the send image posts message 0, which hides the
 * keyboard and takes the typed text, falling back to the server's content.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的推广界面
 * 
 * 
 */
public class MyTuiGuang extends Activity implements OnClickListener {
	private EditText editText = null;
	private TextView shuoming = null;
	private TextView text1 = null;
	private TextView text2 = null;
	private TextView text3 = null;
	private TextView text4 = null;
	/**
	 * Server share text, set when message 200 is handled; it stays null until then.
	 */
	private String content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodetuiguang);
		editText = (EditText) findViewById(R.id.et_fenxiangtext);
		shuoming = (TextView) findViewById(R.id.shuoming);
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		findViewById(R.id.iv_head_exit).setOnClickListener(this);
		findViewById(R.id.sendimage).setOnClickListener(this);
		boolean network_status_bool = NetWork_Status_Listener
				.isNetworkAvailable(this);
		// Without network the request is skipped, and the screen keeps its layout defaults with no
		// toast.
		if (network_status_bool)
			getJson();
	}

	private void getJson() {
		String url = "http://api.shop.example/share?" + Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String json = new String(responseBody);
					try {
						if (json.length() > 0) {
							JSONObject jsonObject1 = new JSONObject(json);
							String msg;
							// A code of 0 means success; optInt also yields 0 when "code" is
							// missing, so such a reply takes the success branch.
							int code = jsonObject1.optInt("code");
							switch (code) {
							case 0:
								msg = jsonObject1.optString("msg");
								// "msg" carries a nested object as JSON text, so it is parsed a
								// second time.
								JSONObject jsonObject2 = new JSONObject(msg); // 解决二次解析问题
								String content = jsonObject2.optString("content");
								String url = jsonObject2.optString("url");
								String title = jsonObject2.optString("title");
								String image = jsonObject2.optString("image");
								String s1_rate = jsonObject2.optString("s1_rate");
								String s2_rate = jsonObject2.optString("s2_rate");
								String score1 = jsonObject2.optString("score1");
								String score2 = jsonObject2.optString("score2");
								// The handler reads this list by position, so the order here
								// (content, url, image, title, s1_rate, s2_rate, score1, score2)
								// must match the indexes used for message 200; image comes before
								// title.
								List<String> sharedList = new ArrayList<String>();
								sharedList.add(content);
								sharedList.add(url);
								sharedList.add(image);
								sharedList.add(title);
								sharedList.add(s1_rate);
								sharedList.add(s2_rate);
								sharedList.add(score1);
								sharedList.add(score2);
								Message message = new Message();
								message.what = 200;
								message.obj = sharedList;
								handler.sendMessage(message);
								break;
							default:
								// For a non-zero code the server's own "msg" text is shown in the
								// toast.
								message = new Message();
								message.what = 202;
								message.obj = jsonObject1.optString("msg");
								handler.sendMessage(message);
								break;
							}
						} else {
							// An empty body, malformed JSON and HTTP failure all end in the same
							// fixed failure toast.
							Message message = new Message();
							message.what = 202;
							message.obj = "获取数据失败";
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.getMessage();
						Message message = new Message();
						message.what = 202;
						message.obj = "获取数据失败";
						handler.sendMessage(message);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				Message message = new Message();
				message.what = 202;
				message.obj = "获取数据失败";
				handler.sendMessage(message);
			}
		});
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			// Hides the soft keyboard from the edit box and picks the share text, using the server
			// content when nothing was typed.
			case 0:
				// 收起软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				String fxtext = editText.getText().toString();
				if (fxtext.length() <= 0) {
					fxtext = content;
				}
				break;
			case 200:
				@SuppressWarnings("unchecked")
				List<String> list = (List<String>) msg.obj;
				// Stored in the field, not a local, so a later message 0 can fall back to it.
				content = list.get(0);
				String url = list.get(1);
				String image = list.get(2);
				String title = list.get(3);
				String s1_rate = list.get(4);
				String s2_rate = list.get(5);
				String score1 = list.get(6);
				String score2 = list.get(7);
				editText.setText(content);
				// score2 is shown as the points for an invited registration and score1 as the
				// points for a page view; with s1_rate "10", the third line ends in "10%分成".
				String shuominStr = "每天分享到朋友圈和QQ空间，用户注册即可获得" + score2
						+ "积分，新用户注册时填写的推广人为您徒弟，徒弟邀请好友注册或者充值，系统将赠送您相应的积分。";
				shuoming.setText(shuominStr);
				String text1Str = "您邀请好友注册可获得" + score2 + "积分";
				text1.setText(text1Str);
				String text2Str = "您的分享页被新用户浏览时可获得" + score1 + "积分";
				text2.setText(text2Str);
				String text3Str = "您的1级徒弟充值您将获得充值金额的" + s1_rate
						+ "%分成";
				text3.setText(text3Str);
				String text4Str = "您的2级徒弟充值您将获得充值金额的" + s2_rate
						+ "%分成";
				text4.setText(text4Str);
				break;
			case 202:
				String mString = (String) msg.obj;
				Toast toast = Toast.makeText(MyTuiGuang.this, mString,
						Toast.LENGTH_SHORT);
				// Centered on screen and shifted 160 pixels down.
				toast.setGravity(Gravity.CENTER, 0, 160);
				toast.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_exit:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.sendimage:
			Message message = new Message();
			message.what = 0;
			handler.sendMessage(message);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the zoom transition, then passes the key to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}
}
