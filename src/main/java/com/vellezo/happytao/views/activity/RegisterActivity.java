/*
 * Runs a phone-number registration screen: the user enters an 11-digit number, asks for an SMS
 * code, types the code and an optional inviter id, then submits. Network callbacks and button
 * actions become Messages with an integer "what" code, and the handler's switch uses them to
 * update the views and the shared flags isCodeRequesting and isRegistering. On start the screen
 * asks the server for an inviter id and puts it in the inviter field. Asking for a code starts a
 * 60-second countdown and disables the code button. A successful registration opens
 * SetPasswordActivity with the url, username and inviter id the server returns, then closes this
 * screen.
 */
package com.vellezo.happytao.views.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Set by handler case 202 to the inviter id from the server, or to an empty string when the
	 * server answers code 1.
	 */
	public static String parent_uid=null;
    private TextView number_text = null;
    private LinearLayout btn_register_getcode;
    private EditText username;
    private EditText find_parent_uid;
    private EditText et_register_code;
    private MyDownTimer downTimer;
    /**
     * Set when a code request is sent and cleared by handler cases 0, 1, 100, 101 and 201; while
     * it is true, taps on the code button do nothing.
     */
    private boolean isCodeRequesting = false;
    /**
     * Blocks a second register request while one is in flight; set in handler case 2 and cleared
     * by both registerUser callbacks and by case 101.
     */
    private boolean isRegistering = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_register);

	// dispatchMessage handles this at once rather than queueing it, so the inviter lookup starts
	// before InitUi runs; its reply comes later and fills find_parent_uid.
	Message message=new Message();
	message.what=203;
	handler.dispatchMessage(message);
	InitUi();
    }

    private void InitUi() {
    	username=(EditText)findViewById(R.id.et_login_username);
    	// Limits input to 11 characters, the length that the TextWatcher and the phone pattern
    	// expect.
    	username.setFilters( new InputFilter[]{new InputFilter.LengthFilter(11)});
    	username.addTextChangedListener(mTextWatcher);
		username.setFocusable(true);
        username.setFocusableInTouchMode(true);
        username.requestFocus();
		username.setOnTouchListener(new View.OnTouchListener() {  
            public boolean onTouch(View v, MotionEvent event) {  
            	username.requestFocus();
            	username.setCursorVisible(true);
                return false;  
            }  
        });  
        // The TimerTask runs once, on the Timer's own thread, 998 ms after scheduling, and then
        // asks for the soft keyboard on the phone field.
        Timer timer = new Timer();  
        timer.schedule(new TimerTask() {  
            public void run() {  
                InputMethodManager inputManager = (InputMethodManager) username  
                        .getContext().getSystemService(  
                                Context.INPUT_METHOD_SERVICE);  
                inputManager.showSoftInput(username, 0);  
            }  
        }, 998);  
	findViewById(R.id.btn_login_ui_login).setOnClickListener(this);
	LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
	TextView title=(TextView)findViewById(R.id.tv_head_title);
	exit.setVisibility(View.VISIBLE);
	 exit.setOnClickListener(this);
        TextView exit_t=(TextView)findViewById(R.id.exit);
        Drawable drawable1=getResources().getDrawable(R.mipmap.exit);
        assert drawable1 != null;
		// setCompoundDrawables draws nothing for a drawable without bounds, so fixed 40x60 bounds
		// are set first.
		drawable1.setBounds(0, 0, 40, 60);
		exit_t.setCompoundDrawables(drawable1, null, null, null);
		exit_t.setText("登录");
	title.setText("注册-手机验证");
		number_text = (TextView) findViewById(R.id.number_text);
    number_text.setText("获取验证码");
	TextView regis = (TextView) findViewById(R.id.regis);
    regis.setText("注册");
	btn_register_getcode = (LinearLayout) findViewById(R.id.btn_register_getcode);
	btn_register_getcode.setOnClickListener(this);
	 et_register_code = (EditText) findViewById(R.id.et_register_code);
	 // The code field is capped at 5 characters and the inviter field at 10.
	 et_register_code.setFilters( new InputFilter[]{new InputFilter.LengthFilter(5)});
	 find_parent_uid=(EditText)findViewById(R.id.find_parent_uid);
	 find_parent_uid.setFilters( new InputFilter[]{new InputFilter.LengthFilter(10)});
    }

	/**
	 * 获取该码邀请用户的邀请码
	 */
	 private void getFind_parent() {
	        String url = "https://api.shop.example/find_parent";
	        AsyncHttpClient client = new AsyncHttpClient();
	        // All three requests in this class read and store cookies through
	        // PersistentCookieStore, so cookies saved earlier are sent with them.
	        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
	        client.setCookieStore(cookieStore);
	        client.get(url, new AsyncHttpResponseHandler() {
	    		@Override
	    		public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
	    			if (statusCode == 200) {
	    				String json = new String(bytes);
	    				try {
	    					// An empty body is ignored. Code 0 carries a msg field that is itself
	    					// a JSON string holding parent_uid. Code 1 sends an empty id, which
	    					// clears the field. Any other code does nothing.
	    					if(json.length()>0){
	    					JSONObject object = new JSONObject(json);
	    					int code = object.optInt("code");
	    					switch (code) {
	    					case 0:
	    						String msg= object.optString("msg");
	    						JSONObject mjson = new JSONObject(msg);
	    						Message message2 = new Message();
	    						message2.obj =mjson.optString("parent_uid");
	    						message2.what = 202;
	    						handler.sendMessage(message2);
	    						break;
	    						case 1:
	    							Message message = new Message();
		    						message.obj = "";
		    						message.what = 202;
		    						handler.sendMessage(message);
	    					}
	    				}
	    				} catch (JSONException e) {
	    					// Parse errors are swallowed and the inviter field is left unchanged.
	    					e.getMessage();
	    				}
	    			}
	    		}
	    		@Override
	    		public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {}
	        });
	    }
	 
    /**
     * 注册用户
     */
    private void registerUser(final String mUsername, String etCode, String etUid) {
        String url = "https://api.shop.example/register";
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        client.setCookieStore(cookieStore);
		// Sends the phone number, the entered code, the inviter id and device details from Main,
		// with platform fixed at "0".
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("username", mUsername);
		paramMap.put("auth_code", etCode);
		paramMap.put("parent_uid", etUid);
		paramMap.put("device", Main.DEVICE);
		paramMap.put("platform", "0");
		paramMap.put("os", Main.OS);
		paramMap.put("ver", Main.VER);
		paramMap.put("time", String.valueOf(Main.TIME));
		RequestParams params = new RequestParams(paramMap);
		
        client.post(url, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			// Cleared first, so another tap can register again whatever the response contains.
			isRegistering = false;
			if (statusCode == 200) {
			    String json = new String(bytes);
			    try {
				JSONObject object = new JSONObject(json);
				int code = object.optInt("code");
				switch (code) {
				// message0.what is always 0 on this branch, so handler case 0 receives msg, which
				// it expects to be a JSON string with url, username and parent_uid.
				case 0:
				    String msg_int = object.optString("msg");
				    Message message0 = new Message();
				    message0.what = code;
				    message0.obj = msg_int;
					handler.sendMessage(message0);
				    break;
				// A rejection is sent as what 3, which only shows the msg text in a long toast.
				case 1:
				    String msg_str = object.optString("msg");
				    Message msg = new Message();
				    msg.what = 3;
				    msg.obj = msg_str;
				    handler.sendMessage(msg);
				    break;
				default:
				    break;
				}
			    } catch (JSONException e) {
				e.getMessage();
			    }
			}
		    }

		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
			isRegistering = false;
		    }
		});
    }

    /**
     * Accepts 11-character numbers starting with 13, 15 (but not 154), 17, 18 or 19. For example,
     * 13812345678 matches and 15412345678 does not.
     */
    private Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,0-9])|(17[0,0-9])|(19[0-9]))\\d{8}$");

    @Override
    public void onClick(View v) {
	// number is assigned only in the code-button branch.
	String number = null;
	switch (v.getId()) {
	case R.id.btn_login_ui_login:
	    String phone = username.getText().toString().trim();
	    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(RegisterActivity.this);
	    if (network_status_bool) {
	    	 String code = et_register_code.getText().toString().trim();
		     Matcher m=pattern.matcher(phone);
		     if (!m.matches() && phone.length() != 11) {
				Toast.makeText(RegisterActivity.this, "请检查手机号码是否正确！",
					Toast.LENGTH_SHORT).show();
				break;
		     }
		    if (StringUtils.isEmptyLength(code) || StringUtils.isEmpty(code)) {	
				Toast.makeText(RegisterActivity.this, "请检查是否填写验证码！", Toast.LENGTH_SHORT).show();
				break;	
		     }
		 	// registerUser is not called here. What 2 goes through the handler, which checks the
		 	// network and isRegistering again before it calls registerUser.
		 	Message message=new Message();
			message.what=2;
		    handler.sendMessage(message);
	}else{
		Toast.makeText(RegisterActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
	}
	    break;
	case R.id.btn_register_getcode:
	    boolean network_status_bool2 = NetWork_Status_Listener.isNetworkAvailable(RegisterActivity.this);
	    if (network_status_bool2) {
	    	// Taps during a request are ignored here. Once the countdown starts, the disabled
	    	// button stops click events.
	    	if (!isCodeRequesting) {
				number = username.getText().toString().trim();
				// The length is checked first, then the pattern. For example, "15412345678" has 11
				// digits but fails the pattern and is rejected by the second check.
				if (number.length() != 11) {
				    Toast.makeText(RegisterActivity.this, "您输入的手机号码不合法！！！", Toast.LENGTH_SHORT).show();
				}else{
					Matcher m=pattern.matcher(number);
				     if (!m.matches()) {
						Toast.makeText(RegisterActivity.this, "您输入的手机号码不合法！！！",Toast.LENGTH_SHORT).show();
						break;
				     }
					isCodeRequesting = true;
					getVerificationCode(number);
					// The timer is created once and reused; calling start() again begins a new
					// 60-second count.
					if (downTimer == null) {
					    downTimer = new MyDownTimer(1 * 60 * 1000, 1000);
					}
					downTimer.start();
					// Re-enabled by handler case 201 when the countdown ends, or by case 101 when
					// the server rejects the request.
					btn_register_getcode.setEnabled(false);
				}
	    }
	} else{
		Toast.makeText(RegisterActivity.this, "请连接网络", Toast.LENGTH_LONG).show();
	}
	    break;
	case R.id.iv_head_exit:
		finish();
		 overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
	    break;
	default:
	    break;
	}
    }
	/**
	 * Moves focus to the code field as soon as the phone field holds 11 characters; with the
	 * length filter, that means the number is complete.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
	   private CharSequence temp;
	   @Override
	   public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	   }
	   @Override
	   public void onTextChanged(CharSequence s, int start, int before, int count) {
	      // Only temp's length is read, in afterTextChanged.
	      temp = s;
	   }
	   @Override
	   public void afterTextChanged(Editable s) {
		   if(temp.length()==11){
			   et_register_code.requestFocus();
			   et_register_code.setCursorVisible(true);
			   username.clearFocus();
			   username.setCursorVisible(false);
		   }
	   }
	  };
    /**
     * Each "what" code is one event: 0 register success, 1 and 100 toast a message, 101 code
     * request rejected, 2 submit, 3 register error, 200 countdown tick, 201 countdown end, 202
     * inviter id received, 203 fetch inviter id.
     */
    private Handler handler = new Handler() {
	@Override
	public void dispatchMessage(Message msg) {
	    // The default handling runs first, and then this screen's switch. A message passed to
	    // dispatchMessage directly is handled at once on the calling thread.
	    super.dispatchMessage(msg);
	    switch (msg.what) {
	    case 0:
	    	Intent intent=null;
	    	try {
	    	isCodeRequesting = false;
		    // JSON and null errors are printed to stdout and the screen stays open.
		    JSONObject object = new JSONObject(msg.obj.toString());
		     String url = object.optString("url");
		     String mUsername= object.optString("username");
		     // This local hides the static field of the same name; only the Intent gets this
		     // value.
		     String parent_uid= object.optString("parent_uid");
		     intent=new Intent(RegisterActivity.this,SetPasswordActivity.class);
		     intent.putExtra("url", url);
		     intent.putExtra("username", mUsername);
		     intent.putExtra("parent_uid", parent_uid);
			startActivity(intent);
			 // finish() runs after startActivity, so going back from the password screen does not
			 // return here.
			 finish();
			 overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
		} catch (JSONException | NullPointerException e) {			
			System.out.println(e.getMessage());
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		 break;
	    case 1:
		isCodeRequesting = false;
		Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
		break;
	    case 100:
		isCodeRequesting = false;
		Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		break;
	    case 200:
	    	String millisUntilFinished_str = (String) msg.obj;
		// obj holds the remaining milliseconds as a string. Integer division drops the fraction:
		// "42999" shows as 重新获取(42)秒.
		long m = Long.valueOf(millisUntilFinished_str);
		number_text.setText("重新获取(" + m / 1000 + ")秒");
		number_text.setTextColor(Color.BLUE);
		break;
	    case 101:
		// A rejection stops the countdown, re-enables the code button, restores its label, and
		// moves focus back to the phone field so the number can be corrected.
		downTimer.cancel();
		isCodeRequesting = false;
		isRegistering = false;
		btn_register_getcode.setEnabled(true);
		number_text.setText("获取验证码");
		number_text.setTextColor(Color.WHITE);
		username.requestFocus();
		username.setCursorVisible(true);
		et_register_code.clearFocus();
	    et_register_code.setCursorVisible(false);
		Toast.makeText(RegisterActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
		break;
	    case 201:
		isCodeRequesting = false;
		number_text.setText("获取验证码");
		number_text.setTextColor(Color.WHITE);
		btn_register_getcode.setEnabled(true);
		break;
	    case 2:
	    	boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(RegisterActivity.this);
		    // With no network, the submit is dropped without a toast.
		    if (network_status_bool) {
			if (!isRegistering) {
			    isRegistering = true;
			    String username_s = username.getText().toString();
			    String register_code = et_register_code.getText().toString();
			    String etUid = find_parent_uid.getText().toString();
			    registerUser(username_s, register_code,etUid);
			   
			}
		    }
		    break;
	    case 3:
	    		String msg_s = (String) msg.obj;
	            Toast.makeText(RegisterActivity.this,msg_s, Toast.LENGTH_LONG).show();
	            break;
	    case 202:
	    	// The id is stored in the static field and shown in the inviter field.
	    	parent_uid = (String)msg.obj;
	    	find_parent_uid.setText(parent_uid);
	    	break;
	    case 203:
	    	//  获取邀请码
	    	boolean network_status_bool2 = NetWork_Status_Listener.isNetworkAvailable(RegisterActivity.this);
	    	// With no network, the lookup is skipped and the inviter field keeps whatever the user
	    	// typed.
	    	if (network_status_bool2)getFind_parent();
	    	break;
	    default:
		break;
	    }
	}
    };
    @Override
    public void onResume() {
	super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so MobclickAgent times
        // each visible period of this screen.
        MobclickAgent.onPageStart("注册：获取验证码");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
    super.onPause();
	MobclickAgent.onPageEnd("注册：获取验证码");
	MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// After finish() and the zoom transition, super still runs, so the default back handling
	// follows.
	if (keyCode == KeyEvent.KEYCODE_BACK) {
	    finish();
	    overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
	}
	return super.onKeyDown(keyCode, event);
    }

    private void getVerificationCode(String number) {
		// Main.PHONE_PARAN is appended as the query string; the phone number and device details go
		// in the POST body.
		String url = "https://api.shop.example/send_code?" + Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		client.setCookieStore(cookieStore);
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("username", number);
		paramMap.put("company", null);
		paramMap.put("device", Main.DEVICE);
		paramMap.put("platform", "0");
		paramMap.put("os", Main.OS);
		paramMap.put("ver", Main.VER);
		paramMap.put("time", String.valueOf(Main.TIME));
		RequestParams params = new RequestParams(paramMap);
		client.post(url, params, new AsyncHttpResponseHandler() {
		    @Override
		    public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
			if (statusCode == 200) {
			    String json = new String(bytes);
			    try {
				JSONObject jsonObject = new JSONObject(json);
				int code = jsonObject.optInt("code");
				String msg = jsonObject.optString("msg");
				// Code 0 goes to case 100, which shows msg and clears isCodeRequesting while the
				// countdown keeps running. Any other code goes to case 101.
				if (code == 0) {
				    Message message = new Message();
				    message.what = 100;
				    message.obj = msg;
				    handler.sendMessage(message);
				} else {
				    Message message = new Message();
				    message.what = 101;
				    message.obj = msg;
				    handler.sendMessage(message);
				}
			    } catch (JSONException e) {
				e.getMessage();
			    }
			}
		    }

		    // Transport failures send no message, so isCodeRequesting stays set until case 201
		    // clears it when the countdown ends.
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
		    }
		});
    }

	/**
	 * Counts down for the code button: each tick and the finish are passed to the handler, which
	 * updates the label.
	 */
	class MyDownTimer extends CountDownTimer {

		public MyDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		    handler.sendEmptyMessage(201);
		}

		@Override
		public void onTick(long millisUntilFinished) {
		    Message message = new Message();
		    // The remaining time is sent as a string because case 200 casts obj to String before
		    // parsing it.
		    message.obj = String.valueOf(millisUntilFinished);
		    message.what = 200;
		    handler.sendMessage(message);
		}

    }
}
