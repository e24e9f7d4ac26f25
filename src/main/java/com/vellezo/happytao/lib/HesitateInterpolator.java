/*
 * Maps inputs 0, 0.25, 0.5 and 1 to 0, 0.4375, 0.5 and 1 through a cubic centered at one half.
 */
package com.vellezo.happytao.lib;

import android.view.animation.Interpolator;

/**
 * 补间动画
 * 
 */
public class HesitateInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float input) {
		// 三次曲线:两端快、中间停顿
		float x = 2.0f * input - 1.0f;
		return 0.5f * (x * x * x + 1.0f);
	}
}
