package com.vellezo.happytao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.views.activity.*;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Referral income, promotion, exchanging points (coins and Alipay cash-out) and exchange records. */
public class IncomeJobsTest extends JobTest {
    private static long nextPhone = 10_000_000L + new Random().nextInt(80_000_000);

    /** My income: from my page, the registration rewards and the commission tab, each with its total. */
    @Test
    public void myIncome() throws Exception {
        Main main = launch();
        login("13800000001", "123456");                      // seeded: invited 13800000002 (uid 10002), who invited 10003
        fromMyPage(main, R.id.reward);
        WoDeShouYi w = next(WoDeShouYi.class);
        List<Fragment> tabs = w.getSupportFragmentManager().getFragments();
        ListView reg = incomeList(w, 0), share = incomeList(w, 1);
        assertTrue(rows(reg).contains(List.of("10002", "50")));
        assertEquals("注册:" + sum(reg), WoDeShouYi.zhuche.getText().toString());
        w.findViewById(R.id.fencheng).performClick();
        Start.run(100);
        assertTrue(tabs.get(1).isVisible() && !tabs.get(0).isVisible());
        assertTrue(rows(share).containsAll(List.of(List.of("10002", "10"), List.of("10002", "5"), List.of("10003", "1"))));
        assertEquals("分成：" + sum(share), WoDeShouYi.fencheng.getText().toString());
    }

    /** Turned or restored, my income keeps its two tabs, and they still switch. */
    @Test
    public void myIncomeKeepsItsTwoTabsWhenRecreated() throws Exception {
        login("13800000001", "123456");
        WoDeShouYi w = Robolectric.buildActivity(WoDeShouYi.class).setup().recreate().get();
        List<Fragment> tabs = w.getSupportFragmentManager().getFragments();
        assertEquals(2, tabs.size());
        w.findViewById(R.id.fencheng).performClick();
        Start.run(100);
        assertTrue(tabs.get(1).isVisible() && !tabs.get(0).isVisible());
    }

    /** Every invitee's reward is listed (more than one page of them) and totalled; no recharge, no commission. */
    @Test
    public void incomeListsEveryInviteeReward() throws Exception {
        Main main = launch();
        referrer(12);
        fromMyPage(main, R.id.reward);
        WoDeShouYi w = next(WoDeShouYi.class);
        ListView reg = incomeList(w, 0), share = incomeList(w, 1);
        assertEquals(12, reg.getAdapter().getCount());
        assertEquals("注册:600", WoDeShouYi.zhuche.getText().toString());
        assertEquals(0, share.getAdapter().getCount());
        assertEquals("分成：0", WoDeShouYi.fencheng.getText().toString());
    }

