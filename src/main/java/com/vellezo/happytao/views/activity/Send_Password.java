/*
 * Lets a user who has passed phone verification set a new password. It reads the user id, auth
 * code and username passed in by the launching screen and shows two length-capped password fields.
 * On submit it checks that both fields are filled and equal, then posts them with device details
 * to the change-password endpoint. The asynchronous response becomes a Message whose what is the
 * server code and whose obj is the server text, and the handler shows that text, closing the
 * screen only on code 0. The isSubmitting flag is set before posting and cleared by the handler,
 * so only one request is in flight at a time.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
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
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Send_Password extends Activity implements View.OnClickListener{

    private EditText et_login_password1;
    private EditText et_login_password2;
    /**
     * Filled from the launching Intent by initIntent; each stays null if its extra is absent.
     */
    private String user_id = null;
    private String auth_code = null;
    private String username = null;
    /**
     * True from the moment a request is posted until the handler receives its result message;
     * while true, further submit taps are ignored.
     */
    private boolean isSubmitting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        // initIntent must run before initUI, which copies username into the username field.
        initIntent();
        initUI();
    }

    private void initUI() {
        LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_head_title);
        tv.setText("找回密码-密码设置");
        TextView et_login_username = (TextView) findViewById(R.id.et_login_username);
        TextView exit_t = (TextView) findViewById(R.id.exit);
        Drawable drawable1= getResources().getDrawable(R.mipmap.exit);
	    assert drawable1 != null;
	    drawable1.setBounds(0, 0, 40, 60);
	    exit_t.setCompoundDrawables(drawable1, null, null, null);
	    exit_t.setText("忘记密码-手机验证");
        et_login_password1 = (EditText) findViewById(R.id.et_login_password1);
        et_login_password2 = (EditText) findViewById(R.id.et_login_password2);
        // Each password field accepts at most 20 characters; longer input is cut off as it is
        // typed.
        et_login_password1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_login_password2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        et_login_username.setText(username);
        LinearLayout btn_login_ui_login = (LinearLayout) findViewById(R.id.btn_login_ui_login);
        btn_login_ui_login.setOnClickListener(this);
        et_login_password1.setFocusable(true);
        et_login_password1.setFocusableInTouchMode(true);
        et_login_password1.requestFocus();
        // The keyboard request on the focused first field is delayed by 998 ms, so the layout has
        // time to be attached before showSoftInput is called.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) et_login_password1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_login_password1, 0);
            }

        }, 998);
    }

    private void initIntent() {
        Intent intent=getIntent();
        user_id=intent.getStringExtra("user_id");
        // The auth code comes from the extra keyed "auth_ode", so the caller must use that exact
        // key.
        auth_code=intent.getStringExtra("auth_ode");
        username=intent.getStringExtra("username");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.btn_login_ui_login:
                // The network check comes first, so without a connection the toast appears even
                // while a request is pending.
                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
                if(network_status_bool){
                    if (!isSubmitting) {
                        String password = et_login_password1.getText().toString();
                        String password2 = et_login_password2.getText().toString();
                        if (StringUtils.isEmpty(password) || StringUtils.isEmpty(password2)) {
                            Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
                        }else if (!password.equals(password2)) {
                            Toast.makeText(this, "您两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                        }else {
                            // Set before posting so that a second tap during the request does
                            // nothing; the handler clears it.
                            isSubmitting=true;
                            changePassword(user_id, password, auth_code);
                        }
                    }
                }else {
                    Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds the form from the three arguments plus device, OS, version and time values taken from
     * Main, with platform fixed at "0". It posts with a cookie store persisted for this context,
     * so cookies saved by earlier requests are sent along.
     */
    private void changePassword(String user_id, String password, String auth_code) {

            String url="https://api.app.example/change_password";
    		AsyncHttpClient client=new AsyncHttpClient();
    		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
            client.setCookieStore(cookieStore);
    		Map<String, String> params=new HashMap<String, String>();
    		params.put("user_id", user_id);
        	params.put("auth_code", auth_code);
        	params.put("password", password);
    		params.put("device", Main.DEVICE);
    		params.put("platform", "0");
    		params.put("os", Main.OS);
    		params.put("ver", Main.VER);
    		params.put("time", Main.TIME+"");
    		RequestParams requestParams=new RequestParams(params);
    		client.post(url, requestParams,new AsyncHttpResponseHandler(){

    			@Override
    			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    				if(statusCode==200) {
    					String s = new String(responseBody);
    					try {
    						JSONObject json = new JSONObject(s);
    						// optInt yields 0 when code is missing or not numeric, so such a
    						// response is handled as code 0.
    						int code = json.optInt("code");
    						String msg= json.optString("msg");
    						Message message=new Message();
    						message.what=code;
    						message.obj=msg;
    						handler.sendMessage(message);
    					} catch (JSONException e) {
    						e.printStackTrace();
    						Message message = new Message();
    						message.what = 5;
    						message.obj = "密码设置失败！";
    						handler.sendMessage(message);
    					}
    				}
    			}

    			@Override
    			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
    					Throwable error) {
    						Message message = new Message();
    						message.what = 5;
    						message.obj = "密码设置失败！";
    						handler.sendMessage(message);
    			}
    		});
    	
    }

    /**
     * Created as a field during construction, so it is bound to the main thread, where Toast and
     * finish can run.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	// Cleared for every message, so any result, including an unknown code, allows
        	// submitting again.
        	isSubmitting=false;
            switch(msg.what){
            // Code 0 shows the server text and closes the screen; for example,
            // {"code":0,"msg":"ok"} shows "ok" and finishes.
            case 0:
            	String msgs=(String)msg.obj;
            	Toast.makeText(Send_Password.this, msgs, Toast.LENGTH_SHORT).show();
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case 1:
            // Codes 1 and 5 only show the text; any other code is dropped with no message.
            case 5:
            	String msgsa=(String)msg.obj;
                Toast.makeText(Send_Password.this, msgsa, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the zoom transition; the event is still passed on to the superclass.
        if(keyCode==KeyEvent.KEYCODE_BACK){
        	finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

}
