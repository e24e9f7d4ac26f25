/*
 * Completes a third-party sign-in by binding a phone number: the caller passes openid, company,
 * parent_uid, imgurl, nickname, state and port as extras, and the user types a phone number and an
 * SMS code. The get-code button validates the number, calls getVerificationCode and starts a
 * 60-second MyDownTimer that disables the button, while isCodeRequesting blocks a second request
 * in the meantime. The submit button calls SubmitPhonenumber, whose success reply reaches handler
 * as what 201. handler then broadcasts the login to other screens, stores the user through Helper
 * and closes the screen.
 */
package com.vellezo.happytao.views.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Account_Registration_Activity extends BaseActivity implements View.OnClickListener {
    private EditText et_login_username = null;
    private EditText et_register_code = null;
    private Button btn_register_getcode = null;
    /**
     * port picks which screen handler tells about the login: "0", "1" or "2"; any other value
     * sends only the general broadcasts.
     */
    private String port;
    //正则表达式
    private Pattern pattern = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0-9])|(17[0-9])|(19[0-9]))\\d{8}$");
    private MyDownTimer downTimer;
    /**
     * True from sending a code request until the reply is handled or the countdown ends; while it
     * is true the get-code button does nothing.
     */
    private boolean isCodeRequesting = false;
    /**
     * These fields hold values handed over in the starting intent; any of them is null when its
     * extra is absent.
     */
    private String openid = null;
    private String company = null;
    private String parent_uid = null;
    private String imgurl = null;
    private String nickname = null;
    private String state = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_registration);

        Intent intent = getIntent();
        openid = intent.getStringExtra("openid");
        company = intent.getStringExtra("company");
        parent_uid = intent.getStringExtra("parent_uid");
        imgurl = intent.getStringExtra("imgurl");
        nickname = intent.getStringExtra("nickname");
        state = intent.getStringExtra("state");
        port = intent.getStringExtra("port");

        setUI();
    }

    //实例化UI
    private void setUI() {
        et_login_username = (EditText) findViewById(R.id.et_login_username);
        et_register_code = (EditText) findViewById(R.id.et_register_code);
        EditText find_parent_uid = (EditText) findViewById(R.id.find_parent_uid);
        // With no parent_uid the field shows a hint and setText(null) leaves it empty, so the user
        // can type an ID that SubmitPhonenumber reads back at send time.
        if (parent_uid == null) {
            find_parent_uid.setHint("请输入推广员ID");
        }
        find_parent_uid.setText(parent_uid);

        btn_register_getcode = (Button) findViewById(R.id.btn_register_getcode);
        btn_register_getcode.setTextColor(Color.WHITE);

        Button btn_login_ui_login = (Button) findViewById(R.id.btn_login_ui_login);
        btn_register_getcode.setOnClickListener(this);
        btn_login_ui_login.setOnClickListener(this);
    }

    //实现监听方法用于处理监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register_getcode:
                if (!isCodeRequesting) {
                    String username = et_login_username.getText().toString().trim();
                    Toast toast;
                    // Length is checked first, though the pattern also requires exactly 11 digits;
                    // both failures show the same toast.
                    if (username.length() == 11) {
                        Matcher m = pattern.matcher(username);
                        if (m.matches()) {
                            //验证网络是否可用
                            boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(Account_Registration_Activity.this);
                            if (network_status_bool) {
                                // The flag is set before the request so a quick second tap is
                                // ignored; the timer is created once and reused, and start() runs
                                // it again from 60 seconds.
                                isCodeRequesting = true;
                                getVerificationCode(username, company);
                                if (downTimer == null) {
                                    downTimer = new MyDownTimer(60000);
                                }
                                downTimer.start();
                            } else {
                                toast = Toast.makeText(this, "请链接网络", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 160);
                                toast.show();
                            }
                        } else {
                            toast = Toast.makeText(this, "您输入的手机号码不合法！！！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 160);
                            toast.show();
                        }
                    } else {
                        toast = Toast.makeText(this, "您输入的手机号码不合法！！！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 160);
                        toast.show();
                    }
                }
                break;
            case R.id.btn_login_ui_login:
                try {
                    Toast toast;
                    String username = et_login_username.getText().toString().trim();
                    String code = et_register_code.getText().toString().trim();
                    // Submitting needs a non-empty code, a non-empty UMENG_CHANNEL meta-data value
                    // and a non-empty imgurl; if one is missing only a console line is printed. A
                    // null imgurl throws at length() and is caught below, so nothing is sent.
                    if (code.length() > 0) {
                        String UMENG_CHANNEL = readMetaDataIntStr(Account_Registration_Activity.this);
                        int length = 0;
                        if (UMENG_CHANNEL != null) {
                            length = UMENG_CHANNEL.length();
                        }
                        if (length > 0 && imgurl.length() > 0) {
                            //验证网络是否可用
                            boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(Account_Registration_Activity.this);
                            if (network_status_bool) {
                                SubmitPhonenumber(openid, company, username, code, UMENG_CHANNEL, imgurl);
                            } else {
                                toast = Toast.makeText(this, "请链接网络", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 160);
                                toast.show();
                            }
                        } else {
                            System.out.println("参数不全");
                        }
                    } else {
                        toast = Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 160);
                        toast.show();
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Reads the UMENG_CHANNEL entry from the application meta-data and returns its string form. It
     * returns null if the key is absent or any exception occurs, for instance when the app has no
     * meta-data bundle.
     */
    private static String readMetaDataIntStr(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object obj = appInfo.metaData.get("UMENG_CHANNEL");
            if (obj != null) {
                return obj.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 第三方登陆 提交手机号码
     **/
    private void SubmitPhonenumber(String openid, String company, String username, String code, String UMENG_CHANNEL, String head_picture) {
        // Posts the binding request with the session cookies. parent_uid is taken from the edit
        // field rather than the extra, so the user's edit is what gets sent, and platform is
        // always "0".
        String url = "https://api.shop.example/register_oauth";
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(Account_Registration_Activity.this);
        client.setCookieStore(cookieStore);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("openid", openid);
        parameters.put("company", company);
        parameters.put("phone", username);
        parameters.put("auth_code", code);
        parameters.put("parent_uid", ((EditText) findViewById(R.id.find_parent_uid)).getText().toString().trim());
        parameters.put("channel", UMENG_CHANNEL);
        parameters.put("head_picture", head_picture);
        parameters.put("device", Main.DEVICE);
        parameters.put("platform", 0 + "");
        parameters.put("os", Main.OS);
        parameters.put("ver", Main.VER);
        parameters.put("time", String.valueOf(Main.TIME));
        RequestParams params = new RequestParams(parameters);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only HTTP 200 with reply code 0 reaches the screen, as message 201 carrying the
                // msg field; other codes, parse errors and network failures only print to the
                // console, and nothing is shown.
                switch (statusCode) {
                    case 200:   //http响应码
                        final String json = new String(bytes);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int index = jsonObject.optInt("code");
                            switch (index) {
                                case 0://成功
                                    String msg1 = jsonObject.optString("msg");
                                    Message message1 = new Message();
                                    message1.what = 201;
                                    message1.obj = msg1;
                                    handler.sendMessage(message1);
                                    break;
                                default:
                                    System.out.println("-------------No------------");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                System.out.println("-------------onFailure------------");
            }
        });
    }

    /**
     * Counts down with one tick per second; each tick keeps the button disabled and shows the
     * seconds left, and onFinish enables it again and clears isCodeRequesting.
     */
    private class MyDownTimer extends CountDownTimer {
        public MyDownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
            //  millisInFuture:总时长;countDownInterval倒计时间隔
        }

        @Override
        public void onFinish() {
            isCodeRequesting = false;
            btn_register_getcode.setEnabled(true);
            btn_register_getcode.setText("获取验证码");
            btn_register_getcode.setTextColor(Color.WHITE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_register_getcode.setEnabled(false);
            // Integer division truncates, so with 42500 ms left the button shows 42 seconds.
            btn_register_getcode.setText("重新获取(" + millisUntilFinished / 1000 + ")秒");
            btn_register_getcode.setTextColor(Color.BLUE);
        }
    }

    private void getVerificationCode(String phone, String company) {
        // Asks the server to send an SMS code; reply code 0 becomes message 100 and any other code
        // becomes message 101, both carrying the server's msg text for the toast.
        String url = "https://api.shop.example/send_code";
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(Account_Registration_Activity.this);
        client.setCookieStore(cookieStore);
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", phone);//username
        parameters.put("company", company);
        parameters.put("device", Main.DEVICE);
        parameters.put("platform", 0 + "");
        parameters.put("os", Main.OS);
        parameters.put("ver", Main.VER);
        parameters.put("time", String.valueOf(Main.TIME));
        RequestParams params = new RequestParams(parameters);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                switch (statusCode) {
                    case 200://http响应码
                        final String json = new String(bytes);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int n = jsonObject.optInt("code");
                            String msg = jsonObject.optString("msg");
                            if (n == 0) {
                                Message message1 = new Message();
                                message1.what = 100;
                                message1.obj = msg;

                                handler.sendMessage(message1);
                            } else {
                                Message message1 = new Message();
                                message1.what = 101;
                                message1.obj = msg;
                                handler.sendMessage(message1);
                            }
                        } catch (JSONException e) {
                            System.out.println(e.getMessage());
                        }
                        break;
                }
            }

            // A network failure posts no message, so the countdown keeps running and the button
            // stays locked until it ends.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    /**
     * Created with the activity, so UI updates requested from the network callbacks run on the
     * main thread. dispatchMessage calls super first, which only reaches the default empty
     * handleMessage, and then acts on what.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            Toast toast;
            switch (msg.what) {
                case 100://获取验证成功
                    // Success clears the flag but leaves the countdown running, so the button
                    // stays disabled until the timer ends.
                    isCodeRequesting = false;
                    toast = Toast.makeText(Account_Registration_Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    break;
                case 101://获取验证码失败
                    // downTimer was assigned in the same click that sent the request, so it exists
                    // here; cancelling it and restoring the button lets the user retry at once.
                    downTimer.cancel();
                    isCodeRequesting = false;
                    btn_register_getcode.setEnabled(true);
                    btn_register_getcode.setText("获取验证码");
                    toast = Toast.makeText(Account_Registration_Activity.this, msg.obj.toString(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    break;
                case 201:
                    //注册提交成功后返回的结果字符串
                    String resultStr = (String) msg.obj;
                    // Any exception in this block, including one from a null state or port, is
                    // swallowed, and every step after the failing one, such as the database write
                    // and finish, is skipped.
                    try {
                        JSONObject jsonObject = new JSONObject(resultStr);
                        String username = "";
                        // For QQ sign-in the nickname from the extras is used as the name;
                        // otherwise the reply's username is required, and getString throws if it
                        // is missing.
                        if (state.equals("qq")) {
                            username = nickname;
                        } else {
                            username = jsonObject.getString("username");
                        }
                        String balance = jsonObject.optString("balance");
                        String user_id = jsonObject.optString("user_id");          //用户ID
                        String score = jsonObject.optString("score");          //用户积分
                        String uid = jsonObject.optString("uid");
                        // Port "0" receives the full user data, while "2" and "1" each receive
                        // data "200" on their own action.
                        if (port.equals("0")) {
                            Intent intent = new Intent("jason.broadcast.action");
                            intent.putExtra("data", "0");
                            intent.putExtra("username", username);//用户昵称
                            intent.putExtra("password", "");//用户密码
                            intent.putExtra("balance", balance);//用户余额
                            intent.putExtra("score", score);//用户积分
                            intent.putExtra("uid", uid);

                            intent.putExtra("id", user_id);
                            intent.putExtra("state", state);
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        } else if (port.equals("2")) {//最新
                            Intent intent = new Intent("com.zhuan.egou.newest");
                            intent.putExtra("data", "200");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        } else if (port.equals("1")) {
                            Intent intent = new Intent("com.zhuan.egou.detail");
                            intent.putExtra("data", "200");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);
                        }
                        //----登录广播---------------------
                        Intent action = new Intent("jason.broadcast.login_action");
                        action.putExtra("code", "0");
                        action.setPackage(getPackageName());
                        sendBroadcast(action);

                        //---------发送广播给Main页面---------------
                        Intent intent1 = new Intent("jason.broadcast.main");
                        intent1.putExtra("data", "0");
                        intent1.setPackage(getPackageName());
                        sendBroadcast(intent1);

                        //数据添加数据库里面
                        Helper.setLoginUpdata(Account_Registration_Activity.this, username, imgurl, balance, user_id, state);
                        finish();
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } catch (JSONException e) {
                    } catch (NullPointerException e) {
                    } catch (Exception e) {
                    }
                    break;
            }
        }
    };
}
