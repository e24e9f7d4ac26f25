/*
 * Shows two result dialogs on the popup_window layout with relabeled buttons: one after a top-up
 * and one after a purchase. In popupWinow the left button only closes the dialog; the right one
 * finishes the activity and opens MoneyActivity with a records url. In popupWinow_goods both
 * buttons finish the activity, and the right one also opens RecordsActivity. There is no try here,
 * so an exception while building the dialog reaches the caller.
 */
package com.vellezo.happytao.views.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vellezo.happytao.R;
import com.vellezo.happytao.views.activity.MoneyActivity;
import com.vellezo.happytao.views.activity.RecordsActivity;

public class ZfbPopupWinow {

	/**
	 * 弹出窗口
	 */
	public static void popupWinow(final Activity context, String msg1,
			String msg2) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.popup_window);

		final TextView tishi = (TextView) dialog.findViewById(R.id.tishi);
		tishi.setText(msg1);
		final TextView tishi2 = (TextView) dialog.findViewById(R.id.tishi2);
		tishi2.setText(msg2);

		Button left = (Button) dialog.findViewById(R.id.left_btn);
		Button right = (Button) dialog.findViewById(R.id.right_btn);
		// Left continues the top-up and right shows the top-up records.
		left.setText("继续充值");
		right.setText("充值纪录");
		// setCancelable is not called, so back closes the dialog without either button's action.
		dialog.show();
		left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the dialog closes; the calling activity stays open for another top-up.
				dialog.dismiss();
			}
		});
		right.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				context.finish();

				Intent intent = new Intent();
				// MoneyActivity receives the extras "url" as "/show_money_records" and "stu" as
				// "0"; the calling activity is finished first.
				intent.putExtra("url", "/show_money_records");
				intent.putExtra("stu", "0");
				intent.setClass(context, MoneyActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * 弹出窗口
	 */
	public static void popupWinow_goods(final Activity context, String msg1,
			String msg2) {
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.popup_window);

		final TextView tishi = (TextView) dialog.findViewById(R.id.tishi);
		tishi.setText(msg1);
		final TextView tishi2 = (TextView) dialog.findViewById(R.id.tishi2);
		tishi2.setText(msg2);

		Button left = (Button) dialog.findViewById(R.id.left_btn);
		Button right = (Button) dialog.findViewById(R.id.right_btn);
		left.setText("继续抢购");
		right.setText("抢单纪录");
		dialog.show();
		left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike popupWinow's left button, this one also finishes the calling activity.
				dialog.cancel();
				context.finish();
			}
		});
		right.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
				context.finish();

				Intent intent = new Intent();
				// RecordsActivity starts with no extras here, unlike PopupWinow.popupWinow, which
				// passes a title.
				intent.setClass(context, RecordsActivity.class);
				context.startActivity(intent);
			}
		});
	}
}
