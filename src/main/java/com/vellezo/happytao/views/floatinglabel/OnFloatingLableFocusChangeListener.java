/*
 * Callback for focus changes, given the view and its new focus state.
 */
package com.vellezo.happytao.views.floatinglabel;

import android.view.View;

public interface OnFloatingLableFocusChangeListener {
    public void onFocusChange(View v, boolean hasFocus);
}
