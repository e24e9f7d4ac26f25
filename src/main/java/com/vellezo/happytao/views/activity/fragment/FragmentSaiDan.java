/*
 * Shows a paged list of rows from the show_showbill endpoint for the user id in TaReActivity, with
 * pull-to-refresh and load-more. onCreateView posts code 200 to the handler, which checks the
 * network and calls getJson. SaiDanTask parses a status-200 body on a background thread and posts
 * 0 on success, or 404 on failure or an empty page, back to the handler. The handler binds and
 * refreshes the adapter and closes the pull indicator. The fields page, leftCount and list are
 * shared between the main thread and the task, and each pull also schedules a 15 s fallback close.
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
import com.vellezo.happytao.model.bean.ShaiDanBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.TaReActivity;
import com.vellezo.happytao.views.adapter.ShowListAdaptet;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交了喜报的页面
 */
public class FragmentSaiDan extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {


    private ShowListAdaptet listdapter;//条目适配器
    private ListView listView;//listview组件


    /**
     * Stays null until the first successful parse. A first-page parse replaces it, and later pages
     * replace it with a copy they append to.
     */
    private List<ShaiDanBean> list = null;//列表数据
    /**
     * Reset to 1 by refresh and by the page-1 loads of 200/202. Only load-more raises it, and only
     * while leftCount is above zero; a failed load-more steps it back.
     */
    private int page = 1;//默认页
    /**
     * Set from msg.leftCount by each parse that reaches it, and onLoadMore asks for another page
     * only while it is above zero. Because it starts at 0, a load-more before any successful parse
     * shows the no-more-data toast.
     */
    private int leftCount = 0;//剩余页

