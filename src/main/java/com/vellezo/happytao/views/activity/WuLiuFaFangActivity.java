/*
 * Shows a paged list of logistics dispatch records from the server, with pull-to-refresh and
 * load-more. Every fetch goes through handler message 0, which checks the network and calls
 * getJson. The HTTP callback parses the reply into the shared list and posts 200 to show it, 201
 * for server code 1, or 202 for no more data. page, list and leftCount are shared by the
 * callbacks: refresh resets page to 1 so the next good reply replaces the list, and load-more only
 * advances page when the last reply reported leftCount above zero. closeLoad ends the layout's
 * loading state, either on a reply or after a 15-second fallback.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.WuliuFaFangBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.adapter.WuLiuFaFangListdapter;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流发放
 */


public class WuLiuFaFangActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {


    private ListView listView = null;


    private WuLiuFaFangListdapter listdapter = null;

    /**
     * 1-based page number sent as pageNo. Refresh sets it to 1, load-more increments it, and a
     * failed later page steps it back.
     */
    private int page = 1;
    /**
     * Records from every page loaded so far. getJson recreates it when page is 1 and appends to it
     * otherwise, so it stays null until the first successful reply.
     */
    private List<WuliuFaFangBean> list = null;

    /**
     * Layout that last started a refresh or load-more. It is null until the first pull gesture, so
     * closeLoad does nothing for the fetch started in InitUi.
     */
    private PullToRefreshLayout pullToRefreshLayout = null;

