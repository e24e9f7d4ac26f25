/*
 * Robolectric tests that drive the app's "my" tab and the account screens it starts, then check
 * what each view shows against what the backend returns for the same account. A test calls
 * openMyPage first, then usually logIn, then open for each entry; these helpers share the main
 * controller, the away flag and the my view. Backend state is set up and read back through its own
 * HTTP paths (buy, records, win, newUser), so the app and the test read the same data. Tests that
 * change the profile or read empty lists register a fresh account; the others spend from ME.
 */
package com.vellezo.happytao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellezo.happytao.model.bean.DuoBaoBean;
import com.vellezo.happytao.model.bean.RecordBean;
import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.activity.*;
import com.vellezo.happytao.views.activity.fragment.FragmentAll;
import com.vellezo.happytao.views.cascade.activity.WuliuActivity;
import com.vellezo.happytao.views.cascade.wheel.widget.WheelView;
import com.vellezo.happytao.views.fragmet.MainShopping;
import com.vellezo.happytao.views.fragmet.MainUser;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** My page and the account screens it opens: records, wins, shared orders, shipping, profile, feedback. */
public class MyPageJobsTest extends JobTest {
    /** The seeded account these jobs spend from (balance 500); nothing else uses it. */
    static final String ME = "13800000013";
    /**
     * Controller of the app's launched main activity, set by openMyPage; leave and back pause and
     * resume it, and the cart-tab check reads its MainShopping fragment.
     */
    private ActivityController<? extends Activity> main;
    private boolean away;                                                       // another screen is in front of the app's main one
    /**
     * Root view of the MainUser fragment, captured once by openMyPage; later label and click
     * checks read from this same view, so it must be taken after the tab is shown.
     */
    private View my;

    /**
     * Logged out, three entries only toast and start nothing. The login entry starts LoginActivity
     * with port "0". After login the labels match the backend's user_info, and every entry starts
     * its own screen.
     */
    @Test
    public void myPageShowsTheAccountAndOpensEachEntry() throws Exception {
        openMyPage();
        assertTrue(my.findViewById(R.id.wodo).isShown());
        assertFalse(my.findViewById(R.id.wode_text).isShown());
        // The toast is reset on each pass so the latest toast can only come from this click, and a
        // null next activity proves the click started nothing.
        for (int entry : new int[]{R.id.tv_center_qiang, R.id.tv_center_topup, R.id.tv_center_tuiguang}) {
            ShadowToast.reset();
            my.findViewById(entry).performClick();                              // an account entry needs a login
            assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        my.findViewById(R.id.login_wode).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("0", login.getStringExtra("port"));

        // Until this login the labels hold nothing from the account; the checks below compare each
        // label with the prefix the view uses plus the backend value.
        logIn(ME);
        JSONObject info = get("/user_info?" + dev(ME));
        assertEquals("用户名：" + info.getString("nickname"), text(my, R.id.username));
        assertEquals("夺宝币：" + info.getIntValue("balance"), text(my, R.id.balance));
        assertEquals("积分: " + info.getIntValue("score"), text(my, R.id.score));
        assertEquals("夺宝ID：" + info.getIntValue("uid"), text(my, R.id.mainuserid));
        assertEquals(info.getString("head_picture"), MainUser.img_url);        // the avatar it displays
        // The push library's log tag must carry the phone as the alias, so login also registers
        // the account for pushes.
        assertTrue(ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.contains("alias=" + ME)));

        Object[][] entries = {{R.id.img_touser, UserObject.class}, {R.id.btn_center_infos_more, AboutActivity.class},
                {R.id.btn_center_infos_recharge, RechargeActivity.class}, {R.id.tv_center_kefuzixun, Web.class},
                {R.id.tv_center_fankui, FeedbackActivity.class}, {R.id.tv_center_qiang, RecordsActivity.class},
                {R.id.tv_center_zhong, ZhongJiangActivity.class}, {R.id.tv_center_sandan, ActivityShow.class},
                {R.id.tv_center_chong, MoneyActivity.class}, {R.id.tv_center_wuliu, WuliuActivity.class},
                {R.id.tv_center_wuliufafang, WuLiuFaFangActivity.class}, {R.id.point_exchange, ZFBDuiHuan.class},
                {R.id.reward, WoDeShouYi.class}, {R.id.tv_center_topup, TopUpActivity.class},
                {R.id.tv_center_tuiguang, Activity_TuiGuang.class}};
        // Each click is read back through getNextStartedActivity, which consumes one queued
        // intent; logIn cleared the queue, so the intent read belongs to this click.
        for (Object[] e : entries) {
            my.findViewById((Integer) e[0]).performClick();
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(((Class<?>) e[1]).getName(), i.getComponent().getClassName());
            // Three entries also pass data: the shipping form gets its settings path, top-up gets
            // the user id, and shared orders get a link filtered to this user.
            if (e[1] == WuliuActivity.class) assertEquals("/logistics_setting", i.getStringExtra("url"));
            if (e[1] == TopUpActivity.class) assertEquals(MainUser.USERID, i.getStringExtra("id"));
            if (e[1] == ActivityShow.class) assertTrue(i.getStringExtra("show_sharedorder").contains("user_id=" + MainUser.USERID));
        }
    }

