/*
 * Shows two expandable exchange sections, each listing options with url, money and score loaded
 * from the exchange endpoint, plus a button that opens the exchange record screen. Tapping a
 * section header toggles that section and collapses the other one if it is open. The first tap on
 * each header also starts a single fetch, with type "1" for the zfb section and "0" for the dbb
 * section. The HTTP callback builds a fresh list and posts it as 200 for zfb_list or 201 for
 * dbb_list; the handler installs a new adapter and shows that section's container, while 202 shows
 * a failure toast. zfb_bool and dbb_bool track which sections are expanded, and zfb_get_bool and
 * dbb_get_bool record that a fetch was started.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.nineoldandroids.view.ViewHelper;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ZFBDuiHuanBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.adapter.MyShouYiListdapter;
import com.vellezo.happytao.views.adapter.MyShouYiListdapter2;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class ZFBDuiHuan extends Activity implements View.OnClickListener {

    private ListView zfb_list = null;
    private ListView dbb_list = null;
    /**
     * True while the section is expanded. Only zfb() and dbb() flip these flags.
     */
    private boolean zfb_bool = false;
    private boolean dbb_bool = false;

    /**
     * Set on the first header tap, before the network check. After that, each section never
     * requests again during this activity instance.
     */
    private boolean zfb_get_bool = false;
    private boolean dbb_get_bool = false;

    private ImageView zfb_imageView;
    private ImageView dbb_imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.shouyi);
        this.findViewById(R.id.zfb_dx).setOnClickListener(this);
        this.findViewById(R.id.dbb_dh).setOnClickListener(this);
        this.findViewById(R.id.dhjl).setOnClickListener(this);

        LinearLayout exit = (LinearLayout) this.findViewById(R.id.iv_head_exit);
        exit.setOnClickListener(this);
        zfb_imageView = ((ImageView) this.findViewById(R.id.iv_right_zfb));
        dbb_imageView = ((ImageView) this.findViewById(R.id.iv_right_dbb));
        // Both arrows start unrotated. zfb() and dbb() turn them 90 degrees while their section is
        // open.
        zfb_imageView.setImageResource(R.mipmap.btn_right_on_normal);
        dbb_imageView.setImageResource(R.mipmap.btn_right_on_normal);
        zfb_list = (ListView) this.findViewById(R.id.zfb_list);
        dbb_list = (ListView) this.findViewById(R.id.dbb_list);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    //初始化Handler
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {


                // Each reply gets a new adapter, and the container is forced visible even if the
                // user collapsed the section while the request was running. zfb_bool is not
                // updated here.
                case 200:
                    List<ZFBDuiHuanBean> list = (List<ZFBDuiHuanBean>) msg.obj;
                    MyShouYiListdapter shouYiListdapter = new MyShouYiListdapter(ZFBDuiHuan.this, list);
                    zfb_list.setAdapter(shouYiListdapter);
                    ZFBDuiHuan.this.findViewById(R.id.zfb_duihuan_k).setVisibility(View.VISIBLE);
                    break;
                // Same as 200, but for the dbb list and its container.
                case 201:
                    List<ZFBDuiHuanBean> list2 = (List<ZFBDuiHuanBean>) msg.obj;
                    MyShouYiListdapter2 shouYiListdapter2 = new MyShouYiListdapter2(ZFBDuiHuan.this, list2);
                    dbb_list.setAdapter(shouYiListdapter2);
                    ZFBDuiHuan.this.findViewById(R.id.dbb_duihuan_k).setVisibility(View.VISIBLE);
                    break;
                case 202:
                    Toast toast = Toast.makeText(ZFBDuiHuan.this, "获取数据失败", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    break;


            }
        }


    };

    private void getJson(final String type) {

        // type selects which section the reply fills: "1" goes to zfb_list and "0" goes to
        // dbb_list.
        String url = "https://api.shop.example/exchange_exp?" + "type=" + type + "&" + Main.PHONE_PARAN;

        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(ZFBDuiHuan.this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    String json = new String(bytes);
                    try {
                        if (json.equals("")) {
                            Toast toast = Toast.makeText(ZFBDuiHuan.this, "获取数据失败", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
                            toast.show();
                        } else {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            // msg holds a JSON array in text form. Any code other than 0 posts
                            // 202.
                            switch (code) {
                                case 0:
                                    String msg = jsonObject.optString("msg");
                                    JSONArray array = new JSONArray(msg);
                                    // A new list is built on each reply, so earlier adapters keep
                                    // their own data.
                                    List<ZFBDuiHuanBean> list = new ArrayList<>();
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object = (JSONObject) array.get(j);
                                        String url = object.optString("url");
                                        String money = object.optString("money");
                                        String score = object.optString("score");
                                        list.add(new ZFBDuiHuanBean(url, money, score));
                                    }
                                    // type "0" maps to 201 and the dbb list. Every other type,
                                    // here "1", maps to 200 and the zfb list.
                                    if (type.equals("0")) {
                                        Message message = new Message();
                                        message.what = 201;
                                        message.obj = list;
                                        handler.sendMessage(message);
                                    } else {
                                        Message message = new Message();
                                        message.what = 200;
                                        message.obj = list;
                                        handler.sendMessage(message);
                                    }

                                    break;
                                default:
                                    Message message = new Message();
                                    message.what = 202;
                                    handler.sendMessage(message);

                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.getMessage();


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
            // Example: with dbb open, tapping the zfb header opens zfb, then calls dbb() once,
            // which collapses dbb. After any header tap, at most one section is open.
            case R.id.zfb_dx:
                zfb();
                if (dbb_bool) {
                    dbb();
                }
                if (!zfb_get_bool) {
                    zfb_get_bool = true;
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ZFBDuiHuan.this);
                    if (network_status_bool) {
                        getJson("1");
                    }
                }
                break;
            // Mirror of the zfb case. Type "0" asks for the dbb list.
            case R.id.dbb_dh:
                dbb();

                if (zfb_bool) {
                    zfb();
                }
                if (!dbb_get_bool) {
                    dbb_get_bool = true;
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ZFBDuiHuan.this);
                    if (network_status_bool) {
                        getJson("0");
                    }
                }
                break;
            case R.id.dhjl:
                // Opens the exchange record screen with the zoom transition.
                startAnActivity(DuiHuanJiLu.class, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Toggles the dbb section. Opening rotates the arrow 90 degrees and shows the container;
     * closing resets the arrow and hides it with GONE, so the container takes no space.
     */
    private void dbb() {
        if (!dbb_bool) {
            dbb_bool = true;
            ViewHelper.setRotation(dbb_imageView, 90f);
            findViewById(R.id.dbb_duihuan_k).setVisibility(View.VISIBLE);
        } else {
            dbb_bool = false;
            ViewHelper.setRotation(dbb_imageView, 0f);
            findViewById(R.id.dbb_duihuan_k).setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as dbb(), for the zfb arrow and container.
     */
    private void zfb() {
        if (!zfb_bool) {

            zfb_bool = true;
            ViewHelper.setRotation(zfb_imageView, 90f);
            findViewById(R.id.zfb_duihuan_k).setVisibility(View.VISIBLE);
        } else {


            ViewHelper.setRotation(zfb_imageView, 0f);
            zfb_bool = false;
            findViewById(R.id.zfb_duihuan_k).setVisibility(View.GONE);
        }
    }

    /**
     * 跳转到指定的Activity
     *
     * @param clz
     */
    private void startAnActivity(Class clz, int clzId) {
        Intent intent = new Intent(this, clz);


        startActivity(intent);
        this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
    }

    /**
     * The back key finishes with the same zoom transition as the header exit button, then still
     * passes the event on to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ZFBDuiHuan.this.finish();
            ZFBDuiHuan.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }

        return super.onKeyDown(keyCode, event);
    }
}
