package com.vellezo.happytao.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the cart total; a plain TextView.
 */
public class MoneyTextView extends TextView {

	public MoneyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
