/*
 * Shares one Handler for result delivery; getInstance rebuilds it if the public field was set to
 * null.
 */
package com.vellezo.happytao.model.utils;

import android.os.Handler;

/**
 * 避免创建多个Handler
 */
public class SinglerHandler extends Handler {

	public static SinglerHandler handler = new SinglerHandler();

	public static SinglerHandler getInstance() {
		if (handler == null) {
			handler = new SinglerHandler();
		}
		return handler;
	}

}
