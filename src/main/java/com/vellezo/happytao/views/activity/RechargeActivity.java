/*
 * Runs a top-up screen: the user picks an amount (five preset buttons or a typed value) and a
 * payment channel, then starts a payment. On creation it fetches which channels to show; the reply
 * is turned into Handler message 1, which reveals and checks radio buttons, and the checked
 * button's tag becomes payType. Nearly all state changes go through the one Handler: amount
 * choices post 8001–8006 to set the static money, and background order and Alipay threads post
 * their results back. The pay button branches on payType into an Alipay order fetch plus PayTask,
 * a JD order request that opens ActivityJDPay, or ActivityJDPay opened directly. Results arrive as
 * SDK_PAY_FLAG messages or as local broadcasts on recharge_action, and isOrdering blocks a second
 * order until one of these paths, onResume or onPause clears it.
 */
package com.vellezo.happytao.views.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.alipay.Result;
import com.vellezo.happytao.jdpay.ActivityJDPay;
import com.vellezo.happytao.model.bean.BillOrderBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.net.PostUtils;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.fragmet.MainUser;
import com.vellezo.happytao.views.view.ZfbPopupWinow;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值界面
 *
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Message code for the Alipay SDK result; it shares the Handler with codes 1, 200, 2001 and
     * 8001–8008, so it must stay distinct from them.
     */
    private static final int SDK_PAY_FLAG = 2;
    private Button rb1,rb2,rb3,rb4,rb5;
    /**
     * Selected amount as a decimal string, shared by every instance because it is static; written
     * only through the Handler and read by on_off (via Integer.valueOf), the order requests and
     * the records dialog.
     */
    private static String money=null;
    private EditText editText=null;
    private String userid;
    private RoundImageView imageView=null;
    /**
     * Channel picked from the checked radio button's tag: 0 Alipay, 1 JD, 2 the web payment page
     * opened in ActivityJDPay; stays 0 if no channel config ever arrives.
     */
    private int payType=0;
    private RadioButton rb_ipay; //爱贝支付
    private TextView download_apk_tv;
    private RadioButton rb_jing_dong; //京东支付
    private RadioButton rb_zhi_fu_bao; //支付宝支付
    private BillOrderBean billOrderBean;
    private String jsonString;
    /**
     * Guard against placing a second order while one is pending; set in onClick before any
     * request, cleared by codes 2001/8007, broadcast codes 0 and 1, onResume and onPause.
     */
    private boolean isOrdering=false; //是否已下单
    private InputMethodManager imm=null;
    /**
     * Channel keys ("zfb", "jd", "iapppay") from the config reply; created in getShowConf and
     * filled before message 1 is posted, so message 1 must never be sent before getShowConf runs.
     */
    private List<String> showconf=null;
    /**
     * Action of the local broadcasts this activity listens to; each carries string extras "code"
     * and "msg", and the Alipay failure path sends one itself with code "0".
     */
    public static final String recharge_action = "demo.broadcast.action2";
    /**
     * Handles payment results sent as local broadcasts: codes 0 and 1 clear the order guard and
     * show ZfbPopupWinow, code 3 shows the success dialog, and any other code is ignored.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
//            支付结果广播
            int code=Integer.valueOf(intent.getExtras().getString("code"));
            String msg=intent.getExtras().getString("msg");
            switch (code){
                case 0:
                    isOrdering=false;
                    ZfbPopupWinow.popupWinow(RechargeActivity.this,msg,"");
                    break;
                case 1:
                    isOrdering=false;
                    ZfbPopupWinow.popupWinow(RechargeActivity.this,msg,"");
                    break;
                // Code 3 leaves isOrdering set; it is cleared the next time onResume or onPause
                // runs.
                case 3:
                    popupWinow(msg);
                    break;
            }
        }
    };
    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    // Shows only the configured channels, and Alipay wins the checked state when
                    // present. Examples: ["jd","iapppay"] shows both with JD checked;
                    // ["iapppay","zfb"] shows both with Alipay checked; three entries show all
                    // three with Alipay checked whatever the order. An empty list or more than
                    // three entries changes nothing.
                    int len=showconf.size();
                    switch (len){
                        case 0:
                            break;
                        case 1:
                            String way=showconf.get(0);
                            // With one entry, an unknown key leaves every button as it is.
                            switch (way){
                                case  "zfb":
                                    rb_zhi_fu_bao.setVisibility(View.VISIBLE);
                                    rb_zhi_fu_bao.setChecked(true);
                                    break;
                                case  "jd":
                                    rb_jing_dong.setVisibility(View.VISIBLE);
                                    rb_jing_dong.setChecked(true);
                                    break;
                                case  "iapppay":
                                    rb_ipay.setVisibility(View.VISIBLE);
                                    rb_ipay.setChecked(true);
                                    break;
                            }
                            break;
                        case 2:
                            String firstWay=showconf.get(0);
                            String secondWay=showconf.get(1);
                            // Each setChecked here fires the RadioGroup listener registered in
                            // onCreate, which updates payType; that works because this message is
                            // handled only after onCreate has returned.
                            if (firstWay.equals("zfb")){
                                findViewById(R.id.rb_zhi_fu_bao).setVisibility(View.VISIBLE);
                                rb_zhi_fu_bao.setChecked(true);
                            }
                            if (firstWay.equals("jd")){
                                findViewById(R.id.rb_jing_dong).setVisibility(View.VISIBLE);
                                if (secondWay.equals("zfb")){
                                    rb_jing_dong.setChecked(false);
                                }else {
                                    rb_jing_dong.setChecked(true);
                                }
                            }
                            if (firstWay.equals("iapppay")){
                                findViewById(R.id.rb_ipay).setVisibility(View.VISIBLE);
                                rb_ipay.setChecked(false);
                            }
                            if (secondWay.equals("zfb")){
                                findViewById(R.id.rb_zhi_fu_bao).setVisibility(View.VISIBLE);
                                rb_zhi_fu_bao.setChecked(true);
                            }
                            if (secondWay.equals("jd")){
                                findViewById(R.id.rb_jing_dong).setVisibility(View.VISIBLE);
                                if (firstWay.equals("zfb")){
                                    rb_jing_dong.setChecked(false);
                                }else {
                                    rb_jing_dong.setChecked(true);
                                }
                            }
                            if (secondWay.equals("iapppay")){
                                findViewById(R.id.rb_ipay).setVisibility(View.VISIBLE);
                                rb_ipay.setChecked(false);
                            }
                            break;
                        case 3:
                            findViewById(R.id.rb_jing_dong).setVisibility(View.VISIBLE);
                            findViewById(R.id.rb_zhi_fu_bao).setVisibility(View.VISIBLE);
                            findViewById(R.id.rb_ipay).setVisibility(View.VISIBLE);
                            rb_zhi_fu_bao.setChecked(true);
                            rb_jing_dong.setChecked(false);
                            rb_ipay.setChecked(false);
                            break;
                    }
                    break;
                // Loads the avatar from MainUser.img_url, falling back to the default image when
                // it is null or empty, or when a NullPointerException is thrown while loading.
                case 200:
                    try {
                        if (MainUser.img_url!=null&&!MainUser.img_url.equals("")){
                            ImageLoader.getInstance().displayImage(MainUser.img_url, imageView, KeyGuardApplication.OPTIONS_USER);
                        }else{
                            imageView.setBackgroundResource(R.mipmap.user);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        imageView.setBackgroundResource(R.mipmap.user);
                    }
                    break;
                // Codes 8001–8006 all just store msg.obj in money; they differ only in which
                // control sent them.
                case 8001:
                    String str1=(String)msg.obj;
                    money=str1;
                    break;
                case 8002:
                    String str2=(String)msg.obj;
                    money=str2;
                    break;
                case 8003:
                    String str3=(String)msg.obj;
                    money=str3;
                    break;
                case 8004:
                    String str4=(String)msg.obj;
                    money=str4;
                    break;
                case 8005:
                    String str5=(String)msg.obj;
                    money=str5;
                    break;
                case 8006:
                    String str6=(String)msg.obj;
                    money=str6;
                    break;
                // 2001 comes from Alipay order failures and 8007 from JD order failures; both
                // unlock the pay button and show the same toast.
                case 2001:
                case 8007:
                    isOrdering=false;
                    Toast.makeText(RechargeActivity.this,"支付异常",Toast.LENGTH_LONG).show();
                    break;
                case SDK_PAY_FLAG:
                    // The raw SDK result string is parsed by Result; only resultStatus is used.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.resultStatus;
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Neither success nor "8000" clears isOrdering here; that waits for
                        // onResume or onPause.
                        popupWinow("充值成功");
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(RechargeActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Intent intent = new Intent(recharge_action);
                            intent.putExtra("code", "0");
                            intent.putExtra("msg", "支付失败");
                            LocalBroadcastManager.getInstance(RechargeActivity.this).sendBroadcast(intent);

                        }
                    }
                    break;
                case 8008:
                    // From getOrderInfos_jd: element 0 is the payment URL, element 1 the form
                    // body, both passed to ActivityJDPay; execution then falls into default, which
                    // only breaks.
                    String[] strings=(String[])msg.obj;
                    Intent intent=new Intent();
                    intent.putExtra("title", "京东支付");
                    intent.putExtra("exit", "充值");
                    intent.putExtra("url", strings[0]);
                    intent.putExtra("postData", strings[1]);
                    intent.setClass(RechargeActivity.this, ActivityJDPay.class);
                    startActivity(intent);
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // The config request is asynchronous, so the radio-button fields assigned below are set
        // before its reply is handled; with no network no channel is revealed and payType stays 0.
        boolean network_status_bool= NetWork_Status_Listener.isNetworkAvailable(this);
        if (network_status_bool){
            getShowConf();
        }else {
            Toast.makeText(this,"请链接网络",Toast.LENGTH_SHORT).show();
        }
        IntentFilter filter = new IntentFilter(recharge_action);
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
        this.userid=getIntent().getStringExtra("userid");
        TextView title=(TextView) findViewById(R.id.tv_head_title);
        title.setText(getIntent().getStringExtra("title"));
        LinearLayout iv_head_return=(LinearLayout) findViewById(R.id.iv_head_exit);
        iv_head_return.setVisibility(View.VISIBLE);
        TextView exit_t=(TextView) findViewById(R.id.exit);
        Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
        assert drawable1 != null;
        // setCompoundDrawables draws using the bounds already set on the drawable, so these 40x60
        // pixel bounds are required or the icon would not appear at a usable size.
        drawable1.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable1, null, null, null);
        exit_t.setText(getIntent().getStringExtra("exit"));
        imageView=(RoundImageView)findViewById(R.id.iv_item_center);
        // Avatar loading is deferred through the Handler so it runs after onCreate returns.
        handler.sendEmptyMessage(200);
        TextView username=(TextView)findViewById(R.id.username);
        if(MainUser.nickname!=null&&!MainUser.nickname.equals("")){
            username.setText(MainUser.nickname);
        }else
            username.setText(MainUser.name);
        TextView user_money=(TextView)findViewById(R.id.user_money);
        user_money.setText(" "+MainUser.money);
        RadioGroup group1=(RadioGroup)findViewById(R.id.rg_submit_zhifu);
        rb_jing_dong=(RadioButton)findViewById(R.id.rb_jing_dong);
        rb_zhi_fu_bao=(RadioButton)findViewById(R.id.rb_zhi_fu_bao);
        rb_ipay=(RadioButton)findViewById(R.id.rb_ipay);
        RadioGroup radioGroup=(RadioGroup)findViewById(R.id.rg_submit_zhifu);
        // Reads payType from the checked button's tag, so every radio button in this group needs
        // an integer tag; a missing tag throws on toString.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                payType=Integer.valueOf(rb.getTag().toString());
            }
        });
        rb1=(Button)findViewById(R.id.rb1);
        rb2=(Button)findViewById(R.id.rb2);
        rb3=(Button)findViewById(R.id.rb3);
        rb4=(Button)findViewById(R.id.rb4);
        rb5=(Button)findViewById(R.id.rb5);
        // rb1 starts highlighted to match money = "20", which is set at the end of onCreate.
        rb1.setBackgroundResource(R.mipmap.btn_recharge_choose_pressed);
        rb1.setOnClickListener(this);
        rb2.setOnClickListener(this);
        rb3.setOnClickListener(this);
        rb4.setOnClickListener(this);
        rb5.setOnClickListener(this);
        iv_head_return.setOnClickListener(this);
        findViewById(R.id.btn_center_recharge).setOnClickListener(this);
        editText =(EditText) findViewById(R.id.rb6);
        // Custom amounts are limited to five characters, e.g. "99999".
        editText.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(5)
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            // Counts touch events; the work runs on every second event (for a simple tap, the down
            // then the up), after which the count resets to 0.
            int touch_flag = 0;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touch_flag++;
                if (touch_flag == 2) {
                    // Un-highlights the preset matching the current amount, then shows the
                    // keyboard, highlights the field and posts "10" as the amount; returning false
                    // lets the EditText still handle the touch itself.
                    on_off();
                    if (imm == null) {
                        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    }
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    editText.setBackgroundResource(R.mipmap.btn_recharge_choose_pressed);
                    Message message=new Message();
                    message.what=8006;
                    message.obj="10";
                    handler.sendMessage(message);
                    touch_flag = 0;
                }
                return false;
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // This local variable shadows the money field; empty input or exactly "0" becomes
                // "10" (e.g. "" → "10"), but "00" is kept and later matches no preset in on_off.
                String money=String.valueOf(s).trim();
                if(money.equals("")||money.length()<1||money.equals("0")){
                    money = "10";
                }
                Message message=new Message();
                message.what=8006;
                message.obj=money;
                handler.sendMessage(message);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Default amount, matching rb1's highlight; because the field is static this also replaces
        // any amount left by an earlier instance.
        money="20";
    }
    /**
     * Resets the background of the preset button whose amount equals money; for any other value
     * (custom input, "10") nothing changes, and a non-numeric money throws NumberFormatException.
     */
    private void on_off() {
        switch (Integer.valueOf(money)) {
            case 20:
                rb1.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                break;
            case 50:
                rb2.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                break;
            case 100:
                rb3.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                break;
            case 200:
                rb4.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                break;
            case 500:
                rb5.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rb1:
                // Every preset branch follows the same order: un-highlight the old preset, clear
                // and un-highlight the field, hide the keyboard, highlight this button, then post
                // the amount.
                on_off();
                editText.clearFocus();
                // setText("") fires onTextChanged, which queues 8006 with "10"; the 8001 message
                // below is queued after it, so the Handler ends with money = "20".
                editText.setText("");
                editText.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                closeInputMethod();
                rb1.setBackgroundResource(R.mipmap.btn_recharge_choose_pressed);
                Message message=new Message();
                message.what=8001;
                message.obj="20";
                handler.sendMessage(message);
                break;
            case R.id.rb2:
                on_off();
                editText.clearFocus();
                editText.setText("");
                editText.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                closeInputMethod();
                rb2.setBackgroundResource(R.mipmap.btn_recharge_choose_pressed);
                Message message2=new Message();
                message2.what=8002;
                message2.obj="50";
                handler.sendMessage(message2);
                break;
            case R.id.rb3:
                on_off();
                editText.clearFocus();
                editText.setText("");
                editText.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                closeInputMethod();
                rb3.setBackgroundResource(R.mipmap.btn_recharge_choose_pressed);
                Message message3=new Message();
                message3.what=8003;
                message3.obj="100";
                handler.sendMessage(message3);
                break;
            case R.id.rb4:
                on_off();
                editText.clearFocus();
                editText.setText("");
                editText.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                closeInputMethod();
                rb4.setBackgroundResource(R.mipmap.btn_recharge_choose_pressed);
                Message message4=new Message();
                message4.what=8004;
                message4.obj="200";
                handler.sendMessage(message4);
                break;
                
            case R.id.rb5:
                on_off();
                editText.clearFocus();
                // Here the background is reset before the text is cleared, which does not matter
                // since only setText posts a message.
                editText.setBackgroundResource(R.mipmap.btn_recharge_choose_normal);
                editText.setText("");
                closeInputMethod();
                rb5.setBackgroundResource(R.mipmap.btn_recharge_choose_pressed);
                Message message5=new Message();
                message5.what=8005;
                message5.obj="500";
                handler.sendMessage(message5);
                break;
                
            case R.id.btn_center_recharge:
                // Each branch sets isOrdering before starting, so further taps are ignored until
                // the guard is cleared; a payType other than 0–2 does nothing.
                boolean network_status_bool= NetWork_Status_Listener.isNetworkAvailable(this);
                if (network_status_bool){
                    switch (payType) {
//                        支付宝支付方式
                        case 0:
                            if (!isOrdering) {
                                isOrdering = true;
                                getOrderInfos();
                            }
                            break;

//                        京东支付
                        case 1:
                            if (!isOrdering) {
                                isOrdering = true;
                                // Sends the user id and the current amount as paired name/value
                                // arrays; PostUtils runs on a background thread inside
                                // getOrderInfos_jd.
                                String[] nameStrings = {"user_id", "money"};
                                String[] valueStrings = {userid, money};
                                getOrderInfos_jd(nameStrings, valueStrings, "http://api.payapp.example/jdpay/api/recharge");
                            }
                            break;
//                        微信支付,爱贝支付
                        case 2:
                            // No order request is made on this path; the payment page gets the
                            // form body "user_id=<id>&money=<amount>" built by string
                            // concatenation.
                            if (!isOrdering) {
                                isOrdering = true;
                                Intent intent5 = new Intent();
                                intent5.putExtra("title", "微信支付");
                                intent5.putExtra("exit", "充值");
                                intent5.putExtra("url", "https://api.payapp.example/iapppay/recharge");
                                intent5.putExtra("postData", "user_id=" + userid + "&money=" + money);
                                intent5.setClass(this, ActivityJDPay.class);
                                startActivity(intent5);
                            }
                            break;
                    }
                }else {
                    Toast.makeText(this,"请连接网络",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_head_exit:
                // Same exit animation as the back key in onKeyDown.
                finish();
                overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                break;
        }
    }



    /**
     * Shares the lazily obtained imm with the touch listener, and hides the keyboard only when an
     * input method is active, using the edit field's window token.
     */
    private void closeInputMethod(){
        if (imm==null){
            imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (imm.isActive()){
            imm.hideSoftInputFromWindow(editText.getWindowToken(),0);
        }
    }

    //获取充值信息
    private void getOrderInfos(){
        // Posts the amount and device fields from Main, with cookies kept in a
        // PersistentCookieStore; on HTTP 200 with code 0 it reads msg.ready_pay_url and hands it
        // to pay().
        AsyncHttpClient client=new AsyncHttpClient();
        PersistentCookieStore cookieStore=new PersistentCookieStore(this);
        client.setCookieStore(cookieStore);
        HashMap<String,String> hashMap=new HashMap<String, String>();
        hashMap.put("money",money);
        hashMap.put("device",Main.DEVICE);
        hashMap.put("platform", "0");
        hashMap.put("os",Main.OS);
        hashMap.put("ver",Main.VER);
        hashMap.put("time",String.valueOf(Main.TIME));
        final RequestParams params=new RequestParams(hashMap);
        client.post("https://api.payapp.example/recharge", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                if (statusCode==200
                        ){
                    String jsonString=new String(responseBody);
                    // A 200 reply with an empty body posts nothing, so isOrdering stays set until
                    // onResume or onPause.
                    if (jsonString.length()>0){
                        try {
                            JSONObject jsonObject=new JSONObject(jsonString);
                            switch (jsonObject.optInt("code")){
                                case 0:
                                    JSONObject obj=jsonObject.getJSONObject("msg");
                                    String orderInfo=obj.optString("ready_pay_url");
                                    System.out.print(orderInfo);
                                    if (orderInfo!=null){
                                        pay(new View(RechargeActivity.this),orderInfo);
                                    }
                                    break;
                                default:
                                    // Any non-zero code, a JSON parse error or an HTTP failure
                                    // posts 2001, which unlocks the pay button.
                                    handler.sendEmptyMessage(2001);
                                    break;
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(2001);
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handler.sendEmptyMessage(2001);
            }
        });
    }
    /**
     * Runs the blocking PostUtils request on a new thread; code 0 posts 8008 with wy_pay_url and
     * post_data, while any other code or a JSONException or NullPointerException while parsing
     * posts 8007.
     */
    private void getOrderInfos_jd(final String[] nameStrings, final String[] valueStrings, final String url){
        new Thread(new Runnable() {
            @Override
            public void run() {
                PostUtils postUtils=new PostUtils(RechargeActivity.this);
                String jsonString=postUtils.postBillOrder(nameStrings,valueStrings,url);
                try {
                    JSONObject jsonObject=new JSONObject(jsonString);
                    switch (jsonObject.optInt("code")){
                        case 0:
                            String wy_pay_url=jsonObject.optString("wy_pay_url");
                            String post_data=jsonObject.optString("post_data");
                            String[] strings={wy_pay_url,post_data};
                            Message message=new Message();
                            message.what=8008;
                            message.obj=strings;
                            handler.sendMessage(message);
                            break;
                        default:
                            handler.sendEmptyMessage(8007);
                            break;
                    }
                } catch (JSONException | NullPointerException e) {
                    handler.sendEmptyMessage(8007);
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("充值"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
        // Clearing the guard in both onResume and onPause makes the pay button usable again after
        // returning from a payment screen.
        isOrdering=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("充值");
        MobclickAgent.onPause(this);
        isOrdering=false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver is not kept after the activity
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }
    /**
     * Shows the recharge result dialog; it cannot be closed by the back key or by an outside
     * touch, only by its two buttons.
     */
    private void popupWinow(String msg) {

        final Dialog dialog=new Dialog(this, R.style.MyDialog);
        dialog.setContentView(R.layout.dbb_duihuan);

        TextView tishi=(TextView)dialog.findViewById(R.id.tishi);
        tishi.setText(msg);
        TextView tishi2=(TextView)dialog.findViewById(R.id.tishi2);
        tishi2.setVisibility(View.GONE);
        Button left=(Button)dialog.findViewById(R.id.left_btn);
        left.setText("继续充值");
        Button right=(Button)dialog.findViewById(R.id.right_btn);
        right.setText("查看充值记录");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Dismisses the dialog and opens MoneyActivity on the money-records path, passing the user
        // fields from MainUser and the current amount.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent=new Intent();
                intent.putExtra("url", "/show_money_records");
                intent.putExtra("id", MainUser.USERID);
                intent.putExtra("img_url", MainUser.img_url);
                intent.putExtra("name", MainUser.name);
                intent.putExtra("money", money);
                intent.putExtra("stu", "0");
                intent.setClass(RechargeActivity.this, MoneyActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes with the zoom animation and still passes the key on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }
//    获得支付的方式
private void getShowConf(){
    // A new list is made on each call, so message 1 sees only the latest reply.
    showconf = new ArrayList<>();
    String url="http://api.payapp.example/show_conf?"+Main.PHONE_PARAN;
    AsyncHttpClient client = new AsyncHttpClient();
    // Failures are only logged, leaving every channel as it was and payType at 0.
    client.get(url, new AsyncHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            error.printStackTrace();

        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {
            switch (statusCode) {
                case 200:
                    try {
                        String result=new String(responseBody);
                        if (!result.equals("")){
                            JSONObject jsonObject=new JSONObject(result);
                            int code=jsonObject.optInt("code");
                            switch (code){
                                case 0:
                                    // optString returns the JSON text when "payconf" is an array,
                                    // so reparsing works whether the server sends an array or a
                                    // string holding one; a non-string element throws
                                    // ClassCastException, which is caught below and only logged.
                                    String str=jsonObject.optString("payconf");
                                    JSONArray jsonArray=new JSONArray(str);
                                    for (int i=0;i<jsonArray.length();i++){
                                        String way=(String)jsonArray.get(i);
                                        showconf.add(way);
                                    }
                                    handler.sendEmptyMessage(1);
                                    break;
                            }

                        }
                    }catch (RuntimeException e){
                        System.out.println(e.getMessage());
                    }catch (Exception e){
                        System.out.println(e.getMessage());
                    }
                    break;

            }

        }
    });
}

    /**
     * Alipay's PayTask.pay blocks until the payment ends, so it runs on a new thread and posts the
     * result string back as SDK_PAY_FLAG for the Handler to interpret.
     */
    public void pay(View v,final String orderInfo) {
        try {
            final Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    PayTask alipay = new PayTask(RechargeActivity.this);
                    String result = alipay.pay(orderInfo);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    handler.sendMessage(msg);
                }
            };

            // 必须异步调用
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }catch (NullPointerException e1){
            Log.e("NullPointerException",e1.getMessage());
        }
    }

}
