/*
 * Lets a subclass supply a WebView and wraps it in a NestingWebViewScrollView, so that the parent
 * StickHeaderScrollViewFragment can use it as its scrolling content. createView is final: it first
 * calls createWebView, keeps the result for getWebView, and then adds it as the only child of a
 * new scroll container.
 */
package com.vellezo.happytao.library;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.vellezo.happytao.library.scroll.NestingWebViewScrollView;

/**
 * 使用解析：
 * 
 * 1.创建你的WebViewFragment继承此类，然后必须实现 createWebView()
 * 方法，返回一个你创建好的WebView
 * 
 * 2.如果要获取WebView 调用 getWebView()
 *
 */
public abstract class StickHeaderWebViewFragment extends StickHeaderScrollViewFragment {

	/** 实现StickHeaderWebViewFragment的抽象方法 */
	public abstract WebView createWebView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	public StickHeaderWebViewFragment() {
	}

	public StickHeaderWebViewFragment(int layoutId) {
		this.layoutId = layoutId;
	}

	/** 资源布局ID */
	int layoutId;
	WebView webView;

	@Override
	public final ScrollView createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The WebView must exist before it can be added, so createWebView runs first.
		webView = createWebView(inflater, container, savedInstanceState);
		NestingWebViewScrollView myScrollView = new NestingWebViewScrollView(
				getActivity());
		myScrollView.addView(webView);
		return myScrollView;
	}

	/**
	 * Returns null until createView has run.
	 */
	public WebView getWebView() {
		return webView;
	}

}
