// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (QQ sign-in service): answers the profile of the
// identity the Tencent stand-in made, a nickname and a picture taken from its openid (no QQ picture server
// exists here, so the picture is one the backend replacement draws on its /img/ path).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("nickname", "QQ" + token.getOpenId().substring(0, 6));
            response.put("figureurl_qq_2", "http://api.shop.example/img/qq" + token.getOpenId().substring(0, 6) + "_100x100.png");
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
}
