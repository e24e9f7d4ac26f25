/*
 * Finishes the activity passed to its constructor when it receives an intent whose action is
 * "EXIT"; any other action does nothing.
 */
package com.vellezo.happytao.views.recevier;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered for "EXIT" by BaseActivity and BaseFragmentActivity: finishes its activity.
 */
public class ExitReceiver extends BroadcastReceiver {
	private Activity activity;

	public ExitReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The constant goes first, so an intent with a null action gives false instead of
		// throwing.
		if ("EXIT".equals(intent.getAction())) {
			activity.finish();
		}
	}
}
