/*
 * Abstract RelativeLayout base with no behaviour of its own; the constructor only passes context
 * and XML attributes to the parent layout.
 */
package com.vellezo.happytao.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 吸顶头部容器的基类
 */
public abstract class StickHeaderLayout extends RelativeLayout {

	public StickHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
