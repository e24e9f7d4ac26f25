/*
 * Delivery-address settings screen. onCreate reads the setting path and user id from the intent,
 * builds the province and city arrays from REGIONS, and fills the two wheels. It then posts
 * message 4 to fetch the saved address. Every view update goes through the handler on the main
 * thread, both from the fetch callback and from the save thread. A fetched "location" turns the
 * wheels through setLocation. Save collects the form in onClick, checks the network in the
 * handler, and posts on a worker thread. A server code of 0 closes the screen, and any other reply
 * only shows its text.
 */
package com.vellezo.happytao.views.cascade.activity;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.utils.net.PostUtils;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.base.BaseActivity;
import com.vellezo.happytao.views.cascade.wheel.widget.OnWheelChangedListener;
import com.vellezo.happytao.views.cascade.wheel.widget.WheelView;
import com.vellezo.happytao.views.cascade.wheel.widget.adapters.WheelViewAdapter;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流设置: the delivery address. Reads "url" (the setting path) and "id" (the user id), loads the
 * saved address, lets the region be picked on two wheels (province, then city) and saves the form
 * through PostUtils.postWuLiuNumber (/logistics_setting).
 */
public class WuliuActivity extends BaseActivity implements View.OnClickListener, OnWheelChangedListener {

	/** Each entry: province|city,city,... */
	private static final String[] REGIONS = {
			"北京|东城区,西城区,朝阳区,丰台区,石景山区,海淀区,门头沟区,房山区,通州区,顺义区,昌平区,大兴区,怀柔区,平谷区,密云区,延庆区",
			"天津|和平区,河东区,河西区,南开区,河北区,红桥区,东丽区,西青区,津南区,北辰区,武清区,宝坻区,滨海新区,宁河区,静海区,蓟州区",
			"河北|石家庄,唐山,秦皇岛,邯郸,邢台,保定,张家口,承德,沧州,廊坊,衡水",
			"山西|太原,大同,阳泉,长治,晋城,朔州,晋中,运城,忻州,临汾,吕梁",
			"内蒙古|呼和浩特,包头,乌海,赤峰,通辽,鄂尔多斯,呼伦贝尔,巴彦淖尔,乌兰察布,兴安盟,锡林郭勒盟,阿拉善盟",
			"辽宁|沈阳,大连,鞍山,抚顺,本溪,丹东,锦州,营口,阜新,辽阳,盘锦,铁岭,朝阳,葫芦岛",
			"吉林|长春,吉林,四平,辽源,通化,白山,松原,白城,延边",
			"黑龙江|哈尔滨,齐齐哈尔,鸡西,鹤岗,双鸭山,大庆,伊春,佳木斯,七台河,牡丹江,黑河,绥化,大兴安岭",
			"上海|黄浦区,徐汇区,长宁区,静安区,普陀区,虹口区,杨浦区,闵行区,宝山区,嘉定区,浦东新区,金山区,松江区,青浦区,奉贤区,崇明区",
			"江苏|南京,无锡,徐州,常州,苏州,南通,连云港,淮安,盐城,扬州,镇江,泰州,宿迁",
			"浙江|杭州,宁波,温州,嘉兴,湖州,绍兴,金华,衢州,舟山,台州,丽水",
			"安徽|合肥,芜湖,蚌埠,淮南,马鞍山,淮北,铜陵,安庆,黄山,滁州,阜阳,宿州,六安,亳州,池州,宣城",
			"福建|福州,厦门,莆田,三明,泉州,漳州,南平,龙岩,宁德",
			"江西|南昌,景德镇,萍乡,九江,新余,鹰潭,赣州,吉安,宜春,抚州,上饶",
			"山东|济南,青岛,淄博,枣庄,东营,烟台,潍坊,济宁,泰安,威海,日照,临沂,德州,聊城,滨州,菏泽",
			"河南|郑州,开封,洛阳,平顶山,安阳,鹤壁,新乡,焦作,濮阳,许昌,漯河,三门峡,南阳,商丘,信阳,周口,驻马店,济源",
			"湖北|武汉,黄石,十堰,宜昌,襄阳,鄂州,荆门,孝感,荆州,黄冈,咸宁,随州,恩施,仙桃,潜江,天门,神农架",
			"湖南|长沙,株洲,湘潭,衡阳,邵阳,岳阳,常德,张家界,益阳,郴州,永州,怀化,娄底,湘西",
			"广东|广州,韶关,深圳,珠海,汕头,佛山,江门,湛江,茂名,肇庆,惠州,梅州,汕尾,河源,阳江,清远,东莞,中山,潮州,揭阳,云浮",
			"广西|南宁,柳州,桂林,梧州,北海,防城港,钦州,贵港,玉林,百色,贺州,河池,来宾,崇左",
			"海南|海口,三亚,三沙,儋州,五指山,琼海,文昌,万宁,东方",
			"重庆|渝中区,大渡口区,江北区,沙坪坝区,九龙坡区,南岸区,北碚区,渝北区,巴南区,万州区,涪陵区,长寿区,江津区,合川区,永川区,南川区",
			"四川|成都,自贡,攀枝花,泸州,德阳,绵阳,广元,遂宁,内江,乐山,南充,眉山,宜宾,广安,达州,雅安,巴中,资阳,阿坝,甘孜,凉山",
			"贵州|贵阳,六盘水,遵义,安顺,毕节,铜仁,黔西南,黔东南,黔南",
			"云南|昆明,曲靖,玉溪,保山,昭通,丽江,普洱,临沧,楚雄,红河,文山,西双版纳,大理,德宏,怒江,迪庆",
			"西藏|拉萨,日喀则,昌都,林芝,山南,那曲,阿里",
			"陕西|西安,铜川,宝鸡,咸阳,渭南,延安,汉中,榆林,安康,商洛",
			"甘肃|兰州,嘉峪关,金昌,白银,天水,武威,张掖,平凉,酒泉,庆阳,定西,陇南,临夏,甘南",
			"青海|西宁,海东,海北,黄南,海南,果洛,玉树,海西",
			"宁夏|银川,石嘴山,吴忠,固原,中卫",
			"新疆|乌鲁木齐,克拉玛依,吐鲁番,哈密,昌吉,博尔塔拉,巴音郭楞,阿克苏,克孜勒苏,喀什,和田,伊犁,塔城,阿勒泰,石河子",
			"台湾|台北,新北,桃园,台中,台南,高雄,基隆,新竹,嘉义",
			"香港|香港岛,九龙,新界",
			"澳门|澳门半岛,氹仔,路环" };

