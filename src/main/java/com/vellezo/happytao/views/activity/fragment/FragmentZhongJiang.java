/*
 * Shows a paged list of records from the show_bill_records_2 endpoint with isWinner=1 for the user
 * id in TaReActivity, with pull-to-refresh and load-more. onCreateView resets page and posts code
 * 200, and the handler checks the network and calls getJson. ZhongJiangTask parses a status-200
 * body on a background thread and posts 0 with the new row list, or 404 on failure or an empty
 * page. The handler binds and refreshes the adapter and closes the pull indicator. page, leftCount
 * and ingBaoBeans are shared between the main thread and the task, and each pull also schedules a
 * 15 s fallback close.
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
import com.vellezo.happytao.model.bean.TaRenZhongJiangBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.TaReActivity;
import com.vellezo.happytao.views.adapter.TaRenZhongJiangListdapter;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个的中奖页面
 */
public class FragmentZhongJiang extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {


    /**
     * The requested page number. onCreateView and onRefresh reset it to 1, load-more raises it
     * while leftCount is above zero, and 404 steps a raised value back. Codes 200/202 request
     * whatever value it currently holds.
     */
    private int page = 1;//默认页
    /**
     * Set from msg.leftCount by each parse that reaches it. At 0, load-more makes no request and
     * shows the no-more-data toast instead.
     */
    private int leftCount = 0;

    /**
     * Stays null until the first successful parse. A first-page parse replaces it, and later pages
     * replace it with a copy they append to.
     */
    private List<TaRenZhongJiangBean> ingBaoBeans = null;
    private TaRenZhongJiangListdapter listdapter;//条目适配器
    private ListView listView;//listview组件

