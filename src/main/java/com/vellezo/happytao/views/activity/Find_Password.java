/*
 * Runs a password-recovery screen: the user types an 11-digit phone number, asks the server for an
 * SMS code, then submits phone and code, and on acceptance the screen opens Send_Password and
 * closes itself. Clicks, both network callbacks and the countdown timer all post numbered messages
 * to one Handler, which updates the UI and starts the next step. The flags isSending and
 * isFindingPassword are shared between the click handler and those callbacks to stop duplicate
 * requests. A 60-second countdown keeps the get-code button disabled and shows the remaining
 * seconds on its label.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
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

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Find_Password extends Activity implements View.OnClickListener {

    private EditText username = null;
    private EditText auth_code= null;
    /**
     * Label inside the get-code button; it shows either the prompt text or the countdown text, in
     * white or blue.
     */
    private TextView number_text = null;
    /**
     * Moves focus from the phone field to the code field once the phone field holds 11 characters.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Keeps the latest text so afterTextChanged can read its length.
            temp = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            // 手机号输满11位后自动跳到验证码输入框
            if (temp.length() == 11) {
                // The phone field's LengthFilter caps input at 11, so this fires when the 11th
                // digit is typed; deleting below 11 leaves focus where it is.
                auth_code.requestFocus();
                auth_code.setCursorVisible(true);
                username.clearFocus();
                username.setCursorVisible(false);
            }
        }
    };

    private LinearLayout btn_login_ui_login  = null;
    /**
     * Get-code button; it is disabled while the countdown runs and enabled again by message 101 or
     * 201.
     */
    private LinearLayout btn_register_getcode= null;
    /**
     * Created on the first accepted get-code click and reused after that; start() restarts it from
     * 60 s.
     */
    private MyDownTimer max_count_down;
    /**
     * True from a get-code request until the server answers, the request fails, or the countdown
     * ends; while true, get-code clicks are ignored.
     */
    private boolean isSending   = false;
    /**
     * True while a find_password request is pending; both of its callbacks clear it.
     */
    private boolean isFindingPassword = false;

    private Pattern pattern;

    /**
     * Every message lands here. findPassword turns the server's "code" into 0 (accepted) or 1
     * (refused, its message shown), so no server code can run one of the local branches 2, 100,
     * 101, 200 and 201.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                // msg.obj is the server's "msg" string, and it is parsed again as JSON, so it must
                // itself be a JSON object; a missing user_id or auth_code gives an empty string
                // through optString.
                case 0: {
                    try{
                        isSending = false;
                        String msgs = (String) msg.obj;
                        JSONObject object = new JSONObject(msgs);
                        Intent intent = new Intent(Find_Password.this,Send_Password.class);
                        intent.putExtra("username",username.getText().toString());
                        intent.putExtra("user_id",object.optString("user_id"));
                        intent.putExtra("auth_ode",object.optString("auth_code"));
                        startActivity(intent);
                        Find_Password.this.finish();
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }catch (RuntimeException e){
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
                break;
                case 1: {
                    isSending = false;
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
                case 2: {
                    // Network state is checked again because this runs later than the click that
                    // posted it. isFindingPassword blocks a second find_password request while one is
                    // pending.
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(Find_Password.this);
                    if (network_status_bool) {
                        if(!isFindingPassword){
                            isFindingPassword = true;
                            String number = username.getText().toString();
                            String etCode = auth_code.getText().toString();
                            findPassword(number,  etCode);
                        }
                    }
                }
                break;
                // The code was sent, but the countdown keeps running and the button stays disabled
                // until 201.
                case 100:
                {
                    isSending = false;
                    Toast.makeText(Find_Password.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
                // The code was refused or the request failed: the countdown is stopped early and
                // the button restored, so the user can retry at once.
                case 101: {
                    max_count_down.cancel();
                    isSending = false;
                    isFindingPassword = false;
                    btn_register_getcode.setEnabled(true);
                    number_text.setText("获取验证码");
                    number_text.setTextColor(Color.WHITE);
                    Toast.makeText(Find_Password.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
                // Example: a tick with 59987 ms left gives 59987/1000 = 59 by integer division, so
                // the label reads "重新获取(59)秒".
                case 200:{
                    String millisText = (String) msg.obj;
                    Long millis =Long.valueOf(millisText);
                    number_text.setText("重新获取("+millis/1000+")秒");
                    number_text.setTextColor(Color.BLUE);
                }
                break;
                // Posted by the countdown's onFinish after 60 s; it restores the button whatever
                // state the request reached.
                case 201:{
                    isSending = false;
                    number_text.setText("获取验证码");
                    number_text.setTextColor(Color.WHITE);
                    btn_register_getcode.setEnabled(true);
                }
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The register layout is reused; initUI relabels its texts and hides the find_parent_uid
        // row.
        setContentView(R.layout.activity_register);
        // initUI must run first because initOnClick uses the button fields that it assigns.
        initUI();
        initOnClick();
        // The pattern takes 11 characters: a 13, 15, 17, 18 or 19 prefix (for 15, the third digit
        // may not be 4), then eight digits. It is only used on clicks, so compiling it after initUI
        // is enough.
        pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,0-9])|(17[0-9])|(19[0-9]))\\d{8}$");
    }

    private void initOnClick(){
        btn_login_ui_login.setOnClickListener(this);
        btn_register_getcode.setOnClickListener(this);
    }

    private void initUI(){
        username = (EditText) findViewById(R.id.et_login_username);
        username.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        username.addTextChangedListener(mTextWatcher);
        username.setFocusable(true);
        username.setFocusableInTouchMode(true);
        username.requestFocus();
        // Returning false lets the EditText handle the touch as usual after the cursor is shown.
        username.setOnTouchListener( new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                username.requestFocus();
                username.setCursorVisible(true);
                return false;
            }
        });
        // 延时弹出软键盘
        Timer timer = new Timer();
        // Runs once after 998 ms on the Timer's own background thread, not on the UI thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager)username.getContext().getSystemService(Context.
                                INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(username,0);
            }

        },998);
        auth_code = (EditText) findViewById(R.id.et_register_code);
        // Verification codes are limited to 5 characters.
        auth_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });

        LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
        TextView title = (TextView) findViewById(R.id.tv_head_title);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(this);

        TextView exit_t = (TextView) findViewById(R.id.exit);
        Drawable drawable = getResources().getDrawable(R.mipmap.exit);
        assert drawable != null;
        // setCompoundDrawables draws the drawable with the bounds it already has, so a 40x60 size
        // is set here first.
        drawable.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable, null, null, null);
        exit_t.setText("登录");
        title.setText("忘记密码-手机验证");
        findViewById(R.id.find_parent_uid).setVisibility(View.GONE);
        btn_login_ui_login   = (LinearLayout) findViewById(R.id.btn_login_ui_login);
        btn_register_getcode = (LinearLayout) findViewById(R.id.btn_register_getcode);
        number_text = (TextView)findViewById(R.id.number_text);
        TextView regist = (TextView) findViewById(R.id.regis);
        regist.setText("确定");
        number_text.setText("获取验证码");
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            // Checks run in order: network, then a non-empty code, then the phone pattern; only
            // when all pass is message 2 queued, and it checks the network again.
            case R.id.btn_login_ui_login:{
                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(Find_Password.this);
                if(network_status_bool){
                    String number = username.getText().toString().trim();
                    String etCode = auth_code.getText().toString().trim();
                    // Example: "13912345678" matches (prefix 139 plus eight digits); "15412345678"
                    // fails on the 4, and a 10-digit number fails on length.
                    Matcher m = pattern.matcher(number);
                    if(StringUtils.isEmpty(etCode)){
                        Toast.makeText(Find_Password.this, "请检查是否填写验证码！", Toast.LENGTH_SHORT).show();
                    }else{
                        if(!m.matches()){
                            Toast.makeText(Find_Password.this, "请检查手机号码是否正确！", Toast.LENGTH_SHORT).show();
                        }else{
                            Message message = new Message();
                            message.what = 2;
                            // The request is queued on the handler, not started here, so the
                            // isFindingPassword guard in case 2 decides whether it runs.
                            handler.sendMessage(message);
                        }
                    }
                }else{
                    Toast.makeText(Find_Password.this, "无法连接网络", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.btn_register_getcode: {
                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(Find_Password.this);
                if(network_status_bool){
                    if(!isSending){
                        String number = username.getText().toString().trim();
                        // A wrong length gives the same toast as a pattern failure.
                        if(number.length()!=11){
                            Toast.makeText(Find_Password.this, "您输入的手机号码不合法！！！", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Matcher m = pattern.matcher(number);
                        if (!m.matches()) {
                            Toast.makeText(Find_Password.this, "您输入的手机号码不合法！！！", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            // Set before the request starts, so a second tap cannot send another
                            // code before the server answers.
                            isSending = true;
                            getVerificationCode(number);
                            if(max_count_down ==null){
                                max_count_down = new MyDownTimer(60*1000,1000);
                            }
                            max_count_down.start();
                            // Disabled only after the countdown starts; 101 and 201 both enable it
                            // again.
                            btn_register_getcode.setEnabled(false);
                        }
                    }
                }else{
                    Toast.makeText(Find_Password.this, "无法连接网络", Toast.LENGTH_LONG).show();
                }
            }
            break;
            case R.id.iv_head_exit:{
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
            break;
        }
    }

    private void findPassword(String mUsername,String etCode){
        String url = "https://api.shop.example/find_password";
        AsyncHttpClient client = new AsyncHttpClient();
        // The loopj PersistentCookieStore keeps cookies in the app's preferences, so cookies saved
        // by earlier requests are sent with this one.
        PersistentCookieStore cookie_store = new PersistentCookieStore(this);
        client.setCookieStore(cookie_store);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phone",  mUsername);
        map.put("auth_code",  etCode);
        map.put("device", Main.DEVICE);
        map.put("platform", "0");
        map.put("os", Main.OS);
        map.put("ver", Main.VER);
        map.put("time", String.valueOf(Main.TIME));
        RequestParams params = new RequestParams(map);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared first in both callbacks, so the user can submit again even when the
                // response is unusable.
                isFindingPassword = false;
                // A success callback with a status other than 200 shows nothing.
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    try {
                        JSONObject object = new JSONObject(json);
                        int code = object.optInt("code");
                        String msg = object.optString("msg");
                        Message message = new Message();
                        // Example: code 0 maps to message 0 and any other code, such as 3, maps to
                        // 1; a missing "code" gives 0 through optInt and counts as accepted.
                        message.what = code == 0 ? 0 : 1;
                        message.obj = msg;
                        handler.sendMessage(message);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "请求密码设置失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isFindingPassword = false;
                Toast.makeText(getApplicationContext(), "请求密码设置失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The page name must match the one passed to onPageEnd in onPause so the analytics pair the
     * two calls.
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("密码设置：获取验证码");//统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("密码设置：获取验证码");
        MobclickAgent.onPause(this);
    }

    /**
     * Back closes the screen with the same animation as the exit button; super still gets the
     * event afterwards.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getVerificationCode(String number) {
        // Main.PHONE_PARAN is appended as a query string; the phone goes in the "username" body
        // field, and "find_pw" is sent as the company.
        String url = "https://api.shop.example/send_code?"+ Main.PHONE_PARAN;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookie_store = new PersistentCookieStore(this);
        client.setCookieStore(cookie_store);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("username", number);
        map.put("company", "find_pw");
        map.put("device", Main.DEVICE);
        map.put("platform", "0");
        map.put("os", Main.OS);
        map.put("ver", Main.VER);
        map.put("time", String.valueOf(Main.TIME));
        RequestParams params = new RequestParams(map);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // On a non-200 status or a JSON error no message is sent, so isSending stays true
                // and the button stays disabled until the countdown posts 201 after 60 s.
                if (statusCode == 200) {
                    String json = new String(responseBody);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.optInt("code");
                        String msg = jsonObject.optString("msg");
                        if(code==0){
                            Message message = new Message();
                            message.what = 100;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }else{
                            Message message = new Message();
                            message.what = 101;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }
                    }catch(JSONException e){
                        System.out.println(e.getMessage());
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A network failure is handled like a refused code: message 101 stops the
                // countdown and restores the button.
                Message message = new Message();
                message.what = 101;
                message.obj = "获取验证码失败";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Counts down 60 s in 1 s steps and forwards each tick as message 200 and the end as message
     * 201.
     */
    class MyDownTimer extends CountDownTimer{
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
            // Sent as a String because case 200 casts obj to String and parses it with
            // Long.valueOf.
            message.obj = String.valueOf(millisUntilFinished);
            message.what = 200;
            handler.sendMessage(message);
        }
    }
}