    @Test
    public void purchaseRecordsPageShowNumbersAndBuyAgain() throws Exception {
        // One keyboard share, then the loop below buys all that is left of the cup's current
        // period, closing one period per pass, until ME has 11 records: one more than the 10 a
        // page holds.
        buy(ME, "机械键盘", 1);
        while (records(ME).size() < 11) buy(ME, "不锈钢保温杯", current("不锈钢保温杯").getIntValue("remaining"));
        openMyPage();
        logIn(ME);
        RecordsActivity r = open(R.id.tv_center_qiang, RecordsActivity.class);
        ListView all = list(r, 0), ing = list(r, 1), end = list(r, 2);
        waitFor(() -> all.getAdapter() != null && ing.getAdapter() != null && end.getAdapter() != null);
        JSONArray mine = records(ME);
        assertEquals(10, all.getAdapter().getCount());                          // a page of 10, more left
        // Fragment 0 is the all-records tab; its pull-up handler asks for the next page.
        FragmentAll fa = (FragmentAll) r.getSupportFragmentManager().getFragments().get(0);
        fa.onLoadMore((PullToRefreshLayout) fa.getView().findViewById(R.id.refresh_view));
        waitFor(() -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the second page the list holds every record the backend has.
        assertEquals(mine.size(), all.getAdapter().getCount());
        fa.onLoadMore((PullToRefreshLayout) fa.getView().findViewById(R.id.refresh_view));
        // A third pull finds nothing more; a short run of the main loop lets the toast appear.
        Start.run(100);
        assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());
        int open = 0, done = 0;
        // Status 0 counts as announced (ended tab), any other status as in progress, and each tab
        // must hold exactly its share.
        for (Object o : mine) if (((JSONObject) o).getIntValue("status") == 0) done++; else open++;
        assertEquals(open, ing.getAdapter().getCount());
        assertEquals(done, end.getAdapter().getCount());

        View won = end.getChildAt(0);                                           // announced: the winner and lucky number
        assertTrue(won.findViewById(R.id.nickname).isShown() && !won.findViewById(R.id.shopping_button).isShown());
        JSONObject w = first(mine, 0).getJSONObject("winner");
        assertEquals(w.getString("nickname"), text(won, R.id.nickname));
        assertEquals("幸运号码：" + w.getString("luck_num"), text(won, R.id.luck_num));
        won.findViewById(R.id.chaxu2).performClick();                           // my numbers in that period
        Dialog d = waitForDialog();
        assertEquals(first(mine, 0).getIntValue("count"), ((GridView) d.findViewById(R.id.gridview)).getAdapter().getCount());
        d.dismiss();
        Object bean = end.getAdapter().getItem(0);                              // a lookup the backend refuses: told, and the next one taken
        String nums = ReflectionHelpers.getField(bean, "search_luck_nums");
        // The bean's private lookup link is swapped through reflection for one whose id the
        // backend refuses, then restored, so the same row runs both the failing and the working
        // path.
        ReflectionHelpers.setField(bean, "search_luck_nums", API + "/search_luck_nums?id=0");
        won.findViewById(R.id.chaxu2).performClick();
        toast("对不起，暂时申请不到数据！");
        // The latest dialog is still the one dismissed above, so not showing means the refused
        // lookup opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ReflectionHelpers.setField(bean, "search_luck_nums", nums);
        won.findViewById(R.id.chaxu2).performClick();
        waitForDialog().dismiss();

        View row = ing.getChildAt(0);                                           // in progress: buy again
        assertTrue(row.findViewById(R.id.shopping_button).isShown() && !row.findViewById(R.id.nickname).isShown());
        assertEquals(first(mine, 1).getString("title"), text(row, R.id.title));
        Helper.setClear_Shopping(app);                                          // the local cart outlives a test: start empty
        row.findViewById(R.id.shopping_button).performClick();
        Start.run(200);
        // The cart now holds one entry, and its goods id is the in-progress record's id.
        assertEquals(first(mine, 1).getString("id"), Helper.getQuery_Shopping(app).get(0).getGoods_id());
        assertEquals("1", text(r, R.id.number));                                // the records screen's cart badge
        ListView cart = fragment((Main) main.get(), MainShopping.class).getView().findViewById(R.id.recycler_view_test_rv);   // and the cart tab behind it
        assertEquals(1, cart.getAdapter().getCount());
        // A second tap on the same goods only toasts; the count stays 1, so the cart never holds
        // duplicates.
        row.findViewById(R.id.shopping_button).performClick();
        assertEquals("该商品已在购物车中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Helper.getQuery_Shopping(app).size());
        // Tapping the row body starts a screen with the record's detail link as its extra.
        row.findViewById(R.id.list_layout).performClick();
        assertEquals(first(mine, 1).getString("detail"), shadowOf(app).getNextStartedActivity().getStringExtra("detail"));

        end.getChildAt(0).findViewById(R.id.nickname).performClick();           // the winner's page; its cart closes the records
        TaReActivity winner = next(TaReActivity.class);
        assertEquals(w.getString("user_id"), winner.getIntent().getStringExtra("userid"));
        // The winner page's cart logo must close the records screen behind it, checked after the
        // main loop has run.
        winner.findViewById(R.id.shopping_logo).performClick();
        Start.run(200);
        assertTrue(r.isFinishing());
    }

    /** Records stay in pages, none skipped and none twice: after a failed page, an offline pull, a countdown's reload, a rebuilt view. */
    @Test
    public void purchaseRecordsPagingSurvivesAFailedPageAReloadAndARebuiltView() throws Exception {
        // Same setup as the test above: 11 records, so page 2 holds exactly one.
        buy(ME, "机械键盘", 1);
        while (records(ME).size() < 11) buy(ME, "不锈钢保温杯", current("不锈钢保温杯").getIntValue("remaining"));
        openMyPage();
        logIn(ME);
        RecordsActivity r = open(R.id.tv_center_qiang, RecordsActivity.class);
        FragmentAll fa = fragment(r, FragmentAll.class);
        waitFor(() -> all(fa).getAdapter() != null);
        // Index 10 is the record that must open page 2; the checks below look for it there and
        // nowhere else.
        String eleventh = records(ME).getJSONObject(10).getString("id");
        // Logging out with the app's own device parameters ends the session the app uses, so the
        // next page request is refused.
        assertEquals(0, post("/logout", Main.PHONE_PARAN).getIntValue("code"));         // the session ends before page 2
        more(fa);
        Start.run(1500);
        // The refused page adds nothing, and the list keeps its first 10 rows.
        assertEquals(10, all(fa).getAdapter().getCount());
        assertEquals(0, post("/login", "username=" + ME + "&password=123456&" + Main.PHONE_PARAN).getIntValue("code"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the pull is not sent, so the page counter must not move.
        shadowOf(cm).setActiveNetworkInfo(null);                                       // offline, a pull sends nothing
        more(fa);
        Start.run(100);
        shadowOf(cm).setActiveNetworkInfo(online);
        more(fa);                                                                       // logged in again, online: page 2 is the next
        waitFor(() -> all(fa).getAdapter().getCount() > 10);
        // Page 2 begins with the eleventh record: neither the refused nor the offline pull
        // advanced or repeated a page.
        assertEquals(eleventh, ((DuoBaoBean) all(fa).getAdapter().getItem(10)).getId());

        app.sendBroadcast(new Intent(FragmentAll.all_action).putExtra("code", "0"));    // a countdown ran out: page 1 afresh
        // The reload brings the list back to the first 10, and the next pull must ask for page 2
        // again.
        waitFor(() -> all(fa).getAdapter().getCount() == 10);
        more(fa);
        waitFor(() -> all(fa).getAdapter().getCount() > 10);
        r.getSupportFragmentManager().beginTransaction().detach(fa).commitNow();        // the view is dropped and made again, as a pager does
        r.getSupportFragmentManager().beginTransaction().attach(fa).commitNow();
        // After the view is rebuilt the list shows the first page only; rows loaded before are not
        // shown twice or carried over.
        waitFor(() -> all(fa).getAdapter() != null && all(fa).getAdapter().getCount() == 10);
    }

    @Test
    public void aSoldOutPeriodCountsDownThenShowsTheWinner() throws Exception {
        openMyPage();
        logIn(ME);
        // Buying all that is left closes the period; drawAt is the test's own estimate of when the
        // draw comes, 8000 ms after this purchase.
        buy(ME, "不锈钢保温杯", current("不锈钢保温杯").getIntValue("remaining"), 8);
        long drawAt = System.currentTimeMillis() + 8000;
        RecordsActivity r = open(R.id.tv_center_qiang, RecordsActivity.class);
        ListView all = list(r, 0);
        waitFor(() -> all.getChildCount() > 0);
        View row = all.getChildAt(0);
        // Before the draw the winner name shows only question marks.
        assertEquals("???", text(row, R.id.nickname));
        // The countdown reads minutes, seconds and milliseconds, e.g. "00:07.950". The loop below
        // runs the main loop in 50 ms steps until 300 ms of real time past drawAt, so the backend
        // has drawn.
        assertTrue(text(row, R.id.timer_text_view).matches("\\d\\d:\\d\\d\\.\\d{3}"));
        while (System.currentTimeMillis() < drawAt + 300) Start.run(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));       // the countdown runs out and reloads
        JSONObject w = first(records(ME), 0).getJSONObject("winner");
        // The first row reloads with the backend's winner; waiting on the luck number avoids
        // reading the old row.
        waitFor(() -> text(all.getChildAt(0), R.id.luck_num).equals("幸运号码：" + w.getString("luck_num")));
        assertEquals(w.getString("nickname"), text(all.getChildAt(0), R.id.nickname));
    }

    @Test
    public void aWinIsSharedWithTextAndAPictureThenShownDone() throws Exception {
        // Each win() call makes ME the winner of one full cup period.
        win();
        win();                                                                  // a second one stays unshared
        openMyPage();
        logIn(ME);
        ZhongJiangActivity z = open(R.id.tv_center_zhong, ZhongJiangActivity.class);
        ListView wins = (ListView) z.findViewById(R.id.pull_refresh_list);
        waitFor(() -> wins.getChildCount() > 0);
        // The backend's first win record for ME, read on the same path and page as the list, so it
        // is the row at index 0.
        JSONObject win = get("/show_bill_records?isWinner=1&pageNo=1&" + dev(ME)).getJSONObject("msg").getJSONArray("data").getJSONObject(0);
        View row = wins.getChildAt(0);
        assertEquals("幸运号码：" + win.getString("luck_num"), text(row, R.id.item_record_tv_num));
        row.findViewById(R.id.layout).performClick();                           // opens the row (and takes a screenshot)
        Start.run(100);
        assertTrue(wins.getChildAt(0).findViewById(R.id.item_layout).isShown());
        assertFalse(wins.getChildAt(0).findViewById(R.id.create_showbill).isShown());   // the link is kept, not shown
        // The share button on the opened row starts the share screen.
        wins.getChildAt(0).findViewById(R.id.shaidan).performClick();
        WoDeShaiDanActivity post = next(WoDeShaiDanActivity.class);
        ((EditText) post.findViewById(R.id.feed_edit)).setText("奖品收到了，很满意");
        pickFromGallery(post, "/img/prize_320x240.png");
        // A picked picture fills slot A and makes its frame visible.
        assertTrue(post.findViewById(R.id.frame_a).isShown());
        post.findViewById(R.id.sendbtn).performClick();
        waitFor(post::isFinishing);
        assertEquals("晒单成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> !wins.getChildAt(0).findViewById(R.id.shaidan).isEnabled());   // the list reloads: posted
        // Once posted, the row's share link is cleared, which the row shows as empty text.
        assertEquals("", text(wins.getChildAt(0), R.id.create_showbill));
        // open counts past posted records, whose links are empty, to the first one still open to
        // share.
        int open = 0;
        while (((RecordBean) wins.getAdapter().getItem(open)).getCreate_showbill().isEmpty()) open++;
        // The posted row's view holds a disabled button; when it is reused for an open record, the
        // adapter must enable it again, or a win that can still be shared would look posted.
        assertTrue(wins.getAdapter().getView(open, row(wins, 0), wins).findViewById(R.id.shaidan).isEnabled());   // a posted row's view, reused
        // The newest shared order of this user is the one just posted, with its text.
        JSONObject shown = get("/show_sharedorder?pageNo=1&user_id=" + MainUser.USERID).getJSONObject("msg").getJSONArray("data").getJSONObject(0);
        assertEquals("奖品收到了，很满意", shown.getString("content"));

        WoDeShaiDanActivity again = Robolectric.buildActivity(WoDeShaiDanActivity.class,   // the same win once more
                new Intent(app, WoDeShaiDanActivity.class).putExtra("create_showbill", win.getString("create_showbill"))).setup().get();
        ((EditText) again.findViewById(R.id.feed_edit)).setText("再晒一次");
        pickFromGallery(again, "/img/prize_320x240.png");
        again.findViewById(R.id.sendbtn).performClick();
        // The backend refuses a second post for the same win, and the screen stays open so the
        // text is not lost.
        waitFor(() -> "该奖品已经晒过单了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aSharedOrderSendsThePicturesLeftInItsSlotsTellsAFailureAndItsDetailRefreshes() throws Exception {
        win();
        openMyPage();
        logIn(ME);
        // Port 1 on the loopback address has no server, so sending fails at the connection.
        WoDeShaiDanActivity down = Robolectric.buildActivity(WoDeShaiDanActivity.class,     // the server can't be reached
                new Intent(app, WoDeShaiDanActivity.class).putExtra("create_showbill", "http://127.0.0.1:1/create_showbill?id=1")).setup().get();
        ((EditText) down.findViewById(R.id.feed_edit)).setText("发不出去");
        pickFromGallery(down, "/img/a_100x100.png");
        down.findViewById(R.id.sendbtn).performClick();
        toast("晒单失败，请稍后再试！");
        // After a failed send the screen stays open with its text and picture.
        assertFalse(down.isFinishing());
        // The loop keeps overwriting link, so it ends with the last record in the page that still
        // has a share link.
        String link = null;
        for (Object o : get("/show_bill_records?isWinner=1&pageNo=1&" + dev(ME)).getJSONObject("msg").getJSONArray("data"))
            if (!((JSONObject) o).getString("create_showbill").isEmpty()) link = ((JSONObject) o).getString("create_showbill");
        WoDeShaiDanActivity post = Robolectric.buildActivity(WoDeShaiDanActivity.class,
                new Intent(app, WoDeShaiDanActivity.class).putExtra("create_showbill", link)).setup().get();
        ((EditText) post.findViewById(R.id.feed_edit)).setText("两张图");
        pickFromGallery(post, "/img/a_100x100.png");
        // Deleting slot A's only picture leaves no picture, so send is refused before any request.
        post.findViewById(R.id.delete_a).performClick();                        // none left: not sent
        post.findViewById(R.id.sendbtn).performClick();
        assertEquals("请选择或者拍摄一张奖品图片！", ShadowToast.getTextOfLatestToast());
        // Three picks fill slots A, B and C in order.
        for (String n : new String[]{"a", "b", "c"}) pickFromGallery(post, "/img/" + n + "_100x100.png");
        post.findViewById(R.id.delete_a).performClick();
        pickFromGallery(post, "/img/d_100x100.png");                            // into slot A, then taken out again
        // After the deletes only b and c remain, so the post must send just those two.
        post.findViewById(R.id.delete_a).performClick();
        post.findViewById(R.id.sendbtn).performClick();
        waitFor(post::isFinishing);
        JSONObject shown = get("/show_sharedorder?pageNo=1&user_id=" + MainUser.USERID).getJSONObject("msg").getJSONArray("data").getJSONObject(0);
        JSONArray images = shown.getJSONArray("images");
        // Images come back as backend URLs; stripping the API prefix gives a path bytes() can
        // fetch, and the bytes must equal b then c, in slot order.
        assertEquals(2, images.size());
        assertArrayEquals(bytes("/img/b_100x100.png"), bytes(images.getString(0).substring(API.length())));
        assertArrayEquals(bytes("/img/c_100x100.png"), bytes(images.getString(1).substring(API.length())));

        // The detail screen loads the order from its detail link; its header must show ME's
        // current nickname.
        ShaiDanInformation one = Robolectric.buildActivity(ShaiDanInformation.class,
                new Intent(app, ShaiDanInformation.class).putExtra("url", shown.getString("detail"))).setup().get();
        String nick = get("/user_info?" + dev(ME)).getString("nickname");
        waitFor(() -> text(one, R.id.username).equals(nick));
        assertEquals(2, ((ListView) one.findViewById(R.id.pull_refresh_list)).getAdapter().getCount());
        // The nickname change is undone in finally so ME keeps its name for other tests even if
        // the wait fails.
        try {
            assertEquals(0, post("/set_nickname", "nickname=晒单达人&" + dev(ME)).getIntValue("code"));
            one.onRefresh(one.findViewById(R.id.refresh_view));                 // the detail shows what the server says now
            waitFor(() -> text(one, R.id.username).equals("晒单达人"));
        } finally {
            post("/set_nickname", "nickname=" + nick + "&" + dev(ME));
        }
    }

    @Test
    public void prizesShipOnceTheAddressPickedOnTheWheelIsSaved() throws Exception {
        // A win is made only if ME has none, so the shipping list has at least one row.
        if (get("/show_bill_records?isWinner=1&pageNo=1&" + dev(ME)).getJSONObject("msg").getJSONArray("data").isEmpty()) win();
        openMyPage();
        logIn(ME);
        WuLiuFaFangActivity ship = open(R.id.tv_center_wuliufafang, WuLiuFaFangActivity.class);
        ListView rows = (ListView) ship.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows.getChildCount() > 0);
        // Before an address is saved the prize shows as unshipped and its tracking entry is
        // hidden.
        assertEquals("未发货", text(rows.getChildAt(0), R.id.wuliufafang));
        assertFalse(rows.getChildAt(0).findViewById(R.id.wuliuzhuizong).isShown());
        ship.finish();

        WuliuActivity form = open(R.id.tv_center_wuliu, WuliuActivity.class);
        ((EditText) form.findViewById(R.id.wuliu_to)).setText("张三");
        ((EditText) form.findViewById(R.id.wuliu_phone)).setText("13912345678");
        ((EditText) form.findViewById(R.id.wuliu_addr)).setText("人民路1号");
        ((WheelView) form.findViewById(R.id.wheel_province)).setCurrentItem(18);
        ((WheelView) form.findViewById(R.id.wheel_city)).setCurrentItem(2);
        // The location text follows the two wheels' current items, joined by a space, and this
        // same text is what gets saved.
        assertEquals("广东 深圳", text(form, R.id.wuliu_location));
        form.findViewById(R.id.wuliu_save).performClick();
        waitFor(form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The backend stores the location exactly as shown on the form.
        assertEquals("广东 深圳", get("/logistics_setting?" + dev(ME)).getJSONObject("msg").getString("location"));
        WuliuActivity again = open(R.id.tv_center_wuliu, WuliuActivity.class);  // the saved address comes back
        waitFor(() -> text(again, R.id.wuliu_to).equals("张三"));
        assertEquals("广东 深圳", text(again, R.id.wuliu_location));
        again.finish();

        WuLiuFaFangActivity shipped = open(R.id.tv_center_wuliufafang, WuLiuFaFangActivity.class);
        ListView rows2 = (ListView) shipped.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows2.getChildCount() > 0);
        // Once the address is saved the same prize shows as shipped.
        assertEquals("已发货", text(rows2.getChildAt(0), R.id.wuliufafang));
        rows2.getChildAt(0).findViewById(R.id.wuliuzhuizong).performClick();
        Web web = next(Web.class);
        String track = get("/logistics_status?pageNo=1&" + dev(ME)).getJSONObject("msg").getJSONArray("data").getJSONObject(0).getString("detail");
        // Tracking opens the web screen on the backend's tracking detail for the first shipment.
        assertEquals(track, shadowOf((android.webkit.WebView) web.findViewById(R.id.webv)).getLastLoadedUrl());
    }

    @Test
    public void profileTakesAPhotoForTheAvatarAndChangesTheNickname() throws Exception {
        // A fresh account, so avatar and nickname changes do not touch ME.
        String phone = newUser();
        openMyPage();
        logIn(phone);
        UserObject profile = open(R.id.img_touser, UserObject.class);
        JSONObject info = get("/user_info?" + dev(phone));
        assertEquals("" + info.getIntValue("uid"), text(profile, R.id.user_id));
        assertEquals(phone, text(profile, R.id.phone_number));
        assertEquals(info.getString("nickname"), text(profile, R.id.nic));

        profile.findViewById(R.id.user_img).performClick();                     // the camera
        // Item 0 of the picture dialog is the camera.
        choose(0);
        ShadowActivity.IntentForResult cam = shadowOf(profile).getNextStartedActivityForResult();
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = bytes("/img/me_120x120.png");
        // The photo is written where the camera would write it: the output URI's path under the
        // cache dir, which the app must read after the result.
        Files.write(new File(app.getCacheDir(), out.getPath()).toPath(), photo);
        // The result carries no data intent; the app has only the output URI to find the photo.
        shadowOf(profile).receiveResult(cam.intent, Activity.RESULT_OK, null);
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String head = get("/user_info?" + dev(phone)).getString("head_picture");
        // The uploaded avatar, fetched back from the backend, has the same bytes as the photo.
        assertArrayEquals(photo, bytes(head.substring(API.length())));
        // get() fails the test unless a broadcast on MainUser.action with data "201" was sent.
        Intent told = shadowOf(app).getBroadcastIntents().stream().filter(i -> MainUser.action.equals(i.getAction()) && "201".equals(i.getStringExtra("data"))).findFirst().get();
        assertEquals(head, told.getStringExtra("url"));                         // my page is told the new avatar
        // Some receiver is registered for that broadcast, so my page can update its avatar while
        // paused.
        assertFalse(shadowOf(app).getReceiversForIntent(told).isEmpty());

        profile.findViewById(R.id.nick).performClick();
        UpdateUserName nick = next(UpdateUserName.class);
        // The current nickname is offered as the hint.
        assertEquals(info.getString("nickname"), ((EditText) nick.findViewById(R.id.update_username)).getHint().toString());
        ((EditText) nick.findViewById(R.id.update_username)).setText("  夺宝新人  ");
        nick.findViewById(R.id.update).performClick();
        waitFor(nick::isFinishing);
        assertEquals("修改昵称成功！", ShadowToast.getTextOfLatestToast());
        Start.run(100);
        // The leading and trailing spaces typed above are trimmed, both on the profile and on the
        // backend.
        assertEquals("夺宝新人", text(profile, R.id.nic));
        assertEquals("夺宝新人", get("/user_info?" + dev(phone)).getString("nickname"));
        profile.finish();
        back();                                                                 // back on my page
        waitFor(() -> text(my, R.id.username).equals("用户名：夺宝新人"));
        // The avatar URL my page holds is the one the photo upload produced.
        assertEquals(head, MainUser.img_url);
    }

    @Test
    public void feedbackIsSentWithAPicture() throws Exception {
        openMyPage();
        logIn(ME);
        FeedbackActivity f = open(R.id.tv_center_fankui, FeedbackActivity.class);
        ((EditText) f.findViewById(R.id.feed_edit)).setText("希望多上架一些家电");
        // The picked screenshot fills slot A.
        pickFromGallery(f, "/img/screen_200x300.png");
        assertTrue(f.findViewById(R.id.frame_a).isShown());
        waitFor(() -> ((ImageView) f.findViewById(R.id.imgs_a)).getDrawable() != null);   // the picked picture is drawn
        f.findViewById(R.id.sendbtn).performClick();
        waitFor(f::isFinishing);
        // Send closes the screen with the success toast.
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void feedbackDeletesEachSlotsOwnPictureAndTakesOneItCannotRead() throws Exception {
        openMyPage();
        logIn(ME);
        FeedbackActivity f = open(R.id.tv_center_fankui, FeedbackActivity.class);
        // Picked pictures are copied into this cache folder, one file per filled slot.
        File hunter = new File(app.getCacheDir(), "hunter");
        pickFromGallery(f, "/img/a_100x100.png");
        // had counts files with a's copy present; b adds one, deleting A removes a's, c adds one
        // and deleting A again removes c's, so the count returns to had.
        int had = hunter.list().length;
        pickFromGallery(f, "/img/b_100x100.png");
        f.findViewById(R.id.delete_a).performClick();
        pickFromGallery(f, "/img/c_100x100.png");                               // into slot A, then taken out again
        f.findViewById(R.id.delete_a).performClick();
        assertEquals(had, hunter.list().length);                                // b's file alone is left
        ShadowBitmapFactory.setAllowInvalidImageData(false);                   // the decoder reads no picture out of it, as a device's
        // 250 KiB, i.e. 256,000 bytes, that decode to no picture.
        pick(f, new byte[250 * 1024]);                                          // large, and no picture
        // Even an unreadable file fills slot A, and the feedback is still sent.
        assertTrue(f.findViewById(R.id.frame_a).isShown());
        f.findViewById(R.id.sendbtn).performClick();
        waitFor(f::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyInputsAreCaughtAsTheScreensSay() throws Exception {
        String phone = newUser();
        openMyPage();
        logIn(phone);
        UpdateUserName nick = Robolectric.buildActivity(UpdateUserName.class,
                new Intent(app, UpdateUserName.class).putExtra("name", "x")).setup().get();
        ((EditText) nick.findViewById(R.id.update_username)).setText("   ");
        nick.findViewById(R.id.update).performClick();
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());

        WoDeShaiDanActivity post = Robolectric.buildActivity(WoDeShaiDanActivity.class,
                new Intent(app, WoDeShaiDanActivity.class).putExtra("create_showbill", API + "/create_showbill?id=1")).setup().get();
        // With no text the share is refused before the picture is checked.
        post.findViewById(R.id.sendbtn).performClick();
        assertEquals("亲！随便说点什么吧！", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.feed_edit)).setText("没有图片");
        // Text without a picture is refused with the picture prompt.
        post.findViewById(R.id.sendbtn).performClick();
        assertEquals("请选择或者拍摄一张奖品图片！", ShadowToast.getTextOfLatestToast());

        WuliuActivity form = open(R.id.tv_center_wuliu, WuliuActivity.class);
        ((EditText) form.findViewById(R.id.wuliu_to)).setText("李四");
        // Recipient alone is not enough; phone and address are also required.
        form.findViewById(R.id.wuliu_save).performClick();
        assertEquals("请填写收货人、手机号码和详细地址", ShadowToast.getTextOfLatestToast());
        Start.run(300);
        assertEquals(1, get("/logistics_setting?" + dev(phone)).getIntValue("code"));   // nothing saved

        FeedbackActivity f = open(R.id.tv_center_fankui, FeedbackActivity.class);  // empty feedback: sent as the placeholder
        f.findViewById(R.id.sendbtn).performClick();
        waitFor(f::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewAccountSeesEmptyRecordsWinsAndShipping() throws Exception {
        openMyPage();
        logIn(newUser());
        RecordsActivity r = open(R.id.tv_center_qiang, RecordsActivity.class);
        // A fresh account has no records, so all three tabs load empty adapters.
        waitFor(() -> list(r, 0).getAdapter() != null && list(r, 1).getAdapter() != null && list(r, 2).getAdapter() != null);
        for (int i = 0; i < 3; i++) assertEquals(0, list(r, i).getAdapter().getCount());
        ZhongJiangActivity z = open(R.id.tv_center_zhong, ZhongJiangActivity.class);
        // A fixed wait, since the wins list has no rows to wait for.
        Start.run(1000);
        assertEquals(0, ((ListView) z.findViewById(R.id.pull_refresh_list)).getCount());
        WuLiuFaFangActivity s = open(R.id.tv_center_wuliufafang, WuLiuFaFangActivity.class);
        // Shipping loads an adapter with no rows.
        waitFor(() -> ((ListView) s.findViewById(R.id.pull_refresh_list)).getAdapter() != null);
        assertEquals(0, ((ListView) s.findViewById(R.id.pull_refresh_list)).getCount());
    }

    // ---- the app's screens ---------------------------------------------------------------------

    /** Launches the app and shows its "my" tab, logged out. */
    private void openMyPage() throws Exception {
        // Start.run gives the launch 1500 ms of the main loop before the tab is tapped.
        main = Start.launch();
        Start.run(1500);
        main.get().findViewById(R.id.radio_btn_my_lay).performClick();
        Start.run(200);
        // The fragment's view is read after the tab switch has run, and the started-activity queue
        // is cleared so the test sees only intents it causes.
        my = fragment((Main) main.get(), MainUser.class).getView();
        shadowOf(app).clearNextStartedActivities();
    }

    /** Logs in from my page's login entry; the app is paused meanwhile, as on a device. */
    private void logIn(String phone) throws Exception {
        // The main activity is paused while the login screen runs and resumed after.
        leave();
        login(phone, "123456");
        back();
        // The score label's prefix is 4 characters, so a longer text means the account's values
        // have arrived.
        waitFor(() -> text(my, R.id.score).length() > 4);
        shadowOf(app).clearNextStartedActivities();
    }

    /** Taps an entry of my page and creates the screen it starts. */
    private <T extends Activity> T open(int entry, Class<T> type) throws Exception {
        // The main activity is paused before the tap, since the started screen covers it.
        leave();
        my.findViewById(entry).performClick();
        T a = next(type);
        // 300 ms of the main loop lets the new screen run its first load.
        Start.run(300);
        return a;
    }

    /**
     * away guards against pausing the main activity twice when several screens are opened in a
     * row; back resumes it and clears the flag.
     */
    private void leave() { if (!away) main.pause(); away = true; }
    private void back() { main.resume(); away = false; }

    private static ListView all(FragmentAll fa) { return (ListView) fa.getView().findViewById(R.id.pull_refresh_list); }

    /** Pulls the records list up, as a finger past its end does. */
    private static void more(FragmentAll fa) { fa.onLoadMore((PullToRefreshLayout) fa.getView().findViewById(R.id.refresh_view)); }

    /**
     * Tab index follows the fragment manager's order: 0 holds all records, 1 those in progress, 2
     * the announced ones.
     */
    private static ListView list(RecordsActivity r, int tab) {
        return (ListView) ((Fragment) r.getSupportFragmentManager().getFragments().get(tab)).getView().findViewById(R.id.pull_refresh_list);
    }

    /** Picks an image in the picture dialog's gallery entry; the gallery answers with the backend's picture. */
    private void pickFromGallery(Activity a, String picture) throws Exception { pick(a, bytes(picture)); }

    /** Picks a file of these bytes in the picture dialog's gallery entry. */
    private void pick(Activity a, byte[] file) throws Exception {
        // The add button opens the picture dialog; item 1 is the gallery.
        a.findViewById(R.id.addbtn).performClick();
        choose(1);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Each pick gets a new URI from the clock, so a later pick never reads an earlier pick's
        // stream.
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(file));
        // The gallery's answer carries the content URI whose stream was registered above.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Start.run(100);
    }

    private static void choose(int item) throws Exception {
        // The main loop runs first so the dialog's list has laid out its rows, since the click
        // needs the row view at that index.
        Start.run(100);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(item), item, item);
        Start.run(100);
    }

    private static Dialog waitForDialog() throws Exception {
        // Only a dialog with a grid is the numbers dialog; other dialogs do not end the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gridview) != null);
        return ShadowDialog.getLatestDialog();
    }

    // ---- backend state, through its own paths -------------------------------------------------

    /** A new account, registered with the backend (its own device, not the app's). */
    private static String newUser() {
        // "137" plus 8 digits from the clock in microseconds modulo 100,000,000, zero-padded: a
        // clock of 123456789012345 ns gives "13756789012".
        String phone = String.format("137%08d", System.nanoTime() / 1000 % 100_000_000);
        assertEquals(0, post("/send_code", "username=" + phone).getIntValue("code"));
        // Registration takes the code the stub server recorded for this phone, then sets the
        // password with this phone's own device parameters.
        assertEquals(0, post("/register", "username=" + phone + "&auth_code=" + StubServer.sentCode(phone)).getIntValue("code"));
        assertEquals(0, post("/register_2", "username=" + phone + "&password=123456&" + dev(phone)).getIntValue("code"));
        return phone;
    }

    /**
     * Reads every record page by page, asserting on the backend's answers only.
     */
    private static JSONArray records(String phone) {
        JSONArray all = new JSONArray();
        // The loop goes on while each page so far was full: 10 then 3 rows gives 13, which is not
        // 20, so it stops after page 2; an empty page ends it at once.
        for (int p = 1; all.size() == 0 || all.size() == (p - 1) * 10; p++) {
            JSONArray page = get("/user_pay_bo_records?status=0&pageNo=" + p + "&" + dev(phone)).getJSONObject("msg").getJSONArray("data");
            if (page.isEmpty()) break;
            all.addAll(page);
        }
        return all;
    }

    /** The first of the records that is announced (status 0) or not (1). */
    private static JSONObject first(JSONArray records, int kind) {
        // Status 0 is kind 0; any other status is kind 1. Fails the test if no record of that kind
        // exists.
        for (Object o : records) if ((((JSONObject) o).getIntValue("status") == 0 ? 0 : 1) == kind) return (JSONObject) o;
        throw new AssertionError("no record of kind " + kind);
    }

    /** Fills the cup's period in progress, then buys the whole next one: a win of mine for sure. */
    private static void win() {
        // Buying all that is left closes the current period; buying a whole new period makes ME
        // its only buyer.
        buy(ME, "不锈钢保温杯", current("不锈钢保温杯").getIntValue("remaining"));
        buy(ME, "不锈钢保温杯", current("不锈钢保温杯").getIntValue("total"));
    }

    private static byte[] bytes(String path) throws Exception {
        // Reads the whole file the backend serves at this path.
        try (InputStream in = new URL(API + path).openStream()) { return in.readAllBytes(); }
    }
}
