/*
 * Shows one product issue: either its announced result or a live countdown, with a poster gallery,
 * the winner's details and a pageable list of participants. onCreate reads the "detail" URL, and
 * NewJsonThread fetches it. NewsetTask parses the reply off the main thread into listBillBean,
 * productBean and imgList, then fills the views and posts 2002, which makes getJson load the
 * current page of the participant list for BillsTask. All UI work goes through the numeric codes
 * of the handler field. The broadcast receiver on newest_action turns a "data" value of 1 into a
 * re-fetch of the draw result (500, then 501). The fields page, leftCount, list and url_luck are
 * shared by the pull-to-refresh callbacks, the tasks and the click handlers.
 */
package com.vellezo.happytao.views.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.KaiJiangBeanC;
import com.vellezo.happytao.model.bean.ProductBean;
import com.vellezo.happytao.model.bean.ToUserBean;
import com.vellezo.happytao.model.bean.UserBean;
import com.vellezo.happytao.utils.ListViewUtils;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.annotate.InjectView;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.roundimage.RoundImageView;
import com.vellezo.happytao.utils.time.NewTimerTextView;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.adapter.BillsListAdapter;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;
import com.vellezo.happytao.views.pulltorefresh.pullableview.PullableScrollView;
import com.vellezo.happytao.views.view.PopupWinow;
import com.vellezo.happytao.views.viewbadger.MyPagerGalleryView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取到数据
 */

