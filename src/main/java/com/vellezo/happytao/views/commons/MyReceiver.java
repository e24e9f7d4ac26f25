/*
 * Receives push-service broadcasts and dispatches on the intent action. A received notification
 * with a JSON extra becomes an app-wide broadcast with action jason.broadcast.main, data "7", and
 * a code and message chosen from the payload's code field. An opened notification starts the Main
 * activity with the push extras attached. Custom messages go to processCustomMessage, and the
 * registration and connection-change actions only read their extras.
 */
package com.vellezo.happytao.views.commons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.vellezo.happytao.views.activity.Main;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Custom receiver
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Returns the push extra payload, or null when that key is absent.
     */
    private static String getPushExtra(Bundle bundle) {
        return bundle.getString(JPushInterface.EXTRA_EXTRA);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The extra payload is read once before dispatch, but only the notification-received
        // branch uses it.
        String data = getPushExtra(bundle);

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            processCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // A notification without extra data has nothing to parse and sends nothing.
            if (data == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(data);
                // optInt yields 0 when code is absent or not a number, so such payloads take case
                // 0. Push codes 0 to 3 map to broadcast codes "204" to "207", and any other code
                // sends nothing. Example: {"code":3,"msg":"x"} broadcasts code "207" with msg "x".
                switch (jsonObject.optInt("code")) {
                    case 0:
                        String msg1 = jsonObject.optString("msg");
                        Intent intent_main = new Intent("jason.broadcast.main");
                        intent_main.putExtra("data", "7");
                        intent_main.putExtra("code", "204");
                        intent_main.putExtra("msg", msg1);
                        context.sendBroadcast(intent_main);
                        break;
                    case 1:
                        String msg2 = jsonObject.optString("msg");
                        Intent intent_main2 = new Intent("jason.broadcast.main");
                        intent_main2.putExtra("data", "7");
                        intent_main2.putExtra("code", "205");
                        intent_main2.putExtra("msg", msg2);
                        context.sendBroadcast(intent_main2);
                        break;
                    case 2:
                        Intent intent_main3 = new Intent("jason.broadcast.main");
                        intent_main3.putExtra("data", "7");
                        intent_main3.putExtra("code", "206");
                        // Case 2 ignores any msg in the payload and always sends the literal text
                        // "null".
                        intent_main3.putExtra("msg", "null");
                        context.sendBroadcast(intent_main3);
                        break;
                    case 3:
                        String msg4 = jsonObject.optString("msg");
                        Intent intent_main4 = new Intent("jason.broadcast.main");
                        intent_main4.putExtra("data", "7");
                        intent_main4.putExtra("code", "207");
                        intent_main4.putExtra("msg", msg4);
                        context.sendBroadcast(intent_main4);
                        break;

                    default:
                        break;
                }
            } catch (JSONException e) {
                // A payload that is not valid JSON fails in the JSONObject constructor, so the
                // error is printed and no broadcast is sent.
                e.printStackTrace();
            }

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            //打开自定义的Activity
            Intent i = new Intent(context, Main.class);
            // code "1" is set before the push extras are copied in, so a push extra also named
            // code would replace it.
            i.putExtra("code", "1");
            i.putExtras(bundle);
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP brings
            // Main forward by finishing the activities above an existing instance.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            //在这里根据 JPushInterface.EXTRA_EXTRA 的内容处理代码，比如打开新的Activity， 打开一个网页等..

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        }
    }

    private void processCustomMessage(Context context, Bundle bundle) {
    }
}
