/*
 * Shows the registration-income list for the earnings screen as a paged ListView that supports
 * pull-to-refresh and load-more. Every load goes through the message handler: message 0 checks the
 * network and calls getJson, and the HTTP callback parses the reply into the shared fields and
 * posts 200 on success or 202 with a text on failure. The page, leftCount and list fields are
 * shared by the refresh gestures, the handler and the HTTP callback, and the handler also writes
 * the two score labels held statically by WoDeShouYi.
 */
package com.vellezo.happytao.views.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.WoDeShouYiBean;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.WoDeShouYi;
import com.vellezo.happytao.views.adapter.WoDeShouYiAdapter;
import com.vellezo.happytao.views.commons.BaseFragment;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类的名字: FragmentZhuChe
 * @类的描述: 注册收益fragment
 */
public class FragmentZhuChe extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
	private String recharge_score=null;//分成
	private String register_score=null;//注册数
	private WoDeShouYiAdapter woDeShouYiAdapter=null;//适配器
	private ListView listView;
	/**
	 * Stays null until the first refresh or load-more gesture, so closeLoad does nothing for the
	 * load started from onCreateView.
	 */
	private PullToRefreshLayout pullToRefreshLayout=null;
	/**
	 * Accumulated rows across pages; it is replaced by a new list on each successful reply rather
	 * than changed in place.
	 */
	private List<WoDeShouYiBean> list=null;
	/**
	 * Rows the server reports as still remaining; onLoadMore only asks for the next page while
	 * this is above zero.
	 */
	private int leftCount=0;//剩余添加数据条数
	/**
	 * One-based page number sent as pageNo; it is moved forward before a request and moved back
	 * when that request is not sent or fails.
	 */
	private int page=1;//页码
	@Override
	protected void lazyLoad() {

	}

	@Override
	protected void lazyHidden() {

	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.wodeshouyi_moban, null);
		PullToRefreshLayout ptrLayout = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
		ptrLayout.setOnRefreshListener(this);
		listView = (ListView) view.findViewById(R.id.pull_refresh_list);
		// The adapter is created once and reused if the view is rebuilt.
		if (this.woDeShouYiAdapter==null){
			this.woDeShouYiAdapter=new WoDeShouYiAdapter(getActivity());
		}
		page=1;
		// Starts the first load for page 1 as soon as the view exists.
		this.handler.sendEmptyMessage(0);
		return view;
	}
	/**
	 * 主要是关闭加载框的方法
	 */
	private void closeLoad() {
		// Calls loadmoreFinish for refreshes as well as load-more, marking the gesture finished.
		if (this.pullToRefreshLayout != null)
			this.pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
	}
	@Override
	public void onRefresh(PullToRefreshLayout mPullToRefreshLayout) {
		this.pullToRefreshLayout = mPullToRefreshLayout;
		page=1;
		handler.sendEmptyMessage(0);
		// Closes the indicator 15 seconds later whatever the outcome, which also covers replies
		// that post no message, such as a status other than 200 or unparseable JSON.
		Handler handlerForTimeOut = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		};
		handlerForTimeOut.sendEmptyMessageDelayed(0, 15 * 1000);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout mPullToRefreshLayout) {
		this.pullToRefreshLayout = mPullToRefreshLayout;
		// With leftCount at 0 no request is made, and only the 15-second timer below ends the
		// load-more gesture.
		if (leftCount>0){
			page++;
			handler.sendEmptyMessage(0);
		}
		Handler handlerForTimeOut = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				closeLoad();
			}
		};
		handlerForTimeOut.sendEmptyMessageDelayed(0, 15 * 1000);
	}
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
				case 0://请求数据
					boolean network_status_bool = NetWork_Status_Listener
							.isNetworkAvailable(FragmentZhuChe.this.getActivity());
					if (network_status_bool){
						getJson(page+"","0");
					}else if (page>1){
						page--;//没有发出请求，下次仍取这一页
					}
					break;
				case 200://数据获取成功
					WoDeShouYi.fencheng.setText("分成："+recharge_score);
					WoDeShouYi.zhuche.setText("注册:"+register_score);
					if (list!=null){
						woDeShouYiAdapter.init(list);
					}
					// The adapter is set again on every success so the ListView picks up the newly
					// initialised rows.
					listView.setAdapter(woDeShouYiAdapter);
					closeLoad();
					break;
				case 202://获取数据失败
					if (page>1){
						page--;//加载更多失败时退回页码
					}
					Toast toast = Toast.makeText(mActivity,
							(String) msg.obj, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 160);
					toast.show();
					closeLoad();
					break;
				default:
					closeLoad();
					break;
			}
		}
	};
	/**
	 * 获取网络请求的json数据
	 */
	private void getJson(String page,String type) {
		// Main.PHONE_PARAN is appended as-is to the query string after pageNo and type.
		final String url="http://api.shop.example/income?pageNo="+page+"&type="+type+"&"+
				Main.PHONE_PARAN;
		AsyncHttpClient client=new AsyncHttpClient();
		// A cookie store bound to the activity is given to each new client, so stored cookies go
		// out with the request.
		PersistentCookieStore cookieStore = new PersistentCookieStore(getActivity());
		client.setCookieStore(cookieStore);
		client.get(url,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode==200){
					String json=new String(responseBody);
					try {
						if (json.length()>0){
							JSONObject jsonObject=new JSONObject(json);
							switch (jsonObject.optInt("code")){
								case 0:
									String msg=jsonObject.optString("msg");
									JSONObject jsonMsg=new JSONObject(msg);
									leftCount=jsonMsg.optInt("leftCount");//剩余添加数
									recharge_score=jsonMsg.optString("recharge_score");//获取分成
									String data=jsonMsg.optString("data");
									register_score=jsonMsg.optString("register_socre");//注册数
									// Page "1" starts a fresh list; any other page copies the
									// existing rows and appends to the copy, e.g. 10 rows plus 10
									// from page 2 give 20.
									list=page.equals("1")?new ArrayList<WoDeShouYiBean>():new ArrayList<WoDeShouYiBean>(list);//下一页接在已有数据之后
									JSONArray jsonArray=new JSONArray(data);
									for (int j=0;j<jsonArray.length();j++){
										JSONObject item=(JSONObject) jsonArray.get(j);
										String score=item.optString("score");
										String create_time=item
												.optString("create_time");
										String ID=item.optString("ID");
										list.add(new WoDeShouYiBean(score,create_time,ID));
									}
									handler.sendEmptyMessage(200);
									break;
								default:
									Message message=new Message();
									message.what=202;
									message.obj=jsonObject.optString("msg");
									handler.sendMessage(message);
									break;
							}
						}else {
							Message message=new Message();
							message.what=202;
							message.obj="获取数据失败";
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.getMessage();
					}
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
				Message message=new Message();
				message.what=202;
				message.obj="获取数据失败";
				handler.sendMessage(message);
			}
		});
	}
}
