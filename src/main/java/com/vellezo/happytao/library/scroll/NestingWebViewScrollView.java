package com.vellezo.happytao.library.scroll;

import android.content.Context;
import android.widget.ScrollView;

/**
 * ScrollView around a WebView: the WebView is laid out at its full content height and scrolls
 * with this view.
 */
public class NestingWebViewScrollView extends ScrollView {

	public NestingWebViewScrollView(Context context) {
		super(context);
		setFillViewport(true);
	}
}
