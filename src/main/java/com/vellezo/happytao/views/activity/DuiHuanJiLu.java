/*
 * Shows the user's exchange records in a pull-to-refresh list, loaded from a JSON web service.
 * Opening the screen, pulling to refresh and pulling to load more all call getjson, and only when
 * the network is reported available. getjson parses the reply on its callback and posts either a
 * bean list (what 200) or an error text (what 202) to the handler, which fills the list or shows a
 * toast. Both the handler and a 15-second timer then call closeLoad, which finishes the layout
 * that the latest refresh or load-more gesture handed in.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.DuiHuanJiLuBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.adapter.DuiHuanJiLuAdapter;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuiHuanJiLu extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener{

    private ListView listView;

    /**
     * Stays null until onRefresh or onLoadMore stores the layout, because onCreate keeps its
     * layout only in a local variable, so closeLoad does nothing for the load started in onCreate.
     */
    private PullToRefreshLayout pullToRefreshLayout = null;

    /**
     * Receives the results that getjson posts, so the list and toasts are updated here: what 200
     * carries a List of beans, what 202 carries a String to show.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);

            switch (msg.what){
                case 200:
                    List<DuiHuanJiLuBean> list = (List<DuiHuanJiLuBean>) msg.obj;
                    // A new adapter replaces the old one on every success, so a load-more shows
                    // the whole list again, not the old rows with new ones appended.
                    DuiHuanJiLuAdapter duihuanjilu = new DuiHuanJiLuAdapter(DuiHuanJiLu.this, list);
                    listView.setAdapter(duihuanjilu);

                    closeLoad();

                    break;
                case 202:
                    Toast toast = Toast.makeText(DuiHuanJiLu.this, (String)msg.obj ,Toast.LENGTH_SHORT);
                    // The toast is centred, then moved 160 pixels down from the centre.
                    toast.setGravity(Gravity.CENTER, 0 ,160);
                    toast.show();

                    closeLoad();

                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.duihuanjilu);

        findViewById(R.id.iv_head_exit).setOnClickListener(this);

        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);

        listView = (ListView) findViewById(R.id.pull_refresh_list);

        // With no network on open, nothing is requested and the list stays empty without any
        // message.
        boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
        if (network_status_bool){
            getjson();
        }
    }

    /**
     * Finishes the layout with the load-more call and SUCCEED, whichever gesture started it.
     */
    private void closeLoad(){
        if (pullToRefreshLayout != null){
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRefresh(final PullToRefreshLayout mPullToRefreshLayout) {

        // Kept so that closeLoad, reached from the handler or from the timer below, can finish
        // this gesture.
        pullToRefreshLayout = mPullToRefreshLayout;

        boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
        if (network_status_bool){
            getjson();
        }

        // A fallback after 15 * 1000 = 15000 ms: closeLoad runs even when no reply or message
        // came. If the reply did come, this is a second finish call.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15*1000);
    }

    /**
     * Works the same way as onRefresh. It asks for the same single URL, so there is no paging.
     */
    @Override
    public void onLoadMore(final PullToRefreshLayout mPullToRefreshLayout) {
        pullToRefreshLayout = mPullToRefreshLayout;

        boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
        if (network_status_bool){
            getjson();
        }

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15*1000);
    }

    /**
     * A new client and cookie store are made on each call. The persistent store lets the request
     * carry the cookies it has saved.
     */
    private void getjson() {
        String url = "https://api.app.example/exchange_records";

        AsyncHttpClient client = new AsyncHttpClient();

        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        client.setCookieStore(cookieStore);

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] bytes) {

                // Any other status that reaches onSuccess posts nothing, so only the 15-second
                // timer can close the layout.
                if (statusCode == 200) {
                    try {
                        String json = new String(bytes);
                        JSONObject jsonObject = new JSONObject(json);
                        // A code of 0 means msg holds the records, and 1 means msg holds an error
                        // text. Any other code posts nothing.
                        switch (jsonObject.optInt("code")) {
                            case 0:
                                String msg = jsonObject.optString("msg");
                                List<DuiHuanJiLuBean> list = new ArrayList<DuiHuanJiLuBean>();

                                // Here msg is itself JSON array text, and each element becomes one
                                // bean.
                                JSONArray array = new JSONArray(msg);
                                for (int j = 0; j < array.length(); j++) {

                                    JSONObject object = (JSONObject) array.get(j);

                                    String status = object.optString("status");
                                    String money = object.optString("money");
                                    String create_time = object.optString("create_time");
                                    // A missing field gives optString's empty string or optInt's
                                    // 0.
                                    int type = object.optInt("type");

                                    DuiHuanJiLuBean bean = new DuiHuanJiLuBean(status, money, create_time, type);
                                    list.add(bean);
                                }

                                Message message = new Message();
                                message.what = 200;
                                message.obj = list;
                                handler.sendMessage(message);

                                break;
                            case 1:
                                String msg1 = jsonObject.optString("msg");

                                Message message1 = new Message();
                                message1.what = 202;
                                message1.obj = msg1;
                                handler.sendMessage(message1);

                                break;

                        }
                    } catch (JSONException e) {
                        // A parse failure posts no message, so neither the list nor a toast
                        // changes.
                        e.getMessage();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] bytes, Throwable throwable) {
                // A transport failure is shown through the same 202 path, with fixed text in place
                // of a server message.
                Message message = new Message();
                message.what = 202;
                message.obj = "获取数据失败";
                handler.sendMessage(message);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_head_exit:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The activity finishes only on KEYCODE_BREAK, and the key is still passed to super
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BREAK){
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }

        return super.onKeyDown(keyCode, event);
    }
}
