/*
 * Shows the details of one cash-exchange option and collects an account from the user before
 * opening a confirmation popup. onCreate reads the url and amount extras from the launching intent
 * and posts message 0, whose handler checks the network and calls getJson. The reply fills a
 * five-entry list of title, desc, need_score, account and exchange, stores it in the list field,
 * and posts it as 200; the handler then fills three text views and shows the body view. Failures
 * post 202 for a toast. Any other code, such as the 404 sent when the account field is empty,
 * shows the enter-account prompt. The confirm button passes the list's title, the entered account
 * and money to DuiHuanPopupWinow.popupWinow.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.view.DuiHuanPopupWinow;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换现金
 */


public class ZFBDuiXian extends Activity implements View.OnClickListener {

    private EditText editText;

    private TextView title = null;
    private TextView desc = null;
    private TextView need_score = null;
    /**
     * Set by the first successful reply, and read again by the confirm button for the title.
     */
    private List<String> list = null;
    private String money = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.zfbduihuan);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // The amount comes from the extra keyed "moeny". It is only forwarded to the popup.
        money = intent.getStringExtra("moeny");
        // A null or empty url skips the fetch and only shows a toast, so message 200 never makes
        // the body view visible.
        if (url != null && !url.equals("")) {
            Message message = new Message();
            message.what = 0;
            message.obj = url;
            // sendMessage only queues the message on the main thread. The handler runs after
            // onCreate returns, by which time the text views below have been looked up.
            handler.sendMessage(message);
        } else {
            Toast toast = Toast.makeText(ZFBDuiXian.this, "获取数据失败", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 160);
            toast.show();
        }
        title = ((TextView) this.findViewById(R.id.title));
        desc = ((TextView) this.findViewById(R.id.desc));
        need_score = ((TextView) this.findViewById(R.id.need_score));


        this.findViewById(R.id.iv_head_exit).setOnClickListener(this);
        this.findViewById(R.id.duixian_btn).setOnClickListener(this);
        editText = (EditText) this.findViewById(R.id.et_zfb1);


    }


    //初始化Handler
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 0:
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ZFBDuiXian.this);
                    if (network_status_bool) {
                        String url = (String) msg.obj;
                        getJson(url);
                    }
                    break;
                case 200:
                    // Indexes 0 to 2 follow the order getJson adds them: title, desc, need_score.
                    // account and exchange sit at 3 and 4 and are not shown.
                    List<String> list = (List<String>) msg.obj;
                    title.setText(list.get(0));
                    desc.setText(list.get(1));
                    need_score.setText(list.get(2));
                    findViewById(R.id.body).setVisibility(View.VISIBLE);
                    break;
                case 202:
                    Toast toast = Toast.makeText(ZFBDuiXian.this, "获取数据失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    break;
                // Catches every other code, in practice the 404 from an empty account field.
                default:
                    Toast toast2 = Toast.makeText(ZFBDuiXian.this, "请输入您的支付宝账号", Toast.LENGTH_SHORT);
                    toast2.setGravity(Gravity.CENTER, 0, 160);
                    toast2.show();
                    break;

            }
        }


    };


    private void getJson(String murl) {

        // murl is expected to carry a query already, so Main.PHONE_PARAN is joined with "&".
        String url = murl + "&" + Main.PHONE_PARAN;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(ZFBDuiXian.this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    String json = new String(bytes);
                    try {

                        if (json.equals("")) {
                            Toast toast = Toast.makeText(ZFBDuiXian.this, "获取数据失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
                            toast.show();
                        } else {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            // Only code 0 is handled. Any other code posts nothing, so neither the
                            // body nor a toast appears.
                            switch (code) {
                                case 0:
                                    String msg = jsonObject.optString("msg");

                                    // msg is JSON text of a single object, not an array.
                                    JSONObject object = new JSONObject(msg);
                                    // Replaces the list field, which onClick reads for the popup
                                    // title.
                                    list = new ArrayList<>();
                                    String title = object.optString("title");
                                    String desc = object.optString("desc");
                                    String account = object.optString("account");
                                    String need_score = object.optString("need_score");
                                    String exchange = object.optString("exchange");


                                    list.add(title);
                                    list.add(desc);
                                    list.add(need_score);
                                    list.add(account);
                                    list.add(exchange);

                                    Message message = new Message();
                                    message.what = 200;
                                    message.obj = list;
                                    handler.sendMessage(message);

                                    break;

                            }
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        Message message = new Message();
                        message.what = 202;
                        handler.sendMessage(message);


                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Message message = new Message();
                message.what = 202;
                handler.sendMessage(message);

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_head_exit:
                this.finish();
                this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.duixian_btn:
                String zfbnumber = editText.getText().toString();
                // Any non-empty text passes this check, including spaces. An empty field posts 404
                // and gets the enter-account prompt.
                if (zfbnumber.length() > 0) {
                    // The popup's first argument is the option title from index 0. The account
                    // appears inside the confirmation text and is also passed on its own.
                    DuiHuanPopupWinow.popupWinow(this, list.get(0), "请确认【" + zfbnumber + "】为您要提现的有效支付宝账号", money, zfbnumber, "1");
                } else {
                    Message message = new Message();
                    message.what = 404;
                    handler.sendMessage(message);

                }

                break;
            default:
                break;
        }
    }
}
