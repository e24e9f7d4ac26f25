/*
 * A fragment that shows a paged grid of products beside a narrow list of themes, loaded from an
 * HTTP endpoint. onCreateView builds the first-page URL and posts message 1, which calls getJson.
 * The response is parsed by a background AsyncTask, and onPostExecute posts message 0 to rebuild
 * the theme list and message 2002 to bind the products. Pull-to-refresh, load-more, theme clicks
 * and a broadcast with code 2 all reset or advance the shared page counter before fetching again.
 * Tapping a product plays a fly-to-cart animation on an overlay layer added to the window's decor
 * view.
 */
package com.vellezo.happytao.views.fragmet;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.CommodityBean;
import com.vellezo.happytao.model.bean.ThemeBean;
import com.vellezo.happytao.utils.ScreenUtils;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.adapter.MoreListAdaptet;
import com.vellezo.happytao.views.adapter.ThemeAdapter;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;
import com.vellezo.happytao.views.view.ScrollListView;

import cz.msebera.android.httpclient.Header;

import java.util.List;

/**
 * 更多商品界面
 */

public class MainCommodity extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
	private FrameLayout frame_lay;// 添加框架布局
	private List<CommodityBean> commodityBeans = null;// 商品数据
	private List<ThemeBean> themeBeans = null;// 主题数据
	private MoreListAdaptet adaptet = null;
	private ThemeAdapter themeAdapter = null;// 主题适配器
	private View view = null;// 视图
	private GridView gridView = null;// 下拉刷新表格控件
	/**
	 * Current page number, starting at 1. The URL builders, the parser and the failure rollback in
	 * onFailure all read it, and case 2002 attaches the adapter only while it is 1.
	 */
	private int page = 1;// 页
	private ScrollListView regionListView = null;// 商品主题列表控件
	private PullToRefreshLayout pullToRefreshLayout = null;// 下拉&加载刷新
	private CommodityBean commodityBean = null;// 商品实例对象
	private ThemeBean themeBean = null;// 主题实例对象
	/**
	 * Index of the last clicked theme. setDefaultSelect scrolls to it only when it is above 5.
	 */
	private int tEaraPosition = 0;// 记录区域位置
	private int themesParsed = 0;// 标志位
	/**
	 * When this is "全部商品" the URLs carry no theme parameter; any other value makes them append id.
	 */
	private String selectedText;// 选择文本
	/**
	 * Theme id of the last clicked theme that is not "全部商品", appended as the theme parameter.
	 */
	private String id = null;// ID
	private boolean bool = false;
	/**
	 * First-page URL built once in onCreateView and reused by message 1 and broadcast code 2.
	 * Theme clicks, refresh and load-more build local URLs and leave this field unchanged.
	 */
	private String url = null;

	public static final String commodity_action = "com.zhuan.egou.commodity";
	/**
	 * Static screen width in pixels, written in initView.
	 */
	public static int width = 0;// 获取屏幕宽幅
	// 动画执行时的数量变量
	private int number = 0;
	/**
	 * Set once the running-animation count drops to zero, so doAnim clears the overlay before
	 * starting the next image.
	 */
	private boolean isClean = false;// 判断是否可以执行动画
	private FrameLayout animation_viewGroup;// 布局框架对象

	/**
	 * Codes: 0 rebuilds the theme list, 1 loads the stored url, 2002 binds products, 502 reports
	 * no more items, 3 clears the overlay, 200 and 1001 do nothing, and any other code finishes
	 * the loading indicator.
	 */
	@SuppressLint("NewApi")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:

				closeLoad();
				break;
			case 1001:

				break;
			// 主题
			case 0:
				// The adapter is created once and then refilled through onInit with the current
				// list and selected name.
				if (themeAdapter == null) {
					themeAdapter = new ThemeAdapter(getActivity(),
							R.color.choose_eara_item_press_color,
							R.anim.choose_eara_item_selector);// 商品主题适配
				}
				themeAdapter.onInit(themeBeans, selectedText);

				regionListView.setAdapter(themeAdapter);// 设置适配器
				themeAdapter.notifyDataSetChanged();// 更新主题信息
				// 添加事件
				themeAdapter
						.setOnItemClickListener(new ThemeAdapter.OnItemClickListener() {

							@Override
							public void onItemClick(TextView view, int position) {
								tEaraPosition = position;
								final String name = themeBeans.get(position)
										.getName();
								selectedText = name;

								// Reposting message 0 reruns this case with the new selectedText,
								// which rebinds the list and attaches this listener again.
								handler.sendEmptyMessage(0);

								page = 1;// 页码
								if (name.equals("全部商品")) {

									// The grid is emptied before fetching. Case 2002 sets the
									// adapter again because page was just reset to 1.
									gridView.setAdapter(null);
									boolean network_status_bool = NetWork_Status_Listener
											.isNetworkAvailable(getActivity());
									if (network_status_bool) {
										String url = "http://api.shop.example/products?pageNo=" + page + "&"
												+ Main.PHONE_PARAN;

										getJson(url);
									}

								} else {
									gridView.setAdapter(null);
									boolean network_status_bool = NetWork_Status_Listener
											.isNetworkAvailable(getActivity());
									if (network_status_bool) {
										id = themeBeans.get(position).get_id();

										String url = "http://api.shop.example/products?pageNo=" + page + "&"
												+ Main.PHONE_PARAN + "&theme="
												+ id;

										getJson(url);
									}

								}
							}
						});

				setDefaultSelect();
				break;

			// 加载首页数据
			case 1:
				getJson(url);
				break;

			case 2001:
				closeLoad();

				break;

			case 2002:
				try {

					if (commodityBeans != null) {
						adaptet.init(commodityBeans);
					}

					// Later pages keep the attached adapter and only notify it of the changed
					// data.
					if (page == 1) {

						gridView.setAdapter(adaptet);

					}
					adaptet.notifyDataSetChanged();
					closeLoad();
					if (page > 1) {
						Toast toast = Toast.makeText(getActivity(), "加载成功",
								Toast.LENGTH_SHORT);
						// Centred toast, shifted 166 px down.
						toast.setGravity(Gravity.CENTER, 0, 166);
						toast.show();

					}
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			// 无商品
			case 502:
				closeLoad();

				Toast.makeText(getActivity(), "已经没有更多商品了", Toast.LENGTH_SHORT)
						.show();
				break;
			// 清除动画层
			case 3:
				try {
					animation_viewGroup.removeAllViews();

				} catch (Exception e) {

				}
				isClean = false;
				break;
			case 200:
				break;

			// 关闭加载页面
			default:
				closeLoad();
				break;
			}
		}
	};

	// 广播监听信息
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The code arrives as a string extra and is parsed to an int. Code 0 posts 200, which
			// the handler ignores.
			int code = Integer.valueOf(intent.getExtras().getString("code"));
			switch (code) {
			case 0:
				handler.sendEmptyMessage(200);
				break;

			case 2:

				boolean network_status_bool = NetWork_Status_Listener
						.isNetworkAvailable(getActivity());
				if (network_status_bool) {
					// Page goes back to 1 to match the stored url, which was built with page 1.
					page = 1;
					getJson(url);
				}

				break;

			default:
				break;
			}

		}
	};

	// 关闭加载
	private void closeLoad() {
		// pullToRefreshLayout is only set by the first onRefresh or onLoadMore; before that, this
		// method does nothing.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setUserVisibleHint(true);
		super.onActivityCreated(savedInstanceState);

		// The adapter is built once per fragment instance. Each holder click passes the tapped
		// image, its window position and its index to doAnim.
		if (adaptet == null) {
			adaptet = new MoreListAdaptet(getActivity());

			adaptet.SetOnSetHolderClickListener(new MoreListAdaptet.HolderClickListener() {

				@Override
				public void onHolderClick(Drawable drawable,
						int[] start_location, int position) {
					doAnim(drawable, start_location, position);

				}
			});

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated only once and is returned as is on later calls, so the receiver
		// registration, overlay creation and first load happen once.
		if (view == null) {

			view = inflater.inflate(R.layout.activity_more, null);
			initReceiver();// 广播信息

			if (themeBean == null) {
				themeBean = new ThemeBean();
			}

			if (commodityBean == null) {
				commodityBean = new CommodityBean();
			}

			initView();
			selectedText = "全部商品";
			if (selectedText.equals("全部商品")) {
				url = "http://api.shop.example/products?pageNo=" + page
						+ "&" + Main.PHONE_PARAN;
			} else {
				url = "http://api.shop.example/products?pageNo=" + page
						+ "&" + Main.PHONE_PARAN + "&theme=" + id;
			}

			// The first load goes through handler message 1 instead of calling getJson directly.
			handler.sendEmptyMessage(1);

		}

		return view;
	}

	/**
	 * 初始化广播
	 */
	private void initReceiver() {
		// 动态创建一个IntentFilter来筛选我们想接收的广播
		IntentFilter filter = new IntentFilter();
		// 只接收商品相关的广播
		filter.addAction(commodity_action);
		// 动态注册我们广播接收器
		getActivity().registerReceiver(broadcastReceiver, filter);// 注册

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		try {
			animation_viewGroup = createAnimLayout();
			if (regionListView == null) {
				regionListView = (ScrollListView) view
						.findViewById(R.id.classification_lv);
			}

			// 下拉刷新布局
			PullToRefreshLayout ptrl = (PullToRefreshLayout) view
					.findViewById(R.id.refresh_view);
			ptrl.setOnRefreshListener(this);// 添加刷新&加载事件
			// 表格控件
			gridView = (GridView) view.findViewById(R.id.pull_refresh_grid);
			/*
			 * 此处是为了在滑动的时候不加载图片，在不滑动的时候加载图片，使listview和gridView都能流行顺畅
			 */
			OnScrollListener onScrollListener = KeyGuardApplication
					.getInstance().imageLoaderUtil.getOnScrollListener();
			gridView.setOnScrollListener(onScrollListener);

			DisplayMetrics metric = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);

			width = metric.widthPixels; // 屏幕宽度（像素）
			
			LayoutParams listParams = regionListView.getLayoutParams();
			// The theme list takes a quarter of the screen width, e.g. 1080 px gives 270 px.
			listParams.width = ScreenUtils.getScreenWidth(getActivity())/4 ;
			
			regionListView.setLayoutParams(listParams);

		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 下拉刷新
	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		// Stored so closeLoad can finish this layout's indicator later.
		pullToRefreshLayout = mPullToRefreshLayout;
		page = 1;
		String url;
		if (selectedText.equals("全部商品")) {

			url = "http://api.shop.example/products?pageNo=" + page
					+ "&" + Main.PHONE_PARAN;

		} else {

			url = "http://api.shop.example/products?pageNo=" + page
					+ "&" + Main.PHONE_PARAN + "&theme=" + id;

		}
		boolean network_status_bool = NetWork_Status_Listener
				.isNetworkAvailable(getActivity());
		if (network_status_bool) {
			getJson(url);
		}

		// Fallback: 15000 ms after the pull, closeLoad runs even if the request produced no
		// result.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);
	}

	// 加载
	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
		pullToRefreshLayout = mPullToRefreshLayout;
		// leftCount above zero means more items remain. Otherwise message 502 ends loading and
		// shows the "no more items" toast.
		if (commodityBean.leftCount > 0) {
			// Page advances before the request; onFailure steps it back if the request fails.
			page++;
			String url;
			if (selectedText.equals("全部商品")) {

				url = "http://api.shop.example/products?pageNo=" + page
						+ "&" + Main.PHONE_PARAN;

			} else {

				url = "http://api.shop.example/products?pageNo=" + page
						+ "&" + Main.PHONE_PARAN + "&theme=" + id;

			}
			getJson(url);

			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					closeLoad();
				}
			}.sendEmptyMessageDelayed(0, 15000);

		} else {
			handler.sendEmptyMessage(502);
		}

	}

	private void setDefaultSelect() {
		if (tEaraPosition > 5) {// 位置靠后时滚动到所选项
			regionListView.setSelection(tEaraPosition);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with onPageEnd in onPause so each visit to the page is recorded as one interval.
		MobclickAgent.onPageStart("更多商品");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (broadcastReceiver != null) {
			// Matches the registration made in initReceiver.
			getActivity().unregisterReceiver(broadcastReceiver);// 取消注册
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("更多商品");
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	protected void lazyHidden() {
		System.gc();
	}

	// 用AsyncHttpClient加载
	private void getJson(String url) {

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,//回调传来json数据
					byte[] responseBody) {
				// Only status 200 is parsed. For other codes, a pull or load-more indicator is
				// left to the 15-second timer.
				switch (statusCode) {
				case 200:
					String jsonStr = new String(responseBody);
					// An empty body starts no parse task.
					if (!(jsonStr.equals(""))) {
						new CommodityTask().execute(jsonStr);//异步加载
					}

					break;

				default:
					break;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,//回调出错信息
					byte[] responseBody, Throwable error) {

				error.printStackTrace();
				// The page that failed is asked for again by the next load-more.
				if (page > 1) {
					page--;
				}
				closeLoad();
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});

	}

	// 解析商品数据
	private class CommodityTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {

		}

		/**
		 * Runs off the main thread and assigns themeBeans and commodityBeans. The handler reads
		 * them only after onPostExecute posts its messages.
		 */
		@Override
		protected String doInBackground(String... params) {

			// themesParsed turns to 1 on the first parse, so the theme list is built from the first
			// response only and later pages or refreshes never rebuild it.
			if (themesParsed == 0) {
				themesParsed = 1;
				if (themeBeans != null) {
					themeBeans.clear();
					themeBeans = null;
				}

				themeBeans = themeBean.setThemeBean(params[0]);//服务器传来的String总共形成一个themeBeans

			}

			// On page 1 the old list is dropped before extraction.
			if (page == 1) {
				if (commodityBeans != null) {

					commodityBeans = null;

				}

			}
			// The extractor receives the raw JSON, the current page and the handler.
			commodityBeans = commodityBean.setCommodiy_Data_Extract(params[0],
					page, handler);//服务器传来的String形成一个commdityBeans

			return null;
		}

		// 更新任务
		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		// 结束任务
		@Override
		protected void onPostExecute(String result) {
			// 主题数据
			if (themeBeans.size() > 0) {
				//刷新数据源
				handler.sendEmptyMessage(0);
			}
			// 加载数据
			if (commodityBeans.size() > 0) {	
				// Message 2002 binds the products, and on page 1 it also attaches the adapter to
				// the grid.
				handler.sendEmptyMessage(2002);
			}

		}

		// 取消任务
		@Override
		protected void onCancelled() {

		}

	}

	/**
	 * @Description: 创建动画层
	 * @return 动画层
	 */
	private FrameLayout createAnimLayout() {
		// A transparent, full-window frame added to the decor view, so the flying image can cross
		// the whole screen outside the fragment's own layout.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow()
				.getDecorView();
		FrameLayout animLayout = new FrameLayout(getActivity());
		LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * When isClean is set, leftover images are removed before the new one starts. The finally
	 * block leaves isClean true, so the next tap clears the overlay again.
	 */
	private void doAnim(Drawable drawable, int[] start_location, int position) {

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
	 * @Description: 将View添加到动画层
	 * @param vg
	 * @param view
	 * @param location
	 * @return 添加的View
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// The start location is used as the left and top margins, placing a 90 dp square at the
		// tapped image's window position.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				dip2px(getActivity(), 90), dip2px(getActivity(), 90));

		lp.leftMargin = x;
		lp.topMargin = y;

		view.setPadding(5, 5, 5, 5);
		view.setLayoutParams(lp);
		return view;
	}

	// dp转换像素
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel; for example, 90 dp at density 2.0 gives 180.5, which
		// becomes 180.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * @Description: 创建移动动画
	 */
	private void setAnim(Drawable drawable, int[] start_location, int position) {
		// Shrinks from 1.5 times to zero around a pivot 10% in from the top-left corner.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0f, 1.5f, 0f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		final int animationDuration = 1000;// 动画总时长
		mScaleAnimation.setDuration(animationDuration);
		mScaleAnimation.setFillAfter(true);

		// 端点动画
		ImageView iview = new ImageView(getActivity());
		iview.setImageDrawable(drawable);

		final View view = addViewToAnimLayout(animation_viewGroup, iview,
				start_location);
		view.setAlpha(0.6f);
		// 计算位移
		int endX = 0;
		int[] end_location = new int[2];// 购物车图片地址
		Main.radio_btn_shopping_lay.getLocationInWindow(end_location);// shopCart是那个购物车

		// 计算位移动画值
		if (position % 2 == 0) {

			// Even positions end at the cart's x minus the theme list width, e.g. 540 − 270 = 270.
			// Odd positions take x modulo 2 minus 10, which gives −10 or −9.
			endX = end_location[0] - regionListView.getWidth();

		} else {

			endX = end_location[0] % 2 - 10;

		}

		// 位移量
		int endY = end_location[1] - start_location[1];

		// 移动动画
		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		// The translation is relative to the start point, so endY is the cart's y minus the
		// image's starting y. Rotation turns 180° around the image centre.
		Animation mRotateAnimation = new RotateAnimation(0f, 180f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setDuration(animationDuration);
		mTranslateAnimation.setDuration(animationDuration);

		// 组合动画
		AnimationSet mAnimationSet = new AnimationSet(true);
		// The final transform is kept until the overlay is cleared, so the image does not jump
		// back.
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mRotateAnimation);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Counts animations in flight, so isClean is set only when the last one ends.
				number += 1;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				number -= 1;
				if (number == 0) {
					// 如果一个没有动画，则防止动画紊乱。
					isClean = true;
					// Code 8 has no case of its own, so the handler's default runs closeLoad.
					handler.sendEmptyMessage(8);

				}
			}
		});

		// 开始播放动画
		view.startAnimation(mAnimationSet);
	}

	/**
	 * @Description: 低内存手动回收内存
	 */
	@Override
	public void onLowMemory() {

		// Empties the overlay and leaves isClean false, so the next tap starts without clearing
		// again.
		isClean = true;
		try {
			animation_viewGroup.removeAllViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isClean = false;
		super.onLowMemory();
	}

}