public class NewestActivity extends BaseActivity implements
View.OnClickListener , PullToRefreshLayout.OnRefreshListener{

    /**
     * The receiver is registered with this action. The countdown setup passes the same text to the
     * timer view together with "1" and "data", which are the case and the extra key the receiver
     * reads.
     */
    public static final String newest_action = "com.zhuan.egou.newest";
    /**轮换海报的图片**/
    private MyPagerGalleryView gallery ;
    /**海报图片组*/
    private ArrayList<String> imgList = new ArrayList<String>();
    /**
     * Container handed to gallery.start along with the two dot animations.
     */
    private LinearLayout ovalLayout;
    private int preSelImgIndex = 0;
    /**
     * Holds at most one UserBean, parsed by NewsetTask. Every reader takes element 0. The list is
     * replaced on each parse, so it is empty after a reply whose code is not 0.
     */
    private ArrayList<UserBean> listBillBean = null;
    /**
     * Same lifecycle as listBillBean. Element 0 supplies the bills URL that drives getJson, plus
     * the history, show-bill and next-issue links.
     */
    private ArrayList<ProductBean> productBean = null ;
    private TextView login_btn = null ;
    private RoundImageView iv_newest_center_user = null ;
    /**
     * Found in setOtherViewData and reused by setUpdataKaiJiangItem, so the 501 update only
     * reaches them after one parse has shown data.
     */
    private TextView tv_newest_center_zhong , tv_newest_center_id , tv_newest_center_canyu ;
    private TextView tv_newest_center_jiexiao , luck ;
    @InjectView(id = R.id.state)
    private TextView text_state ;
    /**
     * Keeps gallery.start to a single call, no matter how many refreshes complete.
     */
    private boolean galleryStarted = false ;
    /**
     * URL for querying the winner's numbers. It is set by both NewsetTask and setUpdataKaiJiang,
     * and the chaxu click does nothing while it is null.
     */
    private String url_luck = null ;
    /**
     * Rebuilt with one element by each code-0 reply of setUpdataKaiJiang and read by the 501
     * update.
     */
    private List<KaiJiangBeanC> kaijiang = null ;
    @InjectView(id = R.id.timer_text_view)
    private NewTimerTextView timer_text_view = null ;
    @InjectView(id = R.id.nper)
    private TextView nper = null ;
    /**
     * Numbers filled by getUserObjet and shown in the 101 popup.
     */
    private List<String> list_luck = null ;
    /**
     * Created once in initView. It is shown by 200 and cancelled by codes 3, 101 and 2001.
     */
    private ProgressDialog dialog = null ;
    private ListView listView = null ;
    /**
     * Participant rows. BillsTask replaces the list when page is 1 and appends for later pages, so
     * it holds every page loaded so far.
     */
    private List<ToUserBean> list = null ;
    /**
     * One-based page of the participant list. onRefresh resets it, onLoadMore raises it, and a
     * failed load-more lowers it again.
     */
    private int page = 1 ;
    /**
     * Rows still on the server after the last page, from the bills reply. onLoadMore requests
     * another page only while this is above zero.
     */
    private int leftCount = 0 ;
    /**
     * Saved from the refresh callbacks so closeLoad can finish the pull. It stays null before the
     * first pull, and closeLoad then does nothing.
     */
    private PullToRefreshLayout pullToRefreshLayout = null ;
    private BillsListAdapter adapter = null ;
    private PullableScrollView pullableScrollView = null ;
    /**
     * The "detail" extra. It is the base of the main request, and an empty value skips every
     * request.
     */
    private String url ;
    /**
     * Element 0 of listBillBean, set by setOtherViewData. The receiver's case 1 and the
     * lucky-number buttons read it.
     */
    private UserBean userBean ;

    /**
     * initView runs first, so the dialog and views exist before any request can post a handler
     * message. The receiver is registered last and removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newest);
        try{
            initView();
            //获取上一个接面传递过来的数值
            url = getIntent().getStringExtra("detail");
            // 查看网络
            boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
            // Without a network nothing is requested and the content views stay hidden until a
            // pull. The receiver is still registered below.
            if(network_status_bool){
                System.out.print(url);
                // With an empty URL, only message 1010 is sent, and it merely closes a pull
                // spinner.
                if(!StringUtils.isEmpty(url)){
                    NewJsonThread();
                }else{
                    handler.sendEmptyMessage(1010);
                }
            }
            ((PullToRefreshLayout) findViewById(R.id.refresh_view))
                    .setOnRefreshListener(this);
            // Registration happens even when no request is made, so a broadcast can reach this
            // screen before any data is loaded.
            IntentFilter filter = new IntentFilter(newest_action);
            this.registerReceiver(broadcastReceiver, filter);
        }catch(NullPointerException nullEx){
            nullEx.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //处理其他数据
    private void setOtherViewData(){
        // Runs from NewsetTask.onPostExecute and fills the header from element 0 of both lists. If
        // a reply had a code other than 0, the lists are empty, get(0) throws, and the catch
        // leaves the views as they were.
        try{
            ProductBean bean = productBean.get(0);
            userBean = listBillBean.get(0);
            ((TextView)findViewById(R.id.tv_newest_center_title)).setText(bean.getTitle());
            ((TextView)findViewById(R.id.tv_ll_newest_center_num)).setText(userBean.getLuck_num());
            String text_nextissue = bean.getNewest__issue__title();
            // An empty next-issue title shows nothing; otherwise it is wrapped, so "Issue 12"
            // becomes "[Issue 12]".
            if(text_nextissue == null || text_nextissue.equals("")){
                text_nextissue = "";
            }else{
                text_nextissue = "[" + bean.getNewest__issue__title() + "]";
            }
            ((TextView)findViewById(R.id.tv_newest_nextissue)).setText(text_nextissue);
            findViewById(R.id.chaxu).setOnClickListener(this);

            tv_newest_center_zhong = (TextView)findViewById(R.id.tv_newest_center_zhong);
            // The nickname is shown when present; if it is null the username is used, which is the
            // same rule as the winner click and the 501 update.
            try{
                String nickname = userBean.getNickname();
                if(nickname == null){
                    tv_newest_center_zhong.setText(userBean.getUsername());
                }else{
                    tv_newest_center_zhong.setText(nickname);
                }
            }catch(NullPointerException ex){
                ex.printStackTrace();
                tv_newest_center_zhong.setText(userBean.getUsername());
            }
            tv_newest_center_zhong.setOnClickListener(this);

            tv_newest_center_id = (TextView)findViewById(R.id.tv_newest_center_id);
            // The count is shown with a suffix, so "3" reads "3 次".
            tv_newest_center_id.setText(userBean.getCount() + " 次");

            tv_newest_center_canyu = (TextView)findViewById(R.id.tv_newest_center_canyu);
            tv_newest_center_canyu.setText(userBean.getCreate_time());

            tv_newest_center_jiexiao = (TextView)findViewById(R.id.tv_newest_center_jiexiao);
            tv_newest_center_jiexiao.setText(userBean.getPublish_time());
            luck = (TextView)findViewById(R.id.tv_ll_newest_center_num);
            luck.getPaint().setFakeBoldText(true);

            findViewById(R.id.btn_ll_newest_center_num).setOnClickListener(this);
            findViewById(R.id.btn_ll_newest_center_num2).setOnClickListener(this);
            //开奖时间
            long open_secs = userBean.getOpen_secs();
            // 判断是否已经开奖
            if(open_secs <= 0){
                // This branch is for an open time of 0 or less. NewsetTask clamps negatives to 0,
                // so in practice it means exactly 0. A countdown from an earlier load is stopped
                // before the announced layout is shown.
                if(timer_text_view.isRun()){
                    timer_text_view.stopRun();
                }
                // 如果为0，改变文字
                text_state.setText(R.string.has_announced);
                text_state.setBackgroundColor(Color.parseColor("#4ad950"));
                // 查询
                findViewById(R.id.chaxu).setVisibility(View.VISIBLE);
                // 倒计时布局
                findViewById(R.id.daojishi_layout).setVisibility(View.GONE);
                // 显示中奖人，中奖Id，参与参与次数
                findViewById(R.id.luck_layout).setVisibility(View.VISIBLE);
                // 设幸运号码
                luck.setText(userBean.getLuck_num());
            }else if(open_secs > 0){
                // 期号
                nper.setText("期号：" + userBean.getIssue());
                // A positive open time shows the countdown layout and hides the results and winner
                // blocks.
                text_state.setText(R.string.the_countdown);
                text_state.setBackgroundColor(Color.parseColor("#e38053"));
                findViewById(R.id.layout_results).setVisibility(View.GONE);
                findViewById(R.id.luck_layout).setVisibility(View.GONE);
                // 倒计时布局
                findViewById(R.id.daojishi_layout).setVisibility(View.VISIBLE);
                // The timer is stopped before the new seconds are set. For example, a refresh that
                // reports 120 seconds replaces a countdown still running from 300.
                if(timer_text_view.isRun()){
                    timer_text_view.stopRun();
                }
                timer_text_view.setTimes(open_secs, "com.zhuan.egou.newest", "1", "data");
                // The timer is given the current userBean and the value 1, alongside the action
                // passed just above.
                timer_text_view.setId(userBean , 1);
                if(!timer_text_view.isRun()){
                    timer_text_view.beginRun();
                }
                // 查询
                findViewById(R.id.chaxu).setVisibility(View.GONE);
            }
        }catch(RuntimeException run){
            run.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    //显示页面
    private void showView(){
        // Called only from BillsTask.onPostExecute, so the refresh area becomes visible after the
        // first participant page arrives.
        findViewById(R.id.refresh_view).setVisibility(View.VISIBLE);
    }

    /**
     * A pull reloads everything: page goes back to 1 so BillsTask starts a new list. NewJsonThread
     * re-parses the issue, which posts 2002 to reload page 1 of the participants.
     */
    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
        // 请求数据
        pullToRefreshLayout = mPullToRefreshLayout ;
        page = 1 ;
        if(!StringUtils.isEmpty(url)){
            NewJsonThread();
            // A fallback on the main thread closes the spinner after 15000 ms, whatever happens to
            // the request.
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    closeLoad() ;
                }
            }.sendEmptyMessageDelayed(0, 15000);
        }else{
            handler.sendEmptyMessage(1010);
        }

    }

    /**
     * Load-more moves to the next page only while the server reported rows left. For example,
     * after page 1 with leftCount 20, page becomes 2 and the request carries "&pageNo=2".
     */
    @Override
    public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
        // 加载更多
        pullToRefreshLayout = mPullToRefreshLayout ;
        if(leftCount > 0){
            page ++ ;
            ProductBean bean = productBean.get(0);
            getJson(bean.getBills());
            new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    closeLoad() ;
                }
            }.sendEmptyMessageDelayed(0, 15000);
        }else{
            // With no rows left, code 400 closes the spinner and shows the "no more data" toast.
            Message message = new Message();
            message.what = 400;
            handler.sendMessage(message);
        }
    }


    /**
     *  初始化
     */
    private void initView() {
        // Binds the header, click listeners, login hint and progress dialog. Each step sits in the
        // outer try, so a missing view stops the remaining steps without crashing.
        try{
            TextView head_title = ((TextView) findViewById(R.id.tv_head_title));
            head_title.setText(getIntent().getStringExtra("title2"));
            LinearLayout exit = ((LinearLayout) findViewById(R.id.iv_head_exit));
            TextView exit_t = ((TextView) findViewById(R.id.exit));
            Drawable btnDrawable = getResources().getDrawable(R.mipmap.exit);
            assert btnDrawable != null;
            // setCompoundDrawables draws using the drawable's existing bounds, so the 40 by 60
            // bounds must be set first, or the icon does not appear.
            btnDrawable.setBounds(0, 0, 40, 60);
            exit_t.setCompoundDrawables(btnDrawable, null, null, null);
            exit_t.setText(getIntent().getStringExtra("title"));
            exit.setVisibility(View.VISIBLE);
            exit.setOnClickListener(this);
            iv_newest_center_user = (RoundImageView)findViewById(R.id.iv_newest_center_user);
            iv_newest_center_user.setOnClickListener(this);
            if(pullableScrollView == null){
                pullableScrollView = (PullableScrollView) findViewById(R.id.scrollView);
            }
            gallery = (MyPagerGalleryView) findViewById(R.id.adgallery);
            ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);
            findViewById(R.id.wangqijiexiao).setOnClickListener(this);
            findViewById(R.id.chanpingsaidan).setOnClickListener(this);
            findViewById(R.id.btn_newest_nextissue).setOnClickListener(this);
            findViewById(R.id.tv_newest_center_warn).setOnClickListener(this);
            listView = ((ListView) findViewById(R.id.detail_lv));
            login_btn = (TextView) findViewById(R.id.text);

            try{
                // An empty parameter list is treated as not logged in and shows the colored login
                // hint. A non-empty list hides the login warning row instead.
                List<String> list = Helper.getParameter(NewestActivity.this);
                if(list.size() == 0){
                    // makeHtmlStr returns markup for the colored text, and Html.fromHtml turns it
                    // into styled text before it reaches the TextView.
                    String str = StringUtils.makeHtmlStr("请登录！", "#207AA9");
                    str += "查看你的夺宝号码。";
                    login_btn.setText(Html.fromHtml(str));
                }else{
                    findViewById(R.id.tv_newest_center_warn).setVisibility(View.GONE);
                }
            }catch(NullPointerException ex){
                String str = StringUtils.makeHtmlStr("请登录！", "#207AA9");
                str += "查看你的夺宝号码。";
                login_btn.setText(Html.fromHtml(str));
                // 2001 only closes the pull spinner and the progress dialog, so this path just shows
                // the login hint.
                handler.sendEmptyMessage(2001);
            }

            // The dialog is built only once. Because it cannot be cancelled, only handler codes 3,
            // 101 and 2001 close it.
            if(dialog == null){
                dialog = new ProgressDialog(this);
                // The window is sized to 75 by 75 and centered.
                dialog.getWindow().setLayout(75, 75);
                dialog.setProgress(0);
                dialog.setProgress(1);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.setCancelable(false);
                dialog.setMessage("数据获取中...");
            }
        }catch(RuntimeException run){
            run.printStackTrace();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * 轮换海报,默认传参
     */
    private void setGalleryData() {
        // Passes the accumulated poster URLs, the value 3000, the indicator container and the
        // focused and normal dot animations to the gallery.
        gallery.start(this, null, imgList, 3000, ovalLayout,
                R.anim.dot_focused, R.anim.dot_normal , 1);
    }

    /**
     * Created on the main thread, so HTTP callbacks and AsyncTask background work post numeric
     * codes here and every view change runs on the UI thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch(msg.what){
                case 1000:
                    // 隐藏刷新
                    closeLoad() ;
                    break ;
                // 错误提示
                case 3:
                    // Code 3 carries a server message in obj. It is toasted and the dialog is
                    // cancelled, but the screen stays open.
                    try{
                        Toast toast = Toast.makeText(NewestActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 160);
                        toast.show();
                        // 取消dialog
                        dialog.cancel();
                        overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                    }catch(RuntimeException run){
                        run.printStackTrace();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    break ;
                // Sent just before getUserObjet starts, so the dialog covers the number lookup.
                case 200:
                    // 显示dialog
                    dialog.show();
                    break ;
                // Builds the adapter lazily and measures the list height before the adapter is
                // attached; the "加载成功" (loaded) toast appears only for pages after the first.
                case 201: //商品
                    if(adapter == null){
                        adapter = new BillsListAdapter(NewestActivity.this);
                    }
                    if(list.size() > 0){
                        adapter.init(list);
                    }

                    // 自定义适配
                    new ListViewUtils().setListViewHeightBasedOnChildren(listView);
                    listView.setAdapter(adapter);
                    if(page > 1){
                        // 提示加载成功
                        Toast toast = Toast.makeText(NewestActivity.this, "加载成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 166);
                        toast.show();
                    }
                    break ;
                // Sent by the receiver's case 200. It hides the login prompt.
                case 100:
                    // 登录隐藏 登录布局
                    login_btn.setVisibility(View.GONE);
                    break ;
                // Posted by getUserObjet after it fills list_luck. The popup gets the user title,
                // the number count, the numbers and the winning number; for example, three numbers
                // give a count of 3.
                case 101: // 查询幸运号码
                    try{
                        dialog.cancel();
                        UserBean bean = listBillBean.get(0);
                        PopupWinow.popupWinow_Lucknumber(NewestActivity.this, bean.getUser_title(), list_luck.size(), list_luck, bean.getLuck_num());
                    }catch(NullPointerException ex){
                        ex.printStackTrace();
                    }
                    break ;
                // Codes 12 and 13 show and hide the qw_btn view.
                case 12:
                    findViewById(R.id.qw_btn).setVisibility(View.VISIBLE);
                    break ;
                case 13:
                    findViewById(R.id.qw_btn).setVisibility(View.GONE);
                    break ;
                // Sent by the receiver's case 1 with the current userBean id in obj. The draw
                // result is re-fetched only while the network is available.
                case 500:
                    // 更新开奖
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(NewestActivity.this);
                    if(network_status_bool){
                        try{
                            setUpdataKaiJiang((String) msg.obj, 1);
                        }catch(RuntimeException run){
                            run.printStackTrace();
                        }
                    }
                    break ;
                // Posted by setUpdataKaiJiang after it fills kaijiang.
                case 501:
                    // 更新UI 处理
                    setUpdataKaiJiangItem();
                    break ;
                // Sent by onLoadMore when leftCount is 0, and by BillsTask when the reply code is
                // not 0.
                case 400:
                    closeLoad() ;
                    Toast.makeText(NewestActivity.this, "已经没有数据了", Toast.LENGTH_LONG).show();
                    break ;
                // The common failure path: it closes the pull spinner and the dialog, which may
                // not exist yet, hence the null check.
                case 2001:
                    closeLoad() ;
                    // 取消dialog
                    if(dialog != null){
                        dialog.cancel();
                    }
                    break ;
                case 1010:
                    closeLoad() ;
                    break ;
                // Sent at the end of NewsetTask.onPostExecute. It fetches the participant page
                // held in page, which is 1 after a refresh. If productBean is empty, get(0) throws
                // and the catch skips the load.
                case 2002:
                    try{
                        // 获取网络
                        boolean networkAvailable = NetWork_Status_Listener.isNetworkAvailable(NewestActivity.this);
                        if(networkAvailable) {// 判断网络
                            ProductBean bean = productBean.get(0);
                            getJson(bean.getBills());
                        }
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    break ;

                // Any other code, including 202 from a code-1 reply in NewsetTask, toasts obj as
                // text and closes the screen.
                default:
                    try{
                        Toast toast = Toast.makeText(NewestActivity.this, (String) msg.obj, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 160);
                        toast.show();
                        finish();
                        overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                    }catch(RuntimeException run){
                        run.printStackTrace();
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    break ;
            }
        }
        /**
         * 处理重新开启夺宝的实体 Item;
         */
        private void setUpdataKaiJiangItem(){
            // Only the value 1 from the first kaijiang element updates the views; any other value
            // leaves the screen unchanged.
            switch(kaijiang.get(0).getI()){
                case 1:
                    try{
                        // 查询
                        text_state.setText(R.string.has_announced);
                        text_state.setBackgroundColor(Color.parseColor("#4ad950"));
                        findViewById(R.id.chaxu).setVisibility(View.VISIBLE);
                        findViewById(R.id.daojishi_layout).setVisibility(View.GONE);
                        findViewById(R.id.luck_layout).setVisibility(View.VISIBLE);
                        // Unlike setOtherViewData's announced branch, this path also reveals
                        // layout_results, which the countdown branch hides.
                        findViewById(R.id.layout_results).setVisibility(View.VISIBLE);
                        luck.getPaint().setFakeBoldText(true);
                        luck.setText(kaijiang.get(0).getLuck_num());
                        String r_name = kaijiang.get(0).getUsername();
                        try{
                            String nickname = kaijiang.get(0).getNickname();
                            if(nickname == null){
                                tv_newest_center_zhong.setText(r_name);
                            }else{
                                tv_newest_center_zhong.setText(nickname);
                            }
                        }catch(NullPointerException ex){
                            ex.printStackTrace();
                            tv_newest_center_zhong.setText(r_name);
                        }
                        tv_newest_center_id.setText(kaijiang.get(0).getNum()+" 次");
                        // 参与开奖
                        tv_newest_center_canyu.setText(kaijiang
                                .get(0).getPay_time());
                        //揭晓时间
                        tv_newest_center_jiexiao.setText(kaijiang.get(0).getPublish_time());
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
            }
        }

        // Re-fetches the draw result for one product id, sending the stored cookies. A code-0
        // reply replaces kaijiang with one entry and refreshes url_luck, then posts 501. A code-3
        // reply posts its message as 3. Any other code is ignored.
        private void setUpdataKaiJiang(String id , final int cod){
            String url = "http://api.shop.example/flush_new_publish?productid=" + id + "&" + Main.PHONE_PARAN ;
            final AsyncHttpClient client = new AsyncHttpClient();
            PersistentCookieStore cookieStore = new PersistentCookieStore(
                    NewestActivity.this);
            client.setCookieStore(cookieStore);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                    if(statusCode == 200){
                        String json = new String(bytes);
                        try{
                            JSONObject jsonObject = new JSONObject(json);
                            switch(jsonObject.optInt("code")){
                                case 0:
                                    kaijiang = new ArrayList<KaiJiangBeanC>();
                                    // The "msg" value holds a JSON object and is parsed a second
                                    // time. getString throws JSONException when the key is
                                    // missing, which ends in code 2001.
                                    String msg = jsonObject.getString("msg");
                                    JSONObject msgObject = new JSONObject(msg);
                                    String thumb = msgObject.optString("thumb");
                                    String history_open = msgObject.optString("history_open");
                                    String luck_num = msgObject.optString("luck_num");
                                    String publish_time = msgObject.optString("publish_time");
                                    String username = msgObject.optString("username");
                                    String nickname  = msgObject.optString("nickname");
                                    String num = msgObject.optString("num");
                                    String search_luck_nums = msgObject.optString("search_luck_nums");
                                    url_luck = search_luck_nums ;
                                    String pay_time = msgObject.optString("pay_time");

                                    long open_secs = msgObject.optLong("open_secs");
                                    // A negative open time is stored as 0, so -5 becomes 0.
                                    if(open_secs < 0){
                                        open_secs = 0 ;
                                    }
                                    // The cod argument, which is 1 from case 500, goes in sixth
                                    // place, between open_secs and username.
                                    kaijiang.add(new KaiJiangBeanC(thumb, history_open, luck_num, publish_time, open_secs, cod , username , num , pay_time , search_luck_nums , nickname));
                                    Message message = new Message();
                                    message.what = 501;
                                    handler.sendMessage(message);
                                    break ;
                                case 3:
                                    Message message2 = new Message();
                                    message2.what = 3;
                                    message2.obj = jsonObject.optString("msg");
                                    handler.sendMessage(message2);
                                    break ;
                            }
                        }catch(JSONException jsonExs){
                            jsonExs.getMessage();
                            handler.sendEmptyMessage(2001);
                        }
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                    // A failed request closes the spinner and dialog through 2001.
                    handler.sendEmptyMessage(2001);
                }
            });
        }
    };

    /**
     * Reads the "data" extra as an integer. Values 0 and 201 close the screen, 1 re-fetches the
     * draw result, and 200 hides the login prompt; any other value is ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context , Intent intent){
            int code = Integer.valueOf(intent.getExtras().getString("data"));
            switch(code){
                case 0:
                    finish();
                    break ;
                case 1:
                    Message message = new Message();
                    message.what = 500;
                    // userBean is only set once setOtherViewData has run with data, so this case
                    // relies on a completed load.
                    message.obj = userBean.getId();
                    handler.sendMessage(message);
                    break ;
                case 200:
                    Message message2 = new Message();
                    message2.what = 100;
                    handler.sendMessage(message2);
                    break ;
                case 201:
                    finish();
                    break ;
            }
        }
    };

    /**
     * The receiver is unregistered only once, and the field is then nulled so the check skips it
     * on any later call. The lists are cleared, and a running countdown is stopped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null ;
        }
        if(imgList != null){
            imgList.clear();
            imgList = null ;
        }

        if(listBillBean != null){
            listBillBean.clear();
            listBillBean = null ;
        }

        if(productBean != null){
            productBean.clear();
            productBean = null ;
        }

        if(kaijiang != null){
            kaijiang.clear();
            kaijiang = null ;
        }

        if(list_luck != null){
            list_luck.clear();
            list_luck = null ;
        }

        if(list != null){
            list.clear();
            list = null ;
        }
        if(timer_text_view.isRun()){
            timer_text_view.stopRun();
        }
        System.gc();
    }

    /**
     * Routes clicks by view id. Most branches read element 0 of the parsed lists inside a try, so
     * a click before data loads is absorbed by the catch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break ;
            // Both lucky-number buttons open the compute panel URL of the current user.
            case R.id.btn_ll_newest_center_num: // 幸运号码
            case R.id.btn_ll_newest_center_num2:
                Intent intent2 = new Intent();
                intent2.putExtra("url", userBean.getShow_compute_panel());
                intent2.putExtra("title", "即将开奖");
                intent2.setClass(this, JiSuanActivity.class);
                startActivity(intent2);
                break ;

            case R.id.tv_newest_center_zhong:
            case R.id.iv_newest_center_user: // 跳转到他的界面
                try{
                    UserBean userBean = listBillBean.get(0);
                    // The user screen opens only when uid is present, using the same
                    // nickname-or-username rule for the shown name.
                    if(userBean.getUid() != null){
                        Intent intent = new Intent(NewestActivity.this , TaReActivity.class);
                        intent.putExtra("userid", userBean.getUser_id());
                        intent.putExtra("uid", userBean.getUid());
                        try{
                            String nick = userBean.getNickname();
                            if(nick == null ){
                                intent.putExtra("username", userBean.getUsername());
                            }else{
                                intent.putExtra("username", nick);
                            }
                        }catch(NullPointerException ex){
                            intent.putExtra("username", userBean.getUsername());
                            ex.printStackTrace();
                        }
                        intent.putExtra("exit", "最新揭晓");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                break ;
            case R.id.wangqijiexiao:
                try{
                    // Opens the past-results list using the history URL from the product.
                    ProductBean bean = productBean.get(0);
                    // 往期揭晓
                    Intent intent = new Intent(NewestActivity.this , HistoryActivity.class);
                    intent.putExtra("history", bean.getHistory_win_bills());
                    intent.putExtra("title", "即将开奖");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }catch(NullPointerException ex){

                    ex.printStackTrace();
                }catch(RuntimeException run){
                    run.printStackTrace() ;
                }
                break ;
            case R.id.chanpingsaidan: // 晒单分享
                try{
                    ProductBean bean = productBean.get(0);
                    Intent intent = new Intent(NewestActivity.this , ActivityShow.class);
                    // An "&" is appended to the show-bill URL, so "x?a=1" becomes "x?a=1&".
                    intent.putExtra("show_sharedorder", bean.getShow_showbill() + "&");
                    intent.putExtra("title", "即将开奖");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                break ;
            case R.id.btn_newest_nextissue: // 参与下一期
                try{
                    // 判断登录没有
                    List<String> list = Helper
                            .getParameter(NewestActivity.this);
                    // An empty parameter list sends the user to login with port "2"; otherwise the
                    // next issue opens under the same "detail" key this screen reads.
                    if (list.size() == 0) {
                        // 登录
                        Intent intent = new Intent(NewestActivity.this,LoginActivity.class);
                        intent.putExtra("port", "2");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
                    } else {
                        ProductBean bean = productBean.get(0);
                        Intent intent = new Intent(NewestActivity.this , DetailActivity.class);
                        // 下一期详情
                        try{
                            intent.putExtra("detail", bean.getNewest_issue());
                        }catch(NullPointerException ex){
                            ex.printStackTrace();
                        }
                        intent.putExtra("title", "最新揭晓");
                        intent.putExtra("title2", "奖品详情");
                        startActivity(intent);
                        overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                    }
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                break ;
            case R.id.tv_newest_center_warn:
                try{
                    Intent intent = new Intent();
                    intent.setClass(this , LoginActivity.class);
                    intent.putExtra("port", "2");
                    intent.putExtra("exit", "最新揭晓");
                    startActivity(intent);
                    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                }catch(NullPointerException ex){
                    ex.printStackTrace();
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                break ;
            case R.id.chaxu: // 跳转到查询幸运号码的地方 , 跳转到查询界面
                try{
                    // The lookup starts only once a parse has stored url_luck. Code 200 shows the
                    // dialog, and the reply later closes it through 101, 3 or 2001.
                    if(url_luck != null){
                        handler.sendEmptyMessage(200); // dialog 显示，加载数据
                        getUserObjet(url_luck + "&" + Main.PHONE_PARAN);
                    }
                }catch(RuntimeException run){
                    handler.sendEmptyMessage(2001);
                }catch(Exception ex){
                    handler.sendEmptyMessage(2001);
                }
                break ;
        }

    }

    /**
     * Fetches the winner's numbers with the stored cookies. A code-0 reply becomes list_luck and
     * posts 101. Any other code posts its message as 3. Bad JSON posts 2001. A status other than
     * 200 posts nothing.
     */
    private void getUserObjet(String url){
        final AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(
                NewestActivity.this);
        client.setCookieStore(cookieStore);
        client.get(url,new AsyncHttpResponseHandler() {
            public void onSuccess(int statusCode,Header[] headers,byte[] bytes){
                if(statusCode==200){
                    String json = new String(bytes);
                    System.out.println("他的号码："+json);
                    try{
                        JSONObject jsonObject = new JSONObject(json);
                        switch(jsonObject.optInt("code")){
                            case 0:
                                list_luck = new ArrayList<String>();
                                JSONArray jsonArray = jsonObject.optJSONArray("msg");
                                for (int j = 0;j < jsonArray.length();j++){
                                    // Each array element is turned into text, so [101,205] gives
                                    // "101" and "205".
                                    String luck = String.valueOf(jsonArray.opt(j));
                                    list_luck.add(luck);
                                }
                                handler.sendEmptyMessage(101);
                                break;
                            case 3:
                                Message message2 = new Message();
                                message2.what = 3;
                                message2.obj = jsonObject.optString("msg");
                                handler.sendMessage(message2);
                                break;
                            default:
                                Message message = new Message();
                                message.what = 3;
                                message.obj = jsonObject.optString("msg");
                                handler.sendMessage(message);
                        }
                    }catch(JSONException jsonExs){
                        jsonExs.getMessage();
                        handler.sendEmptyMessage(2001);
                    }
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                handler.sendEmptyMessage(2001);
            }
        });

    }

    /**
     *  发送请求  最新数据
     */
    private void NewJsonThread() {
        // Appends the shared phone parameter to the detail URL; this request, unlike the two
        // lookups, sets no cookie store.
        final  String mUrl = url + "&" + Main.PHONE_PARAN;
        AsyncHttpClient client = new AsyncHttpClient();

        client.get(mUrl, new AsyncHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                switch(statusCode){
                    case 200:
                        String json = new String(responseBody);
                        // A non-empty body is parsed on a background thread by NewsetTask; an
                        // empty body closes the spinner and dialog.
                        if(!json.equals("")){
                            NewsetTask task = new NewsetTask() ;
                            task.execute(json);
                        }else{
                            handler.sendEmptyMessage(2001);
                        }
                        break ;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A failure only prints the stack trace. After a pull, the 15000 ms fallback in
                // onRefresh is what closes the spinner.
                error.printStackTrace();
            }
        });
    }

    /**
     * Parses the issue reply on a worker thread and writes the shared fields. onPostExecute then
     * runs on the main thread to fill the views. The String result is always null and unused.
     */
    private class NewsetTask extends AsyncTask<String, Integer, String>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
           try{
               JSONObject jsonObject = new JSONObject(params[0]);
               int code = jsonObject.optInt("code");
               // Both lists are replaced before the code is checked, so any code other than 0
               // leaves them empty for onPostExecute.
               listBillBean = new ArrayList<UserBean>();
               productBean = new ArrayList<ProductBean>();
               // 获取信息
               if(code == 0){
                   JSONObject msgJsonObject = jsonObject.getJSONObject("msg");
                   JSONObject product = msgJsonObject.getJSONObject("product");
                   int already = product.optInt("already");
                   String title = product.optString("title"); // 商品标题
                   String remaining = product.optString("remaining");
                   int total = product.optInt("total");
                   //商品轮换图片组
                   JSONArray photos = product.getJSONArray("photos");
                   int length = photos.length();
                   // Each photo URL is appended to imgList, which is not cleared here. The same
                   // list object goes into ProductBean and, on the first completion only, to the
                   // gallery.
                   for (int i = 0; i < length; i++) {
                       String photo = photos.optString(i);
                       imgList.add(photo);
                   }
                   String bills_title = msgJsonObject.optString("bills_title");
                   String history_win_bills = msgJsonObject.optString("history_win_bills");
                   String go_bill = msgJsonObject.optString("go_bill");
                   String thumb = msgJsonObject.optString("thumb");
                   String newest_issue = msgJsonObject.optString("newest_issue"); // 最新揭晓，链接输
                   String bills_start_time = msgJsonObject.optString("bills_start_time");
                   String show_showbill = msgJsonObject.optString("show_showbill");
                   String showbill_count = msgJsonObject.optString("showbill_count"); // 晒单 总和
                   String newest__issue__title = msgJsonObject.optString("newest__issue__title"); // 下一期揭晓
                   String bills = msgJsonObject.optString("bills"); // 商品
                   String user = msgJsonObject.optString("user");
                   //用户信息
                   JSONObject object = new JSONObject(user);
                   String count = object.optString("count");// 参与次数
                   String user_title = object.optString("title"); // 商品标题
                   String search_luck_nums = object.optString("search_luck_nums"); // 查询幸运号码
                   // Stores the lookup URL used by the chaxu click.
                   url_luck = search_luck_nums ;
                   int compute_version = object.optInt("compute_version"); // 计算标示
                   String create_time = object.optString("create_time"); // 创建参与时间
                   String publish_time = object.optString("publish_time"); // 产品揭晓日期
                   String user_id = object.optString("user_id");
                   String uid = object.optString("uid");
                   String id = object.optString("_id");
                   String username = object.optString("username");
                   String nickname = object.optString("nickname");
                   String issue = object.optString("issue"); // 期数
                   long tm = object.optLong("tm");
                   String show_compute_panel = object.optString("show_compute_panel");
                   // 时间
                   long open_secs = object.optLong("open_secs"); // 开放几秒
                   // Negative open times become 0, so setOtherViewData treats them as already
                   // announced.
                   if(open_secs < 0){
                       open_secs = 0 ;
                   }
                   String head_picture = object.optString("head_picture");
                   String luck_num = object.optString("luck_num"); //  幸运号码
                   // 最新揭晓
                   listBillBean.add(new UserBean(count, create_time, publish_time, user_id, uid, show_compute_panel, open_secs, luck_num, head_picture, compute_version,id , username,search_luck_nums , user_title , nickname , tm,issue));
                   productBean.add(new ProductBean(total, imgList, title, bills_title, history_win_bills, go_bill, bills_start_time, already, show_showbill, showbill_count, remaining, bills, newest__issue__title, null, thumb , newest_issue));
               }else if(code == 1){
                   // Code 1 is posted as 202, which only the handler's default case takes: it
                   // toasts the message and closes the screen.
                   Message message = new Message();
                   message.what = 202;
                   message.obj = jsonObject.optString("msg");
                   handler.sendMessage(message);
               }else if(code == 3){
                   // Code 3 shows the message but keeps the screen open.
                   Message message = new Message();
                   message.what = 3;
                   message.obj = jsonObject.optString("msg");
                   handler.sendMessage(message);
               }else{
                   // Every other code and every parse or runtime error ends in 2001.
                   handler.sendEmptyMessage(2001);
               }
           }catch(JSONException jsonExs){
               handler.sendEmptyMessage(2001);
           }catch(RuntimeException run){
               handler.sendEmptyMessage(2001);
           } catch(Exception ex){
                handler.sendEmptyMessage(2001);
           }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @Override
        protected void onCancelled() {
        }
        /**
         * Runs even after a failed parse. setOtherViewData and the avatar step then catch their
         * own errors, and the info blocks are still made visible.
         */
        @Override
        protected void onPostExecute(String result) {
            // The first completion starts the gallery with whatever imgList holds at that moment.
            if(!galleryStarted){
                // 数据加载 可以滑动
                galleryStarted = true ;
                setGalleryData();
            }
            setOtherViewData();
            // 用户头像
            try{
                String user_imgurl = listBillBean.get(0).getHead_picture();
                // 用户图片
                if(user_imgurl != null && !user_imgurl.equals("")){
                    // A non-empty avatar URL is loaded with the shared user options; an empty one
                    // falls back to the default user image.
                    ImageLoader.getInstance().displayImage(user_imgurl, iv_newest_center_user,
                            KeyGuardApplication.OPTIONS_USER);
                }else{
                    iv_newest_center_user.setBackgroundResource(R.mipmap.user);
                }
            }catch(RuntimeException ex){ // also an empty list, after a code other than 0
                iv_newest_center_user.setBackgroundResource(R.mipmap.user);
            }
            findViewById(R.id.ll_newest_center_infos).setVisibility(View.VISIBLE);
            findViewById(R.id.qw_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_bottom).setVisibility(View.VISIBLE); // 底部
            // Posting 2002 here ensures the participant list is requested only after productBean
            // has been rebuilt.
            handler.sendEmptyMessage(2002); // 获取数据
        }
    }

    /**
     * Analytics page tracking starts here and is ended in onPause under the same page name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("最新揭晓");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("最新揭晓");
        MobclickAgent.onPause(this);
    }

    /**
     * Back closes the screen with the zoom transition and still passes the key to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     *  获取数据
     */
    private void getJson(String billsUrl){
        // Builds the page request: a bills URL "b?x=1" on page 2 becomes "b?x=1&pageNo=2&"
        // followed by the phone parameter.
        final String mUrl = billsUrl + "&pageNo=" + page + "&" + Main.PHONE_PARAN ;

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(mUrl, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                switch(statusCode){
                    case 200: // 成功
                        String json = new String(responseBody);
                        // A non-empty body goes to BillsTask, and an empty one posts 2001.
                        if(!json.equals("")){
                            // 执行task 任务
                            BillsTask billsTask = new BillsTask(); // 新建一个任务
                            billsTask.execute(json);
                        }else{
                            handler.sendEmptyMessage(2001);
                        }
                        break ;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                error.printStackTrace();
                // A failed load-more page is asked for again by the next pull.
                if(page > 1){
                    page -- ;
                }
            }
        });
    }

    //异步线程 显示listbill
    private class BillsTask extends AsyncTask<String, Integer, String>{

        @Override
        protected void onPreExecute() {
        }

        /**
         * Parses one participant page on a worker thread. Page 1 starts a new list and later pages
         * append to it; leftCount is updated from the same reply.
         */
        @Override
        protected String doInBackground(String... params) {
            try{
                // page is read here on the worker thread. A pull that resets it during a load
                // decides whether this reply replaces or extends the list.
                if(page == 1){
                    list = new ArrayList<ToUserBean>();
                }
                JSONObject object = new JSONObject(params[0]);
                switch(object.optInt("code")){
                    case 0: // 成功加载
                        String msg = object.optString("msg");
                        JSONObject jBills = new JSONObject(msg);
                        // 剩余的几条数据
                        leftCount = jBills.optInt("leftCount");
                        // "msg" and its "data" are both strings holding JSON, so each is parsed
                        // again.
                        String data = jBills.optString("data");
                        // json数组对象
                        JSONArray arr = new JSONArray(data);
                        for (int i = 0; i < arr.length(); i++) {
                            // A non-object element throws ClassCastException, which the
                            // RuntimeException catch turns into 2001.
                            JSONObject jsonObject = (JSONObject) arr.get(i);
                            String username = jsonObject.optString("username");
                            String nickname = jsonObject.optString("nickname");
                            String ip = jsonObject.optString("ip");
                            String create_time = jsonObject.optString("create_time");
                            String count = jsonObject.optString("count");
                            String uid = jsonObject.optString("uid");
                            String user_id = jsonObject.optString("user_id");
                            String head_picture = jsonObject.optString("head_picture");
                            list.add(new ToUserBean(username, ip, create_time,
                                    count, head_picture, uid, user_id ,nickname));
                        }
                        break;
                    default:
                        // Any code other than 0 is reported as "no more data".
                        handler.sendEmptyMessage(400);
                        break ;
                }
            }catch(RuntimeException runex){
                handler.sendEmptyMessage(2001);
            }catch(Exception ex){
                handler.sendEmptyMessage(2001);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * Hands the whole accumulated list to the adapter, attaches it, then resizes the ListView
         * to its rows so it fits inside the scroll view.
         */
        @Override
        protected void onPostExecute(String result) {
            if(adapter == null){
                adapter = new BillsListAdapter(NewestActivity.this);
            }
            // An empty list is not passed on, so the adapter keeps any rows it already had.
            if(list.size() > 0){
                adapter.init(list);
            }
            listView.setAdapter(adapter);
            // 自定义ListView
            new ListViewUtils().setListViewHeightBasedOnChildren(listView);
            if(page > 1){
                // 提示加载成功
                Toast toast = Toast.makeText(NewestActivity.this, "加载成功", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 166);
                toast.show();
            }
            // Finishes the pull spinner once the rows are shown, then reveals the refresh area.
            closeLoad();
            //防止页面回到顶部
            pullableScrollView.setFocusable(false);
            showView();
        }
    }

    /**
     *  结束加载
     */
    private void closeLoad(){
        // Both refresh and load-more end through loadmoreFinish with 0; nothing happens before the
        // first pull has stored the layout.
        if(pullToRefreshLayout != null){
            pullToRefreshLayout.loadmoreFinish(0);
        }
    }
}
