/*
 * Final step of registration. It shows the username handed over by the previous screen and takes a
 * password twice. When the two match and a network is available, it posts the username, password,
 * inviter id, a signature, device details and the app's channel meta-data to the registration
 * endpoint. The response code and text reach the handler as a Message; on code 0 the text is
 * parsed as a JSON user record, passed to Helper and broadcast before the screen closes. The
 * isRegistering flag, set before posting and cleared by the handler, allows one registration
 * request at a time, and page analytics start in onResume and end in onPause.
 */
package com.vellezo.happytao.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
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
import com.vellezo.happytao.utils.base64.Base64;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.md5.MD5Util;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_login_password1;
    private EditText et_login_password2;
    /**
     * True from posting a registration until its result message arrives; submit taps are ignored
     * meanwhile.
     */
    private boolean isRegistering = false;
    private String username;
    /**
     * Inviter id from the launching Intent, sent unchanged as parent_uid; null when the extra is
     * absent.
     */
    private String parent_uid;
    private TextView et_login_username;
    private InputMethodManager manager = null;
    /**
     * Channel name read from manifest meta-data in onCreate; when it is null or empty, no channel
     * parameter is sent.
     */
    private String UMENG_CHANNEL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);
        Intent intent = getIntent();
        intent.getStringExtra("url");
        username = intent.getStringExtra("username");
        parent_uid = intent.getStringExtra("parent_uid");
        // Shared input manager that onClick and onHideSoftInput use to dismiss the keyboard.
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(this);
        TextView exit_t = (TextView) findViewById(R.id.exit);
        Drawable drawable1= getResources().getDrawable(R.mipmap.exit);
	    assert drawable1 != null;
	    drawable1.setBounds(0, 0, 40, 60);
	    exit_t.setCompoundDrawables(drawable1, null, null, null);
	    exit_t.setText("注册-手机验证");
        TextView tv = (TextView) findViewById(R.id.tv_head_title);
        tv.setText("注册-密码设置");
        et_login_username = (TextView) findViewById(R.id.et_login_username);
        et_login_password1 = (EditText) findViewById(R.id.et_login_password1);
        et_login_password2 = (EditText) findViewById(R.id.et_login_password2);
        // Both fields cap input at 20 characters.
        et_login_password1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) });
        et_login_password2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20) });
        et_login_username.setText(username);
        et_login_password1.setFocusable(true);
        et_login_password1.setFocusableInTouchMode(true);
        et_login_password1.requestFocus();
        Timer timer = new Timer();
        // Shows the keyboard on the first password field after a 998 ms delay, once the layout has
        // had time to attach the focused field.
        timer.schedule(new TimerTask() {
            public void run() {
            InputMethodManager inputManager = (InputMethodManager) et_login_password1.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(et_login_password1, 0);
            }
            
        }, 998);
        LinearLayout btn_login_ui_login = (LinearLayout) findViewById(R.id.btn_login_ui_login);
        btn_login_ui_login.setOnClickListener(this);
        // registerUser reads this value when building the form, so it must be set here before any
        // submit.
        UMENG_CHANNEL = readMetaDataIntStr(this, "UMENG_CHANNEL");
    }

    private void registerUser(String mUsername, String mPassword) {

    	String url="https://api.app.example/register_2";
    		AsyncHttpClient client=new AsyncHttpClient();
    		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
            client.setCookieStore(cookieStore);
    		Map<String, String> params=new HashMap<String, String>();
    		params.put("username", mUsername);
    		params.put("password", mPassword);
    		params.put("parent_uid", parent_uid);
    		MD5Util md5=new MD5Util();
    		String sign=null;
			try {
				// The signature hashes a fixed prefix followed by username and then password; for
				// example, username "alice" and password "pw1" hash the prefix plus "alicepw1".
				sign = md5.md5Encode("SIGN_SALT_PLACEHOLDER"+mUsername+mPassword);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
    		// The MD5 string's bytes are Base64-encoded. If hashing threw, sign is null and an
    		// empty byte array is encoded instead, so the request still goes out.
    		sign=Base64.encode(sign!=null?sign.getBytes():new byte[0]);
    		params.put("sign", sign);
    		params.put("device", Main.DEVICE);
    		params.put("platform", "0");
    		params.put("os", Main.OS);
    		params.put("ver", Main.VER);
    		params.put("time", Main.TIME+"");
    		// Only a non-empty channel is sent; null or "" leaves the parameter out.
    		if(UMENG_CHANNEL != null && UMENG_CHANNEL.length()>0){
    			params.put("channel", UMENG_CHANNEL);
    		}
    		
    		RequestParams requestParams=new RequestParams(params);
    		client.post(url, requestParams,new AsyncHttpResponseHandler(){

    			@Override
    			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    				if(statusCode==200) {
    					String s = new String(responseBody);
    					try {
    						JSONObject json = new JSONObject(s);
    						// optInt gives 0 for a missing or non-numeric code, which the handler
    						// then treats as success.
    						int code = json.optInt("code");
    						String msg= json.optString("msg");
    						Message message=new Message();
    						message.what=code;
    						message.obj=msg;
    						handler.sendMessage(message);
    					} catch (JSONException e) {
    						Message message = new Message();
    						message.what = 5;
    						message.obj = "注册失败！";
    						handler.sendMessage(message);
    					}
    				}
    			}

    			@Override
    			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
    					Throwable error) {
    						Message message = new Message();
    						message.what = 5;
    						message.obj = "注册失败！";
    						handler.sendMessage(message);
    			}
    		});
    }

    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
        	// Cleared on every result so the user can submit again after a failure.
        	isRegistering=false;
            switch(msg.what){
            case 0:
            	// For code 0, the msg text must itself be a JSON object describing the new user,
            	// not a display message.
            	String msgs=(String)msg.obj;
            	try {
                    JSONObject json = new JSONObject(msgs);
                    String username;
                    try {
                        String nickname = json.optString("nickname");
                        // The displayed name is the nickname when it is non-empty, otherwise the
                        // username field.
                        if (null == nickname || "".equals(nickname)) {
                            username = json.optString("username");
                        } else {
                            username = nickname;
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                        username = json.optString("username");
                    }
                    String balance = json.optString("balance");
                    String user_id = json.optString("user_id");
                    String score = json.optString("score");
                    String uid = json.optString("uid");
                    String head_picture = json.optString("head_picture");
                    // Passes the name, a null password, the balance and user_id (as strings) and
                    // "my" to Helper.setLoginUpdata, then sends the same fields in a broadcast
                    // that other screens can receive.
                    Helper.setLoginUpdata(SetPasswordActivity.this, username, null, "" + balance, "" + user_id, "my");
                    Intent intent = new Intent("jason.broadcast.action");
                    intent.putExtra("data", "0");
                    intent.putExtra("username", username);
                    intent.putExtra("password", "");
                    intent.putExtra("balance", balance);
                    intent.putExtra("score", score);
                    intent.putExtra("uid", uid);
                    intent.putExtra("head_picture", head_picture);
                    intent.putExtra("id", user_id);
                    intent.putExtra("state", "my");
                    sendBroadcast(intent);
                    // A second broadcast, on a different action and with data "0", is sent before
                    // this screen closes.
                    final Intent intent21 = new Intent("jason.broadcast.main");
                    intent21.putExtra("data", "0");
                    sendBroadcast(intent21);
                    finish();
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } catch (JSONException e) {
                } catch (NullPointerException ex) {
                } catch (Exception ex) {
                }
                break;
            // Code 1 shows the server text; every other code, including the 5 sent for failures,
            // reaches default and also shows obj as a toast.
            case 1:
            	String msgsa=(String)msg.obj;
                Toast.makeText(SetPasswordActivity.this, msgsa, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
        }
    };
    /**
     * 读取meta信息 -- 整型串
     */
    public static String readMetaDataIntStr(Context ctx, String keyName) {
        // Returns the meta-data value for keyName as a string, so an integer 12 becomes "12". It
        // returns null if the key is absent or if any lookup throws, including for an application
        // with no meta-data.
        String s = null;
        try {
            String pkgName = ctx.getPackageName();
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            Object value = ai.metaData.get(keyName);
            if (value != null) {
                s = value.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * On a touch-down, hides the keyboard for the focused view. It does nothing for other actions,
     * or when no focused view with a window token exists.
     */
    public void onHideSoftInput(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.btn_login_ui_login:
                if (!isRegistering) {
                    // The keyboard is dismissed on every accepted tap, whether or not validation
                    // then passes.
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Username is re-read from the displayed field, so an empty field blocks
                    // registration whatever the Intent supplied.
                    username = et_login_username.getText().toString();
                    String password = et_login_password1.getText().toString();
                    String password2 = et_login_password2.getText().toString();
                    if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password) || StringUtils.isEmpty(password2)) {
                        Toast.makeText(this, "用户名或者密码不能为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        if (!password.equals(password2)) {
                            Toast.makeText(this, "您两次输入的密码不一致！", Toast.LENGTH_SHORT).show();
                        } else {
	                    	boolean network_status_bool=NetWork_Status_Listener.isNetworkAvailable(this);
	                    	if(network_status_bool){
	                    		// Set before posting so that repeat taps wait for the handler's
	                    		// result.
	                    		isRegistering = true;
	                    		registerUser(username, password);
	                    	}else {
	                    		Toast.makeText(this, "请链接网络", Toast.LENGTH_SHORT).show();
	                    	}
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name given to onPageStart must match the one passed to onPageEnd in onPause.
        MobclickAgent.onPageStart("注册：设置密码");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("注册：设置密码");
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the zoom transition; the event still goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

}
