/*
 * Robolectric tests that drive the app's cart, checkout, payment-page, recharge and phone top-up
 * screens end to end against the StubServer backend, reached over plain HTTP. Most tests launch
 * the app through Start and get Main; others build a single activity with Robolectric. They log in
 * with a fixed or freshly registered account, then click views and poll with waitFor until the UI,
 * the started-activity queue or the Helper database shows the expected state. The helpers share
 * the host controller, which checkout() and the restart test rely on, so start() must run before
 * checkout().
 */
package com.vellezo.happytao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.PersistentCookieStore;
import com.vellezo.happytao.jdpay.ActivityJDPay;
import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.activity.*;
import com.vellezo.happytao.views.activity.fragment.FragmentAll;
import com.vellezo.happytao.views.adapter.HomeReMenGalleryAdapter;
import com.vellezo.happytao.views.adapter.ShoppingAdapterTwo;
import com.vellezo.happytao.views.fragmet.MainHome;
import com.vellezo.happytao.views.fragmet.MainShopping;

import cz.msebera.android.httpclient.impl.cookie.BasicClientCookie;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** Cart, checkout (balance and external payment), recharge, recharge records and the phone top-up setting. */
public class CartJobsTest extends JobTest {
    /**
     * Counter appended to every generated phone number, so two registrations in one run differ
     * even when the time-derived digits repeat.
     */
    private static int seq;
    /**
     * Controller of the activity Start.launch() created; checkout() pauses and resumes it, and the
     * first test destroys it before launching again.
     */
    private ActivityController<? extends Activity> host;

    @After
    public void emptyTheCart() { Helper.setClear_Shopping(app); }             // the cart table outlives a test

