/*
 * Shows one product's detail page and its paged participation list. A message to the shared
 * handler starts DelJsonThread, whose response DetailTask parses off the UI thread into
 * single-element productBean and listBillBean lists before onPostExecute fills the gallery and
 * text views. The parse then posts the message that runs getJson, whose pages BillsTask appends to
 * list and binds to the list adapter. Pull-to-refresh resets page to 1 and repeats the whole
 * chain, while load-more moves to the next page only while leftCount is positive. Network
 * callbacks and background tasks report back only through the handler's message codes, and clicks
 * write to the cart through Helper, send broadcasts or open other screens.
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
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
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
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.adapter.BillsListAdapter;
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
 * Product detail screen. It loads one detail record, then pages through the participation list.
 * Handler codes: 1001 starts the detail fetch, 2002 starts the list fetch, 1000 and 1010 only stop
 * the pull-to-refresh spinner, and 2001 also closes the luck-number dialog.
 */
public class DetailActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	/**
	 * Base detail query taken from the "detail" extra; each request appends "&" and the phone
	 * parameter, and an empty value means no detail request is made.
	 */
	private  String url;
	@InjectView(id = R.id.bar_detail_center)
	private ProgressBar bar;
	@InjectView(id = R.id.state)
	private TextView text_state;
	/**
	 * Action the receiver is registered for in onCreate; senders must put an integer string under
	 * the "data" extra.
	 */
	public static final String detail_action = "com.zhuan.egou.detail";
	/**
	 * Photo URLs replaced on every detail parse and handed to the gallery only on its first start.
	 */
	private  List<String> imgList=null;// 广告图片
	private int preSelImgIndex = 0;// 切换图片下表
	private MyPagerGalleryView gallery;
	private LinearLayout ovalLayout;// 圆点图片容器
	/**
	 * Both bean lists are recreated by each DetailTask run and hold at most one element; readers
	 * always take index 0, so before a successful parse they throw and fall into their catch
	 * blocks.
	 */
	private ArrayList<UserBean> listBillBean=null;
	private ArrayList<ProductBean> productBean = null;
	/**
	 * Keeps gallery.start to a single call; later refreshes parse new photos but never restart the
	 * gallery.
	 */
	private boolean galleryStarted=false;
	
	private TextView login_btn=null;
	
	private List<KaiJiangBeanC> kaijiang=null;
	
	/**
	 * Luck numbers from the last successful getUserObjet response, read by the popup for code 801.
	 */
	private List<String> list_luck=null;
	
	/**
	 * True when the detail's user object is neither "{}" nor "{ }"; onPostExecute hides the winner
	 * block when it is false.
	 */
	private boolean xianshi=false;
	
	private ProgressDialog dialog=null;
	/**
	 * Luck-number query taken from the user object's search_luck_nums; the query-number click
	 * appends the phone parameter to it.
	 */
	private String url_luck=null;
	private TextView number=null;
	/**
	 * Cart item count shown on the badge; read from Helper and incremented locally after an add.
	 */
	private int zNumber=0;
	/**
	 * Text of the "title" extra, shown beside the back icon and compared with a fixed title before
	 * the extra newest-screen broadcast.
	 */
	private String title=null;

	private ListView listView = null;
	private List<ToUserBean> list = null;
	/**
	 * One-based page of the participation list: refresh resets it to 1, load-more increments it,
	 * and a failed page request steps it back.
	 */
	private int page = 1;
	/**
	 * Pages left after the last parsed page, as reported in its leftCount field; load-more only
	 * requests another page while it is above zero.
	 */
	private int leftCount = 0;//所剩余的页数
	private BillsListAdapter adapter = null;
	
	private PullableScrollView pullableScrollView = null;
	private PullToRefreshLayout pullToRefreshLayout = null;

	/**
	 * Built by the field initializer on the thread that creates the activity, so every message
	 * runs on the UI thread; background callbacks post here instead of touching views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加入购物车成功
			case 10011:
				Toast toast= Toast.makeText(DetailActivity.this, "添加成功", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 160);
				toast.show();
				break;
			case 1000:
				closeLoad();
				break;
			case 1001:
				try {
					// Only starts the asynchronous request; the parse and view updates happen
					// later in DetailTask.
					DelJsonThread();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				break;
			case 1010:
				closeLoad();
				break;
			case 2001:
				closeLoad();
				if(dialog!=null){
					dialog.cancel();
				}
				break;
			case 2002:
				// Fetches the first bills URL only with a network; when the detail message was
				// "[]", productBean is empty, get(0) throws and no list is fetched.
				boolean network_status_bool= NetWork_Status_Listener.isNetworkAvailable(DetailActivity.this);
				if(network_status_bool){
					try{
						ProductBean bean = productBean.get(0);
						getJson(bean.getBills());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				break;
			case 100:
				// Posted by the receiver for data 200, hiding the login prompt text.
				login_btn.setVisibility(View.GONE);
				break;
			case 400:
				Toast.makeText(DetailActivity.this, "已经没有数据了", Toast.LENGTH_LONG).show();
				closeLoad();
				break;
			case 801:
				try{
					dialog.cancel();
					// Title and winning number come from the single bill bean, the numbers from
					// list_luck; the dialog is cancelled first so it does not cover the popup.
					UserBean userBean = listBillBean.get(0);
					PopupWinow.popupWinow_Lucknumber
					(DetailActivity.this, 
							userBean.getUser_title(), 
							list_luck.size(), 
							list_luck, 
							userBean.getLuck_num());
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				break;
			case 800:
				// Posted just before the luck-number request so the dialog is visible while it
				// runs.
				dialog.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		try{
			// Posts are queued on this thread, so handling of 1001 or 1010 waits until onCreate,
			// and with it initView, has finished.
			url = getIntent().getStringExtra("detail");
			boolean network_status_bool= NetWork_Status_Listener.isNetworkAvailable(this);
			// Without a network nothing is posted and the page stays empty until the user pulls to
			// refresh.
			if(network_status_bool){
				if(!StringUtils.isEmpty(url)){
					Message message = new Message();
					message.what = 1001;
					handler.sendMessage(message);
				}else{
					handler.sendEmptyMessage(1010);
				}	
			}
			PullToRefreshLayout refreshlayout = (PullToRefreshLayout)findViewById(R.id.refresh_view);
			refreshlayout.setOnRefreshListener(this);
			initView();
			IntentFilter broad=new IntentFilter(detail_action);
			// Paired with the unregisterReceiver call in onDestroy.
			registerReceiver(broadcastReceiver, broad);
		}catch(RuntimeException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		// Kept so closeLoad can finish this gesture once a response, or the timeout, arrives.
		pullToRefreshLayout = mPullToRefreshLayout;

		boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
		if (network_status_bool) {
			// Page 1 makes BillsTask start a fresh list instead of appending to the old one.
			page = 1;

			if (!StringUtils.isEmpty(url)) {
				Message message = new Message();
				message.what = 1001;
				handler.sendMessage(message);

				// 防止网络不好，没有响应，关闭加载
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						closeLoad();
					}
				}.sendEmptyMessageDelayed(0, 15000);
			} else {
				handler.sendEmptyMessage(1010);
			}
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
		pullToRefreshLayout = mPullToRefreshLayout;

		boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
		if (network_status_bool) {
			// Example: when the last page reported leftCount 2 and page is 1, page becomes 2 and
			// the second page is requested and appended.
			if (leftCount > 0) {
				page++;

				ProductBean bean = productBean.get(0);
				getJson(bean.getBills());
				
				// Same 15-second fallback as refresh, since getJson's failure path does not close
				// the spinner.
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						closeLoad();
					}
				}.sendEmptyMessageDelayed(0, 15000);
			}else{
				// With no pages left, code 400 shows the no-more-data toast and closes the
				// spinner.
				Message message = new Message();
				message.what = 400;
				handler.sendMessage(message);
			}

		}
	}
	
	/**
	 * Stays a no-op until the user has pulled at least once, because the layout reference is only
	 * stored by onRefresh and onLoadMore.
	 */
	private void closeLoad() {
		if (pullToRefreshLayout != null)
			pullToRefreshLayout.loadmoreFinish(0);
	}
	
	private void showView(){
		// Called after every bound list page so the refresh layout becomes visible.
		findViewById(R.id.refresh_view).setVisibility(View.VISIBLE);
	}
	
	private void initView(){	
		try{
			// Looked up once; onResume relies on it being set to scroll back to the top.
			if(pullableScrollView == null){
				pullableScrollView = (PullableScrollView)findViewById(R.id.scrollView);
			}
			
			findViewById(R.id.wangqijiexiao).setOnClickListener(this);
			findViewById(R.id.chanpingsaidan).setOnClickListener(this);

			listView=(ListView)findViewById(R.id.detail_lv);
			
			TextView textView=(TextView)findViewById(R.id.tv_head_title);
			textView.setText(getIntent().getStringExtra("title2"));
			LinearLayout exit=(LinearLayout)findViewById(R.id.iv_head_exit);
			title=getIntent().getStringExtra("title");
			TextView exit_t=(TextView)findViewById(R.id.exit);
			Drawable drawable1= getResources().getDrawable(R.mipmap.exit);
			assert drawable1 != null;
			// The back icon is drawn 40 by 60 pixels, the size setCompoundDrawables needs its
			// bounds for.
			drawable1.setBounds(0, 0, 40, 60);
			exit_t.setCompoundDrawables(drawable1,null,null,null);
			exit_t.setText(title);
			exit.setVisibility(View.VISIBLE);
			exit.setOnClickListener(this);
			//购物车
			findViewById(R.id.shopping_logo).setOnClickListener(this);
			findViewById(R.id.jiarugouwuche).setOnClickListener(this);
			findViewById(R.id.shopping_logo).setVisibility(View.VISIBLE);
			number= (TextView) findViewById(R.id.number);
			try{
				// The badge appears only when the cart already holds rows; otherwise it keeps its
				// layout visibility.
				zNumber=Helper.getQuery_Shopping(this).size();
				if(zNumber>0){
					number.setText(String.valueOf(zNumber));
					number.setVisibility(View.VISIBLE);
				}
			}catch(NullPointerException e){
				e.printStackTrace();
			}

			// 设置广告条
			 gallery = (MyPagerGalleryView) findViewById(R.id.adgallery);
			// 设置圆点图片布局
			ovalLayout = (LinearLayout) findViewById(R.id.ovalLayout1);


			findViewById(R.id.tv_newest_nextissue).setOnClickListener(this);
			findViewById(R.id.tv_newest_center_warn).setOnClickListener(this);
			
			//登录
			LinearLayout linearLayout=(LinearLayout)findViewById(R.id.zhongjian2);
			login_btn=(TextView)linearLayout.findViewById(R.id.text);
			try{
				List<String> list=Helper.getParameter(this);
				// An empty parameter list from Helper is treated as not logged in, so the prompt
				// is shown; otherwise the login button is hidden.
				if(list.size()==0){
					String string=StringUtils.makeHtmlStr("请登录！","#207AA9")+"查看你的夺宝号码。";
					login_btn.setText(Html.fromHtml(string));
				}else{
					findViewById(R.id.tv_newest_center_warn).setVisibility(View.GONE);
				}
			}catch(NullPointerException e){
				String string=StringUtils.makeHtmlStr("请登录！","#207AA9")+"查看你的夺宝号码。";
				login_btn.setText(Html.fromHtml(string));
				// With no readable parameters the prompt is still shown, and 2001 stops any
				// pending spinner.
				Message message = new Message();
				message.what = 2001;
				handler.sendMessage(message);
			}
			
			// Built once and reused: shown by code 800, cancelled by 801 and 2001; it cannot be
			// dismissed by the user.
			if(dialog==null){
				dialog=new ProgressDialog(this);
				dialog.getWindow().setLayout(75, 75);
				dialog.setProgress(0);
				dialog.setProgress(1);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.setCancelable(false);
				dialog.setMessage("数据获取中...");
			}
			
		}catch(RuntimeException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void setOtherViewData() {
		try{
			/*
			 * 设置其他控件数据
			 */
			ProductBean bean = productBean.get(0);
			UserBean userBean = listBillBean.get(0);
			int already = bean.getAlready();
			int total = bean.getTotal();
			
			TextView tv_detail_center_title=(TextView)findViewById(R.id.tv_detail_center_title);
			tv_detail_center_title.setText(bean.getTitle());

			TextView tv_issue = (TextView) findViewById(R.id.tv_ll_detail_center_person);
			tv_issue.setText("期号："+userBean.getIssue());

			TextView tv_need = (TextView) findViewById(R.id.tv_ll_detail_center_need);
			tv_need.setText("总需" + total + "人次");

			text_state.setText(R.string.ongoing);
			text_state.setBackgroundColor(Color.parseColor("#ff5b5a"));


			// Remaining seats are total minus already: total 100 and already 37 show 63.
			String string = StringUtils.makeHtmlStr("剩余：", "#207AA9")
					+ StringUtils.makeHtmlStr("" + (total - already), "#0055FC");
			TextView tv_remain = (TextView) findViewById(R.id.tv_ll_detail_center_num);
			tv_remain.setText(Html.fromHtml(string));

			// -----------设置进度条--------------------------
			if (total > 0 && already > 0) {
				bar.setProgress(already * 100 / total);
			} else if (already == 0) {
				bar.setProgress(0);
			}
			
			findViewById(R.id.zhongjian).setVisibility(View.VISIBLE);
			findViewById(R.id.activity_newest_bottom).setVisibility(View.VISIBLE);
			findViewById(R.id.zhongjian2).setVisibility(View.VISIBLE);
			
			findViewById(R.id.chaxu).setOnClickListener(this);
			TextView tv_username = (TextView) findViewById(R.id.tv_newest_center_zhong);
			try{
				// Falls back to the username when the bean holds no nickname.
				String nickname=userBean.getNickname();
				if(nickname==null){
					tv_username.setText(userBean.getUsername());
				}else{
					tv_username.setText(nickname);
				}
			}catch(NullPointerException e){
				e.printStackTrace();
				tv_username.setText(userBean.getUsername());
			}
			tv_username.setOnClickListener(this);

			TextView tv_id = (TextView) findViewById(R.id.tv_newest_center_id);
			tv_id.setText(userBean.getCount() + " 次");

			TextView tv_canyu = (TextView) findViewById(R.id.tv_newest_center_canyu);
			tv_canyu.setText(userBean.getCreate_time());

			TextView tv_jiexiao = (TextView) findViewById(R.id.tv_newest_center_jiexiao);
			tv_jiexiao.setText(userBean.getPublish_time());
			
			// These three blocks are always hidden here, whatever the user object contained.
			findViewById(R.id.daojishi_layout).setVisibility(View.GONE);
			findViewById(R.id.ll_newest_center_infos).setVisibility(View.GONE);
			findViewById(R.id.luck_layout).setVisibility(View.GONE);
			//夺宝号码 点击加粗处理
			TextView luck=(TextView)findViewById(R.id.tv_ll_newest_center_num);
			// Fake bold is set on the view's paint, which draws the luck-number label bold.
			TextPaint tp_luck = luck.getPaint(); 
			tp_luck.setFakeBoldText(true);
		}catch (RuntimeException e) {
			Message message = new Message();
			message.what = 2001;
			handler.sendMessage(message);
		}catch(Exception e){
			Message message = new Message();
			message.what = 2001;
			handler.sendMessage(message);
		}
	}

	/**
	 * 设置滚动广告条数据
	 */
	private void setGalleryData() {
		// Called once, guarded by galleryStarted, after the first parse has filled imgList.
		gallery.start(this, null, imgList, 3000, ovalLayout, R.anim.dot_focused, R.anim.dot_normal, 1);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulled after unregistering so a second onDestroy call cannot unregister again.
		if(broadcastReceiver!=null){
			unregisterReceiver(broadcastReceiver);	
			broadcastReceiver=null;
		}
		if(listBillBean!=null){
			listBillBean.clear();
			listBillBean=null;
		}
		if(productBean!=null){
			productBean.clear();
			productBean=null;
		}
		if(kaijiang!=null){
			kaijiang.clear();
			kaijiang=null;
		}
		if(list_luck!=null){
			list_luck.clear();
			list_luck=null;
		}
		if (list != null) {
			list.clear();
			list = null;
		}
		if(imgList!=null){
			imgList.clear();
			imgList=null;
		}
		System.gc();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_newest_nextissue:
			try {
				// Adds the product only when Helper counts no row with its id, then jumps to the
				// cart: broadcasts go out around finish, which does not stop the rest of this
				// block from running.
				if (productBean != null) {
					ProductBean shop = productBean.get(0);
					int num = Helper.getQuery_Goods(this,shop.get_id());
					if (num > 0) {
						Toast.makeText(this, "该商品已在购物车中", Toast.LENGTH_SHORT).show();
					} else {
						Helper.setIncrease_Shopping(this,shop.getTitle(), shop.get_id(), ""+shop.getTotal(), "10", ""+shop.getTotal(), shop.getRemaining(), shop.getThumb(),"0");
					}
					// The newest screen is told with data "201" only when this page was opened
					// under that fixed title.
					if(title.equals("最新揭晓")){
						Intent newest_action=new Intent("com.zhuan.egou.newest");
						newest_action.putExtra("data","201");
						sendBroadcast(newest_action);
					}
					// 发送一个点击购物车数量的广播
					Intent intent = new Intent("jason.broadcast.shopping_action");
					intent.putExtra("code", "2");
					sendBroadcast(intent);
					finish();
					overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
					Intent action = new Intent("jason.broadcast.main");
					action.putExtra("data", "3");
					sendBroadcast(action);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.jiarugouwuche:
			try{
				ProductBean shop = productBean.get(0);
				int total=shop.getTotal();
				int num = Helper.getQuery_Goods(this,shop.get_id());
				try{
					// The count is read before the add, so an empty cart shows 1 at once; a cart
					// of 2 becomes 3 through the increment after a new row is written.
					zNumber=Helper.getQuery_Shopping(this).size();
					if(zNumber==0){
						number.setText(String.valueOf(1));
						number.setVisibility(View.VISIBLE);
					}
				}catch(NullPointerException e){
					e.printStackTrace();
				}
				if (num > 0) {
					Toast.makeText(this, "该商品已在购物车中", Toast.LENGTH_SHORT).show();
				} else {
					Helper.setIncrease_Shopping(this,shop.getTitle(), shop.get_id(), String.valueOf(shop.getTotal()), "10", String.valueOf(shop.getTotal()), shop.getRemaining(), shop.getThumb(), "0");
					zNumber++;
					number.setText(String.valueOf(zNumber));
					handler.sendEmptyMessage(10011);
				}
				int progress=0;
				// Remaining is parsed as an int, so non-numeric text throws and is caught below;
				// total 50 with remaining "20" gives already 30 and progress 60, and already equal
				// to total gives 100 without dividing.
				int already=total-Integer.valueOf(shop.getRemaining());
				if(already==total){
					progress=100;
				}else{
					progress=already*100/total;
				}
				
				TextView textView=(TextView)findViewById(R.id.tv_ll_detail_center_need);
				textView.setText("总需"+total+"人次");

				String string = StringUtils.makeHtmlStr("剩余：", "#207AA9") + StringUtils.makeHtmlStr("" + (total - already), "#0055FC");
				TextView tv_remain = (TextView) findViewById(R.id.tv_ll_detail_center_num);
				tv_remain.setText(Html.fromHtml(string));
				// The bar only changes when both values are positive, as in setOtherViewData.
				if(total>0&&already>0){
					bar.setProgress(progress);
				}
				// Lets other screens refresh their cart counts; it is sent whether or not a row
				// was added.
				Intent intent = new Intent("jason.broadcast.shopping_action");
				intent.putExtra("code", "2");
				sendBroadcast(intent);
			}catch (NullPointerException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.shopping_logo: {
			// Same cart jump as the next-issue button without adding anything, and the newest
			// screen gets data "0" instead.
			if(title.equals("最新揭晓")){
				Intent newest_action=new Intent("com.zhuan.egou.newest");
				newest_action.putExtra("data","0");
				sendBroadcast(newest_action);
			}
			Intent intent = new Intent("jason.broadcast.shopping_action");
			intent.putExtra("code", "2");
			sendBroadcast(intent);
			finish();
			overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			Intent action = new Intent("jason.broadcast.main");
			action.putExtra("data", "3");
			sendBroadcast(action);
			break;
		}
		case R.id.wangqijiexiao:
				try{
					ProductBean bean = productBean.get(0);
					Intent intent2 = new Intent(DetailActivity.this, HistoryActivity.class);
					// Passes the product's history URL from the parsed detail.
					intent2.putExtra("history", bean.getHistory_win_bills());
					intent2.putExtra("title", "奖品详情");
					startActivity(intent2);
					overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
				}catch(RuntimeException e){
					e.printStackTrace();
				}
			break;
		case R.id.chanpingsaidan:
			try{
			ProductBean bean = productBean.get(0);
			Intent intent3 = new Intent(DetailActivity.this, ActivityShow.class);
			try{
				// The show URL is passed with "&" appended so the receiving screen can add its own
				// parameters.
				intent3.putExtra("show_sharedorder", bean.getShow_showbill()+"&");
			}catch(NullPointerException e){
				e.printStackTrace();
			}
			intent3.putExtra("title", "奖品详情");
			startActivity(intent3);
			overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			}catch(RuntimeException e){
				e.printStackTrace();
			}
			break;
		case R.id.iv_newest_center_user:
		case R.id.tv_newest_center_zhong:
			try{
				UserBean bean = listBillBean.get(0);
				// The user screen opens only when the bill bean carries a uid.
				if(bean.getUid()!=null){	
					try{
					Intent intent2 = new Intent(DetailActivity.this, TaReActivity.class);
					intent2.putExtra("userid", bean.getUser_id());
					intent2.putExtra("uid", bean.getUid()); 
					try{
						String nickname=bean.getNickname();
						if(nickname==null){
							intent2.putExtra("username", bean.getUsername());
						}else{
							intent2.putExtra("username", nickname);
						}
					}catch(NullPointerException e){
						intent2.putExtra("username", bean.getUsername());
						e.printStackTrace();
					}
					intent2.putExtra("exit", "奖品详情");
					startActivity(intent2);
					overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
					}catch(NullPointerException e){
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case R.id.chaxu:
			try{
				// When url_luck is still null the call throws NullPointerException, and the catch
				// posts 2001 so no dialog is left showing.
				if(!url_luck.equals(null)){
					handler.sendEmptyMessage(800);
					getUserObjet(url_luck+"&"+Main.PHONE_PARAN);
				}
			}catch(NullPointerException e){
				Message message_err=new Message();
				message_err.what=2001;
				handler.sendMessage(message_err);
			}catch(Exception e){
				Message message_err=new Message();
				message_err.what=2001;
				handler.sendMessage(message_err);
			}
			break;
		case R.id.tv_newest_center_warn: {
			Intent intent = new Intent();
			intent.setClass(DetailActivity.this, LoginActivity.class);
			intent.putExtra("port", "1");
			intent.putExtra("exit", "奖品详情");
			startActivity(intent);
			overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
			break;
		}
		case R.id.iv_head_exit:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		default:
			break;
		}
	}
	
	 private void getUserObjet(String url) {
	        AsyncHttpClient client = new AsyncHttpClient();
	        // Cookies saved by the library's persistent store are sent with the luck-number
	        // request.
	        PersistentCookieStore cookieStore = new PersistentCookieStore(this);
	        client.setCookieStore(cookieStore);
	        client.get(url, new AsyncHttpResponseHandler() {
	            @Override
	            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	                // Other success statuses post nothing.
	                if (statusCode == 200) {
	                    String in = new String(responseBody);
	                    try {
	                        JSONObject jsonObject = new JSONObject(in);

	                        // Only code 0 shows numbers. Any other code, or an unparsable body,
	                        // closes the dialog from 800 through 2001.
	                        switch (jsonObject.optInt("code")) {
	                            case 0:
	                            	// A new list each response, so numbers from an earlier query
	                            	// are dropped.
	                            	list_luck= new ArrayList<String>();
	                            	JSONArray jsonArray = jsonObject.optJSONArray("msg");
	                            	for(int j = 0; j < jsonArray.length(); j++){
	            			    		// String.valueOf turns each element, number or string,
	            			    		// into its text form.
	            			    		String luck = String.valueOf(jsonArray.opt(j));
	            			    		list_luck.add(luck);
	            					} 
	            			    	handler.sendEmptyMessage(801);
	            			    	break;
	                            default:
	                                handler.sendEmptyMessage(2001);
	                                break;

	                        }

	                    } catch (JSONException e) {
	                        e.getMessage();
	                        handler.sendEmptyMessage(2001);
	                    }
	                }
	            }

	            @Override
	            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	            	Message message = new Message();
					message.what = 2001;
					handler.sendMessage(message);
	            }
	        });
	    }

	/**
	 * 通过url获取详情数据
	 */
	 private void DelJsonThread() {
	        	
	        	// Only the request runs here; parsing goes to DetailTask so it does not block the
	        	// UI thread.
	        	final  String Url = url+"&"+Main.PHONE_PARAN;
	        	AsyncHttpClient client = new AsyncHttpClient();
	            client.get(Url, new AsyncHttpResponseHandler() {
	                @Override
	                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
	                    switch (statusCode) {
	                        case 200:
	                        	String in = new String(responseBody);
	                        	// An empty body posts 2001 at once instead of starting a parse.
	                        	if (!in.equals("")) {
	                        		new DetailTask().execute(in);
	                        	}else{
	                        		handler.sendEmptyMessage(2001);
	                        	}
	                            break;
	                        default:
	                            break;
	                    }
	                }

	                @Override
	                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
	                    // No message is posted on failure; the spinner is closed by refresh's
	                    // 15-second fallback.
	                    error.printStackTrace();
	                }
	            });

	        }
	
	BroadcastReceiver broadcastReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
            // The "data" extra is parsed as an integer: 0 closes this screen and 200 hides the
            // login prompt; other values are ignored.
            String code=intent.getExtras().getString("data");
            Integer value=Integer.valueOf(code);
            switch (value) {
            case 0:
            	finish();
				break;
            case 200:
            	Message message=new Message();
            	message.what=100;
            	handler.sendMessage(message);
            	break;
            default:
            	break;
            }
        }	
	};
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and end calls are paired with onPause so the analytics agent times this page.
		MobclickAgent.onPageStart("抢购");
		MobclickAgent.onResume(this);
		// Each return to the screen scrolls the content back to the top.
		pullableScrollView.smoothScrollTo(0, 0);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("抢购");
		MobclickAgent.onPause(this);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the zoom transition, then the event still goes to the
		// superclass.
		if(keyCode==KeyEvent.KEYCODE_BACK){
        	finish();
        	overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
        }
		return super.onKeyDown(keyCode, event);
	}
	private void getJson(String billsUrl){
		// Example: page 2 requests billsUrl + "&pageNo=2&" followed by the phone parameter.
		String mUrl = billsUrl + "&pageNo=" + page + "&" + Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(mUrl, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				switch (statusCode) {
				case 200:
					String in = new String(responseBody);
					if (!in.equals("")) {
						// Parsing and list building run in BillsTask off the UI thread.
						new BillsTask().execute(in);
					}else{
						handler.sendEmptyMessage(2001);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				error.printStackTrace();
				// A failed load-more page is asked for again by the next pull.
				if (page > 1) {
					page--;
				}
			}
		});
	}
	/**
	 * 异步解析
	 */
	 private class DetailTask extends AsyncTask<String, Integer, String> {


	        @Override
	        protected void onPreExecute() {

	        }

	        @Override
	        protected String doInBackground(String... params) {
	        	// Recreated before parsing, so a failed or non-zero-code parse leaves both lists
	        	// empty rather than holding old data.
	        	listBillBean = new ArrayList<UserBean>();
        		productBean = new ArrayList<ProductBean>();
	        	try {
					JSONObject object = new JSONObject(params[0]);
					switch (object.optInt("code")) {
					// 成功加载数据了
					case 0:
						String data = object.optString("msg");
						// An empty message posts 2001 but still falls through to 2002 below.
						if(data.equals("[]")){
							Message message=new Message();
							message.what=2001;
							handler.sendMessage(message);
						}else{
						JSONObject j_data = new JSONObject(data);
						String s_prod = j_data.optString("product");

						// The product is nested as text inside msg and is parsed a second time.
						JSONObject o_prod = new JSONObject(s_prod);
						int already = o_prod.optInt("already");

						String title = o_prod.optString("title");
						String _id = o_prod.optString("_id");
						String _remaining = o_prod.optString("remaining");
						int total = o_prod.optInt("total");
						
						// A missing photos array throws JSONException, which posts 2001 and skips
						// the list fetch.
						JSONArray jsonArray = o_prod.getJSONArray("photos");
						int array_Count=jsonArray.length();
						imgList = new ArrayList<String>();
						for(int i=0; i < array_Count; i++){
							String msgs = jsonArray.optString(i);
		    				imgList.add(msgs);
		    			}

						String thumb = j_data.optString("thumb");
						String bills_title = j_data.optString("bills_title");
						String history_win_bills = j_data.optString("history_win_bills"); //往期揭晓url

						String go_bill = j_data.optString("go_bill");
						String bills_start_time = j_data.optString("bills_start_time");
						String show_showbill = j_data.optString("show_showbill");
						String showbill_count = j_data.optString("showbill_count");
						String bills = j_data.optString("bills");

						String user = j_data.optString("user");
						
						// Only these two exact spellings count as an empty user object.
						if (user.equals("{ }") || user.equals("{}")) {
							xianshi = false;
						}else{
							xianshi = true;
						}
						
						JSONObject j_user = new JSONObject(user);
						//夺宝次数
						String count = j_user.optString("count");
						String user_title = j_user.optString("title");
						String id = j_user.optString("_id");
						String create_time = j_user.optString("create_time");
						String publish_time = j_user.optString("publish_time");
						String user_id = j_user.optString("user_id");
						String uid = j_user.optString("uid");
						String search_luck_nums = j_user.optString("search_luck_nums");
						// Stored on the activity so the query-number click can use it later.
						url_luck=search_luck_nums;
						
						String username = j_user.optString("username");
						String nickname = j_user.optString("nickname");
						String issue = j_user.optString("issue");
						//显示计算面版
						String show_compute_panel = j_user.optString("show_compute_panel");
						//开奖秒
						long open_secs = j_user.optLong("open_secs");
						
						long tm = j_user.optLong("tm");
						
						// Negative seconds are clamped to zero before they reach the bean.
						if(open_secs<0){
							open_secs=0;
						}
						//会员头像
						String head_picture = j_user.optString("head_picture");
						//幸运号码
						String luck_num = j_user.optString("luck_num");
						int compute_version = j_user.optInt("compute_version");

						// The UserBean constructor takes these values in this exact order.
						listBillBean.add(new UserBean(count, create_time,
								publish_time, user_id, uid, show_compute_panel, open_secs,
								luck_num, head_picture, compute_version,
								id, username, search_luck_nums, user_title, nickname,tm,issue));

						productBean.add(new ProductBean(total, imgList, title,
								bills_title, history_win_bills, go_bill,
								bills_start_time, already, show_showbill,
								showbill_count, _remaining, bills,"null",
								_id,thumb,null));  
						
						}
						// Queued for the UI thread, where it fetches the first bills page from the
						// parsed bills URL.
						handler.sendEmptyMessage(2002);
						break;
					 // Other codes post nothing; onPostExecute then finds empty lists and
					 // setOtherViewData posts 2001.
					 default:
	                     break;
					}
				} catch (JSONException e) {
					Message message=new Message();
					message.what=2001;
					handler.sendMessage(message);
				} catch (NullPointerException e) {
					Message message=new Message();
					message.what=2001;
					handler.sendMessage(message);
				}catch(Exception e){
					Message message=new Message();
					message.what=2001;
					handler.sendMessage(message);
				}
	            return null;
	        }

	        @Override
	        protected void onProgressUpdate(Integer... values) {
	        }

	        @Override
	        protected void onPostExecute(String result) {
	        	try{
	        	// The flag limits the gallery to one start, even on refresh.
	        	if(!galleryStarted){
	        		galleryStarted=true;
	        		setGalleryData();// 设置广告图片数据
	        	}
	            setOtherViewData();
	            // Read after setOtherViewData so the winner block it made visible is hidden again
	            // for an empty user object.
	            if(!xianshi){
	            	findViewById(R.id.zhongjian2).setVisibility(View.GONE);
	            }
	        	}catch(RuntimeException e){
	        		e.printStackTrace();
	        	}catch(Exception e){
	        		e.printStackTrace();
	        	}
	        }

	        @Override
	        protected void onCancelled() {
	        }
	    }
	 
	 private class BillsTask extends AsyncTask<String, Integer, String> {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(String... params) {

				try {
					// 刷新
					if (page == 1) {
						list = new ArrayList<ToUserBean>();
					}

					JSONObject object = new JSONObject(params[0]);

					switch (object.optInt("code")) {
					case 0:
						String msg = object.optString("msg");

						JSONObject jBills = new JSONObject(msg);
						// Stored for onLoadMore, which stops requesting pages once it reaches
						// zero.
						leftCount = jBills.optInt("leftCount");

						String data = jBills.optString("data");
						JSONArray jData = new JSONArray(data);
						for (int i = 0; i < jData.length(); i++) {
							JSONObject item = (JSONObject) jData.get(i);

							String username = item.optString("username");
							String nickname = item.optString("nickname");
							String ip = item.optString("ip");
							String time = item.optString("create_time");
							String count = item.optString("count");
							String uid = item.optString("uid");
							String user_id = item.optString("user_id");
							String head_picture = item.optString("head_picture");

							list.add(new ToUserBean(username, ip, time, count, head_picture, uid, user_id, nickname));
						}
						break;
					default:// 出现错误，没有数据可以加载了
						// A non-zero code shows the no-more-data toast through code 400.
						handler.sendEmptyMessage(400);
						break;
					}

				} catch (NullPointerException e) {
					handler.sendEmptyMessage(2001);
				}catch(Exception e){
					handler.sendEmptyMessage(2001);
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {

			}

			@Override
			protected void onPostExecute(String result) {
				// The adapter is created once and reused across pages and refreshes.
				if (adapter == null) {
					adapter = new BillsListAdapter(DetailActivity.this);					
				}
				// An empty result leaves the adapter's previous rows in place.
				if(list.size() > 0){
					adapter.init(list);
				}

				listView.setAdapter(adapter);
				
				// Run after setAdapter so it works on the rows just bound.
				new ListViewUtils().setListViewHeightBasedOnChildren(listView);

				// The success toast appears only for load-more pages, not for the first page or a
				// refresh.
				if (page > 1) {
					Toast toast = Toast.makeText(DetailActivity.this, "加载成功", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 166);
					toast.show();
				}

				closeLoad();
				showView();
				// Runs after binding so the scroll view cannot take focus.
				pullableScrollView.setFocusable(false);

			}

			@Override
			protected void onCancelled() {
			}
		}
}
