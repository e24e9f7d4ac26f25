/*
 * Runs the login screen. The phone-number and password form posts to the login endpoint. The QQ
 * button runs the Tencent SDK authorization, fetches the QQ profile and submits the openid to the
 * oauth endpoint. Network callbacks do not touch the views; they post Messages to the handler
 * field, whose what codes (0 success, 1 failure, 2 validate and send, 3 setup, 200 needs
 * registration, 201 bound account) drive the UI and close the screen. Fields carry state between
 * these steps: parent_uid from an early lookup, mPassword for storage after success, state as the
 * account type, and port to choose the broadcast that announces the login.
 */
package com.vellezo.happytao.views.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobilesecuritysdk.datainfo.AppInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.Util;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText username;                                                  // 申明EditText控件的对象
    private EditText password=null;                                             // 申明EditText控件的对象
    /**
     * 0 means no password login is pending and 1 means a request is in flight. The login button
     * posts what 2 only while this is 0, so taps during a request do nothing. Case 2 sets it to 1
     * before calling getNet, and the failure paths in getNet and handler case 1 reset it to 0.
     */
    private int loginState=0;                                                   // 申明int登录状态
    private InputMethodManager manager=null;                                    // 申明InputMethodManager
    /**
     * Case 2 sets this true when it accepts a tap and sets it back to false on invalid input; case
     * 1 also clears it. While it is true, further what 2 messages are ignored. Case 1 shows its
     * toast only when it is true.
     */
    private boolean isLoggingIn=false;                                          // isLoggingIn控制toast显示的次数
    private ProgressDialog mDialog=null;                                        // 申明ProgressDialog
    private UserInfo mInfo;
    /**
     * Static, so every LoginActivity instance shares it. login() reads it to choose between an
     * ordinary SDK login and a logout followed by a new login. Each branch that logs in, and
     * onCancel, leaves it false.
     */
    private static boolean isServerSideLogin = false;
    private String imgurl=null;
    private String nickname=null;
    /**
     * While true, onKeyDown consumes the back key and the screen stays open. Handler case 201
     * resets it to false before storing the bound account.
     */
    private boolean keydown=false;
    /**
     * The login button sets it to my, the QQ button to qq, and the weixin branch to weixin.
     * SubmitQQOpenid's code 0 branch then replaces it with the company value from the server. It
     * is saved through Helper and sent as an extra and a broadcast field.
     */
    private String state=null;             //当前账号类型，my表示本站账号，qq表示qq账号，weixin表示微信账号
    /**
     * Defaults to 2 and is overwritten in initData from the string extra port. For example, an
     * extra of "1" makes a successful login broadcast the detail action with data 200. An extra of
     * "0" sends the account broadcast instead.
     */
    private int port=2;                   //标识登录来源，登录成功后据此通知对应的页面
    /*登录成功后根据port发送广播
     *
     * 0 发送账号信息广播
     * 1 通知详情页面
     * 2 通知最新宝贝页面
     * */
    public static final String login_action="jason.broadcast.login_action";
    /**
     * getFind_parent fills this asynchronously, and only when a network was available in initUI.
     * It stays null if that request fails, returns a nonzero code, or has not answered yet. It is
     * sent as it is in the login parameters and the registration extras.
     */
    private String parent_uid=null;
    /**
     * getNet copies the submitted password here so handler case 0 can store it with Helper after
     * the server confirms the login. The local mPassword declared in handler case 2 shadows this
     * field inside that case.
     */
    private String mPassword=null;

    /**
     * loginListener sets this from the return value of initOpenidAndToken. mHandler passes it to
     * SubmitQQOpenid once the QQ profile arrives. It is null when the SDK response lacked a token,
     * expiry or openid.
     */
    private String openid=null;

    /**
     * getAppPackages builds this during initData, so it exists before any click handler reads it.
     * It holds only user-installed packages with one of the two QQ client names, and is empty when
     * neither is installed.
     */
    private ArrayList<AppInfo> appList=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);         // 加载布局
        // initData runs first so the login_action receiver is registered and port is parsed before
        // the views are set up. initUI ends by posting what 3, so the text watcher and progress
        // dialog are created only when the main looper reaches that message, after onCreate
        // returns.
        initData();
        initUI();
        // Logs out the shared Tencent instance held by KeyGuardApplication, so a QQ login started
        // from this screen does not pick up an earlier session.
        KeyGuardApplication.mTencent.logout(this);
    }
    /*
     * 注册广播并读取来源页面
     *
     */
    private void initData() {
        getAppPackages();
        IntentFilter filter=new IntentFilter(login_action);
        // The receiver stays registered for the life of the activity; onDestroy removes it.
        registerReceiver(broadcastReceiver, filter);
        try{
            // getStringExtra returns null when the caller passed no port. Integer.valueOf rejects
            // that, or any non-numeric string, with NumberFormatException, which the catch prints,
            // so port keeps its default of 2.
            port=Integer.valueOf(getIntent().getStringExtra("port"));
        }catch (NumberFormatException | NullPointerException e){
            System.out.println(e.getMessage());
        }
    }
    /*
    * 初始化UI
    * */
    private void initUI() {
        // 忘记密码添加下划线
        TextView wjmm = (TextView) findViewById(R.id.wjmm);
        wjmm.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        wjmm.getPaint().setAntiAlias(true);
        wjmm.setOnClickListener(this);
        username = (EditText) findViewById(R.id.et_login_username);
        // Caps the account field at 11 characters. That is also the exact length handler case 2
        // requires, and the length at which mTextWatcher moves focus to the password field.
        username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        username.setFocusable(true);
        username.setFocusableInTouchMode(true);
        username.requestFocus();
        // Touching the field restores the focus and the visible cursor that mTextWatcher removes
        // at 11 characters. Returning false lets the EditText still handle the touch, so the caret
        // is placed as usual.
        username.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                username.requestFocus();
                username.setCursorVisible(true);
                return false;
            }
        });
        password = (EditText) findViewById(R.id.et_login_password);
        // Caps the password at 20 characters; handler case 2 only requires it to be non-empty.
        password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Kept so the login button can hide the soft keyboard before validating.
        manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        TextView shaidan_text= (TextView) findViewById(R.id.shaidan_text);
        shaidan_text.setText("更多");
        shaidan_text.setVisibility(View.VISIBLE);
        shaidan_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LoginActivity.this, AboutActivity.class);
                i.putExtra("exit", "登录");
                startActivity(i);
            }
        });
        // The header back area is routed to onClick's iv_head_exit case, which finishes the
        // screen. Its visibility and listener are set more than once below, with the same result
        // each time.
        findViewById(R.id.iv_head_exit).setVisibility(View.VISIBLE);
        LinearLayout exit= (LinearLayout) findViewById(R.id.iv_head_exit);
        TextView title= (TextView) findViewById(R.id.tv_head_title);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(this);
        TextView exit_t= (TextView) findViewById(R.id.exit);
        Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
        assert drawable1 != null;
        // setCompoundDrawables draws with the drawable's current bounds rather than its intrinsic
        // size, so a 40 by 60 pixel box is set first.
        drawable1.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable1, null, null, null);
        exit.setVisibility(View.VISIBLE);
        exit.setOnClickListener(this);
        // The back label comes from the caller's exit extra. AboutActivity and Web are given the
        // same extra below, with this screen's title as the value.
        exit_t.setText(getIntent().getStringExtra("exit"));
        title.setText("登录");
        TextView btn_about= (TextView) findViewById(R.id.btn_about);
        TextView btn_protect= (TextView) findViewById(R.id.btn_protect);
        TextView btn_service= (TextView) findViewById(R.id.btn_service);
        btn_about.setOnClickListener(this);
        btn_protect.setOnClickListener(this);
        btn_service.setOnClickListener(this);
        // 登录按钮的监听
        LinearLayout mLogin_btn = (LinearLayout) findViewById(R.id.btn_login_ui_login);
        mLogin_btn.setOnClickListener(this);
        findViewById(R.id.btn_login_ui_zhuche).setOnClickListener(this);
        findViewById(R.id.QQ_Login_btn).setOnClickListener(this);
        findViewById(R.id.WB_Login_btn).setOnClickListener(this);
        /*
        * 判断是否有网络，有网络就请求parent_uid
        * */
        boolean network_status_bool= NetWork_Status_Listener.isNetworkAvailable(this);
        // parent_uid is requested only when the network is available at startup; otherwise it
        // stays null until the screen closes.
        if(network_status_bool){
            getFind_parent();
        }
        // Setup goes through the handler instead of running inline; case 3 attaches the text
        // watcher and builds mDialog.
        handler.sendEmptyMessage(3);
    }
    /*
    * 请求parent_uid
    * */
    private void getFind_parent() {
        String url="http://api.shop.example/find_parent";
        AsyncHttpClient client = new AsyncHttpClient();
        // A PersistentCookieStore on this context lets this GET and the later login and oauth
        // POSTs, which create their own stores on the same context, keep and send cookies.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // The body is expected to be {code, msg} where msg is itself a JSON string. Only
                // code 0 unwraps it. For example, code 0 with a msg of {"parent_uid":"7"} sets
                // parent_uid to "7". Other codes, other statuses and parse errors leave it
                // unchanged.
                if (statusCode == 200) {
                    String json = new String(bytes);
                    try {
                        JSONObject object = new JSONObject(json);
                        switch (object.optInt("code")) {
                            case 0:
                                String msg = object.optString("msg");
                                JSONObject object2=new JSONObject(msg);
                                parent_uid=object2.optString("parent_uid");
                                break;
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Failures are ignored, so parent_uid keeps whatever value it had, null on first use.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            }
        });
    }
    // 发送网络请求
    private void getNet(String mUsername, String mpassword) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = "https://api.shop.example/login";
        // The form values, parent_uid and the fixed platform value 0 are combined with device, os,
        // ver and time read from Main's static fields. RequestParams then sends them as the POST
        // form.
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("username", mUsername);
        paramMap.put("password", mpassword);
        paramMap.put("parent_uid",parent_uid);
        // Saved before the request so handler case 0 can persist the password once the server
        // replies with code 0.
        mPassword=mpassword;
        paramMap.put("device", Main.DEVICE);
        paramMap.put("platform","0");
        paramMap.put("os", Main.OS);
        paramMap.put("ver",Main.VER);
        paramMap.put("time", String.valueOf(Main.TIME));
        RequestParams params = new RequestParams(paramMap);
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);         // 创建PersistentCookieStore的对象
        client.setCookieStore(cookieStore);                                          // 设置完Cookie信息后，就会自动添加到HttpClient中
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only status 200 is handled here. An empty body, or one that does not parse as
                // JSON, is turned into a what 1 message with a fixed failure text and loginState
                // back at 0.
                if (statusCode == 200) {
                    String json = new String(bytes);
                    if (json.length() > 0) {
                        JSONObject object=null;
                        try {
                            object = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // 返回内容无法解析时按登录失败处理
                        if (object == null) {
                            loginState = 0;
                            Message message=new Message();
                            message.what=1;
                            message.obj="登录失败";
                            handler.sendMessage(message);
                            return;
                        }
                        // The server's code becomes the message's what and its msg the payload.
                        // Code 0 therefore reaches the success case with msg as the account JSON.
                        // Code 1 reaches the failure case, which shows msg as the toast text.
                        int code=object.optInt("code");
                        String msg=object.optString("msg");
                        Message message=new Message();
                        message.what=code;
                        message.obj=msg;
                        handler.sendMessage(message);
                    } else {
                        loginState = 0;
                        Message message=new Message();
                        message.what=1;
                        message.obj="登录失败";
                        handler.sendMessage(message);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network and HTTP errors are reported like an unreadable body: loginState returns
                // to 0 and a what 1 message carries the fixed failure text.
                loginState = 0;
                Message message=new Message();
                message.what=1;
                message.obj="登录失败";
                handler.sendMessage(message);
            }
        });
    }
    /*
    * 提交获得的openid
    *
    * */
    private void SubmitQQOpenid(String openid, String company) {
       // 发送网络请求
       String url="https://api.shop.example/my_oauth";
       // Posts the QQ openid and account type to the oauth endpoint, with the same device fields
       // and cookie store setup as getNet.
       AsyncHttpClient client=new AsyncHttpClient();
       HashMap<String,String> paramMap=new HashMap<>();
       paramMap.put("openid",openid);
       paramMap.put("company",company);
       paramMap.put("device", Main.DEVICE);
       paramMap.put("platform","0");
       paramMap.put("os", Main.OS);
       paramMap.put("ver",Main.VER);
       paramMap.put("time", String.valueOf(Main.TIME));
       RequestParams params=new RequestParams(paramMap);
       PersistentCookieStore cookieStore = new PersistentCookieStore(this);         // 创建PersistentCookieStore的对象
       client.setCookieStore(cookieStore);                                          // 设置完Cookie信息后，就会自动添加到HttpClient中
       client.post(url, params, new AsyncHttpResponseHandler() {
           @Override
           public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
               if(statusCode==200){
                   String json=new String(bytes);
                   JSONObject object= null;
                   try {
                       object = new JSONObject(json);
                       // Code 0 means the openid has no account yet. msg holds openid and company;
                       // company replaces state, and both go to what 200, which opens
                       // registration. Code 2 means an account exists: msg goes unchanged to what
                       // 201, which parses and stores it. Other codes, non-200 statuses and parse
                       // errors post nothing.
                       switch (object.optInt("code")){
                           case 0:
                               String msg=object.optString("msg");
                               JSONObject obj2=new JSONObject(msg);
                               state=obj2.optString("company");
                               String[] strs=new String[]{obj2.optString("openid"),state};
                               Message message=new Message();
                               message.what=200;
                               message.obj=strs;
                               handler.sendMessage(message);
                           break;
                           case 2:
                               String msg2=object.optString("msg");
                               Message mes=new Message();
                               mes.what=201;
                               mes.obj=msg2;
                               handler.sendMessage(mes);
                               break;
                           default:
                               break;
                       }
                   } catch (JSONException e) {
                       e.printStackTrace();
                   }
               }
           }
           // Failures post nothing, so the QQ flow stops silently.
           @Override
           public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {}
       });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wjmm:
                Intent intent = new Intent(LoginActivity.this, Find_Password.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.btn_login_ui_login:
                // The network is checked before anything else. Then state is marked my, the
                // keyboard is hidden, and what 2 is posted only while loginState is 0.
                boolean network_status_bool= NetWork_Status_Listener.isNetworkAvailable(this);
                if (network_status_bool) {
                    state="my";
                    // getCurrentFocus returns null when no view has focus; the check avoids
                    // calling getWindowToken on it.
                    if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    if (loginState == 0) {
                        Message message=new Message();
                        message.what=2;
                        handler.sendMessage(message);
                    }
                } else {
                    Toast.makeText(this, "请连接网络", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_login_ui_zhuche:
                // Registration replaces this screen: startAnActivity finishes LoginActivity right
                // after starting RegisterActivity.
                startAnActivity(RegisterActivity.class,1);
                break;
            case R.id.QQ_Login_btn:
                boolean network_status_bool1=NetWork_Status_Listener.isNetworkAvailable(LoginActivity.this);
                if(network_status_bool1){
                    // 未安装QQ客户端时列表为空
                    if (appList.isEmpty()) {
                        Toast.makeText(this, "请安装QQ客户端", Toast.LENGTH_LONG).show();
                        break;
                    }
                    // Only the first entry of appList is examined. Since getAppPackages keeps only
                    // the two QQ client names, either one sets state to qq and starts login().
                    switch (appList.get(0).getPkgName()) {
                        case "com.tencent.mobileqq":
                            state="qq";
                            login();
                            break;
                        case "com.tencent.qqlite":
                            state="qq";
                            login();
                            break;
                        default:
                            Toast.makeText(this, "请安装QQ客户端", Toast.LENGTH_LONG).show();
                            break;
                    }
                }else{
                    Toast.makeText(this,"无法连接网络",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.WB_Login_btn:
                boolean network_status_bool2=NetWork_Status_Listener.isNetworkAvailable(LoginActivity.this);
                if(network_status_bool2){
                    String weixin=null;
                    // Scans the whole list for the weixin package name. When it is found only
                    // state is set; otherwise the install prompt is shown.
                    for(int i=0;i<appList.size();i++){
                        if("com.tencent.mm".equals(appList.get(i).getPkgName())){
                            weixin=appList.get(i).getPkgName();
                        }
                    }
                    if(weixin==null || !"com.tencent.mm".equals(weixin) ){
                        Toast.makeText(this,"请安装微信客户端",Toast.LENGTH_LONG).show();
                    }else{
                        state="weixin";
                    }
                }else{
                    Toast.makeText(this,"无法连接网络",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btn_protect:
                // The three info buttons each open Web with a url, a page title and the exit label
                // for its back control. An exception while starting the activity is printed, and
                // the tap has no other effect.
                try {
                    Intent i = new Intent(this, Web.class);
                    i.putExtra("url", "http://api.shop.example/show_consumer");
                    i.putExtra("title", "保障说明");
                    i.putExtra("exit", "登录");
                    startActivity(i);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_about:
                try {
                    Intent i = new Intent(this, Web.class);
                    i.putExtra("url", "http://api.shop.example/show_aboutus ");
                    i.putExtra("title", "关于我们");
                    i.putExtra("exit", "登录");
                    startActivity(i);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_service:
                try {
                    Intent i = new Intent(this, Web.class);
                    i.putExtra("url", "http://api.shop.example/show_service");
                    i.putExtra("title", "服务协议");
                    i.putExtra("exit", "登录");
                    startActivity(i);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_head_exit:
                // finish comes before overridePendingTransition so the closing animation uses
                // zoomin and zoomout.
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
        }
    }
    /*
    * 跳转页面并关闭当前页面
    * */
    private void startAnActivity(Class clz,int clzId) {
        // Starts clz and then finishes this screen, so pressing back on the new page does not
        // return here.
        Intent intent = new Intent(LoginActivity.this, clz);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }
    @Override
    public void onResume() {
        super.onResume();
        // The page name and timing calls are paired with onPause's calls, which use the same page
        // name.
        MobclickAgent.onPageStart("登录");//统计页面
        MobclickAgent.onResume(this);//统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录");
        MobclickAgent.onPause(this);
    }
    /**
     * 点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with the zoom transition unless keydown is set, in which case
        // the event is consumed and the screen stays. Other keys return false and get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(keydown){
                return true;
            }else{
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        }
        return false;
    }
    /**
     * 获取已安装的非系统QQ客户端包名
     */
    private void getAppPackages() {
        // appList is recreated on each call. Entries follow the order getInstalledPackages
        // returns, limited to packages without FLAG_SYSTEM.
        appList = new ArrayList<>();
        PackageManager pManager;
        pManager = this.getPackageManager();
// 获取手机内所有应用
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
// 判断是否为非系统预装的应用程序
            if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) == 0) {
                // Only the two QQ client package names are kept; every other user-installed app is
                // skipped.
                if ("com.tencent.mobileqq".equals(pak.packageName) || "com.tencent.qqlite".equals(pak.packageName)) {
                    AppInfo tmpInfo = new AppInfo();
                    tmpInfo.setPkgName(pak.packageName);
                    appList.add(tmpInfo);
                }
            }
        }
    }
    /**
     * 接收的登录状态
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code extra arrives as a string and is parsed. Only code 0 has an effect, closing
            // this screen; other values are ignored.
            int code = Integer.valueOf(intent.getExtras().getString("code"));
            switch (code) {
                case 0:
                    finish();
                    break;
            }
        }
    };
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Unregistering and then nulling the field makes a repeated call skip unregisterReceiver,
        // which throws for a receiver that is no longer registered.
        if(broadcastReceiver!=null){
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver=null;
        }
    }
    /**
     * QQ登录授权结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with request code 11101 or 10102 go to the Tencent SDK, which passes the
        // authorization outcome to loginListener. Every result still reaches the superclass.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    private TextWatcher mTextWatcher = new TextWatcher() {
        // Holds the text after each change so afterTextChanged can check its length.
        private CharSequence temp;//监听前的文本

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }
        @Override
        public void afterTextChanged(Editable s) {
            // At 11 characters, the filter's maximum, focus and cursor move to the password field.
            // For example, typing the 11th digit triggers the switch. Deleting back to 10 leaves
            // focus where it is.
            if(temp.length()==11){
                password.requestFocus();
                password.setCursorVisible(true);
                username.clearFocus();
                username.setCursorVisible(false);
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            // super.dispatchMessage runs first, so any message callback or handleMessage runs
            // before the switch below. The Handler is created with the activity on the main
            // thread, so every case runs there.
            super.dispatchMessage(msg);
            switch (msg.what) {
                // Success: msg.obj is the server's msg, parsed as the account JSON, and the
                // account is stored with mPassword. Port 0 sends the account broadcast with
                // username and uid. Ports 1 and 2 store again with the username and current state,
                // then notify the detail or newest page with data 200. The main broadcast follows,
                // and the screen closes.
                case 0:
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    try {
                        JSONObject object2 = new JSONObject(msg.obj.toString());
                        String usernames = object2.optString("username");
                        String balance = object2.optString("balance");
                        String uid = object2.optString("uid");
                        String id = object2.optString("id");
                        String nickname = object2.optString("nickname");
                        Helper.setLoginUpdata(LoginActivity.this, nickname, mPassword, balance, id, "my");
                        if (port == 0) {
                            Intent intent = new Intent("jason.broadcast.action");
                            intent.putExtra("data", "0");
                            intent.putExtra("username", usernames);
                            intent.putExtra("uid", uid);
                            sendBroadcast(intent);
                        } else {
                            Helper.setLoginUpdata(LoginActivity.this, usernames, mPassword, balance, id, state);
                            if (port == 2) {
                                Intent intent = new Intent("com.zhuan.egou.newest");
                                intent.putExtra("data", "200");
                                sendBroadcast(intent);
                            } else if (port == 1) {
                                Intent intent = new Intent("com.zhuan.egou.detail");
                                intent.putExtra("data", "200");
                                sendBroadcast(intent);
                            }
                        }
                        Intent intent = new Intent("jason.broadcast.main");
                        intent.putExtra("data", "0");
                        sendBroadcast(intent);
                        finish();
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (RuntimeException e1) {
                    } catch (Exception e1) {
                    }
                    break;
                // Failure: the password is cleared and refocused, the dialog is closed, and
                // loginState is reset. The toast is shown only if isLoggingIn was true, meaning
                // the request was started through case 2. isLoggingIn is then cleared so a new
                // attempt is accepted.
                case 1:
                    password.setText(null);
                    password.requestFocus();
                    password.setCursorVisible(true);
                    if (mDialog != null) {
                        mDialog.cancel();
                    }
                    loginState = 0;
                    Toast toast2 = Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT);
                    if (isLoggingIn) {
                        toast2.setGravity(Gravity.CENTER, 0, 160);
                        toast2.show();
                    } else {
                        toast2.cancel();
                    }
                    isLoggingIn = false;
                    break;
                // Validation and sending. The Toast is built up front but shown only when
                // validation fails; on success it is cancelled before display.
                case 2:
                    Toast toast = Toast.makeText(getApplicationContext(), "请输入登录信息", Toast.LENGTH_SHORT);
                    if (!isLoggingIn) {
                        isLoggingIn = true;
                        String mUsername = username.getText().toString();
                        String mPassword = password.getText().toString();
                        // The username must be exactly 11 characters and the password non-empty.
                        // For example, 10 digits with any password shows the prompt, resets both
                        // guards and sends nothing. 11 digits and a password set loginState to 1,
                        // show the dialog and call getNet.
                        if (mUsername.length() == 11 && mPassword.length() > 0) {
                            toast.cancel();
                            loginState = 1;
                            if (mDialog != null) {
                                mDialog.show();
                            }
                            boolean network_status_bool= NetWork_Status_Listener.isNetworkAvailable(LoginActivity.this);
                            if(network_status_bool){
                                getNet(mUsername, mPassword);
                            }else{
                                Toast.makeText(LoginActivity.this,"请链接网络",Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            isLoggingIn = false;
                            toast.setGravity(Gravity.CENTER, 0, 160);
                            toast.show();
                            loginState = 0;
                        }
                    }
                    break;
                // Posted once from initUI. It attaches mTextWatcher and builds the dialog that
                // cases 0, 1 and 2 use; those cases check mDialog for null because it does not
                // exist before this message runs.
                case 3:
                    username.addTextChangedListener(mTextWatcher);
                    mDialog = new ProgressDialog(LoginActivity.this);
                    // Sizes and centres the dialog window at 75 by 75 pixels and sets its message;
                    // the dialog is only shown later, by case 2.
                    mDialog.getWindow().setLayout(75, 75);
                    mDialog.setProgress(0);
                    mDialog.setProgress(1);
                    mDialog.getWindow().setGravity(Gravity.CENTER);
                    mDialog.setMessage("登录中...");
                    break;
                // New QQ account: msg.obj is the two-element array of openid and company built in
                // SubmitQQOpenid. It is passed as string extras to Account_Registration_Activity,
                // together with parent_uid, the QQ nickname and avatar url from mHandler, state
                // and port. This screen stays open underneath.
                case 200: {
                        String[] strs=(String[]) msg.obj;
                        Intent intent=new Intent();
                        intent.putExtra("openid", strs[0]);
                        intent.putExtra("company", strs[1]);
                        intent.putExtra("parent_uid", parent_uid);
                        intent.putExtra("imgurl", imgurl);
                        intent.putExtra("nickname",nickname);
                        intent.putExtra("state", ""+state);
                        intent.putExtra("port",""+port);
                        intent.setClass(LoginActivity.this,Account_Registration_Activity.class);
                        startActivity(intent);
                    break;
                }
                // Existing account: msg.obj is the msg string returned with code 2, parsed as the
                // account. It is stored with a null password and the current state. It is then
                // broadcast by port like case 0, except that port 0's broadcast also carries
                // balance, score, head_picture, id and state.
                case 201:
                    keydown=false;
                    String msgs= (String) msg.obj;
                    try {
                        JSONObject object1=new JSONObject(msgs);
                        /*
                        * 昵称为空时使用用户名
                        * */
                        String username;
                        try{
                            username=object1.optString("nickname");
                            if(username==null||username.equals("")) {
                                username = object1.optString("username");
                            }
                        }catch(NullPointerException e){
                            e.printStackTrace();
                            username=object1.optString("username");
                        }
                        String balance=object1.optString("balance");
                        String user_id=object1.optString("user_id");
                        String score=object1.optString("score");
                        String uid=object1.optString("uid");
                        String head_picture=object1.optString("head_picture");
                        Helper.setLoginUpdata(LoginActivity.this,username, null, "" + balance, ""+user_id,""+state);
                        // The same port rule as case 0. Ports other than 0, 1 and 2 send only the
                        // main broadcast before closing.
                        if(port==0){
                            Intent intent2 = new Intent("jason.broadcast.action");
                            intent2.putExtra("data", "0");
                            intent2.putExtra("username", username);
                            intent2.putExtra("password", "");
                            intent2.putExtra("balance",balance);
                            intent2.putExtra("score",score);
                            intent2.putExtra("uid",uid);
                            intent2.putExtra("head_picture",head_picture);
                            intent2.putExtra("id", user_id);
                            intent2.putExtra("state",state);
                            sendBroadcast(intent2);
                        }else {
                            if(port==2){
                                Intent intent2 = new Intent("com.zhuan.egou.newest");
                                intent2.putExtra("data", "200");
                                sendBroadcast(intent2);
                            }else if(port==1){
                                Intent intent2 = new Intent("com.zhuan.egou.detail");
                                intent2.putExtra("data", "200");
                                sendBroadcast(intent2);
                            }
                        }
                        Intent intent = new Intent("jason.broadcast.main");
                        intent.putExtra("data", "0");
                        sendBroadcast(intent);
                        finish();
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    } catch (JSONException e1) {
                    }catch (NullPointerException e1){}catch(RuntimeException e1){

                    }catch(Exception e1){

                    }
                    break;
            }
        }
    };
//====================================开始qq登录的一些协议等=====================================
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            // The response has passed BaseUiListener's empty check. The token and openid are
            // stored on the shared Tencent instance, the openid is kept in the field, and the QQ
            // profile request starts; the flow continues in mHandler.
            openid=initOpenidAndToken(values);
            updateUserInfo();
        }
    };
        /**
         * 当自定义的监听器实现IUiListener接口后，必须要实现接口的三个方法
         * onComplete         完成 回调
         * onError                错误 回调
         * onCancel           取消 回调
         */
        private class BaseUiListener implements IUiListener {
            @Override
            public void onComplete(Object response) {
                // A null response, or a JSON object with no keys, shows a failure dialog and
                // stops. Only a non-empty response is toasted as success and passed to doComplete,
                // which loginListener overrides and this base class leaves empty.
                if (null == response) {
                    Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
                    return;
                }
                JSONObject jsonResponse = (JSONObject) response;
                if (null != jsonResponse && jsonResponse.length() == 0) {
                    Util.showResultDialog(LoginActivity.this, "返回为空", "登录失败");
                    return;
                }
                Util.toastMessage(LoginActivity.this, "登录成功");
                doComplete((JSONObject) response);
            }
            protected void doComplete(JSONObject values) {
            }
            @Override
            public void onError(UiError e) {
                Util.toastMessage(LoginActivity.this, "onError: " + e.errorDetail);
                Util.dismissDialog();
            }
            @Override
            public void onCancel() {
                Util.toastMessage(LoginActivity.this, "取消QQ登录");
                Util.dismissDialog();
                // Cancelling also clears the server-side flag, so the next login() takes the
                // ordinary SDK login path.
                if (isServerSideLogin) {
                    isServerSideLogin = false;
                }
            }
        }
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Receives the QQ profile from updateUserInfo as what 0 and keeps nickname and the
            // figureurl_qq_2 avatar url before submitting the openid. Those fields are therefore
            // set before handler case 200 puts them in the registration extras.
            if (msg.what == 0) {
                JSONObject response = (JSONObject) msg.obj;
                nickname=response.optString("nickname");
                imgurl=response.optString("figureurl_qq_2");
                SubmitQQOpenid(openid,state);
            }
        }
    };
    /**
     * 当auth.login授权后，实现此回调接口，即可获得授权返回的信息
     * 类型 回调
     * @param jsonObject 授权返回的access_token,expires_in,openid
     * @return openid，信息不完整时为null
     */
    public static String initOpenidAndToken(JSONObject jsonObject) {
        // getString throws when a key is missing, and the catch turns that into a null result.
        String openId = null;
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String receivedOpenId = jsonObject.getString("openid");
            // Only when all three values are non-empty are the token and openid set on the shared
            // instance. For example, a response whose openid is an empty string returns null and
            // sets nothing.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(receivedOpenId)) {
                KeyGuardApplication.mTencent.setAccessToken(token, expires);
                KeyGuardApplication.mTencent.setOpenId(receivedOpenId);
                openId = receivedOpenId;
            }
        } catch (Exception e) {
        }
        return openId;
    }
    /**
     * 开始登录
     */
    private void login() {
        // With no valid session, an SDK login with scope all reports to loginListener. A valid
        // session left by a server-side login is logged out and logged in again. Any other valid
        // session is logged out, and updateUserInfo is called.
        if (!KeyGuardApplication.mTencent.isSessionValid()) {
            KeyGuardApplication.mTencent.login(this, "all", loginListener);
            isServerSideLogin = false;
        } else {
            if (isServerSideLogin) { // Server-Side 模式的登陆, 先退出，再进行SSO登陆
                KeyGuardApplication.mTencent.logout(this);
                KeyGuardApplication.mTencent.login(this, "all", loginListener);
                isServerSideLogin = false;
            } else {
                KeyGuardApplication.mTencent.logout(this);
                updateUserInfo();
            }
        }
    }
    private void updateUserInfo() {
        // Nothing is requested unless the shared Tencent instance exists and reports a valid
        // session.
        if (KeyGuardApplication.mTencent != null && KeyGuardApplication.mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }
                @Override
                public void onComplete(final Object response) {
                    Message msg = new Message();
                    msg.obj = response;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
                @Override
                public void onCancel() {
                }
            };
            // The profile arrives on an SDK callback and is forwarded to mHandler as what 0.
            // Errors and cancellation are dropped without a message, so the flow stops there.
            mInfo = new UserInfo(this, KeyGuardApplication.mTencent.getQQToken());
            mInfo.getUserInfo(listener);
        }
    }
}
