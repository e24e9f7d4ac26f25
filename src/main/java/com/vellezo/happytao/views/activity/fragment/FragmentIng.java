/*
 * Shows a paged list of in-progress records (status=1) fetched from the server, with
 * pull-to-refresh, load-more and a fly-to-icon animation for list items. getJson fetches a page,
 * IngTask parses the body on a background thread, and the handler then rebinds the adapter and
 * ends the loading indicator on its looper thread. The page and leftCount fields are shared by
 * these steps: page decides whether the list is rebuilt or appended to, and leftCount decides
 * whether load-more fetches. A broadcast on ing_action with code "0" reloads from page 1, and
 * adapter item clicks start an animation drawn on an overlay laid over the window.
 */
package com.vellezo.happytao.views.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.vellezo.happytao.views.activity.RecordsActivity;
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
 * Fragment形式的抢单记录
 */
public class FragmentIng extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    private ListView listView;
    /**
     * page is 1-based and goes into every request URL; 1 means the list is rebuilt and the adapter
     * set again, and higher values mean new rows are appended.
     */
    private int page = 1;//从交易记录获取页码
    /**
     * leftCount is updated from each parsed response; since it starts at 0, a load-more before any
     * response just shows the no-more-data toast.
     */
    private int leftCount = 0;//剩余数量
    /**
     * Transparent overlay attached to the window's decor view; animated item images are added here
     * so they can move over any other view.
     */
    private FrameLayout animation_viewGroup;

    private DuobaoListdapter listdapter = null;
    /**
     * Reassigned by IngTask on its background thread and read by the handler when message 0
     * arrives.
     */
    private List<DuoBaoBean> duoBaoBeans = null;
    /**
     * Stays null until the first refresh or load-more callback, so closeLoad does nothing before
     * the user has pulled.
     */
    private PullToRefreshLayout pullToRefreshLayout = null;
    /**
     * Serves both as the broadcast action this fragment listens for and as the tag passed to the
     * adapter in init.
     */
    public static final String ing_action = "com.vellezo.happytao.views.activity.fragment.FragmentIng";
    /**
     * Number of item animations still running; it goes up when each starts and down when each
     * ends.
     */
    private int number = 0;
    /**
     * When true, the next doAnim empties the overlay before adding its image.
     */
    private boolean isClean = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so
     * messages sent from IngTask's background thread are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 200://请求网络
                    // Without a network, nothing is fetched and no message follows, so the list
                    // stays as it is.
                    boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_bool) {
                        getJson("http://api.shop.example/user_pay_bo_records?status=1&pageNo=" + page + "&" + Main.PHONE_PARAN);
                    }
                    break;
                case 202://请求网络
                    boolean network_status_bool2 = NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if (network_status_bool2) {
                        getJson("http://api.shop.example/user_pay_bo_records?status=1&pageNo=" + page + "&" + Main.PHONE_PARAN);
                    }

                    break;

                case 0://完成 请求成功  刷新数据
                    // Hands the current list and this handler to the adapter.
                    if (duoBaoBeans != null) {
                        listdapter.init(mActivity, duoBaoBeans, handler, ing_action);
                    }

                    // The adapter is set again only on page 1, and later pages rely on
                    // notifyDataSetChanged alone.
                    if (page == 1) {
                        listView.setAdapter(listdapter);
                    }
                    listdapter.notifyDataSetChanged();
                    closeLoad();

                    if (page > 1) {
                        //加载成功
                        Toast toast = Toast.makeText(mActivity, "加载成功", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 166);
                        toast.show();
                    }
                    break;

                case 404://请求失败
                    //加载更多失败：保留已显示的记录，退回页码，下次仍取这一页
                    if (page > 1) {
                        page--;
                        closeLoad();
                        break;
                    }
                    // A first-page failure empties the list and rebinds it, so rows from an
                    // earlier load are not left on screen.
                    if (duoBaoBeans != null) {
                        duoBaoBeans.clear();
                    }
                    listdapter.init(mActivity, duoBaoBeans, handler, ing_action);
                    listView.setAdapter(listdapter);
                    listdapter.notifyDataSetChanged();
                    closeLoad();
                    break;


                case 502://没有更多数据

                    closeLoad();

                    Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();


                    break;

                case 10011:
                    //添加购物车成功

                    Toast toast = Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();

                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the fragment manager attaches the view.
        View view = inflater.inflate(R.layout.fragment_records_ing, null);

        // Paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter(ing_action);
        getActivity().registerReceiver(broadcastReceiver, filter);

        ((PullToRefreshLayout) view.findViewById(R.id.refresh_view))
                .setOnRefreshListener(this);
        animation_viewGroup = createAnimLayout();
        listView = (ListView) view.findViewById(R.id.pull_refresh_list);
        // The adapter survives view recreation; its click callback passes the item image and its
        // window location on to doAnim.
        if (listdapter == null) {
            listdapter = new DuobaoListdapter();
            listdapter.SetOnSetHolderClickListener(new DuobaoListdapter.HolderClickListener() {
                @Override
                public void onHolderClick(Drawable drawable, int[] start_location, int position) {
                    doAnim(drawable, start_location, position);
                }
            });
        }
        //视图重建时从第一页开始，新的列表才会设置适配器
        page = 1;
        // The first load goes through message 200 so that the network check applies.
        Message message = new Message();
        message.what = 200;
        handler.sendMessage(message);
        return view;
    }

    /**
     * Reports SUCCEED for both refresh and load-more, whatever the request's outcome.
     */
    private void closeLoad() {

        if (pullToRefreshLayout != null) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // 下拉刷新操作
        this.pullToRefreshLayout = pullToRefreshLayout;
        // Unlike message 200, this fetch does not check the network first.
        page = 1;
        getJson("http://api.shop.example/user_pay_bo_records?status=1&pageNo=" + page + "&" + Main.PHONE_PARAN);
        // Fallback that closes the indicator 15000 ms later even if no response ever arrives, and
        // it runs even when the indicator has already been closed.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件刷新完毕了哦！
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15000);

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // 加载操作
        //剩余数量为 0 的时候才算是没有更多数据
        this.pullToRefreshLayout = pullToRefreshLayout;
        // For example, with leftCount 5 and page 2, page 3 is requested; with leftCount 0 the page
        // is unchanged and message 502 shows the no-more-data toast.
        if (leftCount > 0) {
            page++;
            getJson("http://api.shop.example/user_pay_bo_records?status=1&pageNo=" + page + "&" + Main.PHONE_PARAN);
        } else {
            handler.sendEmptyMessage(502);
        }
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 千万别忘了告诉控件加载完毕了哦！
                closeLoad();
            }
        }.sendEmptyMessageDelayed(0, 15000);
    }

    private void getJson(String url) {
        // A new client is built for each request, with a PersistentCookieStore so stored cookies
        // are sent and kept across requests.
        AsyncHttpClient httpClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
        httpClient.setCookieStore(myCookieStore);
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Only status 200 is parsed; other success codes, like an empty body, leave the
                // indicator to the 15-second fallback.
                switch (statusCode) {
                    case 200:

                        String json = new String(responseBody);
                        if (!json.equals("")) {
                            // JSON parsing runs off the handler's thread, and IngTask reports back
                            // only through handler messages.
                            new IngTask().execute(json);
                        }
                        break;

                    default:

                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                //不发404（它会清空列表）：加载更多失败时退回页码
                if (page > 1) {
                    page--;
                }
                // The list keeps what it had; only the page number and the indicator are reset.
                closeLoad();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page-tracking start for analytics, matched by onPageEnd in onPause.
        MobclickAgent.onPageStart("抢单纪录：进行中"); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("抢单纪录：进行中");
    }

    /**
     * All the work is in doInBackground, which returns null; the remaining callbacks are empty.
     */
    private class IngTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            JSONObject jsonObject;
            try {
                // Expected shape is {"code":0,"msg":{"leftCount":n,"data":[...]}}, and a non-zero
                // code is treated as failure.
                jsonObject = new JSONObject(params[0]);
                int code = jsonObject.optInt("code");
                int status;
                String count, thumb, title, detail, winner, luck_num, username, nickname, uid, total,
                        head_picture, search_luck_nums, user_id, remaining, id;
                String winner_count = null;
                String publish_time = null;
                long tm, open_secs;
                int has;

                // Page 1 starts a fresh list; for later pages the old rows are copied first, and
                // if duoBaoBeans is still null the copy throws a NullPointerException that ends as
                // message 404.
                if (page == 1) {
                    duoBaoBeans = new ArrayList<DuoBaoBean>();//抢单列表
                }
                //新数据先放进副本，适配器的列表只在主线程（消息0）里换
                List<DuoBaoBean> beans = new ArrayList<DuoBaoBean>(duoBaoBeans);

                if (code == 0) {
                    JSONObject msgJsonObject = jsonObject.optJSONObject("msg");
                    // leftCount is stored before the items are read, so it keeps the new value
                    // even if parsing fails later.
                    leftCount = msgJsonObject.optInt("leftCount");
                    if (msgJsonObject.equals("[]")) {//空数组

                        Message message = new Message();
                        message.what = 404;
                        handler.sendMessage(message);

                    } else {
                        // If "data" is missing, dataArray is null and length() throws, which ends
                        // as message 404.
                        JSONArray dataArray = msgJsonObject.optJSONArray("data");
                        int length = dataArray.length();
                        for (int j = 0; j < length; j++) {

                            JSONObject object = dataArray.getJSONObject(j);
                            status = object.optInt("status");
                            count = object.optString("count");
                            has = object.optInt("has");
                            thumb = object.optString("thumb");
                            title = object.optString("title");
                            detail = object.optString("detail");
                            winner = object.optString("winner");
                            // winner is a nested object read as a string; "{}" means no winner,
                            // and every winner field is then set to null so nothing carries over
                            // from the previous item.
                            if (!winner.equals("{}")) {
                                JSONObject winnerObject = new JSONObject(winner);
                                username = winnerObject.optString("username");
                                nickname = winnerObject.optString("nickname");
                                winner_count = winnerObject.optString("count");
                                publish_time = winnerObject.optString("publish_time");
                                user_id = winnerObject.optString("user_id");
                                uid = winnerObject.optString("uid");
                                head_picture = winnerObject.optString("head_picture");
                                luck_num = winnerObject.optString("luck_num");
                            } else {
                                username = null;
                                nickname = null;
                                winner_count = null;
                                publish_time = null;
                                user_id = null;
                                uid = null;
                                head_picture = null;
                                luck_num = null;
                            }
                            search_luck_nums = object.optString("search_luck_nums");
                            remaining = object.optString("remaining");
                            tm = object.optLong("tm");
                            open_secs = object.optLong("open_secs");
                            // Negative seconds are clamped, so -30 becomes 0.
                            if (open_secs < 0) {
                                open_secs = 0;
                            }
                            total = object.optString("total");
                            id = object.optString("id");
                            beans.add(new DuoBaoBean(status, count, has, thumb, title, detail, winner, username, winner_count, publish_time, user_id, uid, head_picture, nickname, luck_num, search_luck_nums, remaining, tm, open_secs, total, id));
                        }
                        // The field is replaced only after every item has parsed, so a failure
                        // midway leaves the earlier list in place.
                        duoBaoBeans = beans;
                        handler.sendEmptyMessage(0);
                    }
                } else {

                    handler.sendEmptyMessage(404);
                }
            } catch (JSONException e) {
                // Every failure, whether JSON, null or runtime, becomes message 404, where a page
                // above 1 is stepped back and a first page is cleared.
                Message message = new Message();
                message.what = 404;
                handler.sendMessage(message);
            } catch (NullPointerException e) {

                Message message = new Message();
                message.what = 404;
                handler.sendMessage(message);

            } catch (RuntimeException e) {
                Message message = new Message();
                message.what = 404;
                handler.sendMessage(message);
            } catch (Exception e) {
                Message message = new Message();
                message.what = 404;
                handler.sendMessage(message);
            }
            return null;

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onCancelled() {
        }
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyHidden() {

    }

    // 购物车动画
    private FrameLayout createAnimLayout() {
        // The overlay fills the whole decor view and is transparent, so it draws over the fragment
        // without blocking what is shown.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }

    private void doAnim(Drawable drawable, int[] start_location, int position) {

        // Normally the image is just added; after all earlier animations have ended, the overlay
        // is emptied first so finished images don't pile up.
        if (!isClean) {
            setAnim(drawable, start_location, position);
        } else {
            try {
                animation_viewGroup.removeAllViews();
                isClean = false;

                setAnim(drawable, start_location, position);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                isClean = true;
            }

        }

    }

    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {

        int x = location[0];
        int y = location[1];
        vg.addView(view);
        // The image is a 90 dp square, for example 180 px at density 2.0, placed by margins at the
        // clicked item's window position.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(getActivity(), 90), dip2px(getActivity(), 90));
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setPadding(5, 5, 5, 5);
        view.setLayoutParams(lp);

        return view;
    }

    private int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 33 dp at density 1.5 gives
        // 49.5 + 0.5 = 50.
        return (int) (dipValue * scale + 0.5f);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle extras = intent.getExtras();
            // Intents without extras are ignored.
            if (extras == null) {
                return;
            }

            int code;
            try {
                // A missing or non-numeric "code" makes Integer.valueOf throw
                // NumberFormatException, so such intents are ignored too.
                code = Integer.valueOf(extras.getString("code"));
            } catch (NumberFormatException e) {
                return;
            }

            switch (code) {
                // Only code 0 acts: it resets to page 1 and reloads through message 200, so the
                // network check applies.
                case 0:
                    page = 1;
                    Message message = new Message();
                    message.what = 200;
                    handler.sendMessage(message);

                    break;

                default:
                    break;
            }


        }
    };

    private void setAnim(Drawable drawable, int[] start_location, int position) {
        ScaleAnimation mScaleAnimation;
        // Shrinks from 1.5x to nothing around a pivot at 10% of the view's width and height.
        mScaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
        int animationDuration = 1000;

        mScaleAnimation.setDuration(animationDuration);
        // fillAfter keeps the final shrunken state, so the image stays invisible in the overlay
        // until the overlay is emptied.
        mScaleAnimation.setFillAfter(true);
        final ImageView iview = new ImageView(getActivity());
        iview.setImageDrawable(drawable);
        final View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
        view.setAlpha(0.6f);
        final int[] end_location = new int[2];
        // The target is the static RecordsActivity.shopping_logo view, read in window coordinates.
        RecordsActivity.shopping_logo.getLocationInWindow(end_location);// shopping_logo是购物车的图标

        int endX = end_location[0];// 动画结束的X坐标
        // Translation is relative to the image's start; for example, with the icon at y 50 and the
        // item at y 800, the image moves up by 750.
        int endY = end_location[1] - start_location[1];// 动画结束的Y坐标
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
        RotateAnimation mRotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(animationDuration);
        mTranslateAnimation.setDuration(animationDuration);
        // With true, rotation, scale and translation share one interpolator and run together over
        // 1000 ms.
        AnimationSet mAnimationSet = new AnimationSet(true);
        mAnimationSet.setFillAfter(true);
        mAnimationSet.addAnimation(mRotateAnimation);
        mAnimationSet.addAnimation(mScaleAnimation);
        mAnimationSet.addAnimation(mTranslateAnimation);
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                number++;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                number--;

                // When the last running animation ends, isClean is set so the next click empties
                // the overlay before adding its image.
                if (number == 0) {

                    isClean = true;
                    handler.sendEmptyMessage(8);


                }
            }
        });
        view.startAnimation(mAnimationSet);

    }

    @Override
    public void onLowMemory() {
        // Drops all animation images from the overlay to free memory.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        isClean = false;
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is nulled after unregistering so it is unregistered only once.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
    }
}
