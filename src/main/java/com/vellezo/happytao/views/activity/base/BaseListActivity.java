/*
 * Base for list activities with the same load-more footer as the grid base. renderLoadingView must
 * run before setLoadingView or showLoadMoreView, because it fills the text and spinner fields
 * those two write to. Each allowed showLoadMoreView call raises pageNum by one and shows the
 * loading text.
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

public abstract class BaseListActivity extends BaseActivity implements LoadDataListView {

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

	@SuppressLint("InflateParams")@Override
	public View renderLoadingView() {
		// No parent is given, so the footer's root layout params are dropped and the view is not
		// attached here.
		loadingLayout = this.getLayoutInflater().inflate(R.layout.pulldown_footer, null);
		loadingLayout.setClickable(false);
		pulldown_footer_text = (TextView) loadingLayout.findViewById(R.id.pulldown_footer_text);
		pulldown_footer_loading = (ImageView) loadingLayout.findViewById(R.id.pulldown_footer_loading);
		// Throws if the spinner's background is not an AnimationDrawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) pulldown_footer_loading.getBackground();
		animationDrawable.start();

		return loadingLayout;
	}
	
	@Override
	public void showLoadMoreView() {
		// With loadFinish false the page count and footer stay as they are; with it true, page 3
		// becomes 4.
		if (loadFinish) {
			pageNum++;
			setLoadingView("正在加载更多...", View.VISIBLE);
		}
	}

	@Override
	public void setLoadingView(String load_text, int visible) {
		// visible takes a View visibility constant and affects only the spinner, never the text.
		pulldown_footer_text.setText(load_text);
		pulldown_footer_loading.setVisibility(visible);
	}

	@Override
	public void setRefresh() {
		
	}

	@Override
	public View getLoadingView() {
		return loadingLayout;
	}
}
