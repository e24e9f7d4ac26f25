/*
 * Shows the promotion screen for the signed-in user: a header with avatar, nickname, promotion ID
 * and points, plus entries that open other activities or perform the daily sign-in. onCreate
 * builds the view, wires the click targets and, when a network is available, requests the user
 * info; the HTTP callbacks hand their results to the handler as messages. Message 7 shows a toast
 * with the server's or a fixed text, and message 200 fills the header from the returned JSON
 * object.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.fragmet.MainUser;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_TuiGuang extends Activity implements View.OnClickListener {

    private RoundImageView roundImageView = null;
    private TextView username = null, score = null, balance = null;
    private LinearLayout iv_head_exit = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuiguang);
        // 初始化UI
        initUi();
        init();
        boolean network_status_bool = NetWork_Status_Listener
                .isNetworkAvailable(Activity_TuiGuang.this);
        if (network_status_bool)
            Updatemoney();// 更新金额
    }

    /**
     * Hides the parts of the shared layout this screen does not use and shows the points line and
     * exchange button; MainUser.UID is read as it stands when the screen is created.
     */
    private void initUi() {
        ImageView img_touser = (ImageView) findViewById(R.id.img_touser);
        img_touser.setVisibility(View.GONE);
        View wo = findViewById(R.id.wodepaizao);
        wo.setVisibility(View.GONE);
        roundImageView = (RoundImageView) findViewById(R.id.iv_item_center);
        username = (TextView) findViewById(R.id.username);
        score = (TextView) findViewById(R.id.score);
        TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
        TextView mainuserid = (TextView) findViewById(R.id.mainuserid);
        mainuserid.setText("夺宝ID：" + MainUser.UID);
        // iv_head_exit is assigned here and used by init, so initUi must run before init.
        iv_head_exit = (LinearLayout) findViewById(R.id.iv_head_exit);
        tv_head_title.setText("推广");
        balance = (TextView) findViewById(R.id.balance);
        score.setVisibility(View.VISIBLE);
        View wodo = findViewById(R.id.wodo);
        wodo.setVisibility(View.GONE);
        View button = findViewById(R.id.btn_center_infos_recharge);
        button.setVisibility(View.GONE);
        View duihuan = findViewById(R.id.btn_center_infos_duihuan);
        duihuan.setVisibility(View.VISIBLE);
    }

    private void init() {
        findViewById(R.id.tv_tuiguang_fenxiang).setOnClickListener(this);
        findViewById(R.id.tv_wode_shouyi).setOnClickListener(this);
        findViewById(R.id.tv_meiri_qiandao).setOnClickListener(this);
        findViewById(R.id.tv_zfb_duihuan).setOnClickListener(this);
        findViewById(R.id.btn_center_infos_duihuan).setOnClickListener(this);
        iv_head_exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_head_exit:
                finish();
                break;
            // The header exchange button and the Alipay exchange entry open the same activity,
            // differing only in the title extra.
            case R.id.btn_center_infos_duihuan:
                Intent intent = new Intent(Activity_TuiGuang.this, ZFBDuiHuan.class);
                intent.putExtra("title", "我的");
                startActivity(intent);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.tv_tuiguang_fenxiang://我的推广
                Intent tuiguang = new Intent(Activity_TuiGuang.this, MyTuiGuang.class);
                tuiguang.putExtra("title", "我的推广");
                startActivity(tuiguang);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.tv_wode_shouyi://我的收益
                Intent shouyi = new Intent(Activity_TuiGuang.this, WoDeShouYi.class);
                shouyi.putExtra("title", "我的推广");
                startActivity(shouyi);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.tv_meiri_qiandao://每日签到
                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(Activity_TuiGuang.this);
                // Without a network the tap does nothing and shows no message.
                if (network_status_bool)
                    getQianDao(); // 每日签到
                break;
            case R.id.tv_zfb_duihuan:// 支付宝兑换
                Intent zfbDuiHuan = new Intent(Activity_TuiGuang.this, ZFBDuiHuan.class);
                zfbDuiHuan.putExtra("title", "我的推广");
                startActivity(zfbDuiHuan);
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
        }
    }

    // 每日签到
    private void getQianDao() {
        String url = "https://api.shop.example/sign_in?" + Main.PHONE_PARAN;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(Activity_TuiGuang.this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                switch (statusCode) {
                    case 200:
                        // A body that is not valid JSON leaves jsonObject null, so the message
                        // carries a null text instead of the server's msg.
                        String json = new String(bytes);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Message message = new Message();
                        message.what = 7;
                        message.obj = jsonObject != null ? jsonObject.optString("msg") : null;
                        handler.sendMessage(message);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
                // Failures post the same message code as success, with a fixed sign-in failed
                // text, so the user always sees a toast.
                error.printStackTrace();
                Message message = new Message();
                message.what = 7;
                message.obj = "签到失败";
                handler.sendMessage(message);
            }
        });

    }

    // 更新金额
    private void Updatemoney() {
        String url = "https://api.shop.example/user_info?" + Main.PHONE_PARAN;
        AsyncHttpClient client = new AsyncHttpClient();
        final PersistentCookieStore cookieStore = new PersistentCookieStore(Activity_TuiGuang.this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                switch (statusCode) {
                    case 200:
                        String json = new String(bytes);
                        JSONObject object = null;
                        try {
                            object = new JSONObject(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An unparsable body maps to code -1, which matches no case, so nothing is
                        // posted and the header keeps its layout defaults.
                        int code = object != null ? object.optInt("code") : -1;
                        switch (code) {
                            case 0:
                                Message message = new Message();
                                message.what = 200;
                                // The whole response object is passed; the handler reads uid,
                                // nickname, head_picture and score from its top level.
                                message.obj = object;
                                handler.sendMessage(message);
                                break;
                            case 1:
                                Message msg = new Message();
                                // Code 1 posts 202 with the server's msg, and a failed request
                                // posts 8; the handler has no case for either, so both end in its
                                // empty default branch.
                                msg.what = 202;
                                msg.obj = object.optString("msg");
                                handler.sendMessage(msg);
                                break;
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(8);
            }
        });

    }

    /**
     * Created on the main thread when the activity is constructed, so its messages run on the UI
     * thread, where the views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {

                case 7:
                    // Any exception from building or showing the toast is logged and swallowed, so
                    // a bad message cannot close the screen.
                    try {
                        Toast toast = Toast.makeText(Activity_TuiGuang.this, (String) msg.obj, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 160);
                        toast.show();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 200:
                    JSONObject userInfo = (JSONObject) msg.obj;
                    String uid = userInfo.optString("uid");
                    String nickname = userInfo.optString("nickname");
                    String head_picture = userInfo.optString("head_picture");
                    String mScore = userInfo.optString("score");
                    username.setText(nickname);
                    balance.setText("推广ID：" + uid);
                    // The points line is two HTML fragments, label and value, both coloured with
                    // the white resource and then rendered by Html.fromHtml.
                    String sy = StringUtils.makeHtmlStr("积分:", getResources().getColor(R.color.white))
                            + StringUtils.makeHtmlStr(mScore, getResources().getColor(R.color.white));
                    score.setText(Html.fromHtml(sy));
                    // The avatar is loaded asynchronously into the round image view using the
                    // application's shared user-image options.
                    ImageLoader.getInstance().displayImage(head_picture, roundImageView, KeyGuardApplication.OPTIONS_USER);
                    break;
                default:
                    break;
            }
        }

    };

}