    /**
     * Holds the layout from the most recent pull. It is null during the first load, so closeLoad
     * does nothing then.
     */
    private PullToRefreshLayout pullToRefreshLayout = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_records_ing, null);

        // Posting code 200 defers the network check and request until after this method returns. A
        // recreated view starts again at page 1, so its list gets the adapter.
        page = 1;
        Message message = new Message();
        message.what = 200;
        handler.sendMessage(message);

        PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.pull_refresh_list);

        // The adapter is kept across view recreation and receives the activity in init, at message
        // 0.
        if (listdapter == null) {
            listdapter = new TaRenZhongJiangListdapter();
        }


        return view;
    }


    /**
     * Ends the indicator with loadmoreFinish and SUCCEED for every outcome, refreshes included.
     * The 15 s timer may call it a second time.
     */
    private void closeLoad(){
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        this.pullToRefreshLayout = mPullToRefreshLayout;
        // Page 1 makes the task discard the accumulated rows and makes message 0 attach the
        // adapter.
        page = 1;

        getJson("http://api.shop-server.example/show_bill_records_2?isWinner=1&pageNo=" + page + "&" + Main.PHONE_PARAN + "&user_id="+ TaReActivity.userid);

        // Fallback close after 15 s. It is needed for non-200 statuses, empty bodies and unknown
        // codes, which post nothing.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15000);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {

        this.pullToRefreshLayout = mPullToRefreshLayout;

        // Example: at page 1 with leftCount 2, page becomes 2 and pageNo=2 is requested. With
        // leftCount 0, page stays and 502 shows the toast.
        if (leftCount > 0) {
            page++;
            getJson("http://api.shop-server.example/show_bill_records_2?isWinner=1&pageNo=" + page + "&" + Main.PHONE_PARAN + "&user_id="+ TaReActivity.userid);


        } else {
            handler.sendEmptyMessage(502);
        }

        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15000);
    }

    /**
     * 通过网络接口取数据  FragmentZhongJiang
     *
     * @param url 请求路径
     */
    private void getJson(String url) {
        // Each request gets a new client, and the persistent cookie store on the activity context
        // sends cookies kept from earlier requests.
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        client.setCookieStore(cookieStore);

        client.get(url, new AsyncHttpResponseHandler() {
            // 请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed. Other statuses rely on the 15 s timer to close the
                // indicator.
                switch (statusCode) {
                    case 200:
                        // The body is decoded with the platform default charset. An empty body
                        // starts no parse and posts nothing.
                        String json = new String(responseBody);
                        if (!json.equals("")) {
                            new ZhongJiangTask().execute(json);
                        }
                        break;
                    default:
                        break;

                }
            }

            // 请求失败的时候
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // Failures post 404, which steps a raised page back so the next load-more retries
                // it.
                handler.sendEmptyMessage(404);
            }

        });

    }


    /**
     * Result codes are 200/202 to load the current page, 0 to show the list, 404 to close the
     * indicator after a failed or empty load, and 502 for the no-more-data toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200://加载数据
                    // Uses the current page, which onCreateView set to 1 just before posting.
                    // Without a network nothing is requested and no message follows.
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_bool) {
                        getJson("http://api.shop-server.example/show_bill_records_2?isWinner=1&pageNo=" + page + "&" + Main.PHONE_PARAN + "&user_id="+ TaReActivity.userid);

                    }
                    break;
                case 202://加载数据
                    boolean network_status_boolshai = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_boolshai) {
                        getJson("http://api.shop-server.example/show_bill_records_2?isWinner=1&pageNo=" + page + "&" + Main.PHONE_PARAN + "&user_id="+ TaReActivity.userid);

                    }
                    break;
                case 0://首页加载数据执行界面
                    // Message 0 is sent only after the task assigns ingBaoBeans, so the adapter
                    // gets every page accumulated so far.
                    if (ingBaoBeans != null)
                        listdapter.init(mActivity, ingBaoBeans);
                    // The adapter is attached only on page 1. Later pages rely on the
                    // notifyDataSetChanged call below.
                    if (page == 1) {

                        listView.setAdapter(listdapter);


                    }
                    listdapter.notifyDataSetChanged();

                    closeLoad();
                    // The success toast appears only for later pages, centered and shifted 166 px
                    // down.
                    if(page>1){
                        Toast toast = Toast.makeText(mActivity, "加载成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 166);
                        toast.show();
                    }

                    break;

                // Any text in msg.obj is not shown. This closes the indicator, and a later page that
                // failed steps the counter back, so the next pull asks for it again.
                case 404://无数据或请求出错
                    // Example: load-more moved page from 3 to 4 and failed, so page returns to 3.
                    // A failure on page 1 leaves it at 1.
                    if (page > 1) {
                        page--;
                    }
                    closeLoad();
                    break;
                case 502:
                    // Posted only by onLoadMore when leftCount is zero, with no request made, so
                    // page is untouched.
                    Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    closeLoad();
                    break;


            }
        }
    };

    /**
     * 解析中奖列表数据
     */
    private class ZhongJiangTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                JSONObject jsonObject = new JSONObject(strings[0]);
                // page is read here on the background thread. For page 1 the old rows are dropped,
                // so the result replaces the list rather than appending to it.
                if (page == 1) {
                    ingBaoBeans = new ArrayList<TaRenZhongJiangBean>();
                }
                // Rows go to a copy: the list the adapter shows changes only on the main thread, at
                // message 0.
                List<TaRenZhongJiangBean> beans = new ArrayList<TaRenZhongJiangBean>(ingBaoBeans);
                // A missing or non-numeric code reads as 0 and is parsed as success. Codes other
                // than 0 and 1 post nothing and leave closing to the timer.
                int code = jsonObject.optInt("code");
                if (code == 0) {

                    // A missing or non-object "msg" makes this null. The call on the next line
                    // then throws a NullPointerException that the outer catch handles by posting
                    // 404.
                    JSONObject msgJsonObject = jsonObject.optJSONObject("msg");

                    // This is updated before data is checked, so an empty page still changes
                    // leftCount.
                    leftCount = msgJsonObject.optInt("leftCount");


                    String data = msgJsonObject.optString("data");
                    // Only the exact text "[]" counts as empty: the list is left unchanged and 404
                    // is posted. A missing "data" instead yields an empty string, which the
                    // JSONArray constructor rejects with a JSONException.
                    if (data.equals("[]")) {

                        Message message = new Message();
                        // Here obj receives the JSON text of the whole msg object.
                        message.obj = jsonObject.optString("msg");
                        message.what = 404;
                        handler.sendMessage(message);

                    } else {
                        JSONArray dataArray = new JSONArray(data);
                        int length = dataArray.length();
                        for (int j = 0; j < length; j++) {
                            // Throws when an element is not an object. Rows added before it are
                            // dropped with the copy.
                            JSONObject item = dataArray.getJSONObject(j);
                            //商品名称
                            String title = item.optString("title");
                            //总数
                            String total = item.optString("total");
                            //幸运号码
                            String luck_num = item.optString("luck_num");
                            //购买数量
                            String count = item.optString("count");
                            //时间
                            String publish_time = item.optString("publish_time");
                            //图路径
                            String thumb = item.optString("thumb");
                            //详情
                            String detail = item.optString("detail");

                            beans.add(new TaRenZhongJiangBean(title, total, luck_num, count, publish_time, thumb, detail));
                        }
                        // The list is swapped in one step after the whole page has parsed, and
                        // message 0 then shows it on the main thread.
                        ingBaoBeans = beans;
                        Message message = new Message();
                        message.what = 0;
                        handler.sendMessage(message);
                    }


                } else if (code == 1) {
                    Message message = new Message();
                    // Code 1 ends as a failed load, closing the indicator and stepping a raised
                    // page back.
                    message.obj = jsonObject.optString("msg");
                    message.what = 404;
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {

                // All four catch arms post the same 404, so any exception thrown while parsing
                // becomes a failed load.
                Message message = new Message();
                message.obj = "对不起，暂时申请不到数据！";
                message.what = 404;
                handler.sendMessage(message);
            }catch (NullPointerException e) {

                Message message = new Message();
                message.obj = "对不起，暂时申请不到数据！";
                message.what = 404;
                handler.sendMessage(message);
            }catch (RuntimeException e) {

                Message message = new Message();
                message.obj = "对不起，暂时申请不到数据！";
                message.what = 404;
                handler.sendMessage(message);
            }catch( Exception e) {

                Message message = new Message();
                message.obj = "对不起，暂时申请不到数据！";
                message.what = 404;
                handler.sendMessage(message);
            }

            // The result is unused, and UI updates go only through the handler.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {


            super.onPostExecute(s);
        }

        @Override
        protected void onCancelled() {

            super.onCancelled();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking, paired by its label with onPageEnd in onPause.
        MobclickAgent.onPageStart("抢单纪录：进行中"); //统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("抢单纪录：进行中"); //统计页面
    }

    /**
     * Empty, because loading is started from onCreateView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyHidden() {

    }
}
