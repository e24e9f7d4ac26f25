/*
 * Sets up a header and a WebView with JavaScript and DOM storage enabled, then loads the url
 * extra. Clicked links stay in the same WebView, a progress bar follows loading and hides at 100,
 * and back walks the page history before closing. The title extra also names the page for Umeng's
 * page timing between onResume and onPause.
 */
package com.vellezo.happytao.views.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;
import com.vellezo.happytao.views.activity.base.BaseActivity;

/**
 * In-app web page: loads the "url" extra, shows "title" and labels the back control with "exit".
 */
public class Web extends BaseActivity implements View.OnClickListener {
	private WebView wv;
	private ProgressBar bar;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		((TextView) findViewById(R.id.tv_head_title)).setText(title);
		TextView exit_t = (TextView) findViewById(R.id.exit);
		Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
		// setCompoundDrawables draws only with bounds already set, so 40×60 is given here.
		drawable1.setBounds(0, 0, 40, 60);
		exit_t.setCompoundDrawables(drawable1, null, null, null);
		exit_t.setText(intent.getStringExtra("exit"));
		LinearLayout exit = (LinearLayout) findViewById(R.id.iv_head_exit);
		exit.setVisibility(View.VISIBLE);
		exit.setOnClickListener(this);

		bar = (ProgressBar) findViewById(R.id.progressBar2);
		wv = (WebView) findViewById(R.id.webv);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDomStorageEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// Links open inside this page.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the url here stops the system from passing it to an
				// outside browser.
				view.loadUrl(url);
				return true;
			}
		});
		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Example: progress 40 shows the bar at 40, 100 hides it, and any later lower
				// value shows it again.
				if (progress == 100) {
					bar.setVisibility(View.GONE);
				} else {
					bar.setVisibility(View.VISIBLE);
					bar.setProgress(progress);
				}
				super.onProgressChanged(view, progress);
			}
		});
		wv.loadUrl(intent.getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_head_exit) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes back in the page history first, then closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv.canGoBack()) {
				wv.goBack();
				// Consumed, so the activity stays open and super never sees this key.
				return true;
			}
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The same title goes to onPageStart here and onPageEnd in onPause so the two pair up.
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
