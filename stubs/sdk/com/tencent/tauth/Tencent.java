// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent (QQ sign-in service). There is no QQ service here:
// login checks nothing and answers with an identity made for this device (an openid from the app id and the
// device's ANDROID_ID, a fresh access token), in the JSON shape the SDK hands to its listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /** login answers its listener directly and starts no activity, so no result comes back here. */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", hex(UUID.nameUUIDFromBytes((token.getAppId() + "/" + device).getBytes())));
            response.put("access_token", hex(UUID.randomUUID()));
            response.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    private static String hex(UUID id) {
        return id.toString().replace("-", "").toUpperCase();
    }
}
