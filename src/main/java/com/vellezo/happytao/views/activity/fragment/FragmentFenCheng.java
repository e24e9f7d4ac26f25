/*
 * Shows a paged list of income records from the income endpoint, requested with type 1, and writes
 * two score totals into labels held as static fields of WoDeShouYi. Pull-down and pull-up set the
 * page and post message 0; the handler checks the network and calls getJson. getJson's success
 * callback parses the JSON directly, builds WoDeShouYiBean rows and posts 200, or posts 202 with
 * an error text. Message 200 fills the labels and binds the adapter, 202 steps the page back and
 * shows the text, and both close the loading indicator.
 */
package com.vellezo.happytao.views.activity.fragment;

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
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.WoDeShouYiBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.WoDeShouYi;
import com.vellezo.happytao.views.adapter.WoDeShouYiAdapter;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFenCheng extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private ListView listView;
    /**
     * Both scores are filled from the last successful response and stay null until then.
     */
    private String recharge_score=null;
    private String register_score=null;
    private WoDeShouYiAdapter woDeShouYiAdapter=null;
    /**
     * Null until a pull gesture stores it; closeLoad skips it while it is null.
     */
    private PullToRefreshLayout pullToRefreshLayout=null;
    /**
     * Rows shown; each successful response replaces this with a fresh list on page 1, or otherwise
     * with a copy of the old rows plus the new page.
     */
    private List<WoDeShouYiBean>list=null;
    /**
     * Gate for onLoadMore; it starts at 0, so a pull-up before any response requests nothing.
     */
    private int leftCount=0;
    private int page=1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater. inflate(R.layout.wodeshouyi_moban, null);
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        listView = (ListView)view.findViewById(R.id.pull_refresh_list);
        if(woDeShouYiAdapter==null){
            woDeShouYiAdapter=new WoDeShouYiAdapter(getActivity());
        }
        page=1;
        // The initial load goes through message 0 so it gets the network check.
        handler.sendEmptyMessage(0);

        return view;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyHidden() {

    }

    /**
     * Overrides dispatchMessage and calls super first, so the default empty handleMessage runs and
     * then this switch handles every message code.
     */
    private Handler handler =new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what){
                case 0:
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_bool) {
                        getJson(page+"","1");
                    }else if(page>1) {
                        page--;
                    }
                    break;
                case 200:

                    WoDeShouYi.fencheng.setText("分成："+recharge_score);
                    WoDeShouYi.zhuche.setText("注册:"+register_score);
                    // Only the init call depends on the null check; setAdapter runs on every 200
                    // message, for the first and later pages alike.
                    if(list!=null)
                        woDeShouYiAdapter.init(list);
                       listView.setAdapter(woDeShouYiAdapter);
                    closeLoad();
                        break;
                case 202:
                    // Rolls back the failed page, as in the offline case.
                    if(page>1) {
                        page--;
                    }
                    // obj holds either the server's msg text or the fixed failure text.
                    Toast toast = Toast.makeText(mActivity,(String)msg.obj, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();
                    closeLoad();
                    break;
                // Any other code only closes the indicator.
                default:
                    closeLoad();
                    break;
            }
        }
    };
    private void closeLoad(){
        if(pullToRefreshLayout!=null) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        pullToRefreshLayout=mPullToRefreshLayout;
        // Refresh restarts at page 1, which makes getJson build the list from empty.
        page=1;
        handler.sendEmptyMessage(0);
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
        // With leftCount 0 nothing is requested, so only the timer below closes the indicator.
        if(leftCount>0) {
            page++;
            handler.sendEmptyMessage(0);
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
     * page arrives as a string, and the check against "1" below decides whether rows are replaced
     * or appended.
     */
    private void getJson(String page,String type){
        // Cookies from the persistent store set below go out with the request.
        String url="http://api.shop.example/income?pageNo="+page+"&type="+type+"&"+ Main.PHONE_PARAN;
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
        asyncHttpClient.setCookieStore(myCookieStore);
        asyncHttpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Success statuses other than 200 post nothing.
                if(statusCode==200){
                    String json =new String(responseBody);

                    try{
                        if (json.length()>0){

                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            switch (code){
                                case 0:
                                    String msg = jsonObject.optString("msg");
                                    JSONObject jsonMsg = new JSONObject(msg);
                                     // Saved before the rows are parsed; onLoadMore reads it on
                                     // the next pull-up.
                                     leftCount = jsonMsg.optInt("leftCount");
                                      recharge_score = jsonMsg.optString("recharge_score");
                                    String data = jsonMsg.optString("data");
                                    register_score=jsonMsg.optString("register_socre");
                                     // Example: page "1" gives an empty list; page "2" copies the
                                     // 10 shown rows, appends the new ones, and the field then
                                     // points at the larger list.
                                     list=page.equals("1")?new ArrayList<WoDeShouYiBean>():new ArrayList<>(list);
                                    JSONArray array = new JSONArray(data);
                                    for (int i=0;i< array.length();i++){
                                        JSONObject object= (JSONObject) array.get(i);
                                       String score = object.optString("score");
                                       String create_time = object.optString("create_time");
                                       String ID = object.optString("ID");
                                        WoDeShouYiBean woDeShouYiBean = new WoDeShouYiBean(score, create_time, ID);
                                        list.add(woDeShouYiBean);
                                    }
                                    handler.sendEmptyMessage(200);
                                    break;
                                // Any code other than 0 is shown as a toast with the server's msg
                                // text.
                                default:
                                    Message message = new Message();
                                    message.what=202;
                                    message.obj=jsonObject.optString("msg");
                                    handler.sendMessage(message);
                                    break;
                            }
                        }else {
                            Message message = new Message();
                            message.what=202;
                            message.obj="获取数据失败";
                            handler.sendMessage(message);
                        }

                    }catch (JSONException e){
                        e.getMessage();
                    }


                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                Message message =new Message();
                message.what=202;
                message.obj="获取数据失败";
                handler.sendMessage(message);
            }
        });
    }
}
