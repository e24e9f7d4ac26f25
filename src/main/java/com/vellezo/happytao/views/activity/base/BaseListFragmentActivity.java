/*
 * Fragment-activity base that builds and drives a load-more footer for lists. renderLoadingView
 * creates the footer, starts its spinner and stores the views that setLoadingView and
 * showLoadMoreView later change, so it must be called before either. pageNum starts at 1 and grows
 * by one per allowed load-more.
 */
package com.vellezo.happytao.views.activity.base;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.views.viewdata.base.LoadDataListView;

public abstract class BaseListFragmentActivity extends BaseFragmentActivity
		implements LoadDataListView {

	public int pageNum = 1; // 当前页为1
	public boolean loadFinish = true; // 是否允许加载更多(在执行 loading 动作前要手动设置该值为 false)
	public TextView pulldown_footer_text;
	public ImageView pulldown_footer_loading;
	public View loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("InflateParams")
	@Override
	public View renderLoadingView() {
		// Inflated without a parent; the footer's own layout params are ignored and nothing
		// attaches it here.
		loadingLayout = getLayoutInflater().inflate(R.layout.pulldown_footer,
				null);
		loadingLayout.setClickable(false);
		pulldown_footer_text = (TextView) loadingLayout
				.findViewById(R.id.pulldown_footer_text);
		pulldown_footer_loading = (ImageView) loadingLayout
				.findViewById(R.id.pulldown_footer_loading);
		// The spinner needs an AnimationDrawable background, or the cast fails.
		AnimationDrawable animationDrawable = (AnimationDrawable) pulldown_footer_loading
				.getBackground();
		animationDrawable.start();
		return loadingLayout;
	}

	@Override
	public void showLoadMoreView() {
		// Blocked while loadFinish is false; otherwise pageNum 1 turns into 2 before the footer
		// updates.
		if (loadFinish) {
			pageNum++;
			setLoadingView("正在加载更多...", View.VISIBLE);
		}
	}

	@Override
	public void setLoadingView(String load_text, int visible) {
		// Only the spinner takes the visibility argument; the text is always updated.
		pulldown_footer_text.setText(load_text);
		pulldown_footer_loading.setVisibility(visible);
	}

	@Override
	public View getLoadingView() {
		return loadingLayout;
	}

	@Override
	public void setRefresh() {

	}
}