    /** Leaving the income page before its answer comes (here: not logged in) still shows that answer, no crash. */
    @Test
    public void incomeAnswerAfterLeavingIsShown() throws Exception {
        launch();
        assertEquals(0, post("/logout", Main.PHONE_PARAN).getIntValue("code"));
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(null)) {                                // the backend answers once the user has left
            Robolectric.buildActivity(WoDeShouYi.class).setup().pause().stop().destroy();
        }
        toast("请先登录");
    }

    /** Promotion: user info, the daily sign-in (once a day), the share text and the links to income and exchange. */
    @Test
    public void promotion() throws Exception {
        Main main = launch();
        String[] me = referrer(1);
        fromMyPage(main, R.id.tv_center_tuiguang);
        Activity_TuiGuang t = next(Activity_TuiGuang.class);
        waitFor(() -> text(t, R.id.balance).equals("推广ID：" + me[1]));
        assertEquals(me().getString("nickname"), text(t, R.id.username));
        assertEquals("积分:50", text(t, R.id.score));
        t.findViewById(R.id.tv_meiri_qiandao).performClick();
        waitFor(() -> "签到成功，获得10积分".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        t.findViewById(R.id.tv_meiri_qiandao).performClick();
        waitFor(() -> "今天已经签到过了，明天再来吧".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(60, me().getIntValue("score"));
        t.findViewById(R.id.tv_tuiguang_fenxiang).performClick();
        MyTuiGuang share = next(MyTuiGuang.class);
        waitFor(() -> text(share, R.id.et_fenxiangtext).endsWith("/invite?uid=" + me[1]));
        assertEquals("您邀请好友注册可获得50积分", text(share, R.id.text1));
        assertEquals("您的1级徒弟充值您将获得充值金额的10%分成", text(share, R.id.text3));
        t.findViewById(R.id.tv_wode_shouyi).performClick();
        assertEquals(WoDeShouYi.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        t.findViewById(R.id.tv_zfb_duihuan).performClick();
        assertEquals(ZFBDuiHuan.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Exchange points for coins: the catalogue, an item's confirm popup, /exchange_submit, points down and balance up. */
    @Test
    public void exchangePointsForCoins() throws Exception {
        Main main = launch();
        referrer(20);                                           // 1000 points
        fromMyPage(main, R.id.point_exchange);
        ZFBDuiHuan z = next(ZFBDuiHuan.class);
        z.findViewById(R.id.dbb_dh).performClick();
        ListView list = z.findViewById(R.id.dbb_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of(List.of("1000", "口袋夺宝10抢币"), List.of("5000", "口袋夺宝50抢币")), rows(list));
        Dialog d = confirm(z, list, 0);
        assertEquals("兑换10夺宝币", texts(d.getWindow().getDecorView()).get(0));
        d.findViewById(R.id.right_btn).performClick();
        waitFor(() -> "兑换成功，10夺宝币已存入余额".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, me().getIntValue("score"));
        assertEquals(10, me().getIntValue("balance"));
    }

    /** Alipay cash-out: an item opens the account form with its url and amount; confirmed, points fall and it awaits review. */
    @Test
    public void cashOutToAlipay() throws Exception {
        Main main = launch();
        referrer(24);                                           // 1200 points
        fromMyPage(main, R.id.point_exchange);
        ZFBDuiHuan z = next(ZFBDuiHuan.class);
        ZFBDuiXian x = alipayForm(z, 1);
        assertEquals(List.of("支付宝提现50元", "消耗6000积分提现50元到支付宝，审核后到账", "所需积分：", "6000"), texts(x.findViewById(R.id.body)).subList(0, 4));
        x.finish();
        x = alipayForm(z, 0);
        ((EditText) x.findViewById(R.id.et_zfb1)).setText("me@alipay.example");
        x.findViewById(R.id.duixian_btn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(List.of("支付宝提现10元", "请确认【me@alipay.example】为您要提现的有效支付宝账号"), texts(d.getWindow().getDecorView()).subList(0, 2));
        d.findViewById(R.id.right_btn).performClick();
        waitFor(() -> "提交成功，等待审核".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, me().getIntValue("score"));
        assertEquals(0, me().getIntValue("balance"));
    }

    /** Exchange records: newest first, with the status text (and its colour) and the kind of each. */
    @Test
    public void exchangeRecords() throws Exception {
        Main main = launch();
        referrer(44);                                           // 2200 points
        http("/exchange_submit", "money=10&type=0&account=x");
        http("/exchange_submit", "money=10&type=1&account=me@alipay.example");
        fromMyPage(main, R.id.point_exchange);
        next(ZFBDuiHuan.class).findViewById(R.id.dhjl).performClick();
        DuiHuanJiLu j = next(DuiHuanJiLu.class);
        ListView list = j.findViewById(R.id.pull_refresh_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View cash = list.getAdapter().getView(0, null, list), coins = list.getAdapter().getView(1, null, list);
        assertEquals("待审核", ((TextView) cash.findViewById(R.id.status)).getText().toString());
        assertEquals("成功", ((TextView) coins.findViewById(R.id.status)).getText().toString());
        assertEquals(android.graphics.Color.BLUE, ((TextView) coins.findViewById(R.id.status)).getCurrentTextColor());
        assertEquals(R.mipmap.zhifubao, shadowOf(cash.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.icon1, shadowOf(coins.findViewById(R.id.icon).getBackground()).getCreatedFromResId());
        assertEquals("10", ((TextView) cash.findViewById(R.id.money)).getText().toString());
    }

    /** Too few points is refused by the backend (points and balance unchanged, no record); an empty account never leaves the form. */
    @Test
    public void exchangeRefusesTooFewPointsAndAnEmptyAccount() throws Exception {
        Main main = launch();
        referrer(19);                                           // 950 points
        fromMyPage(main, R.id.point_exchange);
        ZFBDuiHuan z = next(ZFBDuiHuan.class);
        z.findViewById(R.id.dbb_dh).performClick();
        ListView list = z.findViewById(R.id.dbb_list);
        waitFor(() -> list.getAdapter() != null);
        Object item = list.getAdapter().getItem(0);                             // its page can't be reached: told, no endless loading
        String url = ReflectionHelpers.getField(item, "url");
        ReflectionHelpers.setField(item, "url", "http://offline.example/exchange_item");
        row(list, 0).findViewById(R.id.xianjin).performClick();
        waitFor(() -> "获取数据失败".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.GONE, z.findViewById(R.id.pro).getVisibility());
        ReflectionHelpers.setField(item, "url", url);
        confirm(z, list, 0).findViewById(R.id.right_btn).performClick();
        waitFor(() -> "积分不足，兑换需要1000积分".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        ZFBDuiXian x = alipayForm(z, 0);
        Dialog before = ShadowDialog.getLatestDialog();
        x.findViewById(R.id.duixian_btn).performClick();
        Start.run(100);
        assertEquals("请输入您的支付宝账号", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        ((EditText) x.findViewById(R.id.et_zfb1)).setText("  ");    // not empty to the app; the backend checks it
        x.findViewById(R.id.duixian_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        waitFor(() -> "请输入支付宝账号".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(950, me().getIntValue("score"));
        assertEquals(0, me().getIntValue("balance"));
        z.findViewById(R.id.dhjl).performClick();
        ListView records = next(DuiHuanJiLu.class).findViewById(R.id.pull_refresh_list);
        waitFor(() -> records.getAdapter() != null);
        assertEquals(0, records.getAdapter().getCount());
    }

    // ---- helpers -------------------------------------------------------------------------------
    /** Opens my page (tab 我的) and taps one of its entries. */
    static void fromMyPage(Main main, int entry) throws Exception {
        main.findViewById(R.id.radio_btn_my_lay).performClick();
        Start.run(300);
        main.findViewById(entry).performClick();
    }

    /** Taps a coin item of the exchange screen and returns the confirm popup it opens. */
    static Dialog confirm(ZFBDuiHuan z, ListView list, int item) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        row(list, item).findViewById(R.id.xianjin).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, z.findViewById(R.id.pro).getVisibility());
        return ShadowDialog.getLatestDialog();
    }

    /** Opens the Alipay section (once) and taps an item: the form it opens, loaded. */
    ZFBDuiXian alipayForm(ZFBDuiHuan z, int item) throws Exception {
        ListView list = z.findViewById(R.id.zfb_list);
        if (list.getAdapter() == null) z.findViewById(R.id.zfb_dx).performClick();
        waitFor(() -> list.getAdapter() != null);
        assertEquals(List.of(List.of("1200", "支付宝10元"), List.of("6000", "支付宝50元")), rows(list));
        row(list, item).findViewById(R.id.xianjin).performClick();
        Intent intent = shadowOf(app).peekNextStartedActivity();
        assertEquals(item == 0 ? "10" : "50", intent.getStringExtra("moeny"));
        ZFBDuiXian x = next(ZFBDuiXian.class);
        waitFor(() -> x.findViewById(R.id.body).getVisibility() == View.VISIBLE);
        return x;
    }

    /** The list of an income tab (0 registration rewards, 1 commission), once loaded. */
    static ListView incomeList(WoDeShouYi w, int tab) throws Exception {
        ListView l = w.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.pull_refresh_list);
        waitFor(() -> l.getAdapter() != null);
        return l;
    }

    /** The first two texts of each row of a list. */
    static List<List<String>> rows(ListView l) {
        List<List<String>> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) out.add(texts(row(l, i)).subList(0, 2));
        return out;
    }
    /** The sum of the scores of an income list. */
    static int sum(ListView l) {
        int s = 0;
        for (List<String> r : rows(l)) s += Integer.parseInt(r.get(1));
        return s;
    }

    /** The texts of the TextViews under a view, in layout order. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Registers a fresh account through the backend's register paths; returns {phone, uid}. */
    String[] register(String parentUid) throws Exception {
        String phone = "135" + (nextPhone++);
        http("/send_code", "username=" + phone);
        http("/register", "username=" + phone + "&auth_code=" + StubServer.sentCode(phone) + "&parent_uid=" + parentUid);
        JSONObject m = JSON.parseObject(http("/register_2", "username=" + phone + "&password=123456&parent_uid=" + parentUid)).getJSONObject("msg");
        return new String[]{phone, m.getString("uid")};
    }

    /** A fresh account that invited the given number of users (50 points each), logged in on the app. */
    String[] referrer(int invitees) throws Exception {
        String[] r = register("");
        for (int i = 0; i < invitees; i++) register(r[1]);
        login(r[0], "123456");
        return r;
    }

    /** The logged-in account as the backend has it (its /user_info), asked with the app's session. */
    JSONObject me() throws Exception {
        return JSON.parseObject(http("/user_info", null));
    }

    /** A request to the backend with the app's session cookie: a POST of the form, or a GET without one. */
    String http(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.shop.example" + path).openConnection();
        for (cz.msebera.android.httpclient.cookie.Cookie k : new com.loopj.android.http.PersistentCookieStore(app).getCookies())
            c.addRequestProperty("Cookie", k.getName() + "=" + k.getValue());
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
