/*
 * Shows a two-button confirmation dialog and, on confirm, sends an exchange request from a worker
 * thread and reports the server's message as a toast. popupWinow stores the activity in a static
 * field and wires the buttons. getSendDuiHuan posts money, account and type through PostUtils and
 * turns the JSON reply into a handler message. The static handler then shows that message on the
 * stored activity. The dialog closes as soon as the request starts, so the result never appears
 * inside it.
 */
package com.vellezo.happytao.views.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.net.PostUtils;

import org.json.JSONObject;

public class DuiHuanPopupWinow {

	/**
	 * Set on each popupWinow call and read by handler, so every toast appears on the activity of
	 * the most recent dialog, even when an earlier request answers later.
	 */
	private static Activity activity;

	/**
	 * 弹出兑换确认窗口
	 */
	public static void popupWinow(final Activity context, String msg1,
			String msg2, final String money, final String account,
			final String type) {
		activity = context;
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dbb_duihuan);

		TextView tishi = (TextView) dialog.findViewById(R.id.tishi);
		tishi.setText(msg1);
		TextView tishi2 = (TextView) dialog.findViewById(R.id.tishi2);
		tishi2.setText(msg2);

		Button left = (Button) dialog.findViewById(R.id.left_btn);
		Button right = (Button) dialog.findViewById(R.id.right_btn);
		dialog.show();
		left.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		right.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request starts and the dialog closes at once; the user sees the result only
				// later, as a toast.
				getSendDuiHuan(money, account, type, context);

				dialog.dismiss();
			}

		});
	}

	/**
	 * Only starts the worker thread and returns at once; the outcome reaches the user through
	 * handler, never through a return value.
	 */
	private static void getSendDuiHuan(final String money,
			final String account, final String type, final Activity context) {
		// The network call runs off the UI thread; no answer, an empty one, one that is not JSON or
		// any other exception shows 兑换失败.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					PostUtils postUtil = new PostUtils(context);
					// The three values go to postQBDuiHuan as one array, in the order money,
					// account, type.
					String[] strings = { money, account, type };
					String jsonString = postUtil.postQBDuiHuan(strings);

					if (jsonString.equals("")) {
						handler.sendMessage(handler.obtainMessage(202, "兑换失败"));
						return;
					}
					JSONObject jsonObject = new JSONObject(jsonString);
					// optInt returns 0 when "code" is missing or not a number, so a reply with no
					// code takes the first branch.
					int code = jsonObject.optInt("code");
					// Code 0 is sent as what 200 and any other code as what 202, each with the
					// server's msg; optString gives an empty toast text when msg is absent.
					switch (code) {
					case 0:
						// 创建一个Message
						Message message = new Message();
						message.what = 200;
						message.obj = jsonObject.optString("msg");
						handler.sendMessage(message);
						break;

					default:
						// 创建一个Message
						Message message1 = new Message();
						message1.what = 202;
						message1.obj = jsonObject.optString("msg");
						handler.sendMessage(message1);
						break;
					}
				} catch (RuntimeException e) {
					handler.sendMessage(handler.obtainMessage(202, "兑换失败"));
				} catch (Exception e) {
					handler.sendMessage(handler.obtainMessage(202, "兑换失败"));
				}
			}
		}).start();

	}

	/**
	 * Built at class load with no explicit Looper, so it is bound to the looper of the thread that
	 * first initializes this class; that lets the worker thread's messages run the Toast code
	 * there.
	 */
	private static Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				Toast toast = Toast.makeText(activity, (String) msg.obj,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 160);
				toast.show();
				break;

			default:
				Toast toast1 = Toast.makeText(activity, (String) msg.obj,
						Toast.LENGTH_SHORT);
				toast1.setGravity(Gravity.CENTER, 0, 160);
				toast1.show();
				break;
			}
		}
	};

}