    /**
     * Holds the layout from the most recent pull. It stays null for the load started in
     * onCreateView, so closeLoad does nothing until the user has pulled once.
     */
    private PullToRefreshLayout pullToRefreshLayout = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_records_end, null);

        // Posting code 200 instead of calling getJson directly defers the network check and
        // request until after this method returns, so listView and listdapter are set before any
        // result arrives. Case 200 also resets page to 1.
        Message message = new Message();
        message.what = 200;
        handler.sendMessage(message);

        PullToRefreshLayout ptrl = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        ptrl.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.pull_refresh_list);

        // The adapter survives view recreation, and a later page-1 result attaches it to the new
        // list view in message 0.
        if (listdapter == null) {
            listdapter = new ShowListAdaptet(getActivity());

        }

        return view;
    }


    /**
     * Every outcome ends the indicator through loadmoreFinish with SUCCEED, including failed
     * loads, empty loads and refreshes. When the 15 s timer fires after a response, it is called a
     * second time.
     */
    private void closeLoad(){
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        this.pullToRefreshLayout = mPullToRefreshLayout;
        // Going back to page 1 makes the parse task start a fresh list, dropping earlier pages,
        // and makes message 0 re-attach the adapter.
        page = 1;

        getJson("http://api.shop-server.example/show_showbill?pageNo=1&" + Main.PHONE_PARAN + "&user_id="+ TaReActivity.userid);

        // Fallback close 15 s later whether or not a response came. It covers non-200 statuses,
        // empty bodies and unknown codes, which post nothing to the handler.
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
        // Example: at page 2 with leftCount 3, page becomes 3 and pageNo=3 is requested. With
        // leftCount 0, page is left alone and 502 shows the toast.
        if (leftCount > 0) {
            page++;
            getJson("http://api.shop-server.example/show_showbill?pageNo=" + page + "&" + Main.PHONE_PARAN+ "&user_id="+ TaReActivity.userid);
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
     * 通过网络接口取数据  FragmentSaiDan
     *
     * @param url 请求路径
     */
    private void getJson(String url) {
        // Each request gets a new client with a persistent cookie store built on the activity
        // context, so cookies kept from earlier requests are sent with this one.
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        client.setCookieStore(cookieStore);

        client.get(url, new AsyncHttpResponseHandler() {
            // 请求成功
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed. For any other status only the 15 s timer closes the
                // indicator.
                switch (statusCode) {
                    case 200:
                        // The body is decoded with the platform default charset. An empty body
                        // starts no parse and posts nothing.
                        String json = new String(responseBody);
                        if (!json.equals("")) {

                            new SaiDanTask().execute(json);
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
                // Transport errors and error statuses post 404. For a later page, that steps page
                // back so the next load-more asks for it again.
                handler.sendEmptyMessage(404);
            }

        });

    }


    /**
     * Result codes are 200/202 to load page 1 when the network is available, 0 to show the list,
     * 404 to close the indicator after a failed or empty load, and 502 for the no-more-data toast.
     * Messages posted from the background task are handled here on the thread that created this
     * handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 200://加载数据
                    // Without a network nothing is requested and no message follows, so the list
                    // stays as it was.
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_bool) {
                        page = 1;
                        getJson("http://api.shop-server.example/show_showbill?pageNo=1&" + Main.PHONE_PARAN+ "&user_id="+ TaReActivity.userid);


                    }
                    break;
                case 202://加载数据
                    boolean network_status_boolshai = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_boolshai) {
                        page = 1;
                        getJson("http://api.shop-server.example/show_showbill?pageNo=1&" + Main.PHONE_PARAN+ "&user_id="+ TaReActivity.userid);


                    }
                    break;
                case 0://首页加载数据执行界面
                    // Message 0 is posted only after the task assigns list, so init receives every
                    // page accumulated so far.
                    if (list != null)
                        listdapter.init(list);
                    // The adapter is attached only for page 1. Later pages reuse the attached
                    // adapter and rely on notifyDataSetChanged below.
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
                    // Example: load-more moved page from 2 to 3 and the request failed, so page
                    // returns to 2. A failure on page 1 leaves it at 1.
                    if (page > 1) {
                        page--;
                    }
                    closeLoad();
                    break;
                case 502:
                    // Posted by onLoadMore when leftCount is zero. No request was made, so page is
                    // not touched.
                    Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();
                    closeLoad();
                    break;


            }
        }
    };

    /**
     * 解析晒单列表数据
     */
    private class SaiDanTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {

                JSONObject jsonObject = new JSONObject(strings[0]);
                // page is read here on the background thread. For page 1 the accumulated rows are
                // discarded, so a refresh or reload replaces the list rather than appending to it.
                if (page == 1) {
                    list = new ArrayList<ShaiDanBean>();
                }
                // Rows go to a copy: the list the adapter shows changes only on the main thread, at
                // message 0.
                List<ShaiDanBean> beans = new ArrayList<ShaiDanBean>(list);
                // optInt yields 0 when "code" is missing or not a number, so such a reply is
                // handled as success. Codes other than 0 and 1 post no message, and only the 15 s
                // timer closes the indicator.
                int code = jsonObject.optInt("code");
                if (code == 0) {


                    try {

                        JSONObject msg_json = jsonObject.optJSONObject("msg");

                        // If "msg" is absent or not an object, msg_json is null, and the resulting
                        // NullPointerException is caught by the inner catch, which posts 404.
                        // leftCount is updated before data is checked, even when the page turns
                        // out empty.
                        leftCount = msg_json.optInt("leftCount");


                        String data_json = msg_json.optString("data");
                        // Only the exact text "[]" counts as an empty page. It posts 404 without
                        // replacing list.
                        if (data_json.equals("[]")) {
                            Message message = new Message();
                            message.what = 404;
                            handler.sendMessage(message);
                        } else {


                            // A missing "data" yields an empty string, which makes the JSONArray
                            // constructor throw a JSONException that the outer catch handles.
                            JSONArray jsonArray = new JSONArray(data_json);


                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = (JSONObject) jsonArray.get(i);

                                String first_title = item.optString("first_title");
                                String detail = item.optString("detail");
                                String content = item.optString("content");
                                String create_time = item.optString("create_time");
                                String second_title = item.optString("second_title");
                                // getJSONArray throws when "images" is missing. That abandons the
                                // rest of the page, and the rows added before it go with the copy.
                                JSONArray images = item.getJSONArray("images");
                                int imageCount = images.length();
                                List<String> image_list = new ArrayList<String>();
                                // Each image entry is read with optString, so entries are turned
                                // into text instead of throwing.
                                for (int j = 0; j < imageCount; j++) {
                                    String image = images.optString(j);

                                    image_list.add(image);

                                }


                                beans.add(new ShaiDanBean(first_title, detail, content, create_time, second_title, image_list));


                            }
                            // The reference is swapped only after the whole page has parsed, and
                            // message 0 then tells the main thread to show it.
                            list = beans;
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);


                        }
                    } catch (NullPointerException e) {
                        Message message = new Message();
                        message.what = 404;
                        handler.sendMessage(message);
                    }
                } else if (code == 1) {
                    Message message = new Message();
                    // Code 1 is treated as a failed load: 404 closes the indicator and steps a
                    // raised page back.
                    message.obj = jsonObject.optString("msg");
                    message.what = 404;
                    handler.sendMessage(message);
                }
            } catch (JSONException e) {

                // Every catch arm here posts the same 404, from JSONException through to the
                // broadest Exception, so any exception thrown while parsing ends as a failed load.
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
            // The result is unused, and all UI changes travel through the handler messages posted
            // above.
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
        // Umeng page tracking. The label matches the onPageEnd call in onPause, so the two pair
        // up.
        MobclickAgent.onPageStart("抢单纪录：已揭晓"); //统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("抢单纪录：已揭晓"); //统计页面
    }

    /**
     * Empty, because loading starts from onCreateView rather than from the lazy-load hooks.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyHidden() {

    }
}