    // ---- helpers -------------------------------------------------------------------------------
    /** The dialog shown last, once it shows this text. */
    private static Dialog dialog(String text) throws Exception {
        // Polls until the latest dialog is showing and its tishi text equals the argument; no
        // dialog yet, or a dismissed one, counts as not ready.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tishi);
            return t != null && text.equals(t.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }
    /**
     * Resolves the id inside the activity and hands the view to the View overload of click.
     */
    private static void click(Activity a, int id) throws Exception { click(a.findViewById(id)); }
    /** The backend replacement's state: while a test holds its lock, every request waits (and the app's time out). */
    private static Object backend() { return ReflectionHelpers.getStaticField(StubServer.class, "store"); }
    /** The app started from the launcher with an empty cart (the cart table outlives a test); returns Main. */
    private Main start() throws Exception { return start(true); }
    /**
     * Passing false keeps the cart table as it is, which lets a test check what survived a
     * restart.
     */
    private Main start(boolean emptyCart) throws Exception {
        if (emptyCart) Helper.setClear_Shopping(app);
        host = Start.launch();
        Start.run(1500);
        // Drains every queued start intent, so later next() and getNextStartedActivity() calls see
        // only intents the test itself caused.
        while (shadowOf(app).getNextStartedActivity() != null) { }               // the first start's product tour
        return (Main) host.get();
    }
    /** Adds the n home goods with most shares left to the cart with the home page's cart button; returns their titles. */
    private static List<String> addFromHome(Main main, int n) throws Exception {
        MainHome home = fragment(main, MainHome.class);
        waitFor(() -> home.gridView.getAdapter() != null && home.gridView.getAdapter().getCount() >= n);
        HomeReMenGalleryAdapter a = (HomeReMenGalleryAdapter) home.gridView.getAdapter();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) order.add(i);
        // Sorts the adapter positions by remaining shares, highest first, parsed as ints;
        // remaining values "5" and "12" at positions 0 and 1 give the order [1, 0]. A non-numeric
        // value would throw NumberFormatException.
        order.sort((x, y) -> Integer.parseInt(a.getItem(y).getRemaining()) - Integer.parseInt(a.getItem(x).getRemaining()));
        List<String> titles = new ArrayList<>();
        // Takes the first n positions; the waitFor above guarantees the adapter holds at least n
        // items.
        for (int i : order.subList(0, n)) {
            // Builds a fresh row with getView and clicks its cart button, so the click reaches the
            // same listener a row on screen would have.
            a.getView(i, null, home.gridView).findViewById(R.id.shopping_btn).performClick();
            titles.add(a.getItem(i).getTitle());
        }
        Start.run(100);
        return titles;
    }
    private static ListView cartList(Main main) { return (ListView) fragment(main, MainShopping.class).getView().findViewById(R.id.recycler_view_test_rv); }
    private static View row(Main main, int i) { return row(cartList(main), i); }
    /** Back on Main (the screen over it closed), opens the cart tab, sets every row to the given count and taps 结算. */
    private void checkout(Main main, String count) throws Exception {
        // Pausing and resuming Main walks it through the lifecycle it goes through when a screen
        // above it closes.
        host.pause().resume();
        click(main, R.id.radio_btn_shopping_lay);
        // The row count is re-read on every pass, and each row's count field gets the same typed
        // value.
        for (int i = 0; i < cartList(main).getAdapter().getCount(); i++) ((TextView) row(main, i).findViewById(R.id.item_content)).setText(count);
        fragment(main, MainShopping.class).getView().findViewById(R.id.pay).performClick();
    }
    /** The checkout screen the cart opened, once its list and the server's pay methods show. */
    private ShoppingListActivity checkoutScreen() throws Exception {
        // The cart queues the checkout intent asynchronously, so wait for it before next() starts
        // the activity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ShoppingListActivity s = next(ShoppingListActivity.class);
        // The JD radio button becomes visible only once the pay methods have arrived, so waiting
        // on it covers the server's answer as well as the list.
        waitFor(() -> ((ListView) s.findViewById(R.id.shopping_list)).getAdapter() != null && s.findViewById(R.id.rb_jing_dong).isShown());
        return s;
    }
    /** Taps the pay button and lets the 1 s progress popup run out. */
    private static void pay(ShoppingListActivity s) throws Exception {
        click(s, R.id.btn_submit_submit);
        // Moves the main looper clock 1200 ms ahead, beyond the popup's 1 s, so its delayed work
        // runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
    }
    /** A fresh account (balance 0) registered through the backend's register paths; returns its phone. */
    private static String register() throws Exception {
        // Builds "137", five digits of microseconds modulo 100000, then three digits of seq: 4821
        // and seq 1 give "13704821001", 11 digits in all.
        String phone = "137" + String.format("%05d%03d", System.nanoTime() / 1000 % 100000, ++seq);
        send("http://api.shop.example/send_code", "username=" + phone);
        // The register step needs the code issued by send_code, which StubServer.sentCode reads
        // back, so the two calls must come in this order.
        send("https://api.shop.example/register", "username=" + phone + "&auth_code=" + StubServer.sentCode(phone));
        // The password is set on a different host, after the code-verified register call.
        send("https://api.app.example/register_2", "username=" + phone + "&password=123456");
        return phone;
    }
    private static String send(String url, String body) throws Exception { return send(url, body, null); }
    /**
     * setDoOutput makes this a POST with the body written as UTF-8; getInputStream throws an
     * IOException when the backend answers with an error status.
     */
    private static String send(String url, String body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
    /** What the backend answers this app's device (the session falls back to the device it logged in from). */
    private static String fetch(String url) throws Exception {
        // The device is appended as the last parameter, so callers pass a URL that already ends in
        // "?" or "&".
        try (InputStream in = new URL(url + "device=" + URLEncoder.encode(Main.DEVICE, "UTF-8")).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
    /** Loads the payment page ActivityJDPay posts to, as its WebView would (with the cookie it gave it), and follows the result link. */
    private static void payPage(ActivityJDPay pay, String mustShow) throws Exception {
        // Reads the target URL and form body from the intent, and the cookie the activity put into
        // CookieManager for that URL.
        String url = pay.getIntent().getStringExtra("url"), cookie = CookieManager.getInstance().getCookie(url);
        // A null cookie would throw here instead of failing the assertion with a message.
        assertTrue(cookie, cookie.startsWith("sid="));
        String page = send(url, pay.getIntent().getStringExtra("postData"), cookie);
        assertTrue(page, page.contains(mustShow) && page.contains("订单未支付"));
        String link = page.substring(page.indexOf("objc://"), page.indexOf('"', page.indexOf("objc://")));
        WebView wv = pay.findViewById(R.id.webv);
        // The shadow WebView does not run the page, so the result link is handed straight to the
        // activity's WebViewClient.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link);
        // Following the result link must close the payment screen.
        assertTrue(pay.isFinishing());
        Start.run(100);
    }

    // ---- jobs ----------------------------------------------------------------------------------
    @Test
    public void cartShowsAddedGoodsCountsTotalAndBadgeAndKeepsThemAcrossARestart() throws Exception {
        Main main = start();
        List<String> titles = addFromHome(main, 2);
        click(main, R.id.radio_btn_shopping_lay);
        View cart = fragment(main, MainShopping.class).getView();
        assertEquals(2, cartList(main).getAdapter().getCount());
        assertEquals(titles.get(0), text(row(main, 0), R.id.title));
        assertEquals("10", text(row(main, 0), R.id.item_content));
        // Each added good enters the cart with count 10 at 1 per share, so two rows give 20;
        // adding one to row 0 makes 21, removing one from row 1 gives back 20, and unchecking row
        // 1 leaves row 0's 11.
        assertEquals("￥20", text(cart, R.id.money));
        assertEquals("2", text(main, R.id.number));
        click(row(main, 0).findViewById(R.id.btn_add));
        assertEquals("￥21", text(cart, R.id.money));
        click(row(main, 1).findViewById(R.id.btn_reduce));
        assertEquals("￥20", text(cart, R.id.money));
        click(row(main, 1).findViewById(R.id.sp_item_cb));                        // unchecked rows don't count
        assertEquals("￥11", text(cart, R.id.money));
        click(((ShoppingAdapterTwo.ViewHolder) row(main, 1).getTag()).bin);     // its id is the row position
        assertEquals(1, cartList(main).getAdapter().getCount());
        assertEquals("1", text(main, R.id.number));
        click(cart.findViewById(R.id.pay));                                                    // logged out: the login screen first
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told which screen sent it through the port extra, "1" here.
        assertEquals("1", login.getStringExtra("port"));
        // The old Main is destroyed before start(false) launches the app again, just as the user
        // restarts it.
        host.pause().stop().destroy();
        Main again = start(false);                                                // the cart is kept across a restart
        assertEquals(1, cartList(again).getAdapter().getCount());
        assertEquals(titles.get(0), text(row(again, 0), R.id.title));
        assertEquals("11", text(row(again, 0), R.id.item_content));
        assertEquals("￥11", text(fragment(again, MainShopping.class).getView(), R.id.money));
        Helper.setIncrease_Shopping(app, "手机壳", "10", "2", "10", "2", "", "", "0");   // its remaining unknown
        // The broadcast with code "2" makes the cart take up the row just written straight into
        // the table; afterwards the cart has a second row to type into.
        app.sendBroadcast(new Intent(MainShopping.shopping_action).putExtra("code", "2"));
        Start.run(100);
        ((TextView) row(again, 1).findViewById(R.id.item_content)).setText("3");   // typed: kept, no cap of 0
        // The typed count is written to the database for that good as it stands.
        assertEquals(3, Helper.getQuery_Goods(app, "10"));
    }

    @Test
    public void checkoutPaysFromTheBalanceAndEmptiesTheCart() throws Exception {
        Main main = start();
        login("13800000001", "123456");
        List<String> titles = addFromHome(main, 2);
        checkout(main, "1");
        ShoppingListActivity s = checkoutScreen();
        assertEquals("￥2", text(s, R.id.meonys));
        ListView list = s.findViewById(R.id.shopping_list);
        assertEquals(titles.get(1), text(row(list, 1), R.id.title));
        // Index 3 of the stored parameters is read as the balance in coins, the same number the
        // balance option shows.
        int balance = Integer.parseInt(Helper.getParameter(app).get(3));
        assertTrue(text(s, R.id.rb_qiang_bi).contains("余额: " + balance + "金币"));
        // Two goods at count 1 cost 2, which the balance covers, so the pay goes through the
        // balance and shows 支付成功.
        pay(s);
        Dialog done = dialog("支付成功");
        assertTrue(text(s, R.id.rb_qiang_bi).contains("余额: " + (balance - 2) + "金币"));
        waitFor(() -> Helper.getQuery_Shopping(app).isEmpty());                   // the cart is told and empties
        // The cart badge is hidden once the cart is empty.
        waitFor(() -> main.findViewById(R.id.shopping_logo).getVisibility() == View.INVISIBLE);
        click(done.findViewById(R.id.right_btn));                                 // 查看抢购记录: the purchase is there
        assertTrue(s.isFinishing());
        ListView records = fragment(next(RecordsActivity.class), FragmentAll.class).getView().findViewById(R.id.pull_refresh_list);
        // At least two records are needed, one for each good just bought.
        waitFor(() -> records.getAdapter() != null && records.getAdapter().getCount() >= 2);
        View newest = records.getAdapter().getView(0, null, records);
        assertTrue(titles.contains(text(newest, R.id.title)));
        click(newest.findViewById(R.id.shopping_button));                         // and goes back into the cart from there
        waitFor(() -> cartList(main).getAdapter().getCount() == 1);
    }

    @Test
    public void externalPaymentsStayUnpaidAndKeepTheCart() throws Exception {
        Main main = start();
        // A freshly registered account starts with balance 0, so a total of 3 cannot be paid from
        // it.
        login(register(), "123456");
        addFromHome(main, 1);
        checkout(main, "3");
        ShoppingListActivity s = checkoutScreen();
        pay(s);                                                                   // balance 0 < 3: Alipay instead, unpaid
        click(dialog("支付失败").findViewById(R.id.left_btn));                     // 继续: Main goes to all goods
        // Main switches to the all-goods page, which its toolbar title shows.
        waitFor(() -> text(main, R.id.text_view_toolbar_title).equals("更多商品"));
        assertTrue(s.isFinishing());
        checkout(main, "3");
        ShoppingListActivity s2 = checkoutScreen();
        // Each click toggles a pay option, and the assertions below depend on the order of these
        // taps.
        click(s2, R.id.rb_qiang_bi);                                              // no balance, the bank page (JD)
        click(s2, R.id.rb_jing_dong);
        click(s2, R.id.rb_qiang_bi);                                              // the balance box on and off again keeps the bank
        click(s2, R.id.rb_qiang_bi);
        pay(s2);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityJDPay jd = next(ActivityJDPay.class);
        assertEquals("京东支付", text(jd, R.id.tv_head_title));
        // The page must show the amount of 3 and an unpaid order before the result link is
        // followed.
        payPage(jd, "金额：¥3");
        // An unpaid external payment leaves the single cart row in place.
        assertEquals(1, Helper.getQuery_Shopping(app).size());
        // The backend holds no payment record with status 0 for this device.
        assertTrue(fetch("http://api.shop.example/user_pay_bo_records?status=0&pageNo=1&").contains("\"data\":[]"));
    }

    @Test
    public void paymentPageTakesEveryStoredCookieAndFollowsThePagesLinks() throws Exception {
        // The payment screen is built straight from an intent, with the target URL and form body
        // it posts.
        String url = "http://api.payapp.example/iapppay/recharge";
        Intent open = new Intent(app, ActivityJDPay.class).putExtra("title", "微信支付").putExtra("exit", "我的")
                .putExtra("url", url).putExtra("postData", "money=35");
        // Built once before any login, so no session cookie exists yet; this build must not fail
        // without one.
        Robolectric.buildActivity(ActivityJDPay.class, open).setup();            // nobody has logged in: no cookie yet
        login("13800000001", "123456");
        BasicClientCookie uid = new BasicClientCookie("uid", "7");                // a uid cookie beside the session's
        uid.setDomain("api.payapp.example");
        new PersistentCookieStore(app).addCookie(uid);
        // A second build after login picks up the stored cookies, the session's and the added uid
        // one.
        ActivityJDPay pay = Robolectric.buildActivity(ActivityJDPay.class, open).setup().get();
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("uid=7") && cookie.contains("sid="));
        WebView wv = pay.findViewById(R.id.webv);
        // Marks the touched element as a plain link, so the client treats the next URL as a tap on
        // a link.
        shadowOf(wv).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));  // a link, as on a device
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://api.payapp.example/hd");
        // An ordinary http link loads in the same WebView and does not leave the screen.
        assertEquals("http://api.payapp.example/hd", shadowOf(wv).getLastLoadedUrl());
        // With checking on, startActivity throws when no installed activity resolves the intent.
        shadowOf(app).checkActivities(true);                                      // no WeChat on this device
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "weixin://wap/pay?prepayid=1");
        toast("请安装微信客户端");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void checkoutRefusesAnEmptyCartAndDropsSoldOutGoods() throws Exception {
        Main main = start();
        click(main, R.id.radio_btn_shopping_lay);
        View cart = fragment(main, MainShopping.class).getView();
        // The empty-cart background shows when the cart has no rows.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.gouwuchekong_bg).getVisibility());
        click(cart.findViewById(R.id.pay));
        toast("付款金额必须大于0");
        // An empty cart must not open any screen.
        assertNull(shadowOf(app).peekNextStartedActivity());
        login("13800000003", "123456");
        // A good written straight into the cart table, beside the one added below.
        Helper.setIncrease_Shopping(app, "智能手机 64G", "1", "100", "10", "100", "5", "", "0");  // period 1, put in the cart before it filled
        addFromHome(main, 1);
        // Holding StubServer's store lock stalls the cart check until the app's request times out,
        // so the failure toast shows while the lock is still held.
        synchronized (backend()) {                                                // the cart check fails: told, 结算 taken again
            checkout(main, "2");
            toast("获取数据失败");
        }
        // Once the lock is released, a second tap on 结算 must work normally.
        cart.findViewById(R.id.pay).performClick();
        ShoppingListActivity s = checkoutScreen();
        ListView list = s.findViewById(R.id.shopping_list);
        assertEquals(2, list.getAdapter().getCount());
        int expired = 0;
        for (int i = 0; i < 2; i++) if (row(list, i).findViewById(R.id.guoqi).getVisibility() == View.VISIBLE) expired++;
        // Exactly one of the two rows is marked as expired.
        assertEquals(1, expired);
        // Both rows were set to count 2 and only the unexpired one is charged, so the total is 2.
        assertEquals("￥2", text(s, R.id.meonys));
        waitFor(() -> cartList(main).getAdapter().getCount() == 1);               // the cart drops it too
        // The expired good is also removed from the database, not only from the list.
        assertEquals(1, Helper.getQuery_Shopping(app).size());
    }

