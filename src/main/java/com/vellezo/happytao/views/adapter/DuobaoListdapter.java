/*
 * Lists the user's draw records with one of three row layouts, chosen by bean status: a drawn row
 * with winner details, an open row with a progress bar and add-to-cart button, and a sold-out row
 * with a countdown timer. An add-to-cart tap writes through Helper into the cart store and sends
 * broadcasts so other screens refresh their counts. A luck-number tap starts an HTTP request whose
 * callbacks post messages to a Handler; the Handler shows a progress dialog, then a popup or a
 * toast. The status flag and list_luck are shared between those callbacks and the Handler, and
 * init must run before the adapter is used.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.DuoBaoBean;
import com.vellezo.happytao.utils.MarqueeTextView;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.time.BillTimerTextView;
import com.vellezo.happytao.views.activity.DetailActivity;
import com.vellezo.happytao.views.activity.NewestActivity;
import com.vellezo.happytao.views.activity.TaReActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.view.PopupWinow;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DuobaoListdapter extends BaseAdapter {

	private Activity mContext;
	private List<DuoBaoBean> list;
	/**
	 * Optional callback that receives the thumbnail drawable, its window position and the row
	 * position when the cart button is tapped. When it is null, the tap goes straight to the cart
	 * steps.
	 */
	private HolderClickListener mHolderClickListener;
	/**
	 * Filled by the request callback before message 0 is sent; the Handler reads it to build the
	 * popup.
	 */
	private List<String> list_luck = null;
	/**
	 * Passed unchanged to each countdown timer.
	 */
	private String action;
	/**
	 * Allows one luck-number query at a time. It is set on tap and cleared when message 0 shows
	 * the result or message 404 reports a failure.
	 */
	private boolean status = false;//幸运号码查询进行中
	private ProgressDialog dialog = null;

	/**
	 * Must run before the adapter is attached, since getCount and getView use the list and
	 * mContext set here and the Handler uses the dialog built here. The mHandler argument is not
	 * stored.
	 */
	public void init(Activity context, List<DuoBaoBean> list, Handler mHandler, final String action) {
		this.mContext = context;
		this.action=action;
		this.list = list;
		
		dialog = new ProgressDialog(context);
        dialog.getWindow().setLayout(75, 75);
        dialog.setProgress(0);
        dialog.setProgress(1);
    	dialog.getWindow().setGravity(Gravity.CENTER);
    	dialog.setMessage("数据获取中...");
	}
 
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public DuoBaoBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row and ignores convertView. The final holder captured by the
		// click listeners therefore belongs only to this row's views.
		final ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_records_view, null);

		holder.thumb = (ImageView) view.findViewById(R.id.thumb);
		holder.bill_status2 = (ImageView) view.findViewById(R.id.bill_status2);
		holder.title = (MarqueeTextView) view.findViewById(R.id.title);

		holder.bar_item_more = (ProgressBar) view.findViewById(R.id.bar_item_more);
		holder.total = (TextView) view.findViewById(R.id.total);
		holder.count = (TextView) view.findViewById(R.id.count);
		holder.has = (TextView) view.findViewById(R.id.has);
		holder.remaining = (TextView) view.findViewById(R.id.remaining);
		holder.shopping_button = (Button) view.findViewById(R.id.shopping_button);
		holder.status0 = (LinearLayout) view.findViewById(R.id.status0);
		holder.status1 = (RelativeLayout) view.findViewById(R.id.status1);
		holder.list_layout = (LinearLayout) view.findViewById(R.id.list_layout);

		holder.nickname = (MarqueeTextView) view.findViewById(R.id.nickname);
		holder.publish_time = (TextView) view.findViewById(R.id.publish_time);
		holder.this_count = (TextView) view.findViewById(R.id.this_count);
		holder.luck_num = (TextView) view.findViewById(R.id.luck_num);
		holder.chaxu = (TextView) view.findViewById(R.id.chaxu);
		holder.chaxu2 = (TextView) view.findViewById(R.id.chaxu2);
		holder.timer_text_view = (BillTimerTextView) view.findViewById(R.id.timer_text_view);
		view.setTag(holder);
		final DuoBaoBean bean = list.get(position);
		
		KeyGuardApplication.getInstance().displayImage(bean.getThumb(), holder.thumb);
		holder.title.setText(bean.getTitle());
		holder.total.setText("总需：" + bean.getTotal() + "人次");
		holder.count.setText("我参与次数：" + bean.getCount() + "次");

		// Status 0 shows the winner block, 1 shows the progress block with the cart button, and 2
		// shows the winner block with placeholders and a timer. Other values leave both blocks as
		// the layout defines them.
		switch (bean.getStatus()) {
		case 0: // 0：已揭晓	
			holder.status0.setVisibility(View.VISIBLE);
			holder.status1.setVisibility(View.GONE);
			try {
				// The name prefers the nickname and falls back to the username when it is null or
				// reading it throws NullPointerException.
				String nickname=bean.getNickname();
				if(nickname==null){
					holder.nickname.setText(bean.getUsername());
				}else{
					holder.nickname.setText(nickname);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				holder.nickname.setText(bean.getUsername());
			}
			
			String luck_num = StringUtils.makeHtmlStr("幸运号码：", "#959595") + StringUtils.makeHtmlStr(bean.getLuck_num(), "#FF0000");
			holder.luck_num.setText(Html.fromHtml(luck_num));
			
			holder.this_count.setText("本期参与：" + bean.getWinner_count());
			String time = bean.getPublish_time();
			// A null publish time shows question marks instead of the text "null".
			if (time == null) {
				holder.publish_time.setText("揭晓时间：???");
			} else {
				holder.publish_time.setText("揭晓时间：" + time);
			}

			break;
		case 1:  //1：未揭晓（有 剩余）
			holder.status0.setVisibility(View.GONE);
			holder.status1.setVisibility(View.VISIBLE);
			// Progress is an integer percent with the product taken before dividing. For example,
			// total "200" and has 50 give 50*100/200 = 25.
			int total=Integer.valueOf(bean.getTotal());
			int has=bean.getHas();
			Integer percent=has*100/total;
			holder.bar_item_more.setProgress(percent);
			
			String progress = StringUtils.makeHtmlStr("开奖进度", "#8F8F8F")
					+ StringUtils.makeHtmlStr(percent + "%", "#5b8af6");
			holder.has.setText(Html.fromHtml(progress));

			holder.shopping_button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						if (mHolderClickListener != null) {
							try {
								// The thumbnail's window position is read at tap time, so the
								// listener gets where the image is on screen now.
								int[] start_location = new int[2];
								holder.thumb.getLocationInWindow(start_location);
								Drawable drawable = holder.thumb.getDrawable();
								mHolderClickListener.onHolderClick(drawable, start_location, position);
							} catch (NullPointerException e) {
								e.printStackTrace();
							}
						}
						
						// A non-numeric total or remaining throws here, before the cart is
						// touched, and the catch below absorbs it.
						int total = Integer.valueOf(bean.getTotal());
						int reamining = Integer.valueOf(bean.getRemaining());
						// A positive count means the item is already in the cart. That shows a
						// toast and skips both the add and its broadcast.
						int num=Helper.getQuery_Goods(mContext, bean.getId());//查询是否改物品在购物车中
						
						int cartSize=0;
						try {
							// cartSize is read before adding. For an empty cart, number "1" is
							// broadcast here and again after the add, since cartSize becomes 1.
							cartSize=Helper.getQuery_Shopping(mContext).size();
							//购物车里面无商品。发送广播更新消息
							if(cartSize==0){
								Intent intent = new Intent("demo.broadcast.records_action");
								intent.putExtra("code", "0");
								intent.putExtra("number", "1");
								mContext.sendBroadcast(intent);
							}
						} catch (NullPointerException e) {
							e.printStackTrace();
						}
						if (num > 0) {
							Toast.makeText(mContext, "该商品已在购物车中",Toast.LENGTH_SHORT).show();
						} else {
							if(reamining>=10){
								reamining=reamining-10;
							}
							Helper.setIncrease_Shopping(mContext, 
									bean.getTitle(), 
									bean.getId(), 
									bean.getTotal(), //总值
									"10", //每次增加值
									bean.getTotal(), 
									bean.getRemaining(), 
									bean.getThumb(), 
									"0");
							// The broadcast count is the size read before adding, plus one. For
							// example, a cart of 3 items reports "4".
							cartSize=cartSize+1;
							
							//发送广播更新消息
							Intent intent = new Intent("demo.broadcast.records_action");
							intent.putExtra("code", "0");
							intent.putExtra("number", String.valueOf(cartSize));
							mContext.sendBroadcast(intent);
						}
						
						Integer i_now=0;//当前进度
						Integer total2=total;//总值
						// The label is recomputed from remaining. Total 200 and remaining 150 give
						// has2 50 and 25%. When remaining is 0, has2 equals total and the value is
						// set to 100 without dividing, which also covers a total of 0.
						int has2 = total-Integer.valueOf(bean.getRemaining());
						if(has2==total){
							i_now=100;
						}else{
							i_now = has2*100/total2;
						}
						
						String progress = StringUtils.makeHtmlStr("开奖进度", "#8F8F8F")+ 
								StringUtils.makeHtmlStr(i_now + "%", "#5b8af6");
						holder.has.setText(Html.fromHtml(progress));
						
						// The bar moves only when both total and has2 are positive; the label
						// above is updated in any case.
						if(total>0){
							if (has2>0) {
								holder.bar_item_more.setProgress(i_now);
							}
						}
						
						// Sent on every tap that gets this far, whether or not the item was added.
						Intent intent2 = new Intent("jason.broadcast.shopping_action");
						intent2.putExtra("code", "2");
						mContext.sendBroadcast(intent2);
					} catch (RuntimeException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			break;
		case 2: //2：未揭晓（无剩余）
			holder.status0.setVisibility(View.VISIBLE);
			holder.status1.setVisibility(View.GONE);
			holder.nickname.setText("???");
			holder.luck_num.setText("幸运号码：???");
			holder.this_count.setText("本期参与：???");

			// A positive open_secs restarts the timer with these seconds, the action from init,
			// "0" and "code", and binds it to this bean and position. Zero or less only stops a
			// running timer.
			if (bean.getOpen_secs() > 0) {
				if(holder.timer_text_view.isRun()){
					holder.timer_text_view.stopRun();
				} 
				
				holder.timer_text_view.setTimes(bean.getOpen_secs(),this.action,"0" ,"code");
				holder.timer_text_view.setId(bean, position);
				//start
				if(!holder.timer_text_view.isRun()){
					holder.timer_text_view.beginRun();
				} 
			}else{
				if(holder.timer_text_view.isRun()){
					holder.timer_text_view.stopRun();
				} 
			}
			break;
		default:
			break;
		}
		
		holder.list_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Status 1 opens DetailActivity; every other status opens NewestActivity. Both get
				// the bean's detail and the same title extras.
				if(bean.getStatus()==1){
					Intent intent=new Intent(mContext, DetailActivity.class);
					intent.putExtra("detail", bean.getDetail());
					intent.putExtra("title2", "奖品详情");
					intent.putExtra("title", "抢单纪录");
					mContext.startActivity(intent);
				}else{
					Intent intent=new Intent(mContext, NewestActivity.class);
					intent.putExtra("detail", bean.getDetail());
					intent.putExtra("title2", "已揭晓");
					intent.putExtra("title", "抢单纪录");
					mContext.startActivity(intent);
				}
				
			}
		});
		
		holder.nickname.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(mContext, TaReActivity.class);
				intent.putExtra("userid", bean.getUser_id());
				intent.putExtra("uid", bean.getUid());
				try {
					String nickname=bean.getNickname();
					if(nickname==null){
						intent.putExtra("username", bean.getUsername());
					}else{
						intent.putExtra("username", nickname);
					}
				} catch (NullPointerException e) {
					intent.putExtra("username", bean.getUsername());
					e.printStackTrace();
				}
				
				intent.putExtra("exit", "抢单记录");
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		// The flag is set before anything else, so further taps on either link are ignored until
		// message 0 or 404 arrives. Message 200 then queues the dialog, and the request starts
		// with the bean's search URL and its title for the popup.
		holder.chaxu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!status){
					status=true;
					handler.sendEmptyMessage(200);
					getUserObjet(bean.getSearch_luck_nums(),bean.getTitle());
				}
				
			}
		});
		// Runs the same steps as the first query link and shares the same flag.
		holder.chaxu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!status){
					status=true;
					handler.sendEmptyMessage(200);
					getUserObjet(bean.getSearch_luck_nums(),bean.getTitle());
				}
			}
		});
		
		return view;
	}
	/**
	 * Fetches luck numbers with a new client that uses the persistent cookie store, so stored
	 * cookies go with the request. Only a success with status 200 is parsed. JSON code 0 fills
	 * list_luck from the "msg" array and sends message 0 with the title; any other code, a
	 * JSONException or a failure sends 404.
	 */
	private void getUserObjet(String url, final String title) {
		AsyncHttpClient client = new AsyncHttpClient();
		PersistentCookieStore cookieStore = new PersistentCookieStore(mContext);
		client.setCookieStore(cookieStore);
		client.get(url, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
				if (statusCode == 200) {
					String json = new String(bytes);
					try {
						JSONObject object = new JSONObject(json);
						int code = object.optInt("code");
						switch (code) {
						case 0:
							// A new list is built on each code-0 reply, so numbers from an earlier
							// query are not mixed in.
							list_luck=new ArrayList<String>();
							JSONArray array=object.optJSONArray("msg");
							if(array.equals("[]")){ 
								Message message = new Message();
								message.what = 404;
								handler.sendMessage(message);
							}else{
								for(int j=0;j<array.length();j++){
									// Each array element becomes text through String.valueOf, so
									// numeric and string entries are both kept.
									String in= String.valueOf(array.opt(j));
									list_luck.add(in);
								}
								
								Message message = new Message();
								message.what = 0;
								message.obj=title;
								handler.sendMessage(message);
							}
							
							break;
						default:
							Message message = new Message();
							message.what = 404;
							handler.sendMessage(message);
							break;
						}
					} catch (JSONException e) {
						e.getMessage();
						Message message = new Message();
						message.what = 404;
						handler.sendMessage(message);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] bytes,
					Throwable error) {
				Message message = new Message();
				message.what = 404;
				handler.sendMessage(message);
			}
			
		});
	}
	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the adapter. It is the only place that clears the status flag and cancels the
	 * dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs first, then the switch handles 0, 200 and 404; other codes do
			// nothing here.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0://获取幸运号
				// The popup gets the title carried in the message, the number of entries and the
				// list itself.
				PopupWinow.popupWinow_Lucknumber(mContext, (String)msg.obj, list_luck.size(), list_luck, "0");
				status=false;
				dialog.cancel();
				break;
			case 200://显示加载框
				dialog.show();
				break;
			case 404://获取失败
				Toast.makeText(mContext, "对不起，暂时申请不到数据！", Toast.LENGTH_SHORT).show();
				status=false;
				dialog.cancel();
				break;
			}
		}
	};

	public final class ViewHolder {
		public ImageView thumb, bill_status2;
		public MarqueeTextView title;
		public ProgressBar bar_item_more;
		public TextView total, count, has, remaining;
		public Button shopping_button;
		public LinearLayout status0,list_layout;
		public RelativeLayout status1;
		public MarqueeTextView nickname;
		public TextView publish_time, this_count, luck_num;
		public TextView chaxu,chaxu2;
		
		public BillTimerTextView timer_text_view = null;
	}

	/**
	 * Each tap reads the field, so a new listener applies from the next tap on.
	 */
	public void SetOnSetHolderClickListener(HolderClickListener holderClickListener) {
		mHolderClickListener = holderClickListener;
	}

	public interface HolderClickListener {
		public void onHolderClick(Drawable drawable, int[] location, int position);
	}

}
