/*
 * Shows one user's paginated list of records from a remote JSON endpoint, with pull-to-refresh,
 * load-more and a fly-to-cart animation. Requests go through getJson, which fetches the URL and,
 * for a non-empty HTTP 200 body, runs DuoBaoTask to parse it on a background thread. The task
 * builds a new list in allBaoBeans and posts message 0, so the adapter and ListView are updated on
 * the main thread; failures post 404 or 405, which close the loading indicator and roll back the
 * page number. The shared fields page and leftCount link the parse result to the next load-more
 * request, and a broadcast carrying code "0" restarts loading from page 1. Item clicks reported by
 * the adapter animate a copy of the item image across a transparent overlay toward TaReActivity's
 * shopping logo.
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
import com.vellezo.happytao.model.bean.TaRen_DuoBao;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.TaReActivity;
import com.vellezo.happytao.views.adapter.TaRenDuobaoListdapter;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentDuoBao extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

    /**
     * Used both as the action this fragment's broadcast receiver listens for and as the tag passed
     * to the adapter in init.
     */
    public  static final String duobao_action="com.vellezo.happytao.views.activity.fragment.FragmentDuoBao";

    public  String head_picture=null;   //用户头像地址

    /**
     * Replaced as a whole by DuoBaoTask after each successful parse and then handed to the
     * adapter; it stays null until the first page parses.
     */
    private List<TaRen_DuoBao> allBaoBeans = null;

    private  int page=1;    //从第一页开始

    /**
     * Taken from the server's msg.leftCount on each parse; onLoadMore requests the next page only
     * while it is above zero.
     */
    private  int leftCount=0;  //剩余数据数，大于0时可加载更多

    private PullToRefreshLayout pullToRefreshLayout = null;

    private FrameLayout animation_viewGroup;

    private ListView listView;
    private TaRenDuobaoListdapter listdapter;
    /**
     * Count of fly-to-cart animations currently running, raised in onAnimationStart and lowered in
     * onAnimationEnd.
     */
    private  int number=0;

    /**
     * When true, the next doAnim empties the overlay layer before starting its animation.
     */
    private  boolean isClean=false;



    /**
     * Main-thread message hub: background parsing, HTTP callbacks, the broadcast receiver and the
     * adapter (which is given this handler) all post codes here instead of touching views
     * directly.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){


                case 0:
                    //接收数据源更新UI
                    if (allBaoBeans != null) {
                        listdapter.init(mActivity, allBaoBeans,duobao_action);
                    }

                    // The adapter is attached only for the first page; later pages reuse the
                    // attached adapter and just notify it, so the list does not jump back to the
                    // top.
                    if(page==1) {

                        listView.setAdapter(listdapter);
                    }
                    listdapter.notifyDataSetChanged();
                    closeLoad();
                    // A success toast is shown only for load-more; a refresh or the first load
                    // stays silent.
                    if(page>1) {
                        Toast toast=Toast.makeText(mActivity,"加载成功",Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 166);
                        toast.show();
                    }
                    break;

                // Initial and broadcast-triggered load. The network check runs here on the main
                // thread, and if it fails no request is made and no message follows.
                case 200:

                    //检查网络
                    boolean network_status_bool=NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if(network_status_bool) {

                        //初始化数据请求
                        page=1;
                        getJson("http://api.shop.example/show_bill_records_2?isWinner=0&pageNo=" + 1 + "&" + Main.PHONE_PARAN + "&user_id=" + TaReActivity.userid);

                    }

                    break;

                // Same reload as code 200, with page reset to 1 and the request built with a
                // literal pageNo of 1.
                case 202:

                    boolean network_status_bool1=NetWork_Status_Listener.isNetworkAvailable(getActivity());
                    if(network_status_bool1) {

                        //初始化数据请求
                        page=1;
                        getJson("http://api.shop.example/show_bill_records_2?isWinner=0&pageNo=" + 1 + "&" + Main.PHONE_PARAN + "&user_id=" + TaReActivity.userid);

                    }

                    break;


                case 404:
                    //加载更多失败时退回页码，下次仍取这一页
                    if(page>1) {
                        page--;
                    }
                    closeLoad();

                    break;

                // Posted by onLoadMore when leftCount is zero; no request is made, the page number
                // is unchanged and the indicator is closed.
                case 502:

                    Toast.makeText(getActivity(), "已经没有更多数据了", Toast.LENGTH_SHORT).show();

                    closeLoad();
                    break;

                // Server answered with code 1; it is handled like a network failure, so a
                // load-more of page 4 that gets code 1 leaves page at 3.
                case 405:

                    if(page>1) {
                        page--;
                    }
                    closeLoad();


                    break;

                case 503:

                    Toast  toast1=Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT);
                    toast1.setGravity(Gravity.CENTER, 0, 166);
                    toast1.show();

                    break;


                case 10011:

                    Toast toast=Toast.makeText(getActivity(), "添加成功", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 160);
                    toast.show();


                    break;
            }
        }
    };






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without a parent, so the layout's root layout params are not applied from a
        // container.
        View view=inflater.inflate(R.layout.fragment_records_view,null);
        //初始化数据请求
        handler.sendEmptyMessage(200);

        //注册广播接收者
        IntentFilter intentFilter = new IntentFilter(duobao_action);
        // Registered on every view creation and unregistered in onDestroy.
        getActivity().registerReceiver(broadcastReceiver,intentFilter);

        PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout)view.findViewById(R.id.refresh_view);
        mPullToRefreshLayout.setOnRefreshListener(this);



        // The overlay is added to the window's decor view, so it needs the activity to be attached
        // at this point.
        animation_viewGroup = createAnimLayout();


        listView = (ListView)view. findViewById(R.id.pull_refresh_list);






        // The adapter is created once per fragment instance and survives view recreation, keeping
        // its handler and click listener.
        if(listdapter==null) {

            listdapter = new TaRenDuobaoListdapter(handler);

            listdapter.SetOnSetHolderClickListener(new TaRenDuobaoListdapter.HolderClickListener() {
                @Override
                public void onHolderClick(Drawable drawable, int[] start_location, int position) {
                    doAnim(drawable, start_location, position);
                }
            });

        }

        return view;
    }

    /**
     * Ends the load-more state on the last layout that called onRefresh or onLoadMore; it does
     * nothing until the user has pulled once, so the initial load never calls it.
     */
    private  void closeLoad(){
        if(pullToRefreshLayout!=null) {
            pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {

        pullToRefreshLayout=mPullToRefreshLayout;

        // A refresh always restarts at page 1, and DuoBaoTask then builds a new list instead of
        // appending.
        page=1;
        getJson("http://api.shop.example/show_bill_records_2?isWinner=0&pageNo=" + page + "&" + Main.PHONE_PARAN + "&user_id=" + TaReActivity.userid);
        // Fallback that closes the indicator 15 seconds later whatever the request did, so a
        // response that sends no message (for example a non-200 success code) cannot leave it
        // spinning.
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

        // The page is raised before the request, so the parser appends to the existing list. If
        // the request fails, code 404 or 405 lowers it again.
        if(leftCount>0) {
            page++;
            getJson("http://api.shop.example/show_bill_records_2?isWinner=0&pageNo=" + page + "&" + Main.PHONE_PARAN + "&user_id=" + TaReActivity.userid);
        }else  {

            handler.sendEmptyMessage(502);
        }

        // Same 15-second fallback as in onRefresh, armed even when no request was sent.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                closeLoad();
            }

        }.sendEmptyMessageDelayed(0, 15000);



    }





    /**
     * 解析返回数据的任务
     */

    private class DuoBaoTask extends AsyncTask<String,Integer,String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Parses one response body. For code 0 it reads leftCount and head_picture, converts each
         * element of msg.data into a TaRen_DuoBao and posts 0. For code 1 it posts 405. Any
         * exception, such as a missing msg object or data array, posts 404 and leaves allBaoBeans
         * unchanged.
         */
        @Override
        protected String doInBackground(String... params) {

            String json=params[0];

            try {

                JSONObject jsonObject=new JSONObject(json);
                int code=jsonObject.optInt("code");
                if(code==0){

                    // Because page reads 1 for a refresh, the list is rebuilt. For page 2 and
                    // beyond the copy below starts from the rows already shown, so a page of 20
                    // added to 40 existing rows gives 60.
                    if(page==1){
                        allBaoBeans=new ArrayList<TaRen_DuoBao>();
                    }
                    //新数据先放进副本，适配器的列表只在主线程（消息0）里换
                    List<TaRen_DuoBao> beans=new ArrayList<TaRen_DuoBao>(allBaoBeans);
                    JSONObject msgJsonObject=jsonObject.optJSONObject("msg");

                    // Written before the rows are parsed, so a later parse error still leaves the
                    // new leftCount in place.
                    leftCount=msgJsonObject.optInt("leftCount");


                    head_picture=msgJsonObject.optString("head_picture");

                    if(!head_picture.equals(null)) {

                        // Sends the avatar address to the hosting activity's static handler as
                        // what 200, with the address in obj.
                        Message message = new Message();
                        message.what = 200;
                        message.obj = head_picture;
                        TaReActivity.handler.sendMessage(message);

                    }

                    if(msgJsonObject.equals("[]")) {

                        Message message=new Message();
                        message.obj="对不起，暂时申请不到数据！";
                        message.what=404;
                        handler.sendMessage(message);

                    }else {

                        // optJSONArray returns null for a missing or non-array data field; the
                        // length call then throws and the whole page goes to the 404 path.
                        JSONArray dataArray=msgJsonObject.optJSONArray("data");

                        int arraylength=dataArray.length();

                        for(int i=0 ;i<arraylength ;i++){

                            JSONObject object=dataArray.getJSONObject(i);

                            int status=object.optInt("status");

                            String publish_time=object.optString("publish_time");

                            int uid=object.optInt("uid");

                            long open_secs=object.optLong("open_secs");

                            // A negative countdown is clamped, so -5 becomes 0 and is never passed
                            // to the bean.
                            if(open_secs<0){
                                open_secs=0;
                            }

                            int total=object.optInt("total");

                            String id=object.optString("id");

                            int count=object.optInt("count");

                            String thumb=object.optString("thumb");

                            String title=object.optString("title");

                            String to_pay=object.optString("to_pay");

                            String search_luck_nums=object.optString("search_luck_nums");

                            String detail=object.optString("detail");

                            String luck_num=object.optString("luck_num");

                            long tm=object.optLong("tm");

                            int has=object.optInt("has");

                            int remaining=object.optInt("remaining");

                            String winner=object.optString("winner");

                            int winner_count=0;
                            String winner_publish_time=null;
                            String winner_user_id=null;
                            String winner_uid=null;
                            String username=null;
                            String nickname=null;

                            String winner_luck_num=null;




                            // These two literal strings mean no winner, leaving the winner fields
                            // null and winner_count at 0. Any other string, including the empty
                            // string optString returns for a missing key, is parsed as an object,
                            // and a failure there rejects the whole page.
                            if(winner.equals("{ }")||winner.equals("[]")){

                            }else {

                                JSONObject winnerObject=new JSONObject(winner);

                                winner_count=winnerObject.optInt("count");
                                winner_publish_time=winnerObject.optString("publish_time");
                                winner_user_id=winnerObject.optString("user_id");
                                winner_uid=winnerObject.optString("uid");
                                username=winnerObject.optString("username");
                                nickname=winnerObject.optString("nickname");
                                winner_luck_num=winnerObject.optString("luck_num");

                            }



                            // The constructor's argument order differs from the order the values
                            // are read above, so a new field must go into the matching constructor
                            // slot.
                            beans.add(new TaRen_DuoBao(status,publish_time,uid,open_secs,total,id,count,

                                    thumb,title,to_pay,username,winner_count,winner_publish_time,luck_num,search_luck_nums,detail,winner_luck_num,tm,has,remaining,
                                    winner_user_id,winner_uid,nickname));
                        }
                        // The swap happens only after every row parsed, so the adapter never sees
                        // a half-built page.
                        allBaoBeans=beans;
                        handler.sendEmptyMessage(0);

                    }



                }else if(code==1){

                    // The server's msg text goes into obj, and the 405 case rolls back the page.
                    Message message=new Message();
                    message.obj=jsonObject.optString("msg");
                    message.what=405;
                    handler.sendMessage(message);
                }

            }  catch(JSONException e){

                // JSONException, NullPointerException, other RuntimeExceptions and checked
                // exceptions all lead to the same 404 message.
                Message message=new Message();
                message.obj="对不起，暂时申请不到数据！";
                message.what=404;
                handler.sendMessage(message);

            }catch (NullPointerException e){

                Message message=new Message();
                message.obj="对不起，暂时申请不到数据！";
                message.what=404;
                handler.sendMessage(message);

            } catch (RuntimeException e){

                Message message=new Message();
                message.obj="对不起，暂时申请不到数据！";
                message.what=404;
                handler.sendMessage(message);

            }catch (Exception e){

                Message message=new Message();
                message.obj="对不起，暂时申请不到数据！";
                message.what=404;
                handler.sendMessage(message);

            }





            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progresses) {
            super.onProgressUpdate(progresses);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onCancelled() {


            super.onCancelled();
        }
    }




    /**
     * 请求数据
     */

    private void getJson(String uri){
        // A new client is built for each request. The cookie store is backed by the activity's
        // context, so cookies persist across requests and app runs.
        AsyncHttpClient client=new AsyncHttpClient();

        //持久化保存Cookies
        PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
        client.setCookieStore(cookieStore);


        client.get(uri,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Only status 200 with a non-empty body is parsed; other success codes post
                // nothing and rely on the 15-second fallback to close the indicator.
                switch (statusCode){

                    case 200:
                        String json=new String(responseBody);
                        if(!json.equals("")) {

                            new DuoBaoTask().execute(json);

                        }
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Any failure posts 404, which lowers page if it is above 1 and closes the
                // indicator.
                error.printStackTrace();
                handler.sendEmptyMessage(404);

            }
        });

    }





    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd under the same label in onPause, so the analytics page time covers
        // only the visible period.
        MobclickAgent.onPageStart("抢单纪录：全部记录");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("抢单纪录：全部记录");

    }





    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyHidden() {

    }

    /**
     * 创建加入购物车动画所用的图层
     */

    private FrameLayout createAnimLayout() {
        // A full-size transparent FrameLayout on the decor view lets the animated image be
        // positioned in window coordinates above all other content.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        FrameLayout animLayout = new FrameLayout(getActivity());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setBackgroundResource(android.R.color.transparent);
        rootView.addView(animLayout);
        return animLayout;
    }


    /**
     * Starts one fly-to-cart animation. If isClean is set, leftover views are first removed from
     * the overlay, and the finally block leaves isClean true even when setAnim throws.
     */
    private void doAnim(Drawable drawable, int[] start_location, int position) {

        if (!isClean) {
            setAnim(drawable, start_location,position);

        } else {
            try {

                animation_viewGroup.removeAllViews();
                isClean = false;

                setAnim(drawable, start_location,position);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                isClean = true;
            }

        }
    }

    /*
     * 把视图添加到动画图层的指定位置
     * */

    private View addViewToAnimLayout(final ViewGroup vg, final View view,
                                     int[] location) {
        // The location is treated as the top-left corner of the new view, applied through margins
        // in the overlay.
        int x = location[0];
        int y = location[1];
        vg.addView(view);
        // A 90dp square; at density 3.0 that is 270 px per side.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                dip2px(getActivity(), 90), dip2px(getActivity(), 90));
        lp.leftMargin = x;
        lp.topMargin = y;

        view.setPadding(5, 5, 5, 5);

        view.setLayoutParams(lp);


        return view;
    }

    /*
     * 全局（屏幕）内dp，px的转换
     * */

    private int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncation to round to the nearest pixel: 90dp at density 1.5 gives
        // 135.5, which becomes 135.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }





    /**
     * 动画执行方法
     */
    private void setAnim(final Drawable drawable, int[] start_location,int position) {

        // The image starts at 1.5 times its laid-out size and shrinks to nothing, scaled about a
        // point 10% in from its top-left corner.
        float fromX =1.5f, toX =0.0f;

        float fromY =1.5f, toY =0.0f;

        float pivotXV =0.1f, pivotYV =0.1f;

        Animation mScaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY,
                Animation.RELATIVE_TO_SELF, pivotXV,

                Animation.RELATIVE_TO_SELF, pivotYV);

        // Rotation, scale and translation all use this 1000 ms, so they start and end together.
        int animationDuration=1000;

        mScaleAnimation.setDuration(animationDuration);

        mScaleAnimation.setFillAfter(true);
        ImageView iview = new ImageView(getActivity());
        iview.setImageDrawable(drawable);
        final View view = addViewToAnimLayout(animation_viewGroup, iview,
                start_location);
        view.setAlpha(0.6f);

        int[] end_location = new int[2];
        // The target is the shopping logo's position in the window, read when the animation
        // starts, so the logo view must already be laid out.
        TaReActivity.shopping_logo.getLocationInWindow(end_location);


        int endX =  end_location[0];// 动画结束点X坐标

        // The horizontal offset is the logo's window x as it stands, while the vertical offset is
        // relative to the start. Starting at (300, 800) with the logo at (600, 100), the image
        // moves by (600, -700).
        int endY = end_location[1]  - start_location[1];// 动画结束点Y坐标

        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                0, endX, 0, endY);



        // Half a turn about the image's own centre while it flies and shrinks.
        Animation mRotateAnimation = new RotateAnimation(0f,180f, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);




        mRotateAnimation.setDuration(animationDuration);

        mTranslateAnimation.setDuration(animationDuration);

        // True makes the three animations share the set's interpolator; fillAfter keeps the final,
        // shrunk state instead of snapping back.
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
                // Only when the last running animation ends is the overlay flagged for clearing,
                // and message 8 is posted to the handler.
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
        // Empties the overlay on low memory; the flag ends false, so the next doAnim does not
        // clear again before it starts.
        isClean = true;
        try {
            animation_viewGroup.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        isClean = false;
        super.onLowMemory();
    }


    /**
     * Reacts only to an extras "code" of "0", which restarts loading from page 1. Missing extras
     * return at once, and a missing or non-numeric code throws NumberFormatException inside
     * Integer.valueOf, which is caught and ignored.
     */
    BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            int cat_code;
            try {
                cat_code=Integer.valueOf(bundle.getString("code"));
            } catch (NumberFormatException e) {
                return;
            }
            switch (cat_code){

                case 0:
                    handler.sendEmptyMessage(200); //重新刷新
                    break;
            }
        }
    };
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(broadcastReceiver!=null){
            // Clearing the field after unregistering makes a second onDestroy skip the unregister
            // call.
            getActivity().unregisterReceiver(broadcastReceiver);
            broadcastReceiver=null;
        }
    }
}
