/*
 * Shows how a draw result was worked out: it takes a URL from the launching intent, fetches JSON
 * over HTTP and fills one of two layouts depending on the response's flag. Fetches start from
 * onCreate, onRefresh and the jsfs button, each by posting MSG_GETJSON to the handler, which
 * checks the network and calls getJson. The HTTP callback parses the reply into the shared bean
 * lists and posts either MSG_GETJSON_OK or MSG_GETJSON_FINISH. OK follows a flag other than 1 and
 * fills three purchase-record lists plus the sum, remainder and result lines; FINISH follows flag
 * 1 and fills the lucky number, phase and one record list. A fetch must have completed before the
 * summary text or the to_page button have data, since both read list_msg's first entry.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ProductidBean;
import com.vellezo.happytao.model.bean.ProductidmsgBean;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.adapter.JiSuanAdapter;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;
import com.vellezo.happytao.views.pulltorefresh.pullableview.PullableScrollView;
import com.vellezo.happytao.views.view.MyListView;
import com.vellezo.happytao.views.view.PopupWinow;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiSuanActivity extends Activity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {

    /**
     * Purchase records from before_bos, appended on each response whose flag is not 1 and shown in
     * newest_lv3.
     */
    List<ProductidBean> list_before_bos = new ArrayList<>();
    /**
     * Stays null until the first code-0 response creates it, which is why onRefresh checks it
     * before clearing. Its first record supplies the cut-off date and time.
     */
    List<ProductidBean> list_center_bos;
    List<ProductidBean> list_after_bos = new ArrayList<>();
    /**
     * One entry is added per code-0 response, but the handler and to_page only read index 0, so
     * only the first entry since the last clear is ever shown.
     */
    List<ProductidmsgBean> list_msg = new ArrayList<>();
    private MyListView newest_lv1 = null;
    private MyListView newest_lv2 = null;
    private MyListView newest_lv3 = null;
    private MyListView new_view_obj = null;
    private TextView datetime = null;
    private TextView qiuhe = null;
    private TextView yushu = null;
    private TextView jieguo_yushu = null;
    private TextView sum = null;
    private TextView cqssc_num_phase = null;
    private TextView luck_num = null;
    private TextView update_btn = null;
    private TextView open_view_btn = null;
    private LinearLayout new_view_head = null;

    /**
     * Request URL from the launching intent's "url" extra; every fetch reuses this field, so
     * MSG_GETJSON needs no payload.
     */
    private String url = null;
    /**
     * Flag from the last code-0 response: 1 selects the refreshable phase layout, and any other
     * value, including the initial 0, selects the detailed computation layout.
     */
    private int flag;

    private PullableScrollView pullableScrollView = null;
    /**
     * Last layout passed to onRefresh or onLoadMore; it stays null until the user first pulls, and
     * closeLoad does nothing until then.
     */
    private PullToRefreshLayout pullToRefreshLayout = null;

    private boolean expanded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jisuan);
        InitUi();
        Intent intent = getIntent();

        // 获取页面传递的值
        try {
            url = intent.getStringExtra("url");
            // A missing extra leaves url null, so length() throws and the catch posts
            // MSG_GETJSON_ERROR, which shows the error toast; an empty string posts nothing and
            // the page stays blank.
            if (url.length() > 0) {
                Message message = new Message();
                message.what = JiSuanActivity.MSG_GETJSON;
                handler.sendMessage(message);
            }
        } catch (RuntimeException e) {
            handler.sendEmptyMessage(MSG_GETJSON_ERROR);
        } catch (Exception e) {
            handler.sendEmptyMessage(MSG_GETJSON_ERROR);
        }

    }

    /**
     * 初始化UI控件
     */
    private void InitUi() {
        ((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);
        if (pullableScrollView == null) {
            pullableScrollView = (PullableScrollView) findViewById(R.id.scrollView);
        }
        pullableScrollView.smoothScrollTo(0, 0);
        findViewById(R.id.iv_head_exit).setOnClickListener(this);
        TextView exit_t = (TextView) findViewById(R.id.exit);
        Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
        assert drawable1 != null;
        // setCompoundDrawables draws with the drawable's current bounds, unlike the
        // WithIntrinsicBounds variant, so a 40 by 60 pixel box is set by hand first.
        drawable1.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable1, null, null, null);
        exit_t.setText("最新揭晓");
        findViewById(R.id.jsfs).setOnClickListener(this);
        findViewById(R.id.to_page).setOnClickListener(this);
        newest_lv1 = (MyListView) findViewById(R.id.newest_lv1);
        newest_lv2 = (MyListView) findViewById(R.id.newest_lv2);
        newest_lv3 = (MyListView) findViewById(R.id.newest_lv3);
        new_view_obj = (MyListView) findViewById(R.id.new_view_obj);

        datetime = (TextView) findViewById(R.id.datetime);
        qiuhe = (TextView) findViewById(R.id.qiuhe);
        yushu = (TextView) findViewById(R.id.yushu);
        jieguo_yushu = (TextView) findViewById(R.id.jieguo_yushu);

        luck_num = (TextView) findViewById(R.id.luck_num);
        cqssc_num_phase = (TextView) findViewById(R.id.cqssc_num_phase);
        sum = (TextView) findViewById(R.id.sum);
        update_btn = (TextView) findViewById(R.id.update_btn);
        open_view_btn = (TextView) findViewById(R.id.open_view_btn);
        open_view_btn.setOnClickListener(this);
        new_view_head = (LinearLayout) findViewById(R.id.new_view_head);
    }


    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        pullToRefreshLayout = mPullToRefreshLayout;
        // list_center_bos is null until the first code-0 response, so a pull before then clears
        // none of the four lists.
        if (list_after_bos != null && list_center_bos != null && list_msg != null && list_before_bos != null) {
            list_after_bos.clear();
            list_center_bos.clear();
            list_before_bos.clear();
            list_msg.clear();
        }
        Message message = new Message();
        message.what = JiSuanActivity.MSG_GETJSON;
        // The handler ignores obj and reads the url field instead.
        message.obj = url;
        handler.sendMessage(message);
        // Whether or not the fetch succeeds, the indicator is closed after 15000 ms; for flag-1
        // responses this timer is the only close, because the FINISH branch does not call
        // closeLoad.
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
        // Loading more fetches nothing; the indicator just closes after 3000 ms.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 3000);
    }


    /**
     * 关闭刷新视图
     */
    private void closeLoad() {
        // Ends both refresh and load-more pulls, and runs after data or an error arrives; before
        // any pull the layout is null and the call does nothing.
        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.loadmoreFinish(0);
        }
    }

    private void theUrlErrorShow() {
        Toast.makeText(JiSuanActivity.this, "对不起！暂时获取不到数据", Toast.LENGTH_SHORT).show();
    }

    /**
     * Handler message codes: MSG_GETJSON starts a fetch, OK and FINISH carry the two parsed
     * layouts, and ERROR shows the toast and closes the indicator.
     */
    private static final int MSG_GETJSON = 0;
    private static final int MSG_GETJSON_OK = 200;
    private static final int MSG_GETJSON_FINISH = 201;
    private static final int MSG_GETJSON_ERROR = 202;

    private void getJson(String murl) {
        // The extra parameter is joined with '&', so murl must already carry a query string; for
        // example "…?id=5" becomes "…?id=5&" followed by Main.PHONE_PARAN.
        String url = murl + "&" + Main.PHONE_PARAN;
        AsyncHttpClient client = new AsyncHttpClient();
        // PersistentCookieStore keeps cookies in the app's storage, so cookies set by earlier
        // requests, even from earlier runs, are sent again.
        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            // loopj delivers the response to the looper of the thread that created the client,
            // here the main thread through the handler, which is why this callback changes views
            // directly.
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only status 200 is parsed. If a JSONException is thrown, nothing is posted, so a
                // pull's indicator waits for its timer.
                if (statusCode == 200) {
                    // Decoded with the platform default charset.
                    String json = new String(bytes);
                    try {
                        JSONObject object = new JSONObject(json);
                        // Only code 0 is handled; any other code falls through and posts nothing.
                        switch (object.optInt("code")) {
                            case 0:
                                // A fresh center list is created on every response, so the
                                // adapters are rebuilt in the handler instead of being notified.
                                // The before, after and msg lists are appended to and are only
                                // emptied by onRefresh (msg also by the flag-1 reload).
                                list_center_bos = new ArrayList<>();
                                String msg = object.optString("msg");
                                // msg is read as a string and parsed again; optString returns the
                                // text of a nested object, so this works whether the server sends
                                // msg as an object or as an encoded string.
                                JSONObject msgObject = new JSONObject(msg);
                                flag = msgObject.optInt("flag");
                                String sum = msgObject.optString("sum");
                                String mod_num = msgObject.optString("mod_num");
                                String price = msgObject.optString("price");
                                String luck_num = msgObject.optString("luck_num");

                                if (flag != 1) {
                                    findViewById(R.id.layout_itme).setVisibility(View.VISIBLE);
                                    findViewById(R.id.old_view).setVisibility(View.VISIBLE);
                                    findViewById(R.id.scrollView_).setVisibility(View.GONE);
                                    update_btn.setText("计算详情");
                                    // The last three fields are null because this layout has no
                                    // phase, lottery number or link; a to_page tap then passes a
                                    // null url to Web.
                                    list_msg.add(new ProductidmsgBean(sum, mod_num, price, luck_num, null, null, null));
                                    // All three arrays have the same record shape: date, num, uid
                                    // and time strings, with missing keys giving empty strings.
                                    String before_bos = msgObject.optString("before_bos");
                                    JSONArray array_before_bos = new JSONArray(before_bos);
                                    for (int i = 0; i < array_before_bos.length(); i++) {
                                        JSONObject item = (JSONObject) array_before_bos.get(i);
                                        String date = item.optString("date");
                                        String num = item.optString("num");
                                        String uid = item.optString("uid");
                                        String time = item.optString("time");
                                        list_before_bos.add(new ProductidBean(date, num, uid, time));
                                    }
                                    String after_bos = msgObject.optString("after_bos");
                                    JSONArray array_after_bos = new JSONArray(after_bos);
                                    for (int i = 0; i < array_after_bos.length(); i++) {
                                        JSONObject item = (JSONObject) array_after_bos.get(i);
                                        String date = item.optString("date");
                                        String num = item.optString("num");
                                        String uid = item.optString("uid");
                                        String time = item.optString("time");
                                        list_after_bos.add(new ProductidBean(date, num, uid, time));
                                    }
                                    String center_bos = msgObject.optString("center_bos");
                                    JSONArray array_center_bos = new JSONArray(center_bos);
                                    for (int i = 0; i < array_center_bos.length(); i++) {
                                        JSONObject item = (JSONObject) array_center_bos.get(i);
                                        String date = item.optString("date");
                                        String num = item.optString("num");
                                        String uid = item.optString("uid");
                                        String time = item.optString("time");
                                        list_center_bos.add(new ProductidBean(date, num, uid, time));
                                    }
                                    // The handler reads all three lists on this message, so they
                                    // are filled before it is posted.
                                    Message message = new Message();
                                    message.what = MSG_GETJSON_OK;
                                    handler.sendMessage(message);
                                } else {
                                    findViewById(R.id.scrollView_).setVisibility(View.VISIBLE);
                                    findViewById(R.id.layout_itme).setVisibility(View.GONE);
                                    findViewById(R.id.old_view).setVisibility(View.GONE);
                                    update_btn.setText("刷新");
                                    String phase = msgObject.optString("phase");
                                    String cqssc_num = msgObject.optString("cqssc_num");
                                    String center_bos = msgObject.optString("center_bos");
                                    String to_page = msgObject.optString("to_page");
                                    // to_page stored here is the link the to_page button opens.
                                    list_msg.add(new ProductidmsgBean(sum, mod_num, price, luck_num, phase, cqssc_num, to_page));
                                    JSONArray array_center_bos = new JSONArray(center_bos);
                                    for (int i = 0; i < array_center_bos.length(); i++) {
                                        JSONObject item = (JSONObject) array_center_bos.get(i);
                                        String date = item.optString("date");
                                        String num = item.optString("num");
                                        String uid = item.optString("uid");
                                        String time = item.optString("time");
                                        list_center_bos.add(new ProductidBean(date, num, uid, time));
                                    }
                                    Message message = new Message();
                                    message.what = MSG_GETJSON_FINISH;
                                    handler.sendMessage(message);
                                    // The jsfs button also shows in the flag-1 layout,
                                    // where tapping it reloads instead of opening the popup.
                                    findViewById(R.id.jsfs).setVisibility(View.VISIBLE);
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(MSG_GETJSON_ERROR);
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
            case R.id.jsfs:
                // flag is still 0 before any response, so an early tap opens the popup.
                if (flag != 1) {
                    PopupWinow.popupWinow_JSFS(this);
                } else {
                    // The handler reads list_msg's first entry, so the reload starts it afresh.
                    list_msg.clear();
                    // Only list_msg is cleared: list_center_bos is replaced by the next response,
                    // and the flag-1 layout does not use the before and after lists.
                    Message message = new Message();
                    message.what = MSG_GETJSON;
                    handler.sendMessage(message);
                    Toast.makeText(this, "刷新", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.open_view_btn:
                // expanded records whether the new_view_obj section is open, and each tap toggles
                // it.
                if (!expanded) {
                    expanded = true;
                    new_view_obj.setVisibility(View.VISIBLE);
                    new_view_head.setVisibility(View.VISIBLE);
                    findViewById(R.id.view).setVisibility(View.VISIBLE);
                    open_view_btn.setText("收起");
                } else {
                    expanded = false;
                    new_view_obj.setVisibility(View.GONE);
                    new_view_head.setVisibility(View.GONE);
                    findViewById(R.id.view).setVisibility(View.GONE);
                    open_view_btn.setText("展开");
                }
                break;
            case R.id.to_page:
                try {
                    Intent intent = new Intent(JiSuanActivity.this, Web.class);
                    // If no response has arrived, list_msg is empty and get(0) throws; the catch
                    // only logs it, so the tap has no effect.
                    intent.putExtra("url", list_msg.get(0).getTo_page());
                    intent.putExtra("title", "揭晓查询");
                    intent.putExtra("exit", "计算详情");
                    startActivity(intent);
                    this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same zoom animation as the exit button, and the event is still
        // passed to the superclass afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 这是异步操作更新UI的Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The parent call runs first, so any message callback runs before the switch;
            // handleMessage is not overridden, so it adds nothing.
            super.dispatchMessage(msg);
            switch (msg.what) {
                //获取到了数据，并重新填充成功了新的数据
                case MSG_GETJSON_OK:
                    // Adapters are rebuilt on each response. newest_lv1 shows the after records
                    // and newest_lv3 the before records with one row layout, and newest_lv2 shows
                    // the center records with another.
                    JiSuanAdapter adapter = new JiSuanAdapter(JiSuanActivity.this, list_after_bos, R.layout.newest_lv_item2);
                    newest_lv1.setAdapter(adapter);
                    JiSuanAdapter adapter1 = new JiSuanAdapter(JiSuanActivity.this, list_center_bos, R.layout.newest_lv_item1);
                    newest_lv2.setAdapter(adapter1);
                    JiSuanAdapter adapter2 = new JiSuanAdapter(JiSuanActivity.this, list_before_bos, R.layout.newest_lv_item2);
                    newest_lv3.setAdapter(adapter2);
                    // Focus goes to the scroll view rather than to the three nested lists before
                    // the page is scrolled back to its top.
                    pullableScrollView.setFocusable(true);
                    newest_lv1.setFocusable(false);
                    newest_lv2.setFocusable(false);
                    newest_lv3.setFocusable(false);
                    // Every number comes from the server and nothing is computed here. With sum
                    // 1234567, price 100, mod_num 67 and luck_num 10000068, the lines read
                    // "1.求和:1234567", "2.取余:1234567 % 100 = 67" and "3.计算结果:67 + 10000001 =
                    // 10000068", each followed by its explanation in the second colour.
                    ProductidmsgBean bean2 = list_msg.get(0);
                    String qh = StringUtils.makeHtmlStr("1.求和:" + bean2.getSum(), "#FFFFFF") + StringUtils.makeHtmlStr("(下面50条购买记录时间取值相加之和)", "#F5CC86");
                    qiuhe.setText(Html.fromHtml(qh));
                    String ys = StringUtils.makeHtmlStr("2.取余:" + bean2.getSum(), "#FFFFFF") + StringUtils.makeHtmlStr("(50条时间记录之和)", "#F5CC86") + StringUtils.makeHtmlStr(" % " + bean2.getPrice(), "#FFFFFF") + StringUtils.makeHtmlStr("(本商品总需参与人次)", "#F5CC86") + StringUtils.makeHtmlStr(" = " + bean2.getMod_num(), "#FFFFFF") + StringUtils.makeHtmlStr("余数", "#F5CC86");
                    yushu.setText(Html.fromHtml(ys));
                    String jsjg = StringUtils.makeHtmlStr("3.计算结果:" + bean2.getMod_num(), "#FFFFFF") + StringUtils.makeHtmlStr("(余数)", "#F5CC86") + StringUtils.makeHtmlStr(" + 10000001 = " + bean2.getLuck_num(), "#FFFFFF");
                    jieguo_yushu.setText(Html.fromHtml(jsjg));
                    findViewById(R.id.suoming).setVisibility(View.VISIBLE);
                    // The first center record gives the cut-off time, so this branch expects
                    // center_bos to hold at least one record.
                    ProductidBean bean = list_center_bos.get(0);
                    datetime.setText("截止揭晓时间" + bean.getDate() + " " + bean.getTime() + "\n最后50条全站购买时间记录");
                    findViewById(R.id.sumjilu).setVisibility(View.VISIBLE);
                    closeLoad();
                    pullableScrollView.smoothScrollTo(0, 0);
                    break;
                case MSG_GETJSON_FINISH://获取到了数据，并重新填充了期数
                    ProductidmsgBean bean2_ = list_msg.get(0);
                    String lucknum = bean2_.getLuck_num();
                    // A luck_num of "0" shows an orange waiting message instead of the number; any
                    // other value is shown in red.
                    if (lucknum.equals("0")) {
                        lucknum = StringUtils.makeHtmlStr("幸运号码：", "#616161") + StringUtils.makeHtmlStr("等待揭晓...", "#ff9f40");
                    } else {
                        lucknum = StringUtils.makeHtmlStr("幸运号码：", "#616161") + StringUtils.makeHtmlStr(lucknum, "#ff5b5a");
                    }
                    luck_num.setText(Html.fromHtml(lucknum));

                    String cqsscnum = bean2_.getCqssc_num();
                    // cqssc_num follows the same "0" rule, and the phase is shown in both cases;
                    // for example, phase 12 adds " (第12期)".
                    if (cqsscnum.equals("0")) {
                        cqsscnum = StringUtils.makeHtmlStr("= ", "#A6A6A6") + StringUtils.makeHtmlStr("正在等待揭晓...", "#ff9f40") + StringUtils.makeHtmlStr(" (第" + bean2_.getPhase() + "期)", "#A6A6A6");
                    } else {
                        cqsscnum = StringUtils.makeHtmlStr("= ", "#A6A6A6") + StringUtils.makeHtmlStr(cqsscnum, "#ff5b5a") + StringUtils.makeHtmlStr(" (第" + bean2_.getPhase() + "期)", "#A6A6A6");
                    }
                    cqssc_num_phase.setText(Html.fromHtml(cqsscnum));

                    String sum_str = bean2_.getSum();
                    sum_str = StringUtils.makeHtmlStr("= ", "#A6A6A6") + StringUtils.makeHtmlStr(sum_str, "#ff5b5a");
                    sum.setText(Html.fromHtml(sum_str));
                    // new_view_obj is filled even while collapsed; open_view_btn only toggles its
                    // visibility.
                    JiSuanAdapter adapter_ = new JiSuanAdapter(JiSuanActivity.this, list_center_bos, R.layout.new_view_obj_item);
                    new_view_obj.setAdapter(adapter_);
                    adapter_.notifyDataSetChanged();

                    Toast.makeText(JiSuanActivity.this, "加载完成", Toast.LENGTH_SHORT).show();
                    break;
                // An error shows the toast and ends the pull indicator at once instead of waiting
                // for the timer.
                case MSG_GETJSON_ERROR:
                    theUrlErrorShow();
                    closeLoad();
                    break;
                case MSG_GETJSON://获取数据
                    // Without a network no request is sent and no further message follows, so an
                    // open indicator stays until its timer fires.
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(JiSuanActivity.this);
                    if (network_status_bool) {
                        getJson(url);
                    }
                    break;
                default:
                    // Any unknown code just closes the indicator.
                    closeLoad();
                    break;
            }
        }
    };

}
