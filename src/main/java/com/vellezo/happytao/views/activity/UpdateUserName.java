/*
 * Lets the user change their nickname. The old name arrives as the "name" extra and is shown only
 * as a hint. The update button checks the network, trims the input and posts it with device fields
 * to the nickname endpoint. Each reply that sends a message ends in a toast from the handler,
 * which also closes the screen. On code 0 it first broadcasts the new name with data "201" under
 * UserObject.action, so a profile screen registered for that action can refresh its label.
 */
package com.vellezo.happytao.views.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.net.NetWork_Status_Listener;
import com.vellezo.happytao.views.activity.base.BaseActivity;

import cz.msebera.android.httpclient.Header;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改昵称
 */

public class UpdateUserName extends BaseActivity implements View.OnClickListener {

    private EditText update_username = null;
    /**
     * Old nickname from the launching intent; because it is set as the hint, the input field
     * itself starts empty.
     */
    private String username = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nic);
        username = getIntent().getStringExtra("name");
        init();
    }

    private void init() {
        findViewById(R.id.iv_head_exit).setOnClickListener(this);
        findViewById(R.id.update).setOnClickListener(this);
        update_username = ((EditText) findViewById(R.id.update_username));
        update_username.setHint(username);
        TextView exit_t = ((TextView) findViewById(R.id.exit));
        Drawable drawable = getResources().getDrawable(R.mipmap.exit);
        assert drawable != null;
        // setCompoundDrawables draws with the drawable's own bounds, so they must be set before
        // the call; here 40 by 60 pixels.
        drawable.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable, null, null, null);
        exit_t.setText("个人资料");
    }

    //监听接口
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_head_exit:
                finish();
                overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                break;
            case R.id.update:

                // The network check runs before input validation, so with no connection the user
                // gets the connect prompt even when the field is empty.
                boolean network_status_bool = NetWork_Status_Listener.isNetworkAvailable(UpdateUserName.this);
                if (network_status_bool) {
                    final String name = update_username.getText().toString().trim();
                    // Trimming first makes an entry of only spaces count as empty, so nothing is
                    // posted.
                    if (!name.equals("")) {
                        postUsername(name);
                    } else {
                        Toast.makeText(UpdateUserName.this, "请输入您的昵称", Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(UpdateUserName.this, "请连接网络", Toast.LENGTH_LONG).show();


                break;
            default:
                break;
        }
    }

    private void postUsername(final String name) {
        String url = "http://api.shop.example/set_nickname";
        AsyncHttpClient client = new AsyncHttpClient();
        // The client reuses cookies kept by a PersistentCookieStore on this context, so the post
        // carries the cookies saved from earlier requests.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(this);
        client.setCookieStore(myCookieStore);

        // Form fields are the nickname plus device, os, ver and time read from static fields of
        // Main, with platform fixed to "0".
        HashMap<String, String> hashmap = new HashMap<>();
        hashmap.put("nickname", name);

        hashmap.put("device", Main.DEVICE);
        hashmap.put("platform", "0");
        hashmap.put("os", Main.OS);
        hashmap.put("ver", Main.VER);
        hashmap.put("time", String.valueOf(Main.TIME));
        RequestParams  params= new RequestParams(hashmap);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Only status 200 is parsed; any other status that reaches onSuccess sends no
                // message, so the screen stays open.
                if (statusCode == 200) {
                    String result = new String(responseBody);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(result);
                        // optInt yields 0 when "code" is absent, so such a reply takes the success
                        // branch; codes other than 0 and 1 send no message.
                        switch (jsonObject.optInt("code")) {
                            case 0:
                                Message message = new Message();
                                message.what = 0;
                                message.obj = "修改昵称成功！";
                                handler.sendMessage(message);
                                //成功以后把数据传递到广播那里
                                Intent intent = new Intent(UserObject.action);
                                // "201" travels as a string; UserObject's receiver parses it into
                                // a number and routes it to its nickname case.
                                intent.putExtra("data", "201");
                                intent.putExtra("name", name);
                                sendBroadcast(intent);

                                break;
                            case 1:
                                message = new Message();
                                message.what = 0;
                                message.obj = jsonObject.optString("msg");
                                handler.sendMessage(message);

                                break;
                        }

                    } catch (JSONException e) {
                        // A body that is not valid JSON is reported with the same generic failure
                        // text as a network error.
                        Message message = new Message();
                        message.what = 0;
                        message.obj = "修改失败";
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {

                Message message = new Message();
                message.what = 0;
                message.obj = "修改失败";
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the activity on the main thread, so messages are handled there; every message
     * with what 0 shows its text and finishes the activity, whether the change worked or not.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    String information =  (String) msg.obj;
                    Toast.makeText(UpdateUserName.this, information, Toast.LENGTH_LONG).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