    @Test
    public void rechargeThroughAlipayOrWebPagesStaysUnpaid() throws Exception {
        Main main = start();
        login(register(), "123456");
        click(main, R.id.radio_btn_my_lay);
        click(main, R.id.btn_center_infos_recharge);
        RechargeActivity r = next(RechargeActivity.class);
        assertEquals("充值", text(r, R.id.tv_head_title));
        waitFor(() -> r.findViewById(R.id.rb_ipay).isShown());
        // The account is new with balance 0; choosing 100 through Alipay ends in 支付失败, and the
        // screen stays open.
        click(r, R.id.rb3);                                                       // 100 by Alipay: the stand-in answers unpaid
        click(r, R.id.btn_center_recharge);
        Dialog failed = dialog("支付失败");
        assertFalse(r.isFinishing());
        click(failed.findViewById(R.id.left_btn));                                // 继续充值
        ((TextView) r.findViewById(R.id.rb6)).setText("35");                        // own amount, WeChat page
        click(r, R.id.rb_ipay);
        click(r, R.id.btn_center_recharge);
        ActivityJDPay wx = next(ActivityJDPay.class);
        assertEquals("微信支付", text(wx, R.id.tv_head_title));
        // The WeChat option posts to the https recharge page.
        assertEquals("https://api.payapp.example/iapppay/recharge", wx.getIntent().getStringExtra("url"));
        payPage(wx, "金额：¥35");
        click(dialog("").findViewById(R.id.right_btn));                           // the recharge screen is told; 查看充值记录
        MoneyActivity m = next(MoneyActivity.class);
        assertEquals("充值记录", text(m, R.id.tv_head_title));
        // With no paid recharge the records screen shows this toast and does not stay loading.
        toast("获取数据失败，请稍后再试！");                                        // no paid recharge: said, not left loading
        // The backend's own record list for this device is empty as well.
        assertTrue(fetch("http://api.shop.example/show_money_records?").contains("\"money_rec\":[]"));
    }