	/**
	 * provinces[i] and cities[i] come from the same REGIONS entry, so a province wheel index also
	 * picks its city array.
	 */
	private String[] provinces = new String[REGIONS.length];
	private String[][] cities = new String[REGIONS.length][];
	private WheelView wheel_province, wheel_city;
	private EditText et_to, et_phone, et_tel, et_alias, et_addr;
	private TextView tv_location;
	private String url = null;
	/**
	 * Sent as user_id when fetching and passed to postWuLiuNumber when saving.
	 */
	private String userid = null;

	/**
	 * Message codes: 4 loads the saved address, 1 fills the form, 0 saves, 2 toasts the server text
	 * and closes, 3 toasts the server text.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 4:
				// Without a network the saved address is not fetched, and the form keeps the
				// wheels' first location.
				if (NetWork_Status_Listener.isNetworkAvailable(WuliuActivity.this)) {
					getWuliuJson();
				}
				break;
			case 1:
				// optString returns "" for absent keys, so missing fields clear the matching
				// inputs instead of failing.
				JSONObject object = (JSONObject) msg.obj;
				et_to.setText(object.optString("to"));
				et_phone.setText(object.optString("phone"));
				et_tel.setText(object.optString("tel"));
				et_alias.setText(object.optString("alias_name"));
				et_addr.setText(object.optString("addr"));
				setLocation(object.optString("location"));
				break;
			case 0:
				if (NetWork_Status_Listener.isNetworkAvailable(WuliuActivity.this)) {
					// The network check happens here, after onClick has validated the form, so a
					// save with no network shows a toast and nothing is posted.
					send((String[]) msg.obj);
				} else {
					toast("当前无法访问网络！");
				}
				break;
			case 2:
				toast((String) msg.obj);
				// Code 2 means the server accepted the save, so the screen closes with the same
				// zoom transition as the back paths.
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
				break;
			case 3:
				toast((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wuliu);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		userid = intent.getStringExtra("id");

		((TextView) findViewById(R.id.tv_head_title)).setText("物流设置");
		TextView exit_t = (TextView) findViewById(R.id.exit);
		Drawable exitIcon = getResources().getDrawable(R.mipmap.exit);
		exitIcon.setBounds(0, 0, 40, 60);
		exit_t.setCompoundDrawables(exitIcon, null, null, null);
		exit_t.setText("我的");
		LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(this);
		findViewById(R.id.wuliu_save).setOnClickListener(this);

		et_to = (EditText) findViewById(R.id.wuliu_to);
		et_phone = (EditText) findViewById(R.id.wuliu_phone);
		et_tel = (EditText) findViewById(R.id.wuliu_tel);
		et_alias = (EditText) findViewById(R.id.wuliu_alias);
		et_addr = (EditText) findViewById(R.id.wuliu_addr);
		tv_location = (TextView) findViewById(R.id.wuliu_location);

		// The split uses "\\|" because a bare | is regex alternation. For example, entry 29 splits
		// into provinces[29] = "宁夏" and a cities[29] of 5 names.
		for (int i = 0; i < REGIONS.length; i++) {
			String[] p = REGIONS[i].split("\\|");
			provinces[i] = p[0];
			cities[i] = p[1].split(",");
		}
		wheel_province = (WheelView) findViewById(R.id.wheel_province);
		wheel_city = (WheelView) findViewById(R.id.wheel_city);
		wheel_province.setVisibleItems(5);
		wheel_city.setVisibleItems(5);
		wheel_province.setViewAdapter(new RegionAdapter(this, provinces));
		// The province wheel starts at index 0, so the city wheel starts with the first province's
		// cities.
		wheel_city.setViewAdapter(new RegionAdapter(this, cities[0]));
		wheel_province.addChangingListener(this);
		wheel_city.addChangingListener(this);
		// Fills the location label at once, since no wheel change has fired yet.
		showLocation();

		// Posted last so that the form views exist when the handler fills them.
		handler.sendEmptyMessage(4);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A new province refills the city wheel from its first city.
		if (wheel == wheel_province) {
			// Choosing province 18 (广东) gives the city wheel 21 rows, with 广州 current.
			wheel_city.setViewAdapter(new RegionAdapter(this, cities[newValue]));
			wheel_city.setCurrentItem(0);
		}
		// Also runs for city turns, so the label always shows both wheels' current names.
		showLocation();
	}

	private String getLocation() {
		int p = wheel_province.getCurrentItem();
		// For example, province 18 with city 2 gives "广东 深圳", the same "province city" form that
		// setLocation parses.
		return provinces[p] + " " + cities[p][wheel_city.getCurrentItem()];
	}

	private void showLocation() {
		tv_location.setText(getLocation());
	}

	/** Turns the wheels to a saved "province city" text; unknown names leave them as they are. */
	private void setLocation(String location) {
		// The text is split on single spaces, and no province name contains one. An empty text
		// gives [""], which matches no province, so the wheels stay put.
		String[] parts = location.split(" ");
		for (int p = 0; p < provinces.length; p++) {
			if (provinces[p].equals(parts[0])) {
				// This notifies onChanged only if p differs from the current province. That call
				// swaps the city adapter and resets the city to 0.
				wheel_province.setCurrentItem(p);
				// Sets the city list for p even when the province was already current and
				// onChanged did not run.
				wheel_city.setViewAdapter(new RegionAdapter(this, cities[p]));
				// The length check skips the city search for a province-only text. With no match,
				// the city wheel keeps whatever index the adapter swap left.
				for (int c = 0; parts.length > 1 && c < cities[p].length; c++) {
					if (cities[p][c].equals(parts[1])) {
						wheel_city.setCurrentItem(c);
					}
				}
				showLocation();
				return;
			}
		}
	}

