/*
 * Shows a checkout list for cart items passed in as JSON, totals the redeemable ones and pays for
 * them with the coin balance or a third-party channel. onCreate fetches the server's enabled
 * payment channels, builds the UI, registers a local receiver and parses the "json" extra on a
 * worker thread. Results reach the main thread through `handler` (what 0 and 1). Submitting opens
 * a progress popup wired to `payHandler`, whose case 300 dispatches by `tag` to setShopping, setB
 * or setIpay, and those report back to payHandler. Fields `tag`, `pay_tag`, `lists` and `cTime`
 * are written by the checkbox, radio group, parser and server replies, and read when an order is
 * sent.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.mobilesecuritysdk.datainfo.AppInfo;
import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.vellezo.happytao.R;
import com.vellezo.happytao.alipay.Result;
import com.vellezo.happytao.jdpay.ActivityJDPay;
import com.vellezo.happytao.model.bean.BillOrderBean;
import com.vellezo.happytao.model.bean.ShoppingListBean;
import com.vellezo.happytao.utils.JsonPackaging;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.TipsUtil;
import com.vellezo.happytao.utils.Utils;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.HttpGetThread;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.net.PostUtils;
import com.vellezo.happytao.views.adapter.ShoppingListAdapter;
import com.vellezo.happytao.views.fragmet.MainShopping;
import com.vellezo.happytao.views.view.MyListView;
import com.vellezo.happytao.views.view.PopupWinow;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingListActivity extends Activity implements View.OnClickListener{
	private List<ShoppingListBean> list = null;
	private MyListView listView = null;
	private ShoppingListAdapter adapter = null;
	/**
	 * Count and sum of items whose status is 1, accumulated in getParsing; for example, redeemable
	 * items priced 5 and 10 give number 2 and mMoney 15.
	 */
	private int number = 0;
	private int mMoney = 0;
	private TextView tv_submit_total = null;
	private TextView meonys = null;
	private String cJson = null;
	/**
	 * Chooses the branch in payHandler case 300: 0 or 1 go to setShopping, 2 to setB, 3 to
	 * setIpay. It is set from the radio button's view tag, the balance checkbox and server
	 * replies.
	 */
	private int tag = 0; // 标识符
	/**
	 * Sent to the server as play_type; setShopping also reads it to decide which reply codes it
	 * handles.
	 */
	private int pay_tag = 0; // 0 金币支付, 1 三方支付
	private BillOrderBean billOrderBean = new BillOrderBean();
	/**
	 * Balance shown on the balance checkbox; it stays 0 when the stored parameter can't be read or
	 * parsed.
	 */
	private Integer qiangbi = 0;
	
	/**
	 * Blocks a second submit while one is pending; onClick sets it, and most payHandler cases
	 * clear it.
	 */
	private boolean bool_btn = false;
	/**
	 * ctime of the last redeemable item parsed, sent with every order request.
	 */
	private String cTime = null;
	@SuppressWarnings("rawtypes")
	private List<Map<String, String>> lists = null;
	/**
	 * Its handler gets a what-200 message carrying the pid of each redeemable item.
	 */
	private MainShopping shopping = new MainShopping();
	private TextView download_apk_tv;
	
	private CheckBox rb_qiang_bi;
	private RadioButton rb_jing_dong,rb_zhi_fu_bao,rb_ipay;
	
	/**
	 * Channel names from the server, filled by getShowConf and read by handler case 1.
	 */
	private List<String> showconf = null;
	
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping_list);
		// Channels are fetched only when online; otherwise the radio buttons keep their layout
		// visibility.
		boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
		if(network_status_bool) {
			getShowConf();
		}
		initUI();
		
		//注册广播
		IntentFilter intentFilter2 = new IntentFilter(shopping_action);
		// Registered with LocalBroadcastManager, so only local broadcasts on shopping_action reach
		// it; onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter2);
		try {
			// getParsing returns at once on a null or empty extra.
			String json = getIntent().getStringExtra("json");
			getParsing(json);
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//初始化组件UI
	private void initUI() {
		try {
			// Index 3 of the stored parameters holds the balance string; any failure leaves
			// qiangbi at 0.
			qiangbi =Integer.valueOf((String) Helper.getParameter(this).get(3));
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		meonys = (TextView)findViewById(R.id.meonys);
		tv_submit_total = (TextView) findViewById(R.id.tv_submit_total);
		listView = (MyListView) findViewById(R.id.shopping_list);
		TextView head = (TextView) findViewById(R.id.tv_head_title);
		head.setText("购物清单");
		LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		exit.setOnClickListener(this);
		exit.setVisibility(View.VISIBLE);
		TextView exit_t = (TextView) findViewById(R.id.exit);
		Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
		assert drawable1 != null;
		drawable1.setBounds(0, 0, 40, 60);
		exit_t.setCompoundDrawables(drawable1, null, null, null);
		exit_t.setText("购物车");
		exit.setOnClickListener(this);
		findViewById(R.id.btn_submit_submit).setOnClickListener(this);
		 rb_qiang_bi = (CheckBox) findViewById(R.id.rb_qiang_bi);
		// Checked by default, so pay_tag and tag start at 0 and submit pays from the balance.
		rb_qiang_bi.setChecked(true);
		rb_qiang_bi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					
					// Rechecking the box sends the next order through setShopping as a balance
					// payment.
					pay_tag = 0;
					tag = 0;
				} else {
					// Unchecking takes tag from the checked radio button's view tag, or 1 when
					// none is checked, so setShopping is the fallback.
					pay_tag = 1;
					// 取消余额支付后按所选的支付方式付款
					RadioButton rb = (RadioButton) findViewById(((RadioGroup) findViewById(R.id.rg_submit_zhifu)).getCheckedRadioButtonId());
					tag = rb != null ? Integer.valueOf(rb.getTag().toString()) : 1;
				}
					
				}
		});
		
		
		RadioGroup rg_zhifu = (RadioGroup) findViewById(R.id.rg_submit_zhifu);
		rb_jing_dong = (RadioButton) findViewById(R.id.rb_jing_dong);
		rb_zhi_fu_bao = (RadioButton) findViewById(R.id.rb_zhi_fu_bao);
		rb_ipay = (RadioButton) findViewById(R.id.rb_ipay);
		rg_zhifu.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// Runs even while the balance box is checked, so tag then follows the radio button
				// while pay_tag stays 0.
				tag = Integer.valueOf(rb.getTag().toString());
				
				
				}
		});
		
			String html2 = StringUtils.makeHtmlStr("余额支付 (余额: ", "#595959") +
					StringUtils.makeHtmlStr(qiangbi+"金币", "#ee001f")+
					StringUtils.makeHtmlStr(")", "#595959");
			rb_qiang_bi.setText(Html.fromHtml(html2));
		
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		// The extra left padding is applied only on displays exactly 720 px wide.
		if(metric.widthPixels==720) {
			rb_qiang_bi.setPadding(60, 0, 0, 0);
			rb_ipay.setPadding(60, 0, 0, 0);
			rb_jing_dong.setPadding(60, 0, 0, 0);
			rb_zhi_fu_bao.setPadding(60, 0, 0, 0);
		}
	}
	
	private void getShowConf() {		
		showconf = new ArrayList<String>();
		String url = "http://api.shop.example/show_conf?"+Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is handled; any other success status is ignored.
				switch (statusCode) {
				case 200:
					try {
						String json = new String(responseBody);
						if(!json.equals("")) {
							JSONObject jsonObject = new JSONObject(json);
							// Only code 0 is used: payconf is a JSON array string whose elements
							// are each cast to String, so a non-string element throws and is only
							// printed.
							int code = jsonObject.optInt("code");
							switch (code) {
							case 0:
								String payconf = jsonObject.optString("payconf");
								JSONArray array = new JSONArray(payconf);
								for (int i = 0; i < array.length(); i++) {
									String way = (String) array.get(i);
									showconf.add(way);
								}
								// Handler case 1 then shows the matching radio buttons.
								handler.sendEmptyMessage(1);
								break;
							default:
								break;
							}
						}
					} catch (RuntimeException e) {
						
						System.out.println(e.getMessage());
					}catch (Exception e) {
						System.out.println(e.getMessage());
					}
					break;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
			}
		});
	}
	
	private void getParsing(final String json) {
		if(json == null || "".equals(json)) {return;}
		// Parsing runs off the main thread; the fields it fills are read by handler case 0 after
		// the sendEmptyMessage(0) at the end.
		new Thread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try {
					list = new ArrayList<>();
					JSONObject object = new JSONObject(json);
					String msg = object.optString("msg");
					int code = object.optInt("code");
					// msg is itself a JSON array string of cart items.
					JSONArray array = new JSONArray(msg);				
					// The shared JsonPackaging.list is cleared before toJsonObject is called for
					// this cart's items.
					if(JsonPackaging.list!=null) JsonPackaging.list.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject object2 = (JSONObject) array.get(i);
						int status = object2.optInt("status");
						int money = object2.optInt("money");
						String pid = object2.optString("pid");
						String imgurl = object2.optString("thumb");
						String title = object2.optString("title");
						String time = object2.optString("ctime");
						// Status-1 items go into the totals and order payload; any other status
						// deletes the pid from local storage and broadcasts code "2".
						if(status == 1) { // 可兑换
							Message message = new Message();
							message.what = 200;
							message.obj = pid;
							shopping.handler.sendMessage(message);
							mMoney = mMoney + money;
							number ++ ;
							cTime = time;
							lists = (List<Map<String, String>>) JsonPackaging.toJsonObject(pid,String.valueOf(money));
							
						}else {
							Helper.setDelete_a_goods(ShoppingListActivity.this, pid);
							Intent intent = new Intent("jason.broadcast.shopping_action");
							intent.putExtra("code","2");
							sendBroadcast(intent);
						}
						
						// Every item is added for display whatever its status, each carrying the
						// top-level code.
						list.add(new ShoppingListBean(status, money,pid,imgurl, title, time,code));
					}
					
					handler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			
			case 0:
				meonys.setText("\uFFE5"+mMoney);
				String html = StringUtils.makeHtmlStr("共参与"+number+"件物品,总计：", "#ffffffff")+
						StringUtils.makeHtmlStr("\uFFE5"+mMoney, "#ff5b5a");
				tv_submit_total.setText(Html.fromHtml(html));
				// The adapter is created once and re-initialized with the current list on each
				// refresh.
				if(adapter == null)
					adapter = new ShoppingListAdapter();
				adapter.init(ShoppingListActivity.this, list);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 1: // 按服务端配置显示支付方式
				// The layout depends on how many channels the server enabled. For ["jd","zfb"], jd
				// is shown and left unchecked because the second is zfb, then zfb is shown and
				// checked. For ["iapppay","jd"], ipay is shown unchecked and jd is shown checked.
				// Lengths other than 1 to 3 leave the layout unchanged.
				int len = showconf.size();
				switch (len) {
				// With one channel, that button alone is shown and checked, and one separator view
				// is hidden.
				case 1:
					String way = showconf.get(0);
					switch (way) {
					case "zfb":
						rb_zhi_fu_bao.setVisibility(View.VISIBLE);
						rb_zhi_fu_bao.setChecked(true);
						findViewById(R.id.view_end).setVisibility(View.GONE);
						break;
					case "jd":
						rb_jing_dong.setVisibility(View.VISIBLE);
						findViewById(R.id.view_head).setVisibility(View.GONE);
						rb_jing_dong.setChecked(true);
						break;
					case "iapppay":
						rb_ipay.setVisibility(View.VISIBLE);
						findViewById(R.id.view_head).setVisibility(View.GONE);
						rb_ipay.setChecked(true);
						break;
					default:
						break;
					}
					break;
				case 2:
					String firstWay = showconf.get(0);
					String secondWay = showconf.get(1);
					if(firstWay.equals("zfb")) {
						findViewById(R.id.rb_zhi_fu_bao).setVisibility(View.VISIBLE);
						rb_zhi_fu_bao.setChecked(true);
					}
					if(firstWay.equals("jd")) {
						findViewById(R.id.rb_jing_dong).setVisibility(View.VISIBLE);
						if(secondWay.equals("zfb")) {
							rb_jing_dong.setChecked(false);
						}else {
							rb_jing_dong.setChecked(true);
						}
					}
					if(firstWay.equals("iapppay")) {
						findViewById(R.id.rb_ipay).setVisibility(View.VISIBLE);
						rb_ipay.setChecked(false);
					}
					if(secondWay.equals("zfb")) {
						findViewById(R.id.rb_zhi_fu_bao).setVisibility(View.VISIBLE);
						rb_zhi_fu_bao.setChecked(true);
					}
					if(secondWay.equals("jd")) {
						findViewById(R.id.rb_jing_dong).setVisibility(View.VISIBLE);
						if(firstWay.equals("zfb")) {
							rb_jing_dong.setChecked(false);
						}else {
							rb_jing_dong.setChecked(true);
						}
					}
					if(secondWay.equals("iapppay")) {
						findViewById(R.id.rb_ipay).setVisibility(View.VISIBLE);
						rb_ipay.setChecked(false);
					}
					break;
				// All three channels are shown, with zfb preselected.
				case 3:
					findViewById(R.id.rb_jing_dong).setVisibility(View.VISIBLE);
					findViewById(R.id.rb_zhi_fu_bao).setVisibility(View.VISIBLE);
					findViewById(R.id.rb_ipay).setVisibility(View.VISIBLE);
					rb_zhi_fu_bao.setChecked(true);
					rb_jing_dong.setChecked(false);
					rb_ipay.setChecked(false);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
	};
	
	private Handler payHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				// Result parses the SDK's result string to get resultStatus.
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.resultStatus;
				
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					popupWinow("支付成功");
					// Success is sent with the global sendBroadcast, not the local manager.
					Intent intent = new Intent("jason.broadcast.shopping_action");
					intent.putExtra("code","0");
					intent.putExtra("msg","支付成功");
					sendBroadcast(intent);
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(ShoppingListActivity.this, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
						
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						popupWinow("支付失败");
					}
				}
				break;
			case 400: {
				// Case 400 fetches the "go_bill" URL on an HttpGetThread that reports to
				// `handler`; an empty URL sends 1010 instead.
				boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ShoppingListActivity.this);
				if(network_status_bool) {
				String url = getIntent().getStringExtra("go_bill");
				if(!StringUtils.isEmpty(url)) {
					HttpGetThread thread = new HttpGetThread(handler,url,ShoppingListActivity.this);
					new Thread(thread).start();
				}else {
					handler.sendEmptyMessage(1010);
				}
				}
				
				break;
			}
			case 300:
				
				// Only arg1 100 continues; bool_btn is cleared first so the button works again.
				// Tags 0 and 1 share setShopping, where pay_tag decides between balance and
				// third-party payment, and each branch rechecks the network.
				if(msg.arg1 == 100) {
					bool_btn =false;
				switch (tag) {
				case 0:
				case 1:
					boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(ShoppingListActivity.this);
					if(network_status_bool) {
					setShopping();
					}
					break;
				case 2: // 网银支付
					boolean network_status_bool_b = NetWork_Status_Listener.isNetworkAvailable(ShoppingListActivity.this);
					if(network_status_bool_b) {
					setB();
					}
					break;
				case 3: // ipay
					boolean network_status_bool2 = NetWork_Status_Listener.isNetworkAvailable(ShoppingListActivity.this);
					if(network_status_bool2) {
					setIpay();
					}
					break;
				}
				}
				break;
			case 2002:
				// Balance-payment success: unless tag is 1, the label shows the returned balance,
				// the success dialog opens, and code "0" and code "59" are broadcast on two
				// actions.
				bool_btn = false;
					// 金币支付成功后回调
					if(tag != 1) {
						 String balance = (String) msg.obj;
							String html2 = StringUtils.makeHtmlStr("余额支付 (余额: ", "#595959") +
									StringUtils.makeHtmlStr(balance+"金币", "#ee001f")+
									StringUtils.makeHtmlStr(")", "#595959");
							rb_qiang_bi.setText(Html.fromHtml(html2));
						popupWinow("支付成功");
						Intent mIntent = new Intent("jason.broadcast.shopping_action");
						mIntent.putExtra("code","0");
						mIntent.putExtra("msg","支付成功");
						sendBroadcast(mIntent);
						
						Intent mIntent3 = new Intent("0x003");
						mIntent3.putExtra("code","59");
						sendBroadcast(mIntent3);
					}
					break;
			case 8007:
				Toast.makeText(ShoppingListActivity.this, "支付失败", Toast.LENGTH_LONG).show();
				break;
			
			case 8008: {
				// obj is the [url, postData] pair built by setB; ActivityJDPay receives both.
				String[] post_arr = (String[])msg.obj;
				Intent intent = new Intent();
				intent.putExtra("title", "京东支付");
				intent.putExtra("exit", "购物车");
				intent.putExtra("url", post_arr[0]);
				intent.putExtra("postData", post_arr[1]);
				intent.setClass(ShoppingListActivity.this, ActivityJDPay.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				
				break;
			}
			// These cases release the submit guard; 1001 and 2001 leave it set.
			case 201: // 条码错误 ..
				bool_btn = false;
				break;
			case 1000:
			case 1010:
				bool_btn = false;
				break;
			case 1001:
			case 2001:
				break;
			default:
				bool_btn = false;
				break;
			}
		};
	};

	private void setShopping() {
		// lists is serialized with fastjson as the items field.
		cJson = com.alibaba.fastjson.JSONObject.toJSONString(lists);
		String url = "https://api.shop.example/create_cart";
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("items", cJson);
		paramMap.put("play_type", String.valueOf(pay_tag));
		paramMap.put("ctime", cTime);
		paramMap.put("device", Main.DEVICE);
		paramMap.put("platform", "0");
		paramMap.put("os", Main.OS);
		paramMap.put("ver", Main.VER);
		paramMap.put("time", String.valueOf(Main.TIME));
		RequestParams params = new RequestParams(paramMap);
		AsyncHttpClient client = new AsyncHttpClient();
		// A persistent cookie store sends and keeps the session cookies for this request.
		PersistentCookieStore cookieStore = new PersistentCookieStore(this);
		client.setCookieStore(cookieStore);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(statusCode == 200) {
					String json = new String(responseBody);
					try {
						JSONObject object = new JSONObject(json);
						// With pay_tag 1, only code 7 is handled: tag becomes 1 and the SDK pays
						// ready_pay_url. With pay_tag 0, code 0 sends the returned balance to
						// payHandler as 2002. Code 7 (balance short) switches pay_tag and tag to 1
						// before starting the SDK payment.
						if(pay_tag == 1) {
							int code = object.optInt("code");
							switch (code) {
							case 7: // 需要支付宝支付
								tag = 1;
								String orderInfo = object.getJSONObject("msg").optString("ready_pay_url");
								System.out.print(orderInfo);
								if(orderInfo != null) {
									pay(new View(ShoppingListActivity.this), orderInfo);
								}
								break;
							default:
								break;
							}
						}else {
							int code = object.optInt("code");
							switch (code) {
							case 0: // 余额支付成功
								pay_tag = 0;
								tag = 0;
								String msg = object.optString("msg");
								String balance = new JSONObject(msg).optString("balance");
								Message message = new Message();
								message.what = 2002;
								message.obj = balance;
								payHandler.sendMessage(message);
								break;
							case 7: // 余额不足, 转支付宝支付
								pay_tag = 1;
								tag = 1;
								String payInfo = object.getJSONObject("msg").optString("ready_pay_url");
								System.out.print(payInfo);
								if(payInfo != null) {
									pay(new View(ShoppingListActivity.this), payInfo);
								}
								break;
							default:
								break;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(View v, final String orderInfo) {
		try {

			// PayTask.pay blocks until the user finishes, so it runs on its own thread and posts
			// the result string to payHandler as SDK_PAY_FLAG.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(ShoppingListActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					payHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (NullPointerException e1) {
			Log.e("NullPointerException", e1.getMessage());
		}

	}
	/**
	 * The what value for SDK results; it differs from every other code payHandler handles.
	 */
	private static final int SDK_PAY_FLAG = 2;
	/**
	 * Action the local receiver listens on.
	 */
	public static final String shopping_action = "com.zhuan.egou.shopping";

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_exit:
			finish();
			break;
		case R.id.btn_submit_submit: // 兑换
			
			
			
			// Submit needs a network, and bool_btn stops a second popup; the popup gets
			// payHandler, whose case 300 continues the order.
			boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(this);
			if(network_status_bool) {
				if(!bool_btn) {
					bool_btn = true;
				PopupWinow.popupWinowProgressBar(this, 1,payHandler);
				}
			}else {
				Toast.makeText(this, "无法连接网络", Toast.LENGTH_LONG).show();
			}
			
			break;
		}
	}

	/**
	 * ipay 
	 */
	private void setIpay() {
		String packageName = null;

		// Scans installed packages for one specific package name and keeps it when found.
		for (int i = 0; i < Utils.getAppPackages(this).size(); i++) {
			if(((AppInfo) Utils.getAppPackages(this).get(i)).getPkgName().equals("com.tencent.mm")) {
				packageName = ((AppInfo) Utils.getAppPackages(this).get(i)).getPkgName();
			}
		}
		// When that package is missing, only a tip is shown.
		if(packageName==null) {
			TipsUtil.showInf(this, "请安装微信客户端");
		}
		// Builds a form-encoded body by string concatenation and lets ActivityJDPay post it to the
		// create-cart endpoint.
		if("com.tencent.mm".equals(packageName)) {
			cJson = com.alibaba.fastjson.JSONObject.toJSONString(lists);
			Intent intent = new Intent();
			intent.putExtra("title", "微信支付");
			intent.putExtra("exit", "购物清单");
			intent.putExtra("url", "https://api.shop.example/iapppay/create_cart");
			intent.putExtra("postData", "items="+cJson+"&play_type="+pay_tag+"&ctime="+cTime);
			
			intent.setClass(this, ActivityJDPay.class);
			startActivity(intent);
		}
	}
	
	
	/**
	 *  网银支付(B)
	 */
	private void setB() {
		// PostUtils posts synchronously, so the request runs on a worker thread and reports to
		// payHandler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				cJson = com.alibaba.fastjson.JSONObject.toJSONString(lists);
				PostUtils postUtils = new PostUtils(ShoppingListActivity.this);
				String json = postUtils.setPost_ShoppingPay("jdpay/api/pay_wy", cJson,pay_tag+"",cTime);
				
				try {
					JSONObject jsonObject = new JSONObject(json);
					// Code 0 means the balance covered the order (2002 with balance). Code 7 sets
					// tag 2 and sends wy_pay_url and post_data as 8008. Any other code sends 8007.
					switch (jsonObject.optInt("code")) {
					case 0: // 余额支付成功
						pay_tag = 0;
						tag = 0;
						String msg = jsonObject.optString("msg");
						JSONObject jsonObject2 = new JSONObject(msg);
						String balance = jsonObject2.optString("balance");
						Message message = new Message();
						message.what = 2002;
						message.obj = balance;
						payHandler.sendMessage(message);
						break;
					case 7:
						tag = 2;
						String msg2 = jsonObject.optString("msg");
						JSONObject jsonObject3 = new JSONObject(msg2);
						String wy_pay_url = jsonObject3.optString("wy_pay_url");
						String post_data = jsonObject3.optString("post_data");
						String[] post_arr = {wy_pay_url,post_data};
						
						Message message2 = new Message();
						message2.what = 8008;
						message2.obj = post_arr;
						payHandler.sendMessage(message2);
						break;
					default:
						payHandler.sendEmptyMessage(8007);
						break;
					}
					
				} catch (JSONException | NullPointerException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/*
	 * 广播,监听兑换
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@SuppressWarnings("unused")
		@Override
		public void onReceive(Context context, Intent intent) {
			// The "code" extra must be an integer string; only 0 shows the result dialog, with the
			// "msg" extra as its text.
			int code = Integer.valueOf(intent.getExtras().getString("code"));
			switch (code) {
			case 0: // 兑换
				popupWinow(intent.getExtras().getString("msg"));
				break;
			}
		}
	};
	
	/**
	 * 提示对话框
	 * @param title 提示文字
	 */
	private void popupWinow(String title) {
		final String continueText = "继续";
		final String recordsText = "查看抢购记录";
		// The dialog can't be cancelled by back or an outside touch, so the user must pick a
		// button.
		final Dialog dialog = new Dialog(ShoppingListActivity.this,R.style.MyDialog);
		dialog.setContentView(R.layout.dbb_duihuan);
		TextView tishi = (TextView) dialog.findViewById(R.id.tishi);
		tishi.setText(title);
		TextView tishi2 = (TextView) dialog.findViewById(R.id.tishi2);
		tishi2.setVisibility(View.GONE);
		Button left = (Button) dialog.findViewById(R.id.left_btn);
		left.setText(continueText);
		Button right = (Button) dialog.findViewById(R.id.right_btn);
		right.setText(recordsText);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		// Continue sends three broadcasts, on the main, home and commodity actions, and then
		// closes this screen.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent("jason.broadcast.main");
				intent.putExtra("data", "1");
				sendBroadcast(intent);
				
				Intent homeIntent = new Intent("0x001");
				homeIntent.putExtra("data", "2");
				sendBroadcast(homeIntent);
				
				Intent actionIntent = new Intent("com.zhuan.egou.commodity");
				actionIntent.putExtra("code","2");
				sendBroadcast(actionIntent);
				
				finish();
			}
		});
		// The records button opens RecordsActivity and closes this screen.
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(ShoppingListActivity.this,RecordsActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Setting the receiver to null after unregistering stops a second unregister.
		if(broadcastReceiver!=null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
		
	}
}