    /**
     * leftCount from the last successful reply. Zero, which is also the start value, makes
     * load-more post 202 instead of fetching.
     */
    private int leftCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.wuliufafang);
        InitUi();
    }


    //初始化ui;
    private void InitUi() {
        ((TextView) findViewById(R.id.tv_head_title)).setText("物流发放");
        LinearLayout head_exit = (LinearLayout) this.findViewById(R.id.iv_head_exit);

        head_exit.setVisibility(View.VISIBLE);
        head_exit.setOnClickListener(this);

        TextView exit_t = (TextView) this.findViewById(R.id.exit);

        // setCompoundDrawables draws with the drawable's own bounds and does not use its intrinsic
        // size, so the bounds are set here to 40 by 60 pixels before it is attached.
        Drawable exitDrawable = this.getResources().getDrawable(R.mipmap.exit);
        assert exitDrawable != null;
        exitDrawable.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(exitDrawable, null, null, null);
        exit_t.setText("我的");


        ((PullToRefreshLayout) this.findViewById(R.id.refresh_view)).setOnRefreshListener(this);

        listView = (ListView) this.findViewById(R.id.pull_refresh_list);
        // The adapter is created once and attached later. Message 200 hands it the current list
        // through init.
        if (listdapter == null) {
            listdapter = new WuLiuFaFangListdapter();
        }
        // Starts the first load of page 1 through the same message path that refresh and load-more
        // use.
        handler.sendEmptyMessage(0);
    }


    //初始化Handler
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // 0 starts a fetch, 200 shows the parsed list, 201 carries the server's msg text for
            // code 1, and any other code is treated as "no more data".
            switch (msg.what) {
                case 0:
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(WuLiuFaFangActivity.this);
                    if (network_status_bool) {
                        getJson();
                    }
                    break;
                case 200:
                    if (list != null) {
                        listdapter.init(WuLiuFaFangActivity.this, list);
                    }
                    // Only page 1 attaches the adapter. For later pages the adapter is already
                    // attached, so notifyDataSetChanged alone redraws the list, which has grown in
                    // place.
                    if (page == 1) {
                        listView.setAdapter(listdapter);
                    }
                    listdapter.notifyDataSetChanged();
                    closeLoad();
                    break;
                case 201:
                    String str = (String) msg.obj;
                    // The no-records toast appears only when the msg text is anything other than
                    // "[]". An empty-array msg just closes the loading state.
                    if (!str.equals("[]")) {
                        Toast toast = Toast.makeText(WuLiuFaFangActivity.this, "没有记录", Toast.LENGTH_SHORT);
                        toast.show();
                    }


                    closeLoad();
                    break;


                // Reached by 202, which onLoadMore sends when leftCount is zero and which an HTTP
                // failure also sends.
                default:
                    closeLoad();
                    Toast toast = Toast.makeText(WuLiuFaFangActivity.this, "没有更多数据了", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    break;
            }
        }


    };

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        pullToRefreshLayout = mPullToRefreshLayout;
        page = 1;
        handler.sendEmptyMessage(0);
        // Fallback: a separate Handler calls closeLoad after 15000 ms whether or not a reply has
        // already closed the loading state. This covers replies that post no message, such as an
        // empty body or a JSON error.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                closeLoad();


            }

        }.sendEmptyMessageDelayed(0, 15000);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
        pullToRefreshLayout = mPullToRefreshLayout;
        // Example: a reply on page 2 with leftCount 3 lets the next load-more request page 3. With
        // leftCount 0, page stays at 2 and 202 is posted.
        if (leftCount > 0) {
            page++;
            handler.sendEmptyMessage(0);
        }else{
            handler.sendEmptyMessage(202);
        }
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }

        }.sendEmptyMessageDelayed(0, 15000);

    }


    //获取相应的数据集合
    private void getJson() {

        // pageNo carries the current page, and Main.PHONE_PARAN is appended as the rest of the
        // query.
        String url = "https://api.shop.example/logistics_status?" + "pageNo=" + page + "&" + Main.PHONE_PARAN;

        AsyncHttpClient client = new AsyncHttpClient();
        // The persistent store keeps cookies between requests made through separate client
        // instances.
        PersistentCookieStore cookieStore = new PersistentCookieStore(WuLiuFaFangActivity.this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only status 200 is parsed. Any other success code posts nothing and leaves
                // closing to the 15-second fallback.
                if (statusCode == 200) {
                    String json = new String(bytes);
                    try {

                        // The list is reset here in the callback, not in onRefresh. The old rows
                        // therefore stay in the adapter until page 1 has actually arrived.
                        if (page == 1) {
                            list = new ArrayList<>();
                        }
                        // An empty body shows a toast but posts no handler message.
                        if (json.equals("")) {
                            Toast.makeText(WuLiuFaFangActivity.this, "获取数据失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            // msg is itself JSON text holding leftCount and a data array. Codes
                            // other than 0 and 1 post nothing.
                            switch (code) {
                                case 0:
                                    String msg = jsonObject.optString("msg");

                                    JSONObject jsonObject2 = new JSONObject(msg);
                                    leftCount = jsonObject2.optInt("leftCount");

                                    String data = jsonObject2.optString("data");


                                    JSONArray array = new JSONArray(data);
                                    // Each array element becomes one WuliuFaFangBean, appended
                                    // after the rows of earlier pages.
                                    for (int j = 0; j < array.length(); j++) {
                                        JSONObject object = array.optJSONObject(j);
                                        String title = object.optString("title");
                                        String isSend = object.optString("isSend");
                                        String id = object.optString("id");
                                        String thumb = object.optString("thumb");
                                        String detail = object.optString("detail");

                                        list.add(new WuliuFaFangBean(title, isSend, id, thumb, detail));

                                    }
                                    handler.sendEmptyMessage(200);
                                    break;
                                case 1:
                                    Message message = new Message();
                                    message.what = 201;
                                    message.obj = jsonObject.optString("msg");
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
                // An HTTP failure shows the same "no more data" toast as an exhausted list. A failed
                // later page is asked for again on the next load-more.
                if (page > 1) page--;
                handler.sendEmptyMessage(202);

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
            default:
                break;
        }
    }


    /**
     * Both refresh and load-more end through loadmoreFinish with SUCCEED.
     */
    private void closeLoad() {

        if (pullToRefreshLayout != null)
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
    }
}