    @Test
    public void aRefusedRechargeOrderSaysSoAndCanBeOrderedAgain() throws Exception {
        login(register(), "123456");
        // Built straight from an intent: index 4 of the stored parameters is passed as the user
        // id.
        RechargeActivity r = Robolectric.buildActivity(RechargeActivity.class, new Intent(app, RechargeActivity.class)
                .putExtra("userid", Helper.getParameter(app).get(4)).putExtra("title", "我的")).setup().get();
        waitFor(() -> r.findViewById(R.id.rb_ipay).isShown());
        ((TextView) r.findViewById(R.id.rb6)).setText("00");                        // no amount: the backend refuses the order
        for (int way : new int[]{R.id.rb_zhi_fu_bao, R.id.rb_jing_dong}) {
            // Resetting the toasts ensures each pass checks its own toast and not the one left
            // from the pass before.
            ShadowToast.reset();
            click(r, way);
            click(r, R.id.btn_center_recharge);
            toast("支付异常");
        }
        ((TextView) r.findViewById(R.id.rb6)).setText("30");
        Start.run(50);
        click(r, R.id.btn_center_recharge);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // rb_jing_dong, the last option chosen in the loop, is still selected, so the new amount
        // goes to the payment page as its last form field.
        assertTrue(next(ActivityJDPay.class).getIntent().getStringExtra("postData").endsWith("&money=30"));
    }

