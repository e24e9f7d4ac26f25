/*
 * Shows a paged list of shared-order posts fetched from a URL passed in the launching Intent, with
 * pull-to-refresh and load-more. A load is started by sending message 0 to the UI handler, which
 * builds the page URL and calls getJson; a 200 response is parsed off the UI thread by ShowTask,
 * which fills the shared list and leftCount and then posts message 2 (show data) or 3 (just stop
 * the loading indicator). The page, leftCount and list fields are shared by the handler, the
 * refresh callbacks and the background task, so page must be set before message 0 is sent.
 */
package com.vellezo.happytao.views.activity;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ShaiDanBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.adapter.ShowListAdaptet;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityShow extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
    private ListView listView;
    private ShowListAdaptet adaptet = null;
    private List<ShaiDanBean> list = null;
    private int leftCount = 0;
    private int page = 1;
    private PullToRefreshLayout pullToRefreshLayout = null;
    private String show_showbill = null;

    /**
     * Message codes: 0 starts a request for the current page, 1 reports there are no more pages, 2
     * shows the parsed list, and any other code (3 in practice) only closes the load-more
     * indicator.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ActivityShow.this);
                    if (network_status_bool) {
                        // show_showbill is used as the prefix up to and including its query
                        // separator, so with page 2 the URL becomes the extra's value followed by
                        // "pageNo=2&" and Main.PHONE_PARAN.
                        String url = show_showbill + "pageNo=" + page + "&" + Main.PHONE_PARAN;
                        getJson(url);
                    }
                    break;
                case 1:
                    Toast toast = Toast.makeText(ActivityShow.this, "没有更多记录了", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 166);
                    toast.show();
                    closeLoad();
                    break;
                case 2:
                    // The adapter is re-initialised with the whole accumulated list, not only the
                    // new page, because ShowTask appends later pages to the same list.
                    if (list != null)
                        adaptet.init(list);
                    // The adapter is attached only for the first page; later pages just notify it,
                    // which keeps the list's scroll position.
                    if (page == 1)
                        listView.setAdapter(adaptet);
                    adaptet.notifyDataSetChanged();
                    if (page > 1) {
                        Toast t = Toast.makeText(ActivityShow.this, "加载成功", Toast.LENGTH_SHORT);
                        t.setGravity(Gravity.CENTER, 0, 166);
                        t.show();
                    }
                    closeLoad();
                    break;
                default:
                    closeLoad();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_show);
        // A missing extra leaves show_showbill null, which blocks every request here and in
        // onRefresh and onLoadMore.
        show_showbill = getIntent().getStringExtra("show_sharedorder");
        LinearLayout headExit = (LinearLayout) findViewById(R.id.iv_head_exit);
        headExit.setOnClickListener(this);
        TextView exit_t = (TextView) findViewById(R.id.exit);
        Drawable drawable = getResources().getDrawable(R.mipmap.exit);
        assert drawable != null;
        // Compound drawables need explicit bounds to be drawn; here the exit icon is 40 by 60
        // pixels.
        drawable.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable, null, null, null);
        exit_t.setText(getIntent().getStringExtra("title"));
        PullToRefreshLayout refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) findViewById(R.id.pull_refresh_list);
        if (adaptet == null)
            adaptet = new ShowListAdaptet(this);
        //判断传送进入的网络请求是否有效
        if (show_showbill != null) {
            // The first page loads through the same handler path as a refresh; page is still 1
            // from its field initialiser.
            Message message = new Message();
            message.what = 0;
            handler.sendMessage(message);
        } else
            Toast.makeText(this, "无效的请求连接", Toast.LENGTH_SHORT).show();
    }

    //上拉加载方式 公共方法
    private void closeLoad() {
        // pullToRefreshLayout stays null until the first refresh or load-more callback, so the
        // initial load finishes without touching the layout.
        if (pullToRefreshLayout != null)
            pullToRefreshLayout.loadmoreFinish(0);
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        // The layout is kept so that closeLoad can end the indicator when the response or its
        // error arrives.
        pullToRefreshLayout = mPullToRefreshLayout;
        boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ActivityShow.this);
        if (network_status_bool && show_showbill != null) {
            // Resetting page to 1 also makes ShowTask start a fresh list instead of appending.
            page = 1;
            Message message = new Message();
            message.what = 0;
            message.obj = show_showbill;
            handler.sendMessage(message);
        }
        // Fallback that ends the indicator after 15 seconds, for paths that never post a message,
        // such as a failed request, no network, or a response code other than 0.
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
        boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ActivityShow.this);
        if (network_status_bool && show_showbill != null) {
            // leftCount comes from the last parsed response; when it is 0 the page is not
            // incremented and message 1 shows the no-more-records toast.
            if (leftCount > 0) {
                page++;
                Message message = new Message();
                message.what = 0;
                message.obj = show_showbill;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 1;
                message.obj = show_showbill;
                handler.sendMessage(message);
            }
        }
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end calls are paired in onResume and onPause under the same page name so
        // the analytics library can time the visit.
        MobclickAgent.onPageStart("晒单");        //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("晒单");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下键盘上返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // finish is followed by the zoom transition so leaving by the back key animates the
            // same way as the header exit button.
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * http 网络请求
     *
     * @param url *
     */
    private void getJson(String url) {
        // A new client is built for each request, but the persistent cookie store is backed by app
        // storage, so cookies from earlier requests are still sent.
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                switch (statusCode) {
                    // Only a 200 response with a non-empty body is parsed; any other status, and
                    // every failure, posts nothing and leaves the indicator to the 15-second
                    // fallback.
                    case 200:
                        final String json = new String(bytes);
                        if (!json.equals(""))
                            // 开启异步线程。
                            new ShowTask().execute(json);
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable error) {
            }
        });
    }

    //  晒单 解析 数据data； 无网络请求
    private class ShowTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Runs on a worker thread, so results reach the UI only through the handler
                // messages.
                JSONObject object = new JSONObject(params[0]);
                // A new list is created only for page 1; later pages are added to the existing
                // one.
                if (page == 1)
                    list = new ArrayList<>();
                switch (object.optInt("code")) {
                    case 0:
                        String msg = object.optString("msg");
                        // The msg field holds a JSON object encoded as a string, so it is parsed a
                        // second time to read leftCount and data.
                        JSONObject msgObj = new JSONObject(msg);
                        leftCount = msgObj.optInt("leftCount");
                        String data = msgObj.optString("data");
                        // An empty data array is detected by its text and ends the load without
                        // changing the list.
                        if (data.equals("[]")) {
                            handler.sendEmptyMessage(3);
                            return null;
                        }
                        JSONArray array = new JSONArray(data);
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = (JSONObject) array.get(i);
                            String first_title = item.optString("first_title");
                            String detail = item.optString("detail");
                            String content = item.optString("content");
                            String create_time = item.optString("create_time");
                            String second_title = item.optString("second_title");
                            // getJSONArray throws if an item has no images array, which sends the
                            // whole page to the catch blocks and message 3, so items parsed before
                            // it are not shown.
                            JSONArray images = item.getJSONArray("images");
                            int len = images.length();
                            List<String> imageUrls = new ArrayList<>();
                            for (int j = 0; j < len; j++) {
                                String image = images.optString(j);
                                imageUrls.add(image);
                            }
                            ShaiDanBean shaiDanBean = new ShaiDanBean(first_title, detail, content, create_time, second_title, imageUrls);
                            list.add(shaiDanBean);
                        }
                        handler.sendEmptyMessage(2);
                        break;
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                // Any parse failure still posts message 3 so the load-more indicator is closed.
                handler.sendEmptyMessage(3);
            } catch (RuntimeException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(3);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... integers) {
        }

        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected void onCancelled() {

        }
    }
}
