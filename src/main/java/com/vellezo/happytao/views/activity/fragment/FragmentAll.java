/*
 * Shows paged JSON records in a list with pull-to-refresh and load-more, plus a flying-image
 * animation when an item reports a click. Message 200 on the handler builds the URL from page and
 * starts an HTTP GET; a 200 response goes to AllTask, which parses rows in the background and
 * posts 0 to show them or 404 on failure. page and leftCount are shared by the handler, the
 * background task and the refresh callbacks: refresh resets page to 1, and load-more raises it
 * only while leftCount is above zero. A broadcast with action all_action and code "0" also reloads
 * from page 1; the receiver is registered in onCreateView and unregistered in onDestroy.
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

public class FragmentAll extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
	/**
	 * Serves both as the action of the broadcast filter and as the tag passed to the adapter's
	 * init.
	 */
	public static final String all_action = "com.vellezo.happytao.views.activity.fragment.FragmentAll";
	private DuobaoListdapter listdapter = null; // 个人记录适配器
	private List<DuoBaoBean> duoBaoBeans = null;
	/**
	 * One-based; set back to 1 by refresh, by a new view and by broadcast code 0.
	 */
	private int page = 1; // 页码
	/**
	 * Read from msg.leftCount of each parsed response; until the first successful parse it is 0,
	 * so load-more answers 502.
	 */
	private int leftCount = 0; // 剩余数量
	private ListView listView; // 整个内容展示
	private PullToRefreshLayout pullToRefreshLayout = null; // 下拉刷新
	private FrameLayout animation_viewGroup; // 动画层
	/**
	 * Animations in flight: raised on each start and lowered on each end; reaching 0 marks the
	 * layer for clearing.
	 */
	private int number = 0; // 抛奖券动画计数器
	/**
	 * When true, the next doAnim empties the animation layer before starting.
	 */
	private boolean isClean = false;

	/**
	 * Message codes: 200 requests the current page, 0 shows parsed data, 502 means no more data,
	 * 404 means empty or a failed request, and 10011 shows the added toast. 1 is ignored, and any
	 * other code, such as 8, only closes the loader.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200: // 请求网络
				// Offline means no request is made at all.
				boolean network_status_bool = NetWork_Status_Listener
						.isNetworkAvailable(getActivity());
				if (network_status_bool) {
					// The page number is read here, so callers must set page before sending 200.
					String url = "https://api.lottery-shop.example/user_pay_bo_records?status=0&pageNo=" + page
							+ "&" + Main.PHONE_PARAN;
					getJson(url);
				} else if (page > 1) {
					// No request went out, so the next pull asks for this page again.
					page--;
				}
				break;
			case 10011:
				Toast toast_success = Toast.makeText(getActivity(), "添加成功",
						Toast.LENGTH_SHORT);
				toast_success.setGravity(Gravity.CENTER, 0, 160);
				toast_success.show();
				break;
			case 0: // 加载数据
				if (duoBaoBeans != null) {
					// Rebinds the adapter to the latest list each time rows arrive.
					listdapter.init(mActivity, duoBaoBeans, handler, all_action);
				}
				// Only page 1 attaches the adapter; later pages keep the attached one and just
				// notify it.
				if (page == 1) {
					listView.setAdapter(listdapter);
				}
				listdapter.notifyDataSetChanged();
				closeLoad();
				if (page > 1) {
					Toast toast = Toast.makeText(mActivity, "加载成功",
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 166);
					toast.show();
				}
				break;
			case 502: // 没有更多数据
				closeLoad();
				Toast.makeText(getActivity(), "已经没有更多数据了",
						Toast.LENGTH_SHORT).show();
				break;
			case 404: // 暂无数据
				// A later page that failed steps the counter back, so the next pull asks for it again.
				if (page > 1) {
					page--;
				}
				closeLoad();
				break;
			case 1:
				break;
			default:
				closeLoad();
				break;
			}
		}
	};

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "code" extra must be a numeric string. A missing extra or a non-number throws
			// here. Only 0 reloads, from page 1.
			int type = Integer.valueOf(intent.getExtras().getString("code"));
			switch (type) {
			case 0:
				// Page is reset before the request so the URL asks for page 1.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the root's layout params from the file are ignored.
		View view = inflater.inflate(R.layout.fragment_records_view, null);
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter(all_action);
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		((PullToRefreshLayout) view
				.findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		// Each new view adds another full-window transparent layer to the activity's decor view.
		animation_viewGroup = createAnimLayout();
		listView = (ListView) view.findViewById(R.id.pull_refresh_list);
		// The adapter outlives view recreation, so its click listener is set only once.
		if (listdapter == null) {
			listdapter = new DuobaoListdapter();
			listdapter
					.SetOnSetHolderClickListener(new DuobaoListdapter.HolderClickListener() {
						@Override
						public void onHolderClick(Drawable drawable,
								int[] start_location, int position) {
							doAnim(drawable, start_location, position);
						}
					});
		}
		// A recreated view starts again at page 1, so its list gets the adapter.
		page = 1;
		Message message = new Message();
		message.what = 200;
		handler.sendMessage(message);
		return view;
	}

	private class AllTask extends AsyncTask<String, Integer, String> {
		protected void onPreExecute() {
		}

		/**
		 * This runs off the main thread. Rows go to a copy that replaces duoBaoBeans just before
		 * message 0, so the list the adapter shows changes only on the main thread.
		 */
		protected String doInBackground(String... params) {
			try {
				JSONObject jsonObject = new JSONObject(params[0]);
				// optInt gives 0 when "code" is missing, so such a response takes the success
				// branch.
				int code = jsonObject.optInt("code");
				// Page 1 starts a fresh list, and later pages append to a copy of the existing one.
				if (page == 1) {
					duoBaoBeans = new ArrayList<DuoBaoBean>();
				}
				// The copy lets rows be added without touching the list the adapter currently
				// shows.
				List<DuoBaoBean> beans = new ArrayList<DuoBaoBean>(duoBaoBeans);
				// Codes other than 0 and 1 post nothing, so the loader stays until the 15-second
				// timer closes it.
				if (code == 0) {
					JSONObject msgJsonObject = jsonObject.optJSONObject("msg");
					// A missing or non-object "msg" makes msgJsonObject null; the next call then
					// throws NullPointerException and the page ends as 404.
					leftCount = msgJsonObject.optInt("leftCount");
					if (msgJsonObject.equals("[]")) {
						Message message = new Message();
						message.what = 404;
						handler.sendMessage(message);
					} else {
						// A missing "data" array also ends in NullPointerException and 404.
						JSONArray dataArray = msgJsonObject.optJSONArray("data");
						int length = dataArray.length();
						for (int i = 0; i < length; i++) {
							// An element that is not an object throws JSONException; duoBaoBeans
							// is not reassigned, so rows parsed so far are dropped.
							JSONObject object = dataArray.getJSONObject(i);
							// 状态 0是进行 1是已结束
							int status = object.optInt("status");
							// 期数
							String count = object.optString("count");
							// 买的份数
							int has = object.optInt("has");
							// 图片
							String thumb = object.optString("thumb");
							// 标题
							String title = object.optString("title");
							// 副标题
							String detail = object.optString("detail");
							// 中奖者
							String winner = object.optString("winner");
							// 转换中奖者
							String username = null;
							// 转换中奖者
							String nickname = null;
							// 转换中奖者期数
							String winner_count = null;
							// 转换中奖者中奖时间
							String publish_time = null;
							// 转换中唯一值user_id
							String user_id = null;
							// 转换中唯一值uid
							String uid = null;
							// 转换中奖者头像
							String head_picture = null;
							// 转换中奖者中奖号码
							String luck_num = null;
							// Only a winner of exactly "{}" skips parsing; any other string must
							// be JSON object text, or the page ends as 404.
							if (!winner.equals("{}")) {
								// 解析中奖者数据
								JSONObject winnerObject = new JSONObject(winner);
								username = winnerObject.optString("username");
								nickname = winnerObject.optString("nickname");
								winner_count = winnerObject.optString("count");
								publish_time = winnerObject.optString("publish_time");
								user_id = winnerObject.optString("user_id");
								uid = winnerObject.optString("uid");
								head_picture = winnerObject.optString("head_picture");
								luck_num = winnerObject.optString("luck_num");
							}
							// 已经购买号码
							String search_luck_nums = object.optString("search_luck_nums");
							// 剩余数量
							String remaining = object.optString("remaining");
							// 当前时间
							long tm = object.optLong("tm");
							// 结束时间
							long open_secs = object.optLong("open_secs");
							// A negative end time is clamped, e.g. -5 becomes 0.
							if (open_secs<0) {
								open_secs = 0;
							}
							// 总数量
							String total = object.optString("total");
							// id
							String id = object.optString("id");
							beans.add(new DuoBaoBean(status, count, has, thumb, title, detail, winner, username, winner_count, publish_time, user_id, uid, head_picture, nickname, luck_num, search_luck_nums, remaining, tm, open_secs, total, id));
						}
						// Publishing the filled copy just before message 0 means the handler sees
						// the complete page.
						duoBaoBeans = beans;
						// 更新UI
						handler.sendEmptyMessage(0);
					}
				} else if (code == 1) {
					handler.sendEmptyMessage(404);
				}
			} catch (JSONException e) {
				// Every failure posts 404, which for a later page steps page back by one.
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

		protected void onProgressUpdate(Integer... progress) {
		}

		protected void onPostExecute(String result) {

		}

		protected void onCancelled() {

		}
	}

	/**
	 * 刷新关闭
	 */
	private void closeLoad() {
		// A no-op until a pull gesture has stored the layout; it always reports SUCCEED through
		// loadmoreFinish, for refreshes as well as loads.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		// Stored so closeLoad can reach the layout once the response is handled.
		pullToRefreshLayout = mPullToRefreshLayout;
		page = 1;
		handler.sendEmptyMessage(200);
		// 15秒后关闭刷新
		new Handler() {
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
		pullToRefreshLayout = mPullToRefreshLayout;
		// E.g. leftCount 12 on page 1 requests page 2; leftCount 0 only shows the no-more-data
		// toast.
		if (leftCount > 0) {
			page++;
			handler.sendEmptyMessage(200);
		} else {
			handler.sendEmptyMessage(502);
		}
		// 15秒后关闭刷新
		new Handler() {
			public void handleMessage(Message msg) {
				closeLoad();
			}
		}.sendEmptyMessageDelayed(0, 15000);
	}

	/**
	 * 请求网络数据
	 */
	private void getJson(String url) {
		// A new client per request; the persistent cookie store keeps cookies across requests and
		// app runs.
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(cookieStore);
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Other success codes post nothing and leave the loader to the 15-second timer.
				if (statusCode == 200) {
					// Decoded with the platform default charset, UTF-8 on Android.
					String json = new String(responseBody);
					// 初始化开启异步任务
					new AllTask().execute(json);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable throwable) {
				// 返回错误执行操作
				throwable.printStackTrace();
				// Goes through the same 404 path as a parse failure.
				handler.sendEmptyMessage(404);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause; both use the same page name.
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
	 * 创建动画层
	 */
	private FrameLayout createAnimLayout() {
		// Attached to the decor view so an animated image can travel across the whole window, not
		// just this fragment.
		ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
		FrameLayout animLayout = new FrameLayout(getActivity());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);
		return animLayout;
	}

	/**
	 * 抛奖券动画
	 */
	private void doAnim(Drawable drawable, int[] start_location, int position) {
		// Once isClean is true it stays true after the else branch, because finally sets it again,
		// so each later call also empties the layer first.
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
	 * 把视图加入动画层的指定位置
	 */
	private View addViewToAnimLayout(final ViewGroup vg, final View view,
			int[] location) {
		// Location values become margins inside the layer, so they are expected in window
		// coordinates.
		int x = location[0];
		int y = location[1];
		vg.addView(view);
		// Each flying image is a 90 dp square.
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
		// E.g. 90 dp at density 2.0 gives 180.5, cast to 180; the 0.5 rounds to the nearest pixel.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 抛奖券动画的实现
	 */
	private void setAnim(Drawable drawable, final int[] start_location,
			int position) {
		// Shrinks from 1.5 times to nothing around a pivot at 10% of the view's width and height.
		Animation mScaleAnimation = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.1f, Animation.RELATIVE_TO_SELF,
				0.1f);
		int animationDuration = 1000;
		mScaleAnimation.setDuration(animationDuration);
		mScaleAnimation.setFillAfter(true);
		ImageView iview = new ImageView(getActivity());
		iview.setImageDrawable(drawable);
		final View view = addViewToAnimLayout(animation_viewGroup, iview,
				start_location);
		view.setAlpha(0.6f);
		int[] end_location = new int[2];
		// The target is a static view on RecordsActivity; its position is read in window
		// coordinates.
		RecordsActivity.shopping_logo.getLocationInWindow(end_location);
		int endX = end_location[0];
		// Vertical travel is relative to the start: start y 800 and logo y 100 give endY -700, so
		// the image moves up 700 px.
		int endY = end_location[1] - start_location[1];
		Animation mTranslateAnimation = new TranslateAnimation(0, endX, 0, endY);
		Animation mRotateAnimation = new RotateAnimation(0f, 180f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mRotateAnimation.setDuration(animationDuration);
		mTranslateAnimation.setDuration(animationDuration);
		// The three parts share one interpolator and run 1000 ms together; fillAfter keeps the
		// image at its end state.
		AnimationSet mAnimationSet = new AnimationSet(true);
		mAnimationSet.setFillAfter(true);
		mAnimationSet.addAnimation(mRotateAnimation);
		mAnimationSet.addAnimation(mScaleAnimation);
		mAnimationSet.addAnimation(mTranslateAnimation);
		mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				number = number + 1;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				number = number - 1;
				if (number == 0) {
					// 所有动画结束回调
					isClean = true;
					// Message 8 falls to the handler's default case, which closes the loader.
					handler.sendEmptyMessage(8);
				}
			}
		});
		view.startAnimation(mAnimationSet);
	}

	/**
	 * 低内存时清空动画层
	 */
	public void onLowMemory() {
		// Empties the layer and leaves isClean false, so the next doAnim does not clear again.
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
	 * 注销广播
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters once and nulls the field so a second onDestroy skips it.
		if (broadcastReceiver!=null) {
			getActivity().unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}
}