    @Test
    public void rechargeRecordsListThePaidRecharges() throws Exception {
        Main main = start();
        login("13800000002", "123456");
        click(main, R.id.radio_btn_my_lay);
        click(main, R.id.tv_center_chong);
        MoneyActivity m = next(MoneyActivity.class);
        ListView list = m.findViewById(R.id.pull_refresh_list);
        // This fixed account has two paid recharges, and they are listed in this order.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("充值50元", text(list.getAdapter().getView(0, null, list), R.id.money_item_money));
        assertEquals("充值100元", text(list.getAdapter().getView(1, null, list), R.id.money_item_money));
        click(m, R.id.btn_center_infos_recharge);                                 // 去充值
        // 去充值 opens the recharge screen with 我的 as its title extra.
        assertEquals("我的", next(RechargeActivity.class).getIntent().getStringExtra("title"));
    }

    @Test
    public void phoneTopUpSettingReadsAndSavesTheNumber() throws Exception {
        Main main = start();
        login(register(), "123456");
        IncomeJobsTest.fromMyPage(main, R.id.tv_center_topup);
        TopUpActivity t = next(TopUpActivity.class);
        Intent intent = t.getIntent();
        // The top-up screen receives the user's stored id through its id extra.
        assertEquals(Helper.getParameter(app).get(4), intent.getStringExtra("id"));
        Start.run(300);
        // A freshly registered account has no top-up number saved yet.
        assertEquals("", text(t, R.id.et_phonenumbers));
        ((TextView) t.findViewById(R.id.et_phonenumbers)).setText("1380000");
        click(t, R.id.save_btn);
        // Seven digits are rejected with a different message from the one for 11 digits that are
        // not a phone number.
        toast("无效的手机号码");
        ((TextView) t.findViewById(R.id.et_phonenumbers)).setText("23912345678");   // 11 digits, but no phone number
        click(t, R.id.save_btn);
        toast("请输入正确的手机号码");
        assertFalse(t.isFinishing());
        ((TextView) t.findViewById(R.id.et_phonenumbers)).setText("13912345678");
        click(t, R.id.save_btn);
        toast("设置成功");
        // A valid number is saved and the screen closes.
        assertTrue(t.isFinishing());
        // Reopening with the same intent has to load the saved number back from the backend.
        TopUpActivity again = Robolectric.buildActivity(TopUpActivity.class, intent).setup().get();
        waitFor(() -> text(again, R.id.et_phonenumbers).equals("13912345678"));
    }
}
