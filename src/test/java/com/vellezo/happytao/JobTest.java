package com.vellezo.happytao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.views.activity.LoginActivity;
import com.vellezo.happytao.views.activity.Main;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the app in its host, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    /** The backend replacement's address, as the app's host names it. */
    protected static final String API = "http://api.shop.example";
    protected Application app;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();                                          // once per JVM: screens built without launch() reach it too
    }

    /** Launches the app from the launcher, as a device does, and lets the start's requests answer. */
    protected Main launch() throws Exception {
        Main main = (Main) Start.launch().get();
        Start.run(1500);
        return main;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) Start.run(20);
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Creates the activity the app last started, with the intent it was started with. */
    protected <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in through the login screen with a phone number and password; returns once it closed. */
    protected void login(String phone, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("port", "0")).setup().get();
        ((EditText) login.findViewById(R.id.et_login_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_login_password)).setText(password);
        login.findViewById(R.id.btn_login_ui_login).performClick();
        waitFor(login::isFinishing);
    }

    /** The text of the TextView with this id under a view. */
    protected static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** The text of the TextView with this id on a screen. */
    protected static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Waits until the latest toast shows this text. */
    protected static void toast(String text) throws Exception { waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())); }

    /** Clicks a view and lets the main looper run 50 ms. */
    protected static void click(View v) throws Exception { v.performClick(); Start.run(50); }

    /** The screen's first fragment of this type. */
    protected static <T> T fragment(FragmentActivity a, Class<T> type) {
        for (Object f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The view the list's adapter makes for row i. */
    protected static View row(AdapterView<?> list, int i) { return list.getAdapter().getView(i, null, list); }

    /** The device a test account logs in from at the backend, as a form field. */
    protected static String dev(String phone) { return "device=test-" + phone; }

    /** The backend's JSON answer to a GET of the path. */
    protected static JSONObject get(String path) { return post(path, null); }

    /** The backend's JSON answer to a POST of the form (a GET where the form is null). */
    protected static JSONObject post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
            if (form != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) { return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
        } catch (Exception e) {
            throw new AssertionError(path, e);
        }
    }

    /** The product's period in progress, as the catalogue lists it, on whichever page. */
    protected static JSONObject current(String title) {
        for (int page = 1; ; page++) {
            JSONObject msg = get("/products?pageNo=" + page).getJSONObject("msg");
            for (Object o : msg.getJSONArray("data"))
                if (title.equals(((JSONObject) o).getString("title"))) return (JSONObject) o;
            if (msg.getIntValue("leftCount") <= 0) throw new AssertionError(title + " not listed");
        }
    }

    /** Logs the account in on its test device and buys count lucky numbers of the product's current period from its balance. */
    protected static void buy(String phone, String title, int count) {
        assertEquals(0, post("/login", "username=" + phone + "&password=123456&" + dev(phone)).getIntValue("code"));
        String items = "[{\"pid\":\"" + current(title).getString("_id") + "\",\"money\":" + count + "}]";
        assertEquals(0, post("/create_cart", "play_type=0&items=" + URLEncoder.encode(items, StandardCharsets.UTF_8) + "&" + dev(phone)).getIntValue("code"));
    }

    /** As buy; a period this fills is drawn the given seconds later. */
    protected static void buy(String phone, String title, int count, int drawDelay) {
        String old = System.setProperty("happytao.server.drawDelay", "" + drawDelay);
        try {
            buy(phone, title, count);
        } finally {
            if (old == null) System.clearProperty("happytao.server.drawDelay"); else System.setProperty("happytao.server.drawDelay", old);
        }
    }
}
