/*
 * Adds a list screen's load-more footer and page counter on top of BaseFragment, with the same
 * behaviour as the grid base. renderLoadingView inflates the footer, keeps its text and image
 * views and starts the loading animation, so it must run before setLoadingView or
 * showLoadMoreView. The pageNum counter starts at 1 and only moves forward while loadFinish is
 * true.
 */
package com.vellezo.happytao.views.activity.fragment.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.views.viewdata.base.LoadDataListView;

/**
 * 带有ListView 的Fragment 类
 * 
 * @className BaseListFragment
 */
public abstract class BaseListFragment extends BaseFragment implements
	LoadDataListView {
	/**
	 * 当前第几页
	 */
	public int pageNum = 1;
	public View loadingLayout;
	/**
	 * 是否加载完毕
	 */
	public boolean loadFinish = true;
	public TextView pulldown_footer_text;
	public ImageView pulldown_footer_loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View renderLoadingView() {
		loadingLayout = getActivity().getLayoutInflater().inflate(
				R.layout.pulldown_footer, null);
		loadingLayout.setClickable(false);
		pulldown_footer_text = (TextView) loadingLayout
				.findViewById(R.id.pulldown_footer_text);
		pulldown_footer_loading = (ImageView) loadingLayout
				.findViewById(R.id.pulldown_footer_loading);
		AnimationDrawable loadingAnima = (AnimationDrawable) pulldown_footer_loading
				.getBackground();
		// The animation starts as soon as the footer is built, before it is shown anywhere.
		loadingAnima.start();
		return loadingLayout;
	}

	@Override
	public void showLoadMoreView() {

		// Example: with loadFinish true and pageNum 3, one call makes pageNum 4; with loadFinish
		// false nothing changes and the footer is left as it is.
		if (loadFinish) {
			pageNum += 1;
			setLoadingView("正在加载更多...", View.VISIBLE);
		}
	}

	@Override
	public void setLoadingView(String txt, int visible) {
		// Both footer views come from renderLoadingView and are null until it has run.
		pulldown_footer_text.setText(txt);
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
