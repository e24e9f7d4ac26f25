/*
 * Shopping-cart screen: loads cart rows from the local database, shows them in a list or an
 * empty-state view, totals the selected rows, and sends the selected goods to the server for
 * checkout. Most UI work goes through the handler's message codes. Broadcasts on shopping_action
 * post them, and the handler is also passed to the adapter. For example, code 4 reloads the rows,
 * recomputes the total and clears the repeat-click guard. The view is inflated once and the
 * receiver is registered with it, then unregistered in onDestroy. A successful checkout request
 * hands the raw response to ShoppingListActivity through code 5.
 */
package com.vellezo.happytao.views.fragmet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.GoodsBean;
import com.vellezo.happytao.utils.JsonPackaging;
import com.vellezo.happytao.utils.TipsUtil;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.LoginActivity;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.ShoppingListActivity;
import com.vellezo.happytao.views.adapter.ShoppingAdapterTwo;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.view.MoneyTextView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */

public class MainShopping extends BaseFragment implements View.OnClickListener{

	/**
	 * Action the receiver listens for; senders must put a "code" extra holding a numeric string.
	 */
	public static final String shopping_action = "jason.broadcast.shopping_action";
	/**
	 * Last total shown on screen, written only by handler code 1.
	 */
	public int MOENY = 0;
	/**
	 * Code 0 clears the cart table and then reloads, code 1 shows the "msg" extra and closes the
	 * host activity, and code 2 only reloads; other codes are ignored.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int code = Integer.valueOf(intent.getExtras().getString("code"));
			switch (code) {
				case 0: // 清空
					Helper.setClear_Shopping(getActivity());
					handler.sendEmptyMessage(4);
					break;
				case 1: // 点击立即支付时
					String msg = intent.getExtras().getString("msg");
					Toast.makeText(getActivity(),msg, Toast.LENGTH_LONG).show();
					getActivity().finish();
					
					break;
				case 2: // 点击作改变购物车内容的操作时
					 handler.sendEmptyMessage(4);
					break;

				default:
					break;
			}

		}
	};

	private ShoppingAdapterTwo adapter = null;
	private List<GoodsBean> list = null;
	private ListView listView = null;
	private MoneyTextView money = null;
	private CheckBox item_cb = null;
	/**
	 * Value the select-all action writes to every row. Handler code 2 sets it to the opposite of
	 * the state it receives, so the next tap on the box flips the selection.
	 */
	private boolean flag = true;
	private List<String> isChoosed_id = null;
	/**
	 * 0 lets checkout start; a pay tap sets it to 1, and handler code 4, a failed request and
	 * onPause set it back to 0.
	 */
	public int status = 0; //是否处理过单击时间  例如点击结算  防止点击多次
	private View view = null;
	
