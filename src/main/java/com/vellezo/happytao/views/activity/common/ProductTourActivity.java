/*
 * Shows a fixed set of text pages in a ViewPager, each a centred TextView built on demand from
 * PAGES, and closes with a fade when the start button is pressed on any page. Umeng times it as a
 * named page while it is resumed.
 */
package com.vellezo.happytao.views.activity.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellezo.happytao.R;

/**
 * First-run (and after-upgrade) tutorial that Main opens on top of itself. Swipe through the
 * pages; the start button closes it and reveals Main.
 */
public class ProductTourActivity extends Activity implements View.OnClickListener {
	/**
	 * The page count comes from this array, so adding a string adds a page; each \n breaks a page
	 * into lines.
	 */
	private static final String[] PAGES = { "挑选心仪奖品\n参与抢购",
			"人次凑满即刻揭晓\n幸运号码公开计算", "中奖后设置收货地址\n奖品免费送到家" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_tour);
		ViewPager pager = (ViewPager) findViewById(R.id.tour_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PAGES.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// The page view itself is the key object, so an identity check is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(ProductTourActivity.this);
				page.setGravity(Gravity.CENTER);
				page.setTextSize(22);
				page.setText(PAGES[position]);
				// Added here and removed in destroyItem, because a PagerAdapter manages the
				// container's children itself.
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.tour_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click closes, since only the start button has this listener.
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("引导页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("引导页");
		MobclickAgent.onPause(this);
	}
}
