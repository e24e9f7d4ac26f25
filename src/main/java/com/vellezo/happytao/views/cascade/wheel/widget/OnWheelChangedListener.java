package com.vellezo.happytao.views.cascade.wheel.widget;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever current wheel positions is changed:
 * <li> New Wheel position is set
 * <li> Wheel view is scrolled
 */
public interface OnWheelChangedListener {

	/**

	 * @param wheel
	 *     the wheel view whose state has changed.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