	/** On HTTP 200 with code 0, "msg" holds the saved address and fills the form. */
	private void getWuliuJson() {
		// The request path is the fixed host plus the url extra, with user_id and Main.PHONE_PARAN
		// added as the query.
		String getURL = "http://api.shop.example" + url + "?user_id=" + userid + "&" + Main.PHONE_PARAN;
		AsyncHttpClient client = new AsyncHttpClient();
		// A persistent cookie store lets this request send cookies kept from earlier requests made
		// with the same store.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
		client.setCookieStore(myCookieStore);
		client.get(getURL, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					try {
						JSONObject object = new JSONObject(new String(responseBody));
						JSONObject msg = object.optJSONObject("msg");
						// The form is filled only when the reply has code 0 and an object under
						// "msg"; other replies change nothing on screen.
						if (object.optInt("code") == 0 && msg != null) {
							Message message = new Message();
							message.what = 1;
							message.obj = msg;
							// Passed through the handler so the form is filled on the main thread.
							handler.sendMessage(message);
						}
					} catch (JSONException e) {
						e.getMessage();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** strings: to, location, addr, phone, tel, alias_name (the order postWuLiuNumber reads). */
	private void send(final String[] strings) {
		// postWuLiuNumber returns the reply text directly, so it runs on its own thread, and
		// results return through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PostUtils postUtils = new PostUtils(WuliuActivity.this);
				String json = postUtils.postWuLiuNumber(strings, userid);
				try {
					JSONObject object = new JSONObject(json);
					Message message = new Message();
					// Code 0 maps to message 2 (toast and close); any other code maps to 3, which
					// keeps the form open with the server's message.
					message.what = object.optInt("code") == 0 ? 2 : 3;
					message.obj = object.optString("msg");
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = 3;
					message.obj = "保存失败，请稍后再试！";
					handler.sendMessage(message);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wuliu_save:
			String to = et_to.getText().toString().trim();
			String phone = et_phone.getText().toString().trim();
			String addr = et_addr.getText().toString().trim();
			// Receiver, mobile number and street address are required; the landline and alias may
			// be empty.
			if (to.length() == 0 || phone.length() == 0 || addr.length() == 0) {
				toast("请填写收货人、手机号码和详细地址");
			} else {
				Message message = new Message();
				message.what = 0;
				// The order must match send's documented order: to, location, addr, phone, tel,
				// alias_name.
				message.obj = new String[] { to, getLocation(), addr, phone,
						et_tel.getText().toString().trim(), et_alias.getText().toString().trim() };
				handler.sendMessage(message);
			}
			break;
		case R.id.iv_head_exit:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		}
	}

	private void toast(String text) {
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		// Shown centered and moved down 160 pixels from the middle.
		toast.setGravity(Gravity.CENTER, 0, 160);
		toast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the zoom transition, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking under the screen title, paired with the end call in onPause.
		MobclickAgent.onPageStart("物流设置");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("物流设置");
		MobclickAgent.onPause(this);
	}

	/** Text rows for a wheel. */
	private static class RegionAdapter implements WheelViewAdapter {
		private Context context;
		private String[] items;
		/**
		 * Keeps the wheel's observer so that setViewAdapter can unregister it when the adapter is
		 * replaced. The items never change, so it is never notified.
		 */
		private DataSetObservable observable = new DataSetObservable();

		RegionAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		public int getItemsCount() {
			return items.length;
		}

		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView tv = (TextView) getEmptyItem(convertView, parent);
			tv.setText(items[index]);
			return tv;
		}

		public View getEmptyItem(View convertView, ViewGroup parent) {
			// Reuses a TextView passed in and resets its text and style. Otherwise it makes a new
			// TextView, which happens each time WheelView passes null.
			TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			tv.setText("");
			tv.setGravity(Gravity.CENTER);
			// 18 scaled pixels, with 8 pixels of padding above and below, which sets the row
			// height WheelView measures.
			tv.setTextSize(18);
			tv.setPadding(0, 8, 0, 8);
			return tv;
		}

		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
