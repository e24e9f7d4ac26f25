/*
 * Callback interface whose single method receives an int scroll state value.
 */
package com.vellezo.happytao.views.view.internal;

public interface NoticeListScrollStateChangedListener {
	void changedListener(int scrollState);
}
