/*
 * Binds a list of TaRen_DuoBao records to rows whose layout depends on each record's status: a
 * winner panel for 0, a progress bar with a cart button for 1, and a countdown panel for 2. init
 * must be called first, since it supplies the Activity, the list and the action string handed to
 * the countdown, and creates the loading dialog. Tapping a number-lookup label sets the shared
 * status flag, shows the dialog through the Handler and starts an HTTP request in getUserObjet.
 * The response callback posts a message back to the Handler, which either opens the lucky-number
 * popup from list_luck or shows a toast, and in both cases cancels the dialog and clears the flag.
 * The cart button works through Helper and broadcasts, and reports the thumbnail's position to an
 * optional HolderClickListener.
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.TaRen_DuoBao;
import com.vellezo.happytao.utils.MarqueeTextView;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.time.OthersTimerTextView;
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

public class TaRenDuobaoListdapter extends BaseAdapter {
	private List<TaRen_DuoBao> list;
	private Activity mContext;
    private String action;
    /**
     * Callback for the cart button; it receives the row thumbnail's drawable, its window
     * coordinates as {x, y} and the row position.
     */
    public interface HolderClickListener {
        public void onHolderClick(Drawable draw, int[] start_location, int position);
    }
    private TaRenDuobaoListdapter.HolderClickListener mHolderClickListener;
	/**
	 * Leaves the adapter without data or a dialog; init must run before the list first calls
	 * getCount.
	 */
	public TaRenDuobaoListdapter(Handler handler) {
		super();
	}

	/**
	 * Stores the context, list and action, and builds the loading dialog that the Handler shows
	 * during number lookups.
	 */
	public void init(Activity context, List<TaRen_DuoBao> list, String action) {
        this.mContext = context;
        this.list = list;
        this.action = action;
        dialog = new ProgressDialog(mContext);
        // Fixes the dialog window at 75 by 75 pixels and centers it on screen.
        dialog.getWindow().setLayout(75,75);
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
	public TaRen_DuoBao getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

    /**
     * Numbers from the latest successful lookup; the HTTP callback writes it and the Handler reads
     * it when it opens the popup.
     */
    private List<String> list_luck = null;
    /**
     * True while a number lookup is in flight; one flag serves every row, so only one lookup runs
     * at a time across the whole list.
     */
    private boolean status = false;
    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final ViewHolder holder;
		// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
		// on first use, otherwise the cached holder is reused, so every shown field is rebound
		// below for the current position.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.mContext).inflate(R.layout.tr_item_records_view, null);
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
            holder.bill_status2 = (ImageView) convertView.findViewById(R.id.bill_status2);
            holder.title = (MarqueeTextView) convertView.findViewById(R.id.title);
            holder.bar_item_more = (ProgressBar) convertView.findViewById(R.id.bar_item_more);
			holder.total = (TextView) convertView.findViewById(R.id.total);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			holder.has = (TextView) convertView.findViewById(R.id.has);
			holder.remaining = (TextView) convertView.findViewById(R.id.remaining);
            holder.shopping_button = (Button) convertView.findViewById(R.id.shopping_button);
            holder.status0 = (LinearLayout) convertView.findViewById(R.id.status0);
            holder.status1 = (RelativeLayout) convertView.findViewById(R.id.status1);
            holder.nickname = (MarqueeTextView) convertView.findViewById(R.id.nickname);
            holder.publish_time = (TextView) convertView.findViewById(R.id.publish_time);
            holder.this_count = (TextView) convertView.findViewById(R.id.this_count);
            holder.luck_num = (TextView) convertView.findViewById(R.id.luck_num);
            holder.chaxu = (TextView) convertView.findViewById(R.id.chaxu);
            holder.chaxu2 = (TextView) convertView.findViewById(R.id.chaxu2);
            holder.timer_text_view = (OthersTimerTextView) convertView.findViewById(R.id.timer_text_view);
            holder.list_layout = (LinearLayout) convertView.findViewById(R.id.list_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Listeners are set again on every bind so the closures capture this row's bean and
		// position rather than those of the view's previous row.
		final TaRen_DuoBao bean = list.get(position);
		ImageLoader.getInstance().displayImage(bean.getThumb(),holder.thumb, KeyGuardApplication.OPTIONS_LOADING);
        holder.chaxu.setText("查看Ta的号码");
		holder.title.setText(bean.getTitle());
		holder.total.setText("总需：" + bean.getTotal() + "人次");
        holder.count.setText("Ta参与次数：" + bean.getCount() + "次");
		// 当前状态：0-已揭晓 1-正在进行 2-等待揭晓
		switch (bean.getStatus()) {
		case 0:
			holder.status0.setVisibility(View.VISIBLE);
			holder.status1.setVisibility(View.GONE);
            try{
                // A missing nickname falls back to the username, here and again when the profile
                // is opened below.
                String nickname = bean.getNickname();
                if(nickname == null){
                    holder.nickname.setText(bean.getUsername());
                }else {
                    holder.nickname.setText(nickname);
                }
            }catch(NullPointerException e){
                e.printStackTrace();
                holder.nickname.setText(bean.getUsername());
            }
			// A grey label and a red number, each wrapped by StringUtils.makeHtmlStr, are joined
			// and rendered through Html.fromHtml.
			String luck_num = StringUtils.makeHtmlStr("幸运号码：","#959595") + StringUtils.makeHtmlStr(bean.getLuck_num(),"#FF0000");
			holder.luck_num.setText(Html.fromHtml(luck_num));
            holder.this_count.setText("本期参与：" + bean.getWinner_count());
			String time = bean.getPublish_time();
            // A null publish time is shown as question marks rather than the text null.
            if (time == null){
                holder.publish_time.setText("揭晓时间：???");
            }else {
                holder.publish_time.setText("揭晓时间：" + time);
            }
			break;
		case 1:
            holder.status0.setVisibility(View.GONE);
            holder.status1.setVisibility(View.VISIBLE);
            final int total = bean.getTotal();
            int has = bean.getHas();
            // Integer percentage of seats taken, truncated; for example has 37 of total 120 gives
            // 3700 / 120 = 30. total must be positive for this division.
            Integer percent = has * 100 / total;
            holder.bar_item_more.setProgress(percent);
            
                String progress = StringUtils.makeHtmlStr("开奖进度","#8F8F8F") + StringUtils.makeHtmlStr( String.valueOf(percent) + "%","#5b8af6");
                holder.has.setText(Html.fromHtml(progress));

			// Adds the item to the local cart, broadcasts the new cart count and a refresh, and
			// recalculates the progress text; any exception is caught and printed so it never
			// leaves the click handler.
			holder.shopping_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    try{
                        // The listener is optional, and a NullPointerException inside it is
                        // swallowed so the cart update below still runs.
                        if (mHolderClickListener != null) {
                            try {
                                int[] start_location = new int[2];
                                holder.thumb.getLocationInWindow(start_location);
                                Drawable drawable = holder.thumb.getDrawable();
                                mHolderClickListener.onHolderClick(drawable,start_location,position);
                            } catch(NullPointerException e){
                                e.printStackTrace();
                            }
                        }
                        int total = bean.getTotal();
                        int reamining = bean.getRemaining();
                        // How many of this item the cart already holds; a positive count refuses
                        // the add with a toast.
                        int num = Helper.getQuery_Goods(mContext, bean.getId());
                        int zNumber = 0; ///购物车数量
                        try{
                            // When the cart is empty a count of 1 is broadcast at once; if the
                            // item is then added, zNumber goes from 0 to 1 and 1 is broadcast
                            // again. With 3 items already in the cart, the second broadcast
                            // carries 4.
                            zNumber = Helper.getQuery_Shopping(mContext).size(); ///购物车数量
                            if (zNumber == 0) {
                                Intent intent = new Intent("jason.broadcast.tare_action");
                                intent.putExtra("code", "0");
                                intent.putExtra("number", "1");
                                mContext.sendBroadcast(intent);
                            }
                        } catch(NullPointerException e) { e.printStackTrace(); }
                        if (num > 0) {
                            Toast.makeText(mContext,"该商品已在购物车中", Toast.LENGTH_SHORT).show();
                        } else {
                            zNumber++; ///购物车数量
                            Intent intent = new Intent("jason.broadcast.tare_action");
                            intent.putExtra("code", "0");
                            intent.putExtra("number", String.valueOf(zNumber));
                            mContext.sendBroadcast(intent);
                            if (reamining >= 10) {
                                reamining = reamining - 10;
                            }
                            // Stores the item through Helper with its title, id, total, remaining
                            // count and thumbnail; the total is passed twice.
                            Helper.setIncrease_Shopping(mContext, bean.getTitle(), bean.getId(), String.valueOf(bean.getTotal()),"10", String.valueOf(bean.getTotal()), String.valueOf(bean.getRemaining()), bean.getThumb(), "0");
                        }
                        Integer newPercent = Integer.valueOf(0);
                        // Progress is recomputed from the bean, not from the cart: total 200 with
                        // remaining 150 gives already 50 and 50 * 100 / 200 = 25 percent, while
                        // remaining 0 gives exactly 100.
                        int already = total - bean.getRemaining();
                        if (already == total) {
                            newPercent = 100;
                        } else {
                            newPercent = already * 100 / total;
                        }
                        String progress = StringUtils.makeHtmlStr("开奖进度","#8F8F8F") + StringUtils.makeHtmlStr( newPercent + "%","#5b8af6");
                        holder.has.setText(Html.fromHtml(progress));
                        // The bar only moves when the total is positive and some seats are taken,
                        // so a zero result leaves its previous value.
                        if (total > 0) {
                            if (already > 0) {
                                holder.bar_item_more.setProgress(newPercent.intValue());
                            }
                        }
                        // Sent after every click with code 2, whether or not the item was added.
                        Intent intent = new Intent("jason.broadcast.shopping_action");
                        intent.putExtra("code","2");
                        mContext.sendBroadcast(intent);
                    } catch(RuntimeException e){ e.printStackTrace(); }
                    catch(Exception e) {e.printStackTrace();}
				}
			});
			break;
		case 2:
            holder.status0.setVisibility(View.VISIBLE);
            holder.status1.setVisibility(View.GONE);
            holder.nickname.setText("???");
            holder.luck_num.setText("幸运号码：???");
            holder.this_count.setText("本期参与：???");
            // A recycled timer may still be counting for an earlier row, so it is stopped before
            // it gets this row's seconds, action and bean, then restarted; with no seconds left it
            // is only stopped.
            if(bean.getOpen_secs() > 0) {
                if(holder.timer_text_view.isRun()) {
                    holder.timer_text_view.stopRun();
                }
                holder.timer_text_view.setTimes(bean.getOpen_secs(),action,"0","code");
                holder.timer_text_view.setId(bean, position);
                if(!holder.timer_text_view.isRun()){
                    holder.timer_text_view.beginRun();
                }
            } else {
                    if(holder.timer_text_view.isRun()) {
                        holder.timer_text_view.stopRun();
                    }
            }
			break;
		}

        holder.list_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items still in progress open DetailActivity; revealed and pending items open
                // NewestActivity, both with the record's detail.
                if (bean.getStatus() == 1) {
                    Intent intent = new Intent(mContext, DetailActivity.class);
                    intent.putExtra("detail", bean.getDetail());
                    intent.putExtra("title", "抢单纪录");
                    intent.putExtra("title2", "奖品详情");
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, NewestActivity.class);
                    intent.putExtra("detail", bean.getDetail());
                    intent.putExtra("title2", "已揭晓");
                    intent.putExtra("title", "抢单纪录");
                    mContext.startActivity(intent);
                }
            }
        });
        // Opens the winner's profile in TaReActivity with a zoom transition, then finishes the
        // hosting Activity.
        holder.nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, TaReActivity.class);
                intent.putExtra("userid", bean.getWinner_user_id());
                intent.putExtra("uid", bean.getWinner_uid());
                try{
                    String nickname = bean.getNickname();
                    if(nickname == null){
                        intent.putExtra("username", bean.getUsername());
                    }else {
                        intent.putExtra("username", nickname);
                    }
                }catch(NullPointerException e){
                    intent.putExtra("username",bean.getUsername());
                    e.printStackTrace();
                }
                intent.putExtra("exit", "最新揭晓");
                mContext.startActivity(intent);
                mContext.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                mContext.finish();
            }
        });
        holder.chaxu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while a lookup runs; message 200 shows the dialog before the
                // request starts.
                if(!status) {
                    status = true;
                    handler.sendEmptyMessage(200);
                    getUserObjet(bean.getSearch_luck_nums(), bean.getTitle());
                }
            }
        });
        holder.chaxu2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!status) {
                    status = true;
                    handler.sendEmptyMessage(200);
                    getUserObjet(bean.getSearch_luck_nums(), bean.getTitle());
                }
            }
        });
		return convertView;
	}

    /**
     * Created with the Looper of the thread that constructs the adapter, so HTTP callbacks reach
     * the dialog and popup through it. what 200 shows the dialog, 0 opens the popup titled with
     * obj, and any other value shows obj as a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what){
                case 200:
                    dialog.show();
                    break;
                case 0:
                    PopupWinow.popupWinow_Lucknumber(mContext,(String)msg.obj,list_luck.size(),list_luck,"0");
                    status = false;
                    dialog.cancel();
                    break;
                default:
                    theUrlErrorShow((String)msg.obj);
                    break;
            }
        }
    };

    private ProgressDialog dialog = null;
    /**
     * Fetches the number list from url with a persistent cookie store. A 200 response whose JSON
     * has code 0 and a non-empty msg array fills list_luck and sends what 0 carrying the title; an
     * empty or missing array, another code, a parse error or a failed request sends 404 with a
     * message text instead.
     */
    private void getUserObjet(String url,final String title) {
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(this.mContext);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                if (statusCode == 200) {
                    String json = new String(bytes);
                    try {
                        JSONObject object = new JSONObject(json);
                        switch (object.optInt("code")) {
                            case 0://获取数据成功
                                // list_luck is replaced before the array is checked, so an empty
                                // reply also drops the previous numbers.
                                list_luck = new ArrayList<String>();
                                JSONArray array = object.optJSONArray("msg");
                                if (array == null || array.length() == 0) {
                                    Message message = new Message();
                                    message.obj = "对不起，暂时申请不到数据！";
                                    message.what = 404;
                                    handler.sendMessage(message);
                                }else {
                                    for (int j = 0; j < array.length(); j++) {
                                        // Each element goes through String.valueOf, so numeric
                                        // entries become their decimal text.
                                        String in = String.valueOf(array.opt(j));
                                        list_luck.add(in);
                                    }
                                    Message message = new Message();
                                    message.what = 0;
                                    message.obj = title;
                                    handler.sendMessage(message);
                                }
                                break;
                            default:
                                Message message = new Message();
                                message.obj = "对不起，暂时申请不到数据！";
                                message.what = 404;
                                handler.sendMessage(message);
                                break;
                        }
                    } catch (JSONException e) {
                        String message = e.getMessage();
                        Message msg = new Message();
                        msg.obj = "对不起，暂时申请不到数据！";
                        msg.what = 404;
                        handler.sendMessage(msg);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                Message message = new Message();
                message.obj = "对不起，暂时申请不到数据！";
                message.what = 404;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Shows the error toast and resets the dialog and lookup flag so another lookup can start.
     */
    private void theUrlErrorShow(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        dialog.cancel();
        status = false;
    }
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
        public MarqueeTextView title, nickname;
        public ImageView thumb, bill_status2;
        public TextView total, count, remaining, has, publish_time, this_count, luck_num, chaxu,chaxu2;
        public Button shopping_button;
		private LinearLayout list_layout;
		public LinearLayout status0;
		public RelativeLayout status1;
		public OthersTimerTextView timer_text_view = null;
        public ProgressBar bar_item_more;
	}

    /**
     * Registers the cart-button callback; passing null turns it off, since the click checks for
     * null.
     */
    public void SetOnSetHolderClickListener(TaRenDuobaoListdapter.HolderClickListener holderClickListener) {
        this.mHolderClickListener = holderClickListener;
    }
}
