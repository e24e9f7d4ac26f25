/*
 * Static helpers that build dialogs with the MyDialog style: a network warning, a payment result,
 * a timed progress bar, a lucky-number grid, a rules page and a push notice. Most button handlers
 * close the dialog and then finish the calling activity, send a broadcast or start another
 * activity. The progress dialog is the only stateful part. popupWinowProgressBar stores the
 * dialog, the bar and the caller's handler in static fields, then starts updateProgress.
 * updateProgress reposts itself every 10 ms through handler, and handler moves the bar until the
 * count passes 99, then closes the dialog and reports to the caller.
 */
package com.vellezo.happytao.views.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.StringUtils;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.RecordsActivity;
import com.vellezo.happytao.views.adapter.LuckNumBerListAdapter;

import java.util.List;

public class PopupWinow {
	/**
	 * These four fields are shared by popupWinowProgressBar, updateProgress and handler; a second
	 * call before the first completes replaces bar, dialog and result handler while the same
	 * counter keeps running.
	 */
	private static ProgressBar bar = null;
	private static Handler mHandler = null;
	private static Dialog mDialog = null;
	/**
	 * Tick counter raised once per updateProgress run and reset to 0 only when the bar completes.
	 */
	private static int progress = 0;

	/**
	 * 网络提示弹窗
	 */
	public static void popupWinow_NetWork(final Activity context, String msg1,
			String msg2) {
		// Any exception while building or showing the dialog is only printed, so the caller gets
		// no sign that nothing appeared.
		try {
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.popup_window);

			final TextView tishi = (TextView) dialog.findViewById(R.id.tishi);
			final TextView tishi2 = (TextView) dialog.findViewById(R.id.tishi2);
			try {
				tishi.setText(msg1);
				tishi2.setText(msg2);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			Button left = (Button) dialog.findViewById(R.id.left_btn);
			Button right = (Button) dialog.findViewById(R.id.right_btn);
			dialog.show();
			// Back and outside taps no longer close the dialog, so the user must choose one of the
			// two buttons.
			dialog.setCancelable(false);
			right.setText("设置");
			left.setText("关闭");
			left.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					// Closing the dialog also finishes the calling activity, with the zoom
					// animation.
					context.finish();
					context.overridePendingTransition(R.anim.zoomin,
							R.anim.zoomout);
				}
			});
			right.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					context.finish();
					// Above API 14 (ICE_CREAM_SANDWICH) the general settings screen opens; at 14
					// or below, the wireless settings screen opens.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						context.startActivity(new Intent(
								android.provider.Settings.ACTION_SETTINGS));
					} else {
						context.startActivity(new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS));
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出窗口
	 */
	public static void popupWinow(final Activity context, String msg1,
			String msg2, final String title, final String pages) {
		try {
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.popup_window);

			final TextView tishi = (TextView) dialog.findViewById(R.id.tishi);
			final TextView tishi2 = (TextView) dialog.findViewById(R.id.tishi2);
			try {
				tishi.setText(msg1);
				tishi2.setText(msg2);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			Button left = (Button) dialog.findViewById(R.id.left_btn);
			Button right = (Button) dialog.findViewById(R.id.right_btn);
			dialog.show();
			dialog.setCancelable(false);
			left.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.cancel();
					// pages must not be null: a switch on a null String throws
					// NullPointerException, and this listener runs outside the surrounding try.
					// Newest and Detail send data "0" to their own action, TaR shows a toast, and
					// any other value adds nothing.
					switch (pages) {
					case "Newest":
						Intent intent = new Intent("com.zhuan.egou.newest");
						intent.putExtra("data", "0");
						context.sendBroadcast(intent);
						break;
					case "Detail":
						Intent intent1 = new Intent("com.zhuan.egou.detail");
						intent1.putExtra("data", "0");
						context.sendBroadcast(intent1);
						break;
					case "TaR":
						Toast tarToast = Toast.makeText(context, "支付成功，请等待揭晓",
								Toast.LENGTH_SHORT);
						tarToast.setGravity(Gravity.CENTER, 0, 160);
						tarToast.show();
						context.finish();
						context.overridePendingTransition(R.anim.zoomin,
								R.anim.zoomout);
						break;
					default:
						break;
					}
					// Whatever pages is, a broadcast with action "0x001" and data "0" follows, and
					// then the activity finishes.
					Intent i = new Intent("0x001");
					i.putExtra("data", "0");
					context.sendBroadcast(i);
					
					context.finish();
					context.overridePendingTransition(R.anim.zoomin,
							R.anim.zoomout);
				}
			});
			right.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.cancel();
					context.finish();
					// The title argument travels to RecordsActivity as the "title" extra; the
					// current activity is finished first.
					Intent intent = new Intent(context, RecordsActivity.class);
					intent.putExtra("title", title);
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出进度条
	 */
	public static void popupWinowProgressBar(final Activity context,
			int progress, Handler resultHandler) {
		try {
			// resultHandler gets one message with what 300 when the bar reaches 100.
			mHandler = resultHandler;
			mDialog = new Dialog(context, R.style.MyDialog);
			mDialog.setContentView(R.layout.popup_window_progressbar);
			bar = (ProgressBar) mDialog.findViewById(R.id.bar_item_more_pb);
			bar.setMax(100);
			mDialog.show();
			mDialog.setCancelable(false);
			// Starts the tick loop: updateProgress runs on handler's looper and schedules itself
			// again every 10 ms until handler removes it.
			handler.post(updateProgress);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 定义 Runnable
	static Runnable updateProgress = new Runnable() {
		public void run() {
			// Trace: ticks raise progress to 1, 2, ..., and each sends a message with that value;
			// values 1 to 99 move the bar, and tick 100 ends the loop, about 100 × 10 ms ≈ 1 s
			// after the start.
			progress++;
			// 定义一个 Message 用于操作 progressbar
			Message msg = handler.obtainMessage();
			msg.arg1 = progress;
			// The message is queued before the next tick is posted on the same handler, so tick
			// n's message is handled before tick n+1 runs.
			handler.sendMessage(msg);
			// 以延迟方式把 Runnable 对象放到 Queue 中
			handler.postDelayed(updateProgress, 10);
		}
	};
	// 控制进度条
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 <= 99) {
				bar.setProgress(msg.arg1);
			} else {
				// The dialog is cancelable(false), so it closes only at this point.
				mDialog.dismiss();
				Message message = new Message();
				message.what = 300;
				// Still 100 here, because the reset to 0 comes after the message is built.
				message.arg1 = progress;
				mHandler.sendMessage(message);
				progress = 0;
				// Dropping the pending tick stops the loop, and with the counter reset the next
				// progress dialog starts from 0.
				handler.removeCallbacks(updateProgress);
			}
		};
	};

	/**
	 * 弹出窗口，幸运号码
	 */
	public static void popupWinow_Lucknumber(Activity context, String mTitle,
			int mRc, List<String> mlist, String number) {
		try {
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.lucknumber);
			ImageView luck_gb = (ImageView) dialog.findViewById(R.id.gb);
			GridView mGridView = (GridView) dialog.findViewById(R.id.gridview);
			Button exit_btn = (Button) dialog.findViewById(R.id.exit_btn);

			final TextView title = (TextView) dialog.findViewById(R.id.title);
			final TextView rc = (TextView) dialog.findViewById(R.id.rc);
			try {
				title.setText(mTitle);
				// The count and the word 人次 each go through StringUtils.makeHtmlStr with a color
				// and are joined; for mRc 12 the count "12" gets #C12D42 and 人次 gets #A9A9A9, and
				// Html.fromHtml renders the pair.
				String mrc = StringUtils.makeHtmlStr("" + mRc, "#C12D42")
						+ StringUtils.makeHtmlStr("人次", "#A9A9A9");
				rc.setText(Html.fromHtml(mrc));
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			// The grid shows mlist through LuckNumBerListAdapter, which also gets number.
			mGridView.setAdapter(new LuckNumBerListAdapter(context, mlist,
					number));
			dialog.show();
			// The image and the exit button both only dismiss; setCancelable is never called here,
			// so back also closes the dialog.
			luck_gb.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			exit_btn.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出窗口,计算规则
	 */
	public static void popupWinow_JSFS(Context context) {
		try {
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.popojsfs);
			Button exit_btn = (Button) dialog.findViewById(R.id.exit_btn);
			dialog.show();
			exit_btn.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 弹出窗口
	 */
	public static void popupWinowJPush(final Context context,
			final Class<?> cls, String mTitle, String mValue, final int code) {
		try {
			final Dialog dialog = new Dialog(context, R.style.MyDialog);
			dialog.setContentView(R.layout.popup_window_jpush);

			final TextView title = (TextView) dialog.findViewById(R.id.title);
			final TextView value = (TextView) dialog.findViewById(R.id.value);
			try {
				title.setText(mTitle);
				value.setText(mValue);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}

			Button left = (Button) dialog.findViewById(R.id.left_btn);
			Button right = (Button) dialog.findViewById(R.id.right_btn);
			// Code 207 relabels the right button; clicking it opens the notice screen.
			if (code == 207) {
				right.setText("知道了");
			}

			dialog.show();
			dialog.setCancelable(false);
			left.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					dialog.cancel();
				}
			});
			// Only codes 204 to 207 act here. For any other code the right button leaves the dialog
			// open, and only the left button closes it.
			right.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 204 sends data "2" to action "jason.broadcast.main" and closes; 206 opens
					// cls and closes.
					if (code == 204) {
						// 发送广播通知主界面
						Intent intent_main = new Intent("jason.broadcast.main");
						intent_main.putExtra("data", "2");
						context.sendBroadcast(intent_main);
						dialog.dismiss();
						dialog.cancel();
					} else if (code == 205) {
						try {
							// Main.login_bool is read at click time, not when the dialog is built;
							// without login a toast appears and the dialog stays open.
							if (Main.login_bool) {
								Intent intent_zhongjiang = new Intent(context,
										cls);
								context.startActivity(intent_zhongjiang);
								dialog.dismiss();
								dialog.cancel();
							} else {
								Toast.makeText(context, "请登录后操作", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else if (code == 206) {
						Intent intent_wuliu = new Intent(context, cls);
						context.startActivity(intent_wuliu);
						dialog.dismiss();
						dialog.cancel();
					} else if (code == 207) { // the notice screen reads the push code (3) and the text
						context.startActivity(new Intent(context, cls).putExtra("code", String.valueOf(code - 204)).putExtra("value", mValue));
						dialog.dismiss();
					}
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
