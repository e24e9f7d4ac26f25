/*
 * Lets a user set the phone number used for virtual top-up. onCreate posts what 4 to load the
 * saved number from the server into the text field, and pressing save checks for an 11-digit
 * number and posts what 0 to submit it. Server replies reach the UI through the handler: 1 fills
 * the field, while 2 and 3 show the server's message as a toast. The GET uses the "id" Intent
 * extra, while the POST takes the user id from index 4 of the list read from Helper.getParameter.
 */
package com.vellezo.happytao.views.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends BaseActivity implements View.OnClickListener{

	private EditText editText = null;
	
	/**
	 * Values from Helper.getParameter; send() posts only when this list is non-empty and uses
	 * entry 4 as user_id.
	 */
	List<String> list = null;
	
	private String userid = null;
	
	/**
	 * Message codes: 4 loads the saved number, 1 puts text in the field, 0 submits a number, 2, 3
	 * and 5 show toasts, and a what equal to the exit view id closes the screen.
	 */
	private Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 4:
					// The network check happens here, so with no connection the load is silently
					// skipped.
					boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(TopUpActivity.this);
					if(network_status_bool){
						getTopUpJson();
					}
					break;

				case 1:
					editText.setText((String)msg.obj);
					break;

				case 0:

					boolean network_status_bool2 = NetWork_Status_Listener.isNetworkAvailable(TopUpActivity.this);
					if(network_status_bool2){
						String number = (String)msg.obj;
						send(number);
					}
					break;
	
				case 2:
					Toast.makeText(TopUpActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(TopUpActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					Toast.makeText(TopUpActivity.this, "当前无法访问网络！", Toast.LENGTH_SHORT).show();
					break;
				// Closes the screen with the same zoom animation as the back button.
				case R.id.iv_head_exit:
					TopUpActivity.this.finish();
					TopUpActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.virtual_top_up_activity);
		
		Intent intent = getIntent();
		userid = intent.getStringExtra("id");
		
		editText = (EditText)findViewById(R.id.et_phonenumbers);
		View button = findViewById(R.id.save_btn);
		button.setOnClickListener(this);
		
		list = Helper.getParameter(this);
		
		TextView title = (TextView)findViewById(R.id.tv_head_title);
		title.setText("虚拟充值设置");
		
		RelativeLayout head_view=(RelativeLayout)findViewById(R.id.head_view);
		LinearLayout exit= (LinearLayout)head_view.findViewById(R.id.iv_head_exit);
		exit.setOnClickListener(this);
		exit.setVisibility(View.VISIBLE);
		
		// Posting the message rather than calling directly defers the first load until after
		// onCreate returns.
		Message message = new Message();
		message.what = 4;
		handler.sendMessage(message);
	}
	
	/**
	 * GETs the saved top-up number for userid. On HTTP 200 with JSON code 0, the msg value is sent
	 * as what 1 so that it fills the edit text; other outcomes leave the field unchanged.
	 */
	private void getTopUpJson(){

		String url="http://api.lottery-mall.example/phone_recharge_setting?user_id="+encodeParam(userid)+"&"+Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(TopUpActivity.this);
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
									message.what = 1;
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
	 * URL-encodes a query value as UTF-8, so "1 2" becomes "1+2". Null is returned unchanged.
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
	 * POSTs the number as "rp", along with device, platform "0", OS, version and time taken from
	 * Main. Code 0 toasts the server's message and closes the screen. Code 1 toasts the message
	 * but leaves the screen open, so the user can edit the number and try again.
	 */
	private void send(String number){
	
		if(list.size()>0){
			String url="http://api.lottery-mall.example/phone_recharge_setting";        	        
	    	HashMap<String, String> paramMap = new HashMap<String, String>();  
	    	
	    	paramMap.put("user_id", list.get(4));
	    	paramMap.put("rp", number);
	    	paramMap.put("device", Main.DEVICE);
	    	paramMap.put("platform", "0");
	    	paramMap.put("os", Main.OS);
	    	paramMap.put("ver",Main.VER);
	    	paramMap.put("time", String.valueOf(Main.TIME));
	    	
	    	RequestParams params = new RequestParams(paramMap);
			AsyncHttpClient client = new AsyncHttpClient();
			PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
			client.setCookieStore(myCookieStore);
			client.post(url, params, new AsyncHttpResponseHandler() {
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
										message.what = 2;
										message.obj = msg;
										handler.sendMessage(message);
										TopUpActivity.this.finish();
										break;
										
									case 1:
										
										String msg1 = object.optString("msg");
										
										Message message1 = new Message();
										message1.what = 3;
										message1.obj = msg1;
										handler.sendMessage(message1);
										break;

									default:
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
							
						}
					});
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save_btn:
			String number = editText.getText().toString();
			// 仅接受 11 位纯数字的手机号
			Pattern regex = Pattern.compile("[0-9]*");  
	        boolean isDigits = regex.matcher(number).matches();  
	        
	        // "[0-9]*" also matches the empty string, so this length test is what rejects empty
	        // input; "13812345678" passes, and a 10-digit entry is refused.
	        if(isDigits && number.length() == 11){
	        	Message message = new Message();
				message.what = 0;
				message.obj = number;
				handler.sendMessage(message);
	        }else{
	        	Toast.makeText(this, "无效的手机号码", Toast.LENGTH_SHORT).show();
	        }
			
			break;
			
		case R.id.iv_head_exit:
			TopUpActivity.this.finish();
			TopUpActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;

		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Named page tracking for this screen, paired with onPageEnd in onPause.
		MobclickAgent.onPageStart("虚拟充值设置"); 
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("虚拟充值设置");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the zoom animation, and the default key handling still runs
		// afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			TopUpActivity.this.finish();
			TopUpActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
