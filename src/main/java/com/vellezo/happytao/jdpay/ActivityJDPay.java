package com.vellezo.happytao.jdpay;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.TipsUtil;
import com.vellezo.happytao.views.activity.base.BaseActivity;

import cz.msebera.android.httpclient.cookie.Cookie;

import org.apache.http.util.EncodingUtils;

public class ActivityJDPay extends BaseActivity implements View.OnClickListener {
	private WebView wv;
	private TextView title = null;
	private LinearLayout exit = null;
	/**
	 * Copied from the exit extra. Empty means the two shopping broadcasts are sent; any other
	 * value means the local broadcast with code 3.
	 */
	private String tag = null;

	/**
	 * Created in init after loading starts; the chrome client uses it only when progress callbacks
	 * arrive on the main thread, after init has returned.
	 */
	private Handler handler;
	private ProgressBar bar = null;

	/**
	 * Copies every cookie from the PersistentCookieStore into the WebView CookieManager for url,
	 * once session cookies are removed, then syncs so the next request to url can send them.
	 */
	public static void synCookies(Context context, String url) {

		// createInstance has to run before the CookieSyncManager.getInstance call at the end,
		// which throws if no instance exists.
		CookieSyncManager.createInstance(context);

		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);

		cookieManager.removeSessionCookie();// 移除

		PersistentCookieStore cookieStore = new PersistentCookieStore(context);

		// 每个cookie单独设置: setCookie 只取一个 name=value
		for (Cookie cookie : cookieStore.getCookies()) {
			cookieManager.setCookie(url, cookie.getName() + "=" + cookie.getValue());// cookies是在HttpClient中获得的cookie
		}

		CookieSyncManager.getInstance().sync();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		// 放开线程策略限制
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// The views are looked up before init(), because init writes the intent's title into
		// title.
		title = (TextView) findViewById(R.id.tv_head_title);
		exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		exit.setOnClickListener(this);
		init();

	}

	private void init() {
		bar = (ProgressBar) findViewById(R.id.progressBar2);
		Intent intent = getIntent();
		title.setText(intent.getStringExtra("title"));
		tag = intent.getStringExtra("exit");
		String url = intent.getStringExtra("url");
		String postData = intent.getStringExtra("postData");
		// web() has to run before loadurl, because it is what assigns wv.
		web();
		loadurl(wv, url, postData);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Messages are ignored only while the main thread is flagged interrupted;
				// otherwise what 0 sets the bar to arg1 and what 1 hides it.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 0:
						bar.setProgress(msg.arg1);
						break;
					case 1:
						bar.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

	}

	@SuppressLint("JavascriptInterface")
	private void web() {
		wv = (WebView) findViewById(R.id.webv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// 4.2 以下页面脚本可通过反射调用对象的全部公有方法, 故只在 4.2 及以上注册
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			wv.addJavascriptInterface(this, "pay_success");
		}
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 页面通过 objc:// 地址回调支付结果
				if (url.equals("objc://android_method_success")) {
					if (tag.equals("")) {
						Intent intent_shopping = new Intent(
								"jason.broadcast.shopping_action");
						intent_shopping.putExtra("code", "0");
						intent_shopping.putExtra("msg", "");
						// This one goes out system-wide, while the next goes through
						// LocalBroadcastManager and reaches only receivers in this app's process.
						sendBroadcast(intent_shopping);
						Intent intent2 = new Intent("com.zhuan.egou.shopping");
						intent2.putExtra("code", "0");
						intent2.putExtra("msg", "");
						LocalBroadcastManager.getInstance(ActivityJDPay.this).sendBroadcast(intent2);
					} else {
						Intent intent = new Intent("demo.broadcast.action2");
						intent.putExtra("code", "3");
						intent.putExtra("msg", "");
						LocalBroadcastManager.getInstance(ActivityJDPay.this).sendBroadcast(intent);
						// Sets the zoom animations for the finish() that follows.
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
					finish();
				} else if (url.equals("objc://android_method_fail")) {
					if (tag.equals("")) {
						Intent intent_shopping = new Intent(
								"jason.broadcast.shopping_action");
						intent_shopping.putExtra("code", "0");
						intent_shopping.putExtra("msg", "");
						sendBroadcast(intent_shopping);
						Intent intent2 = new Intent("com.zhuan.egou.shopping");
						intent2.putExtra("code", "0");
						intent2.putExtra("msg", "");
						LocalBroadcastManager.getInstance(ActivityJDPay.this).sendBroadcast(intent2);
					} else {
						Intent intent = new Intent("demo.broadcast.action2");
						intent.putExtra("code", "3");
						intent.putExtra("msg", "");
						LocalBroadcastManager.getInstance(ActivityJDPay.this).sendBroadcast(intent);
						overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
					}
					finish();
				} else {
					// For any other url, when a hit test result exists and the scheme is weixin,
					// the url is handed to an outside app through ACTION_VIEW; otherwise it loads
					// in this WebView.
					WebView.HitTestResult hit = view.getHitTestResult();
					if (hit != null) {
						// Without "://" the whole url is the scheme; for example, about:blank
						// yields itself, which is not weixin.
						String scheme = url.split("://")[0];
						if (scheme.equals("weixin")) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(url);
							intent.setData(content_url);
							try {
								startActivity(intent);
							} catch (ActivityNotFoundException e) {
								// When no installed app handles the intent, a tip is shown instead
								// of letting the exception escape.
								TipsUtil.showInf(ActivityJDPay.this, "请安装微信客户端");
							}
						} else {
							view.loadUrl(url);
						}
					} else {
						view.loadUrl(url);
					}

				}
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// At 100 the bar is hidden; any other value, for example 40, is sent as what 0
				// with arg1 40.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				} else {
					Message m = new Message();
					m.what = 0;
					m.arg1 = progress;
					handler.sendMessage(m);
				}
				super.onProgressChanged(view, progress);
			}
		});
	}

	/**
	 * Cookies are synced first so the POST can carry them; postData is then turned into bytes by
	 * EncodingUtils.getBytes with the charset name "base64".
	 */
	public void loadurl(WebView webview, String url, String postData) {
		synCookies(this, url);
		webview.postUrl(url, EncodingUtils.getBytes(postData, "base64"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public void onClick(View v) {
		// Only the header exit view closes the screen; clicks from other ids are ignored.
		switch (v.getId()) {
		case R.id.iv_head_exit:
			finish();
			break;

		default:
			break;
		}
	}

	public void log(String str) {
		Log.e("", str);
	}

}
