/*
 * Shows the "more" screen: a header with a back row, the app's version name, and rows that open
 * web pages or log the user out. initView looks up the views, wires every row to the single
 * onClick and fills the version label. onClick either starts the Web activity with a url, title
 * and back-label extra or, for logout, calls getExit. getExit sends a logout request whose JSON
 * reply becomes a message for handler, which runs the local logout, opens LoginActivity and
 * notifies other screens by broadcast. Main.login_bool is the shared state that decides whether
 * the logout row is visible, and it is cleared on a successful logout.
 */
package com.vellezo.happytao.views.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.R;
import com.vellezo.happytao.utils.db.Helper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends Activity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutmore);
        initView();
    }

    private void initView() {
        TextView about_versioncode = (TextView) findViewById(R.id.about_versioncode);
        TextView tv_head_title = (TextView) findViewById(R.id.tv_head_title);
        tv_head_title.setText("更多");
        //--------------------顶部退出退出---------------------------
        LinearLayout iv_head_exit = (LinearLayout) findViewById(R.id.iv_head_exit);
        TextView exit_t = (TextView) findViewById(R.id.exit);
        // The drawable needs explicit bounds because setCompoundDrawables, unlike the
        // WithIntrinsicBounds variant, draws nothing without them; here it is sized 40 by 60
        // pixels.
        Drawable drawable1 = getResources().getDrawable(R.mipmap.exit);
        assert drawable1 != null;
        drawable1.setBounds(0, 0, 40, 60);
        exit_t.setCompoundDrawables(drawable1, null, null, null);
        // The back label comes from the caller's "exit" extra; without that extra the label is
        // null and the TextView shows it as empty.
        exit_t.setText(getIntent().getStringExtra("exit"));
        //--------------------顶部退出退出---------------------------

        RelativeLayout about_about = (RelativeLayout) findViewById(R.id.about_about);
        RelativeLayout about_help = (RelativeLayout) findViewById(R.id.about_help);
        RelativeLayout service_policy = (RelativeLayout) findViewById(R.id.service_policy);
        RelativeLayout consumer_protect = (RelativeLayout) findViewById(R.id.consumer_protect);
        RelativeLayout logout = (RelativeLayout) findViewById(R.id.logout);
        // The logout row is made visible only while logged in; otherwise it keeps the visibility
        // given in the layout.
        if (Main.login_bool) {
            logout.setVisibility(View.VISIBLE);
        }
        about_about.setOnClickListener(this);
        about_help.setOnClickListener(this);
        service_policy.setOnClickListener(this);
        consumer_protect.setOnClickListener(this);
        logout.setOnClickListener(this);
        iv_head_exit.setOnClickListener(this);
        PackageInfo info = null;

        PackageManager manager = this.getPackageManager();
        try {
            // Flag 0 asks for no extra package data, since only versionName is needed; for
            // versionName "1.2" the label reads "v1.2".
            info = manager.getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        assert info != null;
        about_versioncode.setText("v" + info.versionName);
    }

    @Override
    public void onClick(View v) {
        // The Web intent is built up front and each page row only adds extras; the logout and back
        // cases set it to null so the check at the end starts nothing.
        Intent intent = new Intent(AboutActivity.this, Web.class);
        switch (v.getId()) {
            case R.id.about_about:
                try {
                    // Each page row passes the page url, the page title, and the same text this
                    // screen uses as its own title as the back label of the web page.
                    intent.putExtra("url", "http://api.shop.example/show_aboutus ");
                    intent.putExtra("title", "关于我们");
                    intent.putExtra("exit", "更多");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.about_help:
                try {
                    intent.putExtra("url", "http://api.shop.example/questions");
                    intent.putExtra("title", "帮助中心");
                    intent.putExtra("exit", "更多");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.service_policy:
                try {
                    intent.putExtra("url", "http://api.shop.example/show_service");
                    intent.putExtra("title", "服务协议");
                    intent.putExtra("exit", "更多");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.consumer_protect:
                try {
                    intent.putExtra("url", "http://api.shop.example/show_consumer");
                    intent.putExtra("title", "保障说明");
                    intent.putExtra("exit", "更多");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.logout:
                getExit();
                intent = null;
                break;
            case R.id.iv_head_exit:
                intent = null;
                AboutActivity.this.finish();
                break;
        }
        if (intent != null) {
            startActivity(intent);
            // Called right after startActivity so the zoom animations apply to that transition.
            overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
        }
    }

    /**
     * Sends the logout request with the stored cookies so the server can tie it to the session;
     * nothing more is shown until handler receives 0 or 1.
     */
    private void getExit() {
        Toast.makeText(AboutActivity.this, "正在注销", Toast.LENGTH_LONG).show();
        String url = "http://api.shop.example/index?" + Main.PHONE_PARAN;
        AsyncHttpClient client = new AsyncHttpClient();
        PersistentCookieStore cookieStore = new PersistentCookieStore(AboutActivity.this);
        client.setCookieStore(cookieStore);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                // Only HTTP 200 is handled, and within it only reply code 0 counts as success; any
                // other code leaves the screen as it is without a message, while a body that fails
                // to parse sends 1 and the failure toast.
                switch (statusCode) {
                    case 200:   //http响应码
                        String json = new String(bytes);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            int code = jsonObject.optInt("code");
                            switch (code) {
                                case 0://成功
                                    // This broadcast, with data "4" and limited to this app's
                                    // package, goes out before handler runs the local logout.
                                    Intent intent = new Intent("jason.broadcast.action");
                                    intent.putExtra("data", "4");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                    Main.login_bool = false;
                                    handler.sendEmptyMessage(0);
                                    break;
                            }
                        } catch (JSONException e) {
                            handler.sendEmptyMessage(1);
                        } catch (NullPointerException e) {
                            handler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            handler.sendEmptyMessage(1);
                        }
                        break;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Created with the activity, so it runs on the main thread and the toasts and activity changes
     * requested from the network callback happen there. What 0 ends the local session through
     * Helper, closes this screen, opens LoginActivity and tells the main screen with data "8";
     * what 1 only reports the failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Helper.loginOut(AboutActivity.this);
                    Toast.makeText(AboutActivity.this, "注销成功", Toast.LENGTH_LONG).show();
                    AboutActivity.this.finish();
                    Main.login_bool = false;
                    Intent intent = new Intent(AboutActivity.this, LoginActivity.class);
                    startActivity(intent);
                    Intent intent1 = new Intent("jason.broadcast.main");
                    intent1.putExtra("data", "8");
                    intent1.setPackage(getPackageName());
                    sendBroadcast(intent1);
                    break;
                case 1:
                    Toast.makeText(AboutActivity.this, "注销失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}
