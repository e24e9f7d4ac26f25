/*
 * Home-screen fragment that fetches one JSON home feed, parses it off the main thread and fills a
 * banner gallery, a product grid, a notice bar and a rotating one-line broadcast list. setJson
 * starts the request, and HomeTask rebuilds the four list fields in the background. HomeTask then
 * posts messages 200, 202 and 204 to the shared handler, which binds each list to its view on the
 * main thread. The loading flag keeps a second parse from starting until the current one is done.
 * Separately, getBroadcastInfo and a Timer cycle broadcast items every ten seconds and refetch at
 * the end of each round. Tapping a grid item flies a copy of its image toward the shopping tab on
 * an overlay layer, while pull-to-refresh, a registered BroadcastReceiver and button clicks
 * trigger refetches or open other screens.
 */
package com.vellezo.happytao.views.fragmet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.MainBroadcast;
import com.vellezo.happytao.model.bean.Part_1_JsonBean;
import com.vellezo.happytao.model.bean.Part_2_JsonBean;
import com.vellezo.happytao.model.bean.Part_3_JsonBean;
import com.vellezo.happytao.model.bean.Part_4_JsonBean;
import com.vellezo.happytao.model.logic.impl.PanicBuyingImpl;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.server.ViewServer;
import com.vellezo.happytao.views.activity.ActivityShow;
import com.vellezo.happytao.views.activity.DetailActivity;
import com.vellezo.happytao.views.activity.LoginActivity;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.NewestActivity;
import com.vellezo.happytao.views.activity.RechargeActivity;
import com.vellezo.happytao.views.activity.Web;
import com.vellezo.happytao.views.adapter.HomeReMenGalleryAdapter;
import com.vellezo.happytao.views.adapter.MainBroadcastAdaptet;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;
import com.vellezo.happytao.views.pulltorefresh.pullableview.PullableScrollView;
import com.vellezo.happytao.views.view.MyGridView;
import com.vellezo.happytao.views.view.MyListView;
import com.vellezo.happytao.views.viewbadger.MyPagerGalleryView;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class MainHome extends BaseFragment implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
		Serializable {
	/**
	 * Broadcast Action
	 */
	public final static String home_action = "0x001";

	private View view = null;
	/**
	 * Static, so the banner list is shared by every instance of this fragment; HomeTask replaces
	 * it on a background thread and message 200 reads it on the main thread.
	 */
	public static List<Part_1_JsonBean> lists1 = null;// Part_1
	private int preSelImgIndex = 0;
	public MyGridView gridView = null;// Part_2
	private HomeReMenGalleryAdapter homeReMenGalleryAdapter = null;// Part_2
	private List<Part_2_JsonBean> lists2 = null;// Part_2
	private List<Part_3_JsonBean> lists3 = null;
	private List<Part_4_JsonBean> lists4 = null;
	private Part_1_JsonBean bean1 = null;
	private Part_3_JsonBean bean3 = null;
	private boolean bool = false;
	/**
	 * Set in setJson just before HomeTask starts and cleared in onPostExecute; while it is true,
	 * new home responses are dropped rather than parsed.
	 */
	private boolean loading = false;// HomeTask及其消息未处理完
	public PullableScrollView pullableScrollView = null;
	private PullToRefreshLayout pullToRefreshLayout = null;
	private RecyclerView.LayoutManager layout = null;
	MainBroadcastAdaptet broadcastAdaptet;
	MyListView broadcast_list;
	/**
	 * Holds at most one item: updateBroadcastList only adds when the list is empty and otherwise
	 * replaces index 0, so the list view shows a single rotating broadcast.
	 */
	private List<MainBroadcast> mainBroadcasts = new ArrayList<MainBroadcast>();
	PanicBuyingImpl buying;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Called before super so the fragment reports itself visible from the start; init then
		// creates the grid adapter and the two parser beans that HomeTask and message 202 later
		// use.
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);
		init();
		// Registers the activity window with ViewServer; onDestroy removes it again.
		ViewServer.get(getActivity()).addWindow(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Recreated on each onCreateView, even when the cached view is reused.
		buying = new PanicBuyingImpl(getActivity());
		// The inflated view is kept in a field, so after the first call the layout, UI wiring,
		// first home fetch and receiver registration are skipped; only the broadcast fetch below
		// runs again every time.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_home, null);
			initUI();
			try {
				// Without a network the home feed is not requested here; a pull refresh or a
				// broadcast carrying data 2 retries it.
				boolean network_status_bool = NetWork_Status_Listener
						.isNetworkAvailable(getActivity());
				if (network_status_bool) {
					setJson();
				}
				// Broadcast
				initReceiver();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		getBroadcastInfo();
		return view;
	}

	/**
	 * Fetches the broadcast items and, on success, shows one and starts a Timer that advances
	 * through them.
	 */
	private void getBroadcastInfo() {
		buying.getBroadcastInfo(new MyAsynTask.PostUI<List<MainBroadcast>>() {

			@Override
			public void onSuccessPostUI(final ResponseResult<List<MainBroadcast>> result) {
				if (getActivity() == null) { // 页面已销毁，不再计时
					return;
				}
				updateBroadcastList(result);
				if (timer != null) {
					timer.cancel(); // 只留一个计时器
				}
				timer = new Timer(); // 新建计时器
				TimerTask task = new TimerTask() {
					public void run() {
						handler.post(new Runnable() {
			                //这里使用了Handler的传递方法，所以这里的任务实际上都会在UI线程中完成。
			                //则这里就在每一次任务中进行了UI更新操作。这也完成了Timer之UI线程更新功能。
			                public void run() {
			                	updateBroadcastList(result);
			                	index++;
			                	// With five items: the first success shows item 0, because the
			                	// list is empty. Ticks then show items 1, 2 and 3 while index
			                	// climbs to 4. At 4 (size minus 1) index goes back to 1, this
			                	// timer stops and a new fetch begins, and that fetch's success
			                	// replaces the shown item with item 1 of the new result.
			                	if(index>=result.result.size()-1){
			                		index=1;
			                		timer.cancel(); //退出计时器
			                		getBroadcastInfo();
			                	}
			                }
			            });
					}
				};
				// First tick ten seconds after the fetch succeeds, then every ten seconds until
				// the index wraps or onDestroy cancels it.
				timer.schedule(task, 10000L, 10000L);
			}

			@Override
			public void onFailPostUI(String errorMsg) {
			}
		});
	}
	/**
	 * Position of the next broadcast to show; it is kept across fetches, so a new result resumes
	 * from its current value.
	 */
	private int index = 1;
	private Timer timer = null;
	/**
	 * Shows result.result at index, or item 0 when nothing has been shown yet; a result too short
	 * for that index raises IndexOutOfBoundsException, which is only logged and leaves the shown
	 * item unchanged.
	 */
	private void updateBroadcastList(ResponseResult<List<MainBroadcast>> result) {
		try {
			if (mainBroadcasts.size() > 0) {
				mainBroadcasts.set(0, result.result.get(index));
				broadcastAdaptet.notifyDataSetChanged();
			} else {
				mainBroadcasts.add(result.result.get(0));
				broadcastAdaptet.notifyDataSetChanged();
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		// Kept so that closeLoad can later finish this layout's loading state.
		this.pullToRefreshLayout = mPullToRefreshLayout;
		boolean network_status_bool = NetWork_Status_Listener
				.isNetworkAvailable(getActivity());
		if (network_status_bool) {
			setJson();
		}
		// Whatever the fetch does, the refresh indicator is closed fifteen seconds later; message
		// 204 may close it sooner once the data is bound.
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
		// No more data is loaded, so the indicator is finished at once.
		closeLoad();
	}

	/**
	 * Reports success to the pull layout, if one has been seen, and unhides the content blocks; it
	 * is reached from the refresh timeout, from load-more and from message 204.
	 */
	private void closeLoad() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
		showView();
	}

	private void init() {

		// Created only once; its click callback reports the tapped item's drawable, its on-screen
		// position and its index, which doAnim uses for the fly-to-cart effect.
		if (homeReMenGalleryAdapter == null) {
			homeReMenGalleryAdapter = new HomeReMenGalleryAdapter(getActivity());
			homeReMenGalleryAdapter
					.SetOnSetHolderClickListener(new HomeReMenGalleryAdapter.HolderClickListener() {
						@Override
						public void onHolderClick(Drawable drawable,
								int[] start_location, int position) {
							// 动画
							doAnim(drawable, start_location, position);
						}
					});
		}
		// Parser beans that HomeTask uses to build lists1 and lists3 from the home JSON; they must
		// exist before a home response is parsed.
		if (bean1 == null) {
			bean1 = new Part_1_JsonBean();
		}
		if (bean3 == null) {
			bean3 = new Part_3_JsonBean();
		}

	}

	private MyPagerGalleryView gallery;
	private LinearLayout ovalLayout;

	private void initUI() {
		try {
			//AnimationLayout
			animation_viewGroup = createAnimLayout();
			// Each view reference is looked up only if it is not already cached.
			if (gallery == null) {
				gallery = (MyPagerGalleryView) view.findViewById(R.id.adgallery);
			}
			if (ovalLayout == null) {
				ovalLayout = (LinearLayout) view.findViewById(R.id.ovalLayout1);
			}
			if (gridView == null) {
				gridView = (MyGridView) view.findViewById(R.id.gridview);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			}
			((PullToRefreshLayout) view.findViewById(R.id.refresh_view))
					.setOnRefreshListener(this);
			pullableScrollView = (PullableScrollView) view
					.findViewById(R.id.scrollView);
			// Keeps the scroll view from taking focus itself; message 202 later asks it to focus
			// the banner gallery.
			pullableScrollView.setFocusable(false);
			initListView();
			view.findViewById(R.id.tv_home_more).setOnClickListener(this);
			view.findViewById(R.id.sign_in).setOnClickListener(this);
			view.findViewById(R.id.top_up).setOnClickListener(this);
			view.findViewById(R.id.bask_in_a_single).setOnClickListener(this);
			view.findViewById(R.id.answer).setOnClickListener(this);
			view.findViewById(R.id.announcement).setOnClickListener(this);
			view.findViewById(R.id.broadcast_layout).setOnClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 加入加入购物车动画
	private FrameLayout animation_viewGroup;
	/**
	 * Builds a transparent, full-window FrameLayout on top of the activity's content, so flying
	 * images can be drawn over every other view, including the tab bar outside this fragment.
	 */
	private FrameLayout createAnimLayout() {
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(getActivity());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		/**
		 * addView(android.view.View child):在FrameLayout上添加一个子视图child(View 控件)
		 * LayoutParams 布局参数(宽度，高度...)
		 */
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * True when the overlay should be emptied before the next animation; set when the last running
	 * animation ends and cleared once message 8 empties the overlay.
	 */
	private boolean isClean = false;

	// Add to shopping cart animation
	private void doAnim(Drawable drawable, int[] start_location, int position) {
		// In the clearing path the finally block leaves isClean true, so the next tap also clears
		// the overlay before animating.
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
	/**
	 * Number of fly animations currently running; the overlay is only emptied when it drops back
	 * to zero, so one image ending does not remove another still in flight.
	 */
	private int number = 0;

	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The window location becomes the margins, so the copy starts over the tapped item on the
		// full-window overlay.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		// A fixed 90 dp square whatever the source size; the padding below is 5 raw pixels.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dip2px(getActivity(), 90),
				dip2px(getActivity(), 90));
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);
		return view;
	}

	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 90 dp at density 3.0 gives
		// 270.5, stored as 270; at density 1.5 it gives 135.5, stored as 135.
		return (int) (dpValue * scale + 0.5f);
	}

	private void setAnim(Drawable drawable, int[] start_location, int position) {
		// Shrinks from 1.5 times to nothing around a point 10% into the view from its top-left
		// corner, over the same second as the rotation and the move.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0, 1.5f, 0,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF, 0.1f);
		int animationDuration = 1000;
		mScaleAnimation.setDuration(animationDuration);
		mScaleAnimation.setFillAfter(true);
		ImageView iview = new ImageView(getActivity());
		iview.setImageDrawable(drawable);
		View view = addViewToAnimLayout(animation_viewGroup, iview, start_location);
		view.setAlpha(0.6f);
		// モバイル目的の属性値
		int[] end_location = new int[2];
		// Window coordinates of the shopping tab in Main; this relies on that static view already
		// being laid out.
		Main.radio_btn_shopping_lay.getLocationInWindow(end_location);
		//屏幕适配
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;  // 屏幕宽度（像素）
		int endX;
		// Even positions move horizontally by the tab's window x. Odd positions use the parity of
		// that x (0 or 1) plus a fixed offset chosen by screen width: 85 for 720 or 800 pixels,
		// 110 for 1080 or more, otherwise 0. Example: width 1080, tab x 541 and an odd position
		// give 1 + 110 = 111.
		if(position %2==0){
			endX = end_location[0];
		}else{
			int offset = 0;
			if (width==800||width==720) {
				offset = 85;
			}else if (width>=1080) {
				offset = 110;
			}else {
				offset = 0;
			}
			endX = (end_location[0])%2+offset;
		}
		// TranslateAnimation offsets are relative to where the view is laid out, which is
		// start_location, so the vertical move is the tab's y minus the start y.
		int endY = end_location[1] - start_location[1];
		
		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		Animation mRotateAnimation = new RotateAnimation(0, 180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(animationDuration);
		mTranslateAnimation.setDuration(animationDuration);
		// Passing true makes the three animations share one interpolator, so they run in step over
		// the same second.
		AnimationSet mAnimationSet = new AnimationSet(true);
		// fillAfter keeps the image in its end state, scaled to nothing at the tab, until the
		// overlay is cleared.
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
				// When the last concurrent flight ends, message 8 empties the overlay from the
				// handler.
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
		// isClean is raised while clearing and lowered afterwards, so a tap after this starts
		// without another clear.
		isClean = true;
		try {
			animation_viewGroup.removeAllViews();// 内存不足时清理动画
		} catch (Exception e) {
			e.printStackTrace();
		}
		isClean = false;
		super.onLowMemory();
	}

	
	private void initListView() {
		broadcast_list = (MyListView) view.findViewById(R.id.broadcast_list);
		// The adapter is bound to mainBroadcasts itself, so updateBroadcastList only needs to
		// change that list and notify.
		broadcastAdaptet = new MainBroadcastAdaptet(getActivity(),
				mainBroadcasts, R.layout.broadcast_item);
		broadcast_list.setAdapter(broadcastAdaptet);

		broadcast_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens NewestActivity for the tapped broadcast's detail value with a zoom
				// transition.
				MainBroadcast broadcast = (MainBroadcast) parent
						.getItemAtPosition(position); // 获取选中条目对象
				Intent intent = new Intent();
				intent.putExtra("detail", broadcast.detail);
				intent.putExtra("title", "首页");
				intent.putExtra("title2", "即将开奖");
				intent.setClass(mActivity, NewestActivity.class);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}

	// Update data using Broadcast
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The data extra must be a numeric string; code 2 refetches the home feed when a
			// network is available.
			int code = Integer.valueOf(intent.getExtras().getString("data"));
			switch (code) {
			case 0:
				handler.sendEmptyMessage(8838);
				break;
			case 2:
				boolean network_status_bool = NetWork_Status_Listener
						.isNetworkAvailable(getActivity());
				if (network_status_bool) {
					setJson();
				}
				break;
			}
		}
	};

	/**
	 * Registered on the activity for home_action; onDestroy unregisters it.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter(home_action);
		getActivity().registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * Unhides the content sections once a refresh has ended.
	 */
	private void showView() {
		view.findViewById(R.id.linearlayout).setVisibility(View.VISIBLE);
		view.findViewById(R.id.home_time).setVisibility(View.VISIBLE);
	}

	private void setJson() {
		// Runs before every home request, including one whose response is later dropped because
		// loading is set.
		Helper.setClear_Goods(getActivity(), "home_goods");
		String url = "http://api.shop.example/index?" + Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// Only status 200 is handled; any other success code is ignored.
				switch (statusCode) {
				case 200:
					String body = new String(bytes);
					// 上一次的数据还在处理时不再开始新的处理
					if (!body.equals("") && !loading) {
						loading = true;
						new HomeTask().execute(body);
					}
					break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable error) {
				// Failures are only logged; a pull refresh still closes after its fifteen-second
				// timeout.
				error.printStackTrace();
			}
		});
	}

	// Gallery value
	private void setGalleryData() {

		// Relies on HomeTask having filled lists1 before it sent message 200.
		if (lists1.size() > 0) {
			gallery.start(getActivity(), lists1, null, 3000, ovalLayout,
					R.anim.dot_focused, R.anim.dot_normal, 0);
			gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
				@Override
				public void onItemClick(int position) {
					// Reads lists1 at click time, so a later refresh that rebuilds the list
					// changes what a given index opens.
					String url = lists1.get(position).getDetail();
					Intent intent = new Intent();
					intent.putExtra("detail", url);
					intent.putExtra("title", "首页");
					intent.putExtra("title2", "奖品详情");
					intent.setClass(mActivity, DetailActivity.class);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.zoomin,
							R.anim.zoomout);
				}
			});
		} else {
			System.out.println("解析数据为null");
		}
	}

	private void setReMenGalleryData() {
		try {
			// When lists3 is null, the size() call throws NullPointerException, which the outer
			// catch logs.
			if (lists3.size() > 0) {
				try {
					if (lists3 != null) {
						homeReMenGalleryAdapter.init(lists3);
					}
					// Setting the adapter after init makes the grid show the new list.
					gridView.setAdapter(homeReMenGalleryAdapter);
					// Asks the scroll view to give focus to the banner gallery, which a ScrollView
					// answers by scrolling that child into view.
					pullableScrollView.requestChildFocus(gallery, null);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			} else {
				System.out.println("处理数据为null");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sign_in:// Sign in
			// Signing in needs a logged-in user and a network; otherwise the login screen opens
			// with port 2 and a toast asks the user to log in.
			if (Main.login_bool) {
				boolean network_status_bool = NetWork_Status_Listener
						.isNetworkAvailable(getActivity());
				if (network_status_bool) {
					getQianDao();
				}
			} else {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("port", "2");
				startActivity(intent);
				Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case R.id.top_up:// Top up
			try {
				List<String> list = Helper.getParameter(getActivity());
				// A result from Helper.getParameter with more than one entry counts as logged in;
				// element 4 is passed on as the user id.
				if (list.size() > 1) {
					Intent intent = new Intent(mActivity, RechargeActivity.class);
					try {
						intent.putExtra("userid", list.get(4));
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					intent.putExtra("title", "充值");
					intent.putExtra("exit", "我的");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.zoomin,
							R.anim.zoomout);
				} else {
					Toast.makeText(getActivity(), "请登录后操作", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.bask_in_a_single:// Bask in a single
			try {
				Intent intent = new Intent(mActivity, ActivityShow.class);
				try {
					intent.putExtra("show_sharedorder",
							"http://api.shop.example/show_sharedorder?");
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
				intent.putExtra("title", "首页");
				startActivity(intent);
				mActivity.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			break;
		case R.id.answer:// 常见问题
			Intent intent = new Intent(getActivity(), Web.class);
			intent.putExtra("url", "http://api.shop.example/questions");
			intent.putExtra("title", "常见问题");
			intent.putExtra("exit", "首页");
			getActivity().startActivity(intent);
			break;
		case R.id.announcement:// 活动
			Intent intent2 = new Intent(getActivity(), Web.class);
			intent2.putExtra("url", "http://api.shop.example/hd");
			intent2.putExtra("title", "活动");
			intent2.putExtra("exit", "首页");
			getActivity().startActivity(intent2);
			break;
		case R.id.zuixin_title:// 最新开奖-最新开奖标题
			Intent main_action = new Intent("app.broadcast.main");
			main_action.putExtra("data", "2");
			getActivity().sendBroadcast(main_action);
			break;
		case R.id.broadcast_layout:// 直接打开活动详情
			// Opens the notice bar's link only after HomeTask has built lists4.
			if (lists4 != null && lists4.size() > 0) {
				openWeb(lists4.get(0).getUrl(), "活动详情");
			}
			break;
		case R.id.tv_home_more:// 更多
			// Sends data 1 to Main's broadcast action.
			Intent main_action2 = new Intent(Main.main);
			main_action2.putExtra("data", "1");
			getActivity().sendBroadcast(main_action2);
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				setGalleryData();
				break;
			case 202:
				setReMenGalleryData();
				Intent comm = new Intent("com.zhuan.egou.commodity");
				comm.putExtra("code", "0");
				// Broadcasts code 0 on the commodity action once the grid is filled.
				getActivity().sendBroadcast(comm);
				break;
			case 204:
				// An is_open of 0 shows the notice bar with the first notice's title and 1 hides
				// it; any other value leaves it as it is. closeLoad follows in every case, ending
				// a running pull refresh.
				switch (lists4.get(0).getIs_open()) {
				case 0:
					view.findViewById(R.id.broadcast_layout).setVisibility(
							View.VISIBLE);
					TextView broadcast = (TextView) view
							.findViewById(R.id.broadcast);
					broadcast.setText(lists4.get(0).getTitle());
					break;
				case 1:
					view.findViewById(R.id.broadcast_layout).setVisibility(
							View.GONE);
					break;
				}
				closeLoad();
				break;
			case 8:
				try {
					animation_viewGroup.removeAllViews();// 清理动画
				} catch (Exception e) {
				}
				isClean = false;
				break;
			case 401:
				view.findViewById(R.id.zuixin_title).setVisibility(View.VISIBLE);
				view.findViewById(R.id.zuixin).setVisibility(View.GONE);
				break;
			case 7:
				try {
					Toast toast = Toast.makeText((getActivity()),(String) msg.obj, Toast.LENGTH_SHORT);
					// A centered toast shifted 160 pixels down, used for sign-in results.
					toast.setGravity(Gravity.CENTER, 0, 160);
					toast.show();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	// 签到
	private void getQianDao() {
		// The persistent cookie store sends the cookies kept on this device along with the sign-in
		// request.
		String url = "https://api.shop.example/sign_in?" + Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore cookieStore = new PersistentCookieStore(
				getActivity());
		client.setCookieStore(cookieStore);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				// The server's msg field becomes the toast text, or an empty string if it is
				// missing; unparseable JSON and network failures both show the fixed
				// sign-in-failed text, and a non-200 success shows nothing.
				if (statusCode == 200) {
					String json = new String(bytes);
					
					try {
						JSONObject jsonObject = new JSONObject(json);
						Message message = new Message();
						message.what = 7;
						message.obj = jsonObject.optString("msg");
						handler.sendMessage(message);
					} catch (JSONException e) {
						e.getMessage();
						Message message = new Message();
						message.what = 7;
						message.obj = "签到失败";
						handler.sendMessage(message);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] bytes, Throwable throwable) {
				Message message = new Message();
				message.what = 7;
				message.obj = "签到失败";
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Opens the Web screen for url with the given title and the home tab as back label; a failure
	 * to start it is only logged.
	 */
	private void openWeb(String url, String title) {
		try {
			Intent intent = new Intent(getActivity(), Web.class);
			intent.putExtra("url", url);
			intent.putExtra("title", title);
			intent.putExtra("exit", "首页");
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses one home response: onPreExecute drops the four lists on the main thread,
	 * doInBackground rebuilds them off it, and its messages make the handler bind them.
	 */
	private class HomeTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before the parse; each list is emptied and then dropped, so
			// the parse always starts from new lists.
			if (lists2 != null) {
				lists2.clear();
				lists2 = null;
			}
			if (lists4 != null) {
				lists4.clear();
				lists4 = null;
			}
			if (lists1 != null) {
				lists1.clear();
				lists1 = null;
			}
			if (lists3 != null) {
				lists3.clear();
				lists3 = null;
			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Created first, so a parse failure after this point leaves lists2 empty rather
				// than null.
				lists2 = new ArrayList<Part_2_JsonBean>();
				JSONObject response = new JSONObject(params[0]);
				String msg = response.optString("msg");
				// The msg field holds the payload as a JSON string, so it is parsed a second time.
				JSONObject object = new JSONObject(msg);
				// Part_1
				String part_2 = object.optString("part_2");
				JSONArray part2Array = new JSONArray(part_2);
				lists1 = bean1.setPart_1_JsonBean(object);
				// ON SALE
				lists4 = new ArrayList<Part_4_JsonBean>();
				// Part_2
				for (int j = 0; j < part2Array.length(); j++) {
					JSONObject object_part_2 = (JSONObject) part2Array.get(j);
					String thumb = object_part_2.optString("thumb");
					String nickname = object_part_2.optString("nickname");
					String luck_num = object_part_2.optString("luck_num");
					String detail = object_part_2.optString("detail");
					long open_secs = object_part_2.optLong("open_secs");
					// Negative remaining seconds are clamped to zero.
					if (open_secs < 0) {
						open_secs = 0;
					}
					String id = object_part_2.optString("_id");
					String title = object_part_2.optString("title");

					// tm is in seconds. It becomes milliseconds, and the time left until that
					// moment is formatted with the application's shared date format; the first two
					// colon-separated fields of that text become the time pair. A tm 90 seconds
					// ahead gives a Date 90000 ms after the epoch.
					long tmMillis = object_part_2.optLong("tm") * 1000l;
					Date date = new Date(tmMillis - System.currentTimeMillis());
					String timeText = KeyGuardApplication.simpleDateFormat
							.format(date);
					String[] timeParts = timeText.split(":");
					// Integer.valueOf throws on a non-numeric part, and text with no colon throws
					// ArrayIndexOutOfBoundsException; both are RuntimeExceptions caught below,
					// which abandon the whole parse.
					long[] time = { Integer.valueOf(timeParts[0]),
							Integer.valueOf(timeParts[1]) };
					lists2.add(new Part_2_JsonBean(thumb, luck_num, detail,
							open_secs, id, title, nickname, 0, time));
				}
				// Part_3
				lists3 = bean3.setPart_3_JsonBean(object);
				// The notice bar always gets exactly one entry, built from the whole payload.
				lists4.add(new Part_4_JsonBean(object));
				
				// Sent from the background thread; the handler runs them in this order on the main
				// thread.
				handler.sendEmptyMessage(200);
				handler.sendEmptyMessage(201);
				handler.sendEmptyMessage(202);
				handler.sendEmptyMessage(204);
			} catch (JSONException e) {
				handler.sendEmptyMessage(1001);
			} catch (NullPointerException e) {
				handler.sendEmptyMessage(1003);
			}catch (RuntimeException e) {
				handler.sendEmptyMessage(1003);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 排在本次的200至204消息之后
			loading = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same name so the analytics library can pair them.
		MobclickAgent.onPageStart("口袋夺宝");
		ViewServer.get(getActivity()).setFocusedWindow(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("口袋夺宝");
	}

	// Fragment切换时调用
	@Override
	protected void lazyHidden() {
		// Only requests a garbage collection when the fragment is hidden.
		System.gc();
	}

	@Override
	protected void lazyLoad() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the broadcast rotation so no further tick posts to the handler.
		if (timer != null) {
			timer.cancel();
		}
		try {
			ViewServer.get(getActivity()).removeWindow(getActivity());
			// Set to null after unregistering, so a second onDestroy skips this step.
			if (broadcastReceiver != null) {
				getActivity().unregisterReceiver(broadcastReceiver);
				broadcastReceiver = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
};
