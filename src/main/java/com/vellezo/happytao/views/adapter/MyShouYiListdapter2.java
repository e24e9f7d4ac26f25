/*
 * Lists ZFBDuiHuanBean exchange options in dbb_tx_item rows, each showing an amount label and a
 * score. Tapping the amount shows the activity's pro view and fetches the bean's url with
 * AsyncHttpClient and persisted cookies. A usable reply reaches the handler as message 200
 * carrying a list of strings, and an empty body or a failed request sends 202. The handler hides
 * pro and then either opens DuiHuanPopupWinow or shows a centred toast. The activity passed in
 * must contain a view with id pro, because every path looks it up.
 */
package com.vellezo.happytao.views.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.model.bean.ZFBDuiHuanBean;
import com.vellezo.happytao.views.view.DuiHuanPopupWinow;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyShouYiListdapter2 extends BaseAdapter {
	private  Activity mContext;
	private List<ZFBDuiHuanBean> list;

	/**
	 * Keeps the caller's list, so changes to it show after the caller refreshes the view.
	 */
	public MyShouYiListdapter2(Activity context, List<ZFBDuiHuanBean> list) {
		this.mContext = context;
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public ZFBDuiHuanBean getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position is used as the id.
	 */
	public long getItemId(int id) {
		return id;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.dbb_tx_item, null);

			holder.xianjin = (TextView) convertView.findViewById(R.id.xianjin);
			holder.jifeng = (TextView) convertView.findViewById(R.id.jifeng);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ZFBDuiHuanBean bean = list.get(position);
		holder.xianjin.setText("口袋夺宝" + bean.getMoeny() + "抢币");
		holder.jifeng.setText(bean.getScore());
		// Replaced on each bind so a recycled row fetches its current bean's url.
		holder.xianjin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The progress view shown here is hidden again only when the handler receives 200
				// or 202.
				mContext.findViewById(R.id.pro).setVisibility(View.VISIBLE);
				getjson(bean.getUrl(), bean.getMoeny());
			}

		});
		return convertView;
	}

	public  final class ViewHolder {

		public TextView xianjin;
		public TextView jifeng;

	}

	private void getjson(String url, String moeny) {
		AsyncHttpClient client=new AsyncHttpClient();
		// Built from the activity so the request carries cookies saved by earlier requests.
		PersistentCookieStore cookieStore=new PersistentCookieStore(mContext);
		client.setCookieStore(cookieStore);
		client.get(url, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Only status 200 is parsed.
				if (statusCode == 200) {
					String json = new String(responseBody);
					try {

						if (json.equals("")) {
							Message message = new Message();
							message.what = 202;
							handler.sendMessage(message);
						} else {
							JSONObject jsonObject = new JSONObject(json);
							// Only code 0 produces a message.
							switch (jsonObject.optInt("code")) {
							case 0:
								String msg = jsonObject.optString("msg");
								// The msg field holds a JSON object encoded as a string, so it is
								// parsed a second time.
								JSONObject object = new JSONObject(msg);
								List<String> list = new ArrayList<String>();

								String title = object.optString("title");
								String desc = object.optString("desc");
								String account = object.optString("account");
								String need_score = object
										.optString("need_score");
								String exchange = object.optString("exchange");

								// The order is fixed: title, desc, need_score, account, exchange,
								// moeny. The handler reads these back by index.
								list.add(title);
								list.add(desc);
								list.add(need_score);
								list.add(account);
								list.add(exchange);
								list.add(moeny);
								Message message = new Message();
								message.what = 200;
								message.obj = list;
								handler.sendMessage(message);
								break;
							}
						}
					} catch (JSONException e) {
						e.getMessage();
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure is reported as 202, the same as an empty body.
				Message message = new Message();
				message.what = 202;
				handler.sendMessage(message);
			}
		});

	}

	/**
	 * Created without a Looper argument, so it runs on the thread that built the adapter.
	 * dispatchMessage is overridden, and the super call keeps the normal dispatch before the
	 * switch.
	 */
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 200:
				mContext.findViewById(R.id.pro).setVisibility(View.GONE);
				List<String> list = (List<String>) msg.obj;
				// Uses indexes 0, 1, 5 and 3: title, desc, the amount and account. need_score and
				// exchange go unused here.
				DuiHuanPopupWinow.popupWinow(mContext, list.get(0),
						list.get(1), list.get(5), list.get(3),"0");
				break;
			case 202:
				mContext.findViewById(R.id.pro).setVisibility(View.GONE);
				Toast t = Toast.makeText(mContext, "获取数据失败", Toast.LENGTH_SHORT);
				// Centred on screen and shifted 160 px down.
				t.setGravity(Gravity.CENTER, 0, 160);
				t.show();
				break;
			default:
				break;
			}
		}

	};

}
