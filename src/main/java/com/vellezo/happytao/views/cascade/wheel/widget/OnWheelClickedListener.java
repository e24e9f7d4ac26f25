package com.vellezo.happytao.views.cascade.wheel.widget;

/**
 * Wheel clicked listener interface.
 * <p>The onItemClicked() method is called whenever a wheel item is clicked
 */
public interface OnWheelClickedListener {

	/**

	 * @param wheel
	 *     the wheel view whose state has changed.
	 * @param itemIndex
	 *     the item index
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
