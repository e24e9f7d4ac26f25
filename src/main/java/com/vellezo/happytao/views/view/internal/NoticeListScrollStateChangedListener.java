package com.vellezo.happytao.views.view.internal;

public abstract interface NoticeListScrollStateChangedListener {
	/**
	 * Single callback; receives the new scroll state as an int.
	 */
	public abstract void changedListener(int paramInt);
}