	/**
	 * Float copy of the last computed total, which the pay button checks before checkout.
	 */
	private float totalMoney = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Reusing the cached view keeps a recreated fragment view from inflating again or
		// registering the receiver a second time.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_shopping, null);
			initListView();
			IntentFilter filter = new IntentFilter(shopping_action);
			// Android 13 and later require an export flag; RECEIVER_NOT_EXPORTED accepts only
			// broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				getActivity().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				getActivity().registerReceiver(broadcastReceiver, filter);
			}
			// Runs last because the reload it posts uses listView and the views found in initUI.
			initUI();
		}

		return view;
	}

	/**
	 * 滚动列表时收起输入法
	 */
	private void initListView() {
		listView = (ListView) view.findViewById(R.id.recycler_view_test_rv);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any non-idle state, touch scroll or fling, moves focus to the list and hides the
				// keyboard.
				if (scrollState != SCROLL_STATE_IDLE) {
					listView.requestFocus();
					TipsUtil.closeInput(getActivity());
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				
			}
		});
	}

	//初始化	
	private void inti(){
		try {
			// Empties the old list object before the database query replaces the reference.
			if (list != null) {
				list.clear();
			}
			
			list = Helper.getQuery_Shopping(KeyGuardApplication.getAppContext());
			
			// A non-empty cart shows the list and bottom menu and posts code 0 to rebind the
			// adapter. An empty cart tells the main screen with data "5" and shows the empty
			// background and the go_to button.
			if (list.size() > 0) {
				
				listView.setVisibility(View.VISIBLE);
				view.findViewById(R.id.gouwuchekong_bg).setVisibility(View.GONE);
				view.findViewById(R.id.go_to).setVisibility(View.GONE);
				view.findViewById(R.id.shoppoing_end_menu).setVisibility(View.VISIBLE);
				
				handler.sendEmptyMessage(0);
				
			} else {
				Intent main_action = new Intent("jason.broadcast.main");  
				main_action.putExtra("data","5");
				getActivity().sendBroadcast(main_action);
				
				listView.setVisibility(View.GONE);
				view.findViewById(R.id.gouwuchekong_bg).setVisibility(View.VISIBLE);
				view.findViewById(R.id.go_to).setVisibility(View.VISIBLE);
				view.findViewById(R.id.shoppoing_end_menu).setVisibility(View.GONE);
			}
	
			
		} catch (RuntimeException e) {
			  e.printStackTrace();
		}catch (Exception e) {
			
			e.printStackTrace();
		}
		
	}
	
	private void initUI() {

		view.findViewById(R.id.pay).setOnClickListener(this);
		money = (MoneyTextView) view.findViewById(R.id.money);
		item_cb = (CheckBox) view.findViewById(R.id.item_cb);
		item_cb.setOnClickListener(this);
		view.findViewById(R.id.go_to).setOnClickListener(this);
		
		try {
			// First load of the cart, done through the same code-4 path as later reloads.
			handler.sendEmptyMessage(4);
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	
	/**
	 * 计算总金额
	 */
	public void updateMoeny() {
		// Adds up the number field of the chosen rows as integers; chosen rows with "2" and "3"
		// give 5, which is stored and posted as code 1 to show "￥5". A value that cannot be parsed
		// stops the method before totalMoney changes, so the old total stays.
		int mMoeny = 0;
		try {
			for (int i = 0; i < list.size(); i++) {
				
				if (list.get(i).isChoosed()) {
					String moeny = list.get(i).getNumber();
					mMoeny += Integer.valueOf(moeny);
				}
				
			}
			
			totalMoney = mMoeny;
			
			Message message = new Message();
			message.arg1 = mMoeny;
			message.what = 1;
			handler.sendMessage(message);
		}  catch (NumberFormatException | NullPointerException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_head_exit:
			getActivity().finish();
			break;
		case R.id.item_cb:
						
			//全选
			selectedAll();
			
			break;
		case R.id.pay:  //结算					
					// A zero total means no chosen row was counted at the last recompute, so
					// checkout is refused.
					if(totalMoney <= 0){
						TipsUtil.showInf(getActivity(), "付款金额必须大于0");
					}else{
						boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(getActivity());
						if (network_status_bool) {
							try {
								//防止点击多次
								if (status == 0) {
									status = 1;
									
									if (Main.login_bool){
										
										// JsonPackaging.list is shared static state, so it is
										// emptied before this checkout builds its items.
										if (JsonPackaging.list != null) {
											JsonPackaging.list.clear();
										}
										
										String json;
										List<Map<String,String>> lists = null;
										// lists keeps only the value returned by the last
										// toJsonObject call for a chosen row, and that value is
										// what gets serialized.
										for (int i = 0; i < list.size(); i++) {
											GoodsBean bean = list.get(i);
											if (bean.isChoosed()) {
												
												String _id = bean.getGoods_id();
												String moeny = bean.getNumber();
												lists = JsonPackaging.toJsonObject(_id, moeny);
												
												
											}
										}
										
										json = JSONObject.toJSONString(lists);
										
										getNetWork(json);
										
									}else {
										
										//发起登录的请求
										Intent intent = new Intent(getActivity(), LoginActivity.class);
										intent.putExtra("port", "1");
										startActivity(intent);
										getActivity().overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
										
									}
								}
								
							} catch (RuntimeException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
									
						}else {
							Toast.makeText(getActivity(), "无法连接网络", Toast.LENGTH_LONG).show();
						}
					}

			break;
		case R.id.go_to:
			// Asks the main screen, with data "1", to switch away from the cart.
			Intent main_action = new Intent("jason.broadcast.main");  
			main_action.putExtra("data","1");
			getActivity().sendBroadcast(main_action); 
			
			break;
		default:
			break;
		}

	}

	/**
	 *    将所有项全选,不全选
	 */
	private void selectedAll() {
		// Writes flag to every row and to the adapter's shared index map, then recomputes the
		// total and redraws the list. flag itself changes only through handler code 2.
		try {
			for (int i = 0; i < list.size(); i++) {
					
				list.get(i).setChoosed(flag);
				ShoppingAdapterTwo.getIsSelected().put(i, flag);
				
			}
			
			updateMoeny();
			
			adapter.notifyDataSetChanged();
			
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void lazyLoad() {

	}

	@Override
	protected void lazyHidden() {
		// Asks the VM to collect garbage when the fragment is hidden.
		System.gc();

	}
	

	public Handler handler = new Handler(){

		// The switch runs after the default dispatch, so each code below works on the fragment's
		// current list and views.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:  //初始化
				try {
					
					Intent main_action = new Intent("jason.broadcast.main");  
					main_action.putExtra("data", "6");
					// Sends the row count to the main screen, with data "6", for display.
					main_action.putExtra("number", String.valueOf(list.size()));
					getActivity().sendBroadcast(main_action);
					
					// The adapter is created once and given the fresh list and this handler on
					// every reload.
					if (adapter == null) {
						adapter = new ShoppingAdapterTwo(R.layout.shopping_itme);
					}
					
					adapter.init(MainShopping.this, list, handler);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:  //计算总金额
				try {
				
					MOENY = msg.arg1;
					money.setText("￥" + MOENY);
					
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case 2: //选择框
				// msg.obj must be a Boolean; the box shows that state while flag takes the
				// opposite one.
				flag = !(Boolean)msg.obj;
				item_cb.setChecked((Boolean)msg.obj);
				
				break;
			case 3: //更新金额
				try {
					
					updateMoeny();
					
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 4: //初始化列表并且更新金额
				try {
					inti();
					updateMoeny();
					// Reset after the reload, so a checkout can start again once the cart has been
					// refreshed.
					status = 0;
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5: //获取商品列表
				// Raw server response body, passed as the "json" extra without parsing.
				String json = (String)msg.obj;
				Intent intent = new Intent(getActivity(),ShoppingListActivity.class);
				intent.putExtra("json", json);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.zoomin,R.anim.zoomout);
				
				break;
			case 6: //点击清空按钮
				try {					
					Helper.setClear_Shopping(getActivity());
					handler.sendEmptyMessage(4);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				break;
			case 7: 
				try {
					 
					updateMoeny();
					
				} catch (RuntimeException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 200:
				 
				// Ids posted with code 200 are collected in a list created on first use.
				if (isChoosed_id == null) {
					isChoosed_id = new ArrayList<String>(); 
				}
				
				isChoosed_id.add((String)msg.obj);
				break;


			default:
				break;
			}
		}
		
	};



	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			getActivity().unregisterReceiver(broadcastReceiver);
			broadcastReceiver = null;
		}
	}

	
	/**
	 * Writes each row's number and yu back to the database, and sets the checkbox column to "0"
	 * for chosen rows and "1" for the others.
	 */
	public void saveData(){
		
		if (list != null) {
			for (GoodsBean gb : list) {
				
				//将数据库更新
				Helper.setUpdate_Goods(getActivity(),gb.getGoods_id(),gb.getNumber(),gb.getYu());
				
				if (gb.isChoosed()) {//默认,全选
					Helper.setUpdate_Goods_cbox(mActivity, gb.getGoods_id(), "0");
				}else {
					Helper.setUpdate_Goods_cbox(mActivity, gb.getGoods_id(), "1");
				}
			}
		}
		
	}
	
	

	/**
	 * 获取网络数据
	 */
	private void getNetWork(String mjson) {
		// Posts the items JSON with device, os, version and time values taken from Main as form
		// parameters, and keeps cookies in a persistent store.
		String url = "https://api.shop.example/check_shoppingcart";

		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("items", mjson);
		paramMap.put("device", Main.DEVICE);
		paramMap.put("platform", "0");		
		paramMap.put("os", Main.OS);		
		paramMap.put("ver", Main.VER);
		paramMap.put("time", String.valueOf(Main.TIME));
		
		// 创建RequestParams对象
		RequestParams params = new RequestParams(paramMap);

		AsyncHttpClient client = new AsyncHttpClient();
		// 保存cookie，自动保存到了sharedPreferences
		PersistentCookieStore myCookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(myCookieStore);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response_byte) {
				// Only a 200 reply opens the next screen; any other success code leaves status at
				// 1 until code 4 or onPause resets it.
				if (statusCode == 200) {
					String json = new String(response_byte);
					Message message = new Message();
					message.what = 5;
					message.obj = json;
					handler.sendMessage(message);
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Resetting the guard lets the user tap pay again after a failed request.
				status = 0;
				Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	
	@Override
	public void onPause() {

		super.onPause();
		// Leaving the screen, including for login or the list activity, re-enables checkout.
		status = 0;
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	
}
