/*
 * Shows a paged list of records with status 2 from the records endpoint, reloaded by pull-down and
 * extended by pull-up. getJson sends each request, and its success callback passes the body to
 * EndTask. EndTask parses the body off the main thread, builds DuoBaoBean rows and reports back to
 * the handler with a message code. The handler binds the rows to the adapter, steps the page back
 * on failure and stops the loading indicator. The pull callbacks, the background task and the
 * handler all share the fields page, leftCount and duoBaoBeans.
 */
package com.vellezo.happytao.views.activity.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.DuoBaoBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.adapter.DuobaoListdapter;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the pull listener, so both gestures land here, and the layout they pass in is kept
 * for closeLoad.
 */
public class FragmentEnd extends BaseFragment implements PullToRefreshLayout.OnRefreshListener{
    private ListView listView;
    /**
     * Created only once per fragment instance and reused when the view is rebuilt.
     */
    private DuobaoListdapter listdapter=null;
    /**
     * Rows gathered so far; each successful parse replaces this with a new list, which is rebuilt
     * from empty when page is 1.
     */
    private List<DuoBaoBean>duoBaoBeans=null;
    /**
     * Number of the page last requested, counting from 1; view creation and refresh reset it to 1.
     */
    private int page=1;
    /**
     * Remaining-row count from the last successful response; onLoadMore asks for another page only
     * while this is above zero. It starts at 0, so a pull-up before any response shows the
     * no-more-data toast.
     */
    private int leftCount=0;
    /**
     * Stays null until the first pull gesture hands in the layout, so closeLoad does nothing
     * before then.
     */
    private PullToRefreshLayout pullToRefreshLayout=null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_records_end, null);
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.pull_refresh_list);
        if (listdapter == null) {
            listdapter = new DuobaoListdapter();
        }
        // A recreated view starts again at page 1, so its list gets the adapter.
        page = 1;
        // The first request goes through message 200 so it gets the network check; with no network
        // nothing is fetched and the list gets no adapter.
        Message message = new Message();
        message.what = 200;
        handler.sendMessage(message);
        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyHidden() {

    }

    /**
     * Message codes: 200 and 202 fetch the current page, 0 binds parsed rows, 404 rolls back a
     * failed page and 502 reports that nothing is left. Built with the no-argument constructor, it
     * runs on the looper of the thread that creates the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 200:
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_bool) {
                        getJson("http://api.shop.example/user_pay_bo_records?status=2&pageNo=" + page + "&" + Main.PHONE_PARAN);
                    }
                    break;
                case 404:
                    // A later page that failed steps the counter back, so the next pull asks for it again.
                    if (page > 1) {
                        page--;
                    }
                    closeLoad();
                    break;
                case 502:
                    closeLoad();
                    Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    // EndTask replaces duoBaoBeans with a new list each time, so the adapter is
                    // handed the current one before it is notified.
                    if (duoBaoBeans != null) {
                        listdapter.init(mActivity,duoBaoBeans,handler,null);
                    }
                    // Only page 1 attaches the adapter; later pages reuse the attached adapter and
                    // only notify it.
                    if(page==1) {
                        listView.setAdapter(listdapter);
                    }
                    listdapter.notifyDataSetChanged();
                    closeLoad();
                    // The success toast appears only for load-more pages (page 2 and above), not
                    // for the first load or a refresh.
                    if (page > 1) {
                        Toast toast = Toast.makeText(mActivity, "加载成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 166);
                        toast.show();
                    }
                    break;
                    case 202:
                        boolean network_status_bool2 = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                        if (network_status_bool2) {
                            getJson("http://api.shop.example/user_pay_bo_records?status=2&pageNo=" + page + "&" + Main.PHONE_PARAN);
                        }
                        break;
            }
        }
    };
    /**
     * Finishes the load-more state with SUCCEED; it is called on every outcome, including success,
     * failure and no more data.
     */
    private void closeLoad(){
        if(pullToRefreshLayout!=null) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        // Kept so the handler and the timer below can close this layout's indicator.
        pullToRefreshLayout=mPullToRefreshLayout;
        // A refresh always restarts at page 1, so EndTask drops the old rows. Unlike messages 200
        // and 202, it requests without checking the network first.
        page=1;
        getJson("http://api.shop.example/user_pay_bo_records?status=2&pageNo=" + page + "&" + Main.PHONE_PARAN);
        // Stop the loading indicator after 15 seconds at the latest
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
        pullToRefreshLayout=mPullToRefreshLayout;
        // Example: if the page-2 response reported leftCount 12, this asks for page 3; if it
        // reported 0, page stays 2 and message 502 shows the no-more-data toast.
        if(leftCount>0) {
            page += 1;
            getJson("http://api.shop.example/user_pay_bo_records?status=2&pageNo=" + page + "&" + Main.PHONE_PARAN);
        }else {
            handler.sendEmptyMessage(502);
        }
        // Stop the loading indicator after 15 seconds at the latest
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15000);
    }
    /**
     * Sends a GET with a persistent cookie store built from the activity, so cookies kept from
     * earlier responses go out with this request.
     */
    private void getJson(String url){
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
        asyncHttpClient.setCookieStore(myCookieStore);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 with a non-empty body starts parsing; any other success status
                // sends no message, leaving the 15-second timer to close the indicator.
                switch (statusCode){
                    case 200:
                        String json=new String(responseBody);
                        if(!json.equals("")){
                                new EndTask().execute(json);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // A network failure maps to 404, the same code used for parse failures, so the
                // page counter is stepped back.
                handler.sendEmptyMessage(404);
            }
        });
    }
    /**
     * Parses one response body off the main thread; only doInBackground does any work, and it
     * reports results through handler messages rather than through onPostExecute.
     */
    private class EndTask extends AsyncTask<String,Integer,String>{

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                JSONObject jsonObject = new JSONObject(strings[0]);
                // Code 0 carries data and code 1 is treated as failure; any other code sends no
                // message.
                int code = jsonObject.optInt("code");
                // Page 1 starts from an empty list, so a refresh replaces the old rows; a later
                // page copies the existing rows and appends to them, e.g. 10 shown rows plus 10
                // new gives 20.
                if(page==1) {
                    duoBaoBeans = new ArrayList<>();
                }
                // Rows go to a copy: the list the adapter shows changes only on the main thread, at message 0.
                List<DuoBaoBean> beans = new ArrayList<>(duoBaoBeans);
                if(code==0){
                    JSONObject msgJsonObject = jsonObject.optJSONObject("msg");
                    // Stored before the rows are parsed; onLoadMore reads it to decide whether
                    // another page exists. A missing msg object leaves msgJsonObject null, and the
                    // resulting NullPointerException is caught below as a 404.
                    leftCount = msgJsonObject.optInt("leftCount");
                    if(msgJsonObject.equals("[]")){
                        Message message = new Message();
                        message.what=404;
                        handler.sendMessage(message);
                    }else{
                        JSONArray dataArray = msgJsonObject.optJSONArray("data");
                        int length = dataArray.length();
                        for(int i=0;i<length;i++){
                            JSONObject object = dataArray.getJSONObject(i);
                            int status = object.optInt("status");
                            String count = object.optString("count");
                            int has = object.optInt("has");
                            String thumb = object.optString("thumb");
                            String title = object.optString("title");
                            String detail = object.optString("detail");
                            String winner = object.optString("winner");
                            String username=null;
                            String nickname=null;
                            String winner_count = null;
                            String publish_time = null;
                            String user_id = null;
                            String uid = null;
                            String head_picture = null;
                            String luck_num = null;
                            // An empty winner object leaves all winner fields null in the bean;
                            // otherwise the winner string is parsed again as JSON.
                            if(!winner.equals("{}")) {
                                JSONObject winnerObject = new JSONObject(winner);
                                username = winnerObject.optString("username");
                                nickname = winnerObject.optString("nickname");
                                winner_count = winnerObject.optString("count");
                                publish_time = winnerObject.optString("publish_time");
                                user_id = winnerObject.optString("user_id");
                                uid = winnerObject.optString("uid");
                                head_picture = winnerObject.optString("head_picture");
                                luck_num = winnerObject.optString("luck_num");
                            }
                            String search_luck_nums = object.optString("search_luck_nums");
                            String remaining = object.optString("remaining");
                            long tm = object.optLong("tm");
                            long open_secs = object.optLong("open_secs");
                            // Negative values are clamped, e.g. -30 becomes 0, so the bean never
                            // receives a negative open_secs.
                            if(open_secs<0){
                                open_secs=0;
                            }
                            String total = object.optString("total");
                            String id = object.optString("id");
                            DuoBaoBean bean = new DuoBaoBean(status, count, has, thumb, title, detail, winner,username,winner_count, publish_time, user_id, uid, head_picture, nickname,luck_num, search_luck_nums, remaining, tm, open_secs, total, id);
                            beans.add(bean);
                        }
                        // The new list is published before message 0, so the handler binds it;
                        // leftCount has already been updated.
                        duoBaoBeans = beans;
                        handler.sendEmptyMessage(0);
                    }
                }else if(code==1){
                    handler.sendEmptyMessage(404);
                }
            } catch (JSONException | NullPointerException e) {
                Message message = new Message();
                message.what=404;
                handler.sendMessage(message);
            }catch (RuntimeException e){
                Message message = new Message();
                message.what=404;
                handler.sendMessage(message);
            }catch (Exception e){
                Message message = new Message();
                message.what=404;
                handler.sendMessage(message);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String s) {

        }

        @Override
        protected void onCancelled() {

        }
    }
    @Override
    public void onResume() {
        // onPageStart here and onPageEnd in onPause use the same page name, so the analytics
        // library can time visits to this screen.
        super.onResume();
        MobclickAgent.onPageStart("抢单纪录：已揭晓");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("抢单纪录：已揭晓");
    }
}
