/*
 * Runs end-to-end Robolectric checks of the product detail screen, the announced-draw screen, past
 * draws, the calculation screen, shared orders and the lucky-number popup, with each step driven
 * by clicks or pull callbacks. Each test first sets backend state through inherited helpers such
 * as buy, current and get, for example adding purchases or filling a period with a draw delay. It
 * then reaches a screen either by tapping through the home page's hot goods or by building the
 * activity with the intent extras the app itself uses. It waits for adapters or views to fill
 * before asserting. Popups are read through ShadowDialog's latest dialog, so each one is read
 * right after the click that opens it.
 */
package com.vellezo.happytao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.vellezo.happytao.model.bean.ProductidBean;
import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.activity.ActivityShow;
import com.vellezo.happytao.views.activity.DetailActivity;
import com.vellezo.happytao.views.activity.HistoryActivity;
import com.vellezo.happytao.views.activity.JiSuanActivity;
import com.vellezo.happytao.views.activity.LoginActivity;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.NewestActivity;
import com.vellezo.happytao.views.activity.ShaiDanInformation;
import com.vellezo.happytao.views.fragmet.MainHome;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs of period detail, announced result, past draws, calculation, shared orders, lucky numbers. */
public class DetailJobsTest extends JobTest {
    /**
     * Checks that the detail screen's counters, progress bar and issue match the backend's current
     * period, that the buyers list pages in tens, and that a logged-in buyer sees their own count
     * and numbers.
     */
    @Test
    public void periodDetailShowsProgressBuyersAndMyNumbers() throws Exception {
        Main main = launch();
        for (int i = 0; i < 11; i++) buy("13800000001", "轻薄笔记本电脑", 1);   // 11 more purchases: a second page of buyers
        // The period is read after the purchases, so remaining and already already include them.
        JSONObject p = current("轻薄笔记本电脑");
        login("13800000001", "123456");
        DetailActivity d = detailFromHome(main, "轻薄笔记本电脑");
        assertEquals("奖品详情", text(d, R.id.tv_head_title));
        assertEquals("总需300人次", text(d, R.id.tv_ll_detail_center_need));
        assertEquals("剩余：" + p.getString("remaining"), text(d, R.id.tv_ll_detail_center_num));
        // The progress bar uses integer percent of the 300 needed: already 150 gives 150*100/300 =
        // 50, and 151 also gives 50 because the division truncates.
        assertEquals(p.getIntValue("already") * 100 / 300, ((ProgressBar) d.findViewById(R.id.bar_detail_center)).getProgress());
        assertEquals("期号：" + p.getString("issue"), text(d, R.id.tv_ll_detail_center_person));
        ListView buyers = d.findViewById(R.id.detail_lv);
        assertEquals(10, buyers.getAdapter().getCount());
        // The leftCount from the same bills endpoint's first page tells how many buyers lie beyond
        // the 10 shown, so the expectation follows the data instead of a fixed count.
        int left = get("/bills?id=" + p.getString("_id") + "&pageNo=1").getJSONObject("msg").getIntValue("leftCount");
        d.onLoadMore(d.findViewById(R.id.refresh_view));
        // A loaded page adds at most 10 rows: with left 3 the list grows to 13, and with left 25
        // it grows to 20.
        waitFor(() -> buyers.getAdapter().getCount() == 10 + Math.min(10, left));
        // Logged in and taking part: my panel, no login prompt, and my numbers in the popup.
        assertTrue(d.findViewById(R.id.zhongjian2).isShown());
        assertFalse(d.findViewById(R.id.tv_newest_center_warn).isShown());
        // The count label reads like "57 次", so the suffix is stripped before parsing, and the
        // popup must then show exactly that many numbers.
        int mine = Integer.parseInt(text(d, R.id.tv_newest_center_id).replace(" 次", ""));
        assertTrue(mine >= 51);
        // The click opens a dialog, and popup waits until it is showing with its grid before the
        // title and count are read from it.
        d.findViewById(R.id.chaxu).performClick();
        GridView numbers = popup(d);
        assertEquals("轻薄笔记本电脑", text(ShadowDialog.getLatestDialog(), R.id.title));
        assertEquals(mine + "人次", text(ShadowDialog.getLatestDialog(), R.id.rc));
        assertEquals(mine, numbers.getAdapter().getCount());
    }

    /**
     * Checks that screens opened with no network ask for nothing and then load on a pull once the
     * connection is back.
     */
    @Test
    public void detailAndDrawOpenedOfflineLoadOnAPullOnceOnline() throws Exception {
        // The active network info is saved before it is nulled, so the same object can be put back
        // later to make the app see a connection again.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The detail screen is built directly with the intent extras the home page would give it,
        // while the shadow reports no network.
        DetailActivity d = Robolectric.buildActivity(DetailActivity.class, new Intent(app, DetailActivity.class)
                .putExtra("detail", current("智能手机 64G").getString("detail")).putExtra("title", "首页").putExtra("title2", "奖品详情")).setup().get();
        String drawn = null;
        // Keeps the productid of a draw that has already opened (open_secs at or below zero); when
        // several qualify, the last one on the page wins.
        for (Object o : get("/new_publish?pageNo=1").getJSONObject("msg").getJSONArray("data"))
            if (((JSONObject) o).getLongValue("open_secs") <= 0) drawn = ((JSONObject) o).getString("productid");
        NewestActivity n = announced(drawn);
        // Gives the host 300 ms, so any request the offline screens made would have had time to
        // fill the title.
        Start.run(300);
        assertEquals("", text(d, R.id.tv_detail_center_title));                // nothing asked for while offline
        shadowOf(cm).setActiveNetworkInfo(online);
        // These calls stand in for a pull-down on each screen's refresh layout, now that a network
        // is reported again.
        d.onRefresh(d.findViewById(R.id.refresh_view));
        n.onRefresh(n.findViewById(R.id.refresh_view));
        // The buyers adapter appearing is the sign the detail has loaded; the title is compared
        // only after that.
        loaded(d);
        assertEquals("智能手机 64G", text(d, R.id.tv_detail_center_title));
        waitFor(() -> n.findViewById(R.id.layout_results).isShown() && !text(n, R.id.tv_ll_newest_center_num).isEmpty());
    }

    /**
     * Checks that the detail screen's add-to-cart adds a product only once and that buy-now closes
     * the screen and switches Main to the cart tab.
     */
    @Test
    public void detailAddsToCartAndBuysNow() throws Exception {
        Main main = launch();
        DetailActivity d = detailFromHome(main, "移动电源 10000mAh");
        // The starting row count is taken first, so the test does not depend on what earlier tests
        // left in the cart database.
        int rows = Helper.getQuery_Shopping(d).size();
        d.findViewById(R.id.jiarugouwuche).performClick();
        // The host runs briefly so the add is handled before the toast and the badge are read.
        Start.run(50);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The badge's number view inside shopping_logo shows the cart's row count as text.
        assertEquals("" + (rows + 1), text(d.findViewById(R.id.shopping_logo), R.id.number));
        d.findViewById(R.id.jiarugouwuche).performClick();                 // a second time: refused, cart unchanged
        assertEquals("该商品已在购物车中", ShadowToast.getTextOfLatestToast());
        assertEquals(rows + 1, Helper.getQuery_Shopping(d).size());
        d.findViewById(R.id.tv_newest_nextissue).performClick();           // buy now: closes and shows the cart tab
        assertTrue(d.isFinishing());
        // Pager index 3 is the cart tab, the fourth of the five tabs HomeJobsTest walks in order.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.vPager)).getCurrentItem() == 3);
    }

    /**
     * Checks that a period filled with an 8 s draw delay first shows a countdown, then the
     * winner's number, name and count, that it links to the calculation and the next period, and
     * that the next period opens on the new issue.
     */
    @Test
    public void announcedResultCountsDownThenShowsTheWinnerAndJoinsTheNextPeriod() throws Exception {
        launch();
        login("13800000003", "123456");
        // Another user buys every remaining share, and drawAt is set to the same 8 s from now on
        // the wall clock.
        String period = fillWithDelay("13800000002", 8);
        long drawAt = System.currentTimeMillis() + 8000;
        NewestActivity n = announced(period);
        waitFor(() -> n.findViewById(R.id.daojishi_layout).isShown());
        assertEquals(app.getString(R.string.the_countdown), text(n, R.id.state));
        assertFalse(n.findViewById(R.id.layout_results).isShown());
        while (System.currentTimeMillis() < drawAt + 300) Start.run(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));      // the countdown runs out
        // The winner is read from the backend itself, so the assertions below compare the screen
        // with the server's answer.
        JSONObject won = get("/flush_new_publish?productid=" + period).getJSONObject("msg");
        waitFor(() -> n.findViewById(R.id.layout_results).isShown());
        assertEquals(app.getString(R.string.has_announced), text(n, R.id.state));
        assertEquals(won.getString("luck_num"), text(n, R.id.tv_ll_newest_center_num));
        assertEquals(won.getString("nickname"), text(n, R.id.tv_newest_center_zhong));
        assertEquals(won.getString("num") + " 次", text(n, R.id.tv_newest_center_id));
        n.findViewById(R.id.chaxu).performClick();                          // the winner's numbers
        // The winner's popup lists one number per share they bought.
        assertEquals(won.getIntValue("num"), popup(n).getAdapter().getCount());
        // The dialog is dismissed so the next clicks reach the activity and later reads of the
        // latest dialog are not this one.
        ShadowDialog.getLatestDialog().dismiss();
        n.findViewById(R.id.btn_ll_newest_center_num).performClick();
        // The calculation screen is only started, not created; its intent is checked for the URL
        // built from the API base and the period id.
        Intent calc = shadowOf(app).getNextStartedActivity();
        assertEquals(API + "/show_compute_panel?id=" + period, calc.getStringExtra("url"));
        n.findViewById(R.id.btn_newest_nextissue).performClick();           // join the next period
        DetailActivity d = loaded(next(DetailActivity.class));
        // After the fill, the rice cooker's current period is the new one, and the next-period
        // screen must point at it.
        JSONObject now = current("电饭煲");
        assertEquals(API + "/period?id=" + now.getString("_id"), d.getIntent().getStringExtra("detail"));
        assertEquals("奖品详情", text(d, R.id.tv_head_title));
        assertEquals("剩余：" + now.getString("remaining"), text(d, R.id.tv_ll_detail_center_num));
    }

    /**
     * Checks that when the device's countdown ends before the server's draw time, the screen keeps
     * the countdown, shows no number and tells the user to wait, and that the calculation screen
     * shows only its rules.
     */
    @Test
    public void nothingOfADrawShowsBeforeItsTime() throws Exception {
        launch();
        String period = fillWithDelay("13800000003", 15);
        NewestActivity n = announced(period);
        waitFor(() -> n.findViewById(R.id.daojishi_layout).isShown());
        // Only the looper's virtual clock moves 16 s; in real time the 15 s draw delay has not
        // passed, so the backend has no result yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));     // the device's timer ends before the draw time
        waitFor(() -> "正在揭晓，请稍候".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(n.findViewById(R.id.daojishi_layout).isShown());
        assertEquals("", text(n, R.id.tv_ll_newest_center_num));
        n.findViewById(R.id.btn_ll_newest_center_num2).performClick();       // the calculation is not there yet either
        JiSuanActivity j = next(JiSuanActivity.class);
        Start.run(1000);
        // A null adapter means no calculation list was ever set on the screen.
        assertNull(((ListView) j.findViewById(R.id.newest_lv2)).getAdapter());
        assertFalse(j.findViewById(R.id.sumjilu).isShown());
        assertTrue(j.findViewById(R.id.jsfs).isShown());                     // the rules are there before any answer
    }

    /**
     * Checks that past draws list the product's periods with the first period last, that a further
     * page reports there is nothing more, and that tapping a row opens that draw with matching
     * number and winner.
     */
    @Test
    public void pastDrawsListTheProductsWinnersAndOpenEach() throws Exception {
        Main main = launch();
        DetailActivity d = detailFromHome(main, "智能手机 64G");
        d.findViewById(R.id.wangqijiexiao).performClick();
        HistoryActivity h = next(HistoryActivity.class);
        ListView rows = h.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // The last row holds the oldest period, the phone's first.
        View last = row(rows, rows.getAdapter().getCount() - 1);
        assertEquals("(第1期)智能手机 64G", text(last, R.id.title));
        h.onLoadMore(h.findViewById(R.id.refresh_view));                     // nothing more: says so
        Start.run(50);
        assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());
        last.findViewById(R.id.item).performClick();
        // Opening a draw closes the history screen.
        assertTrue(h.isFinishing());
        NewestActivity n = next(NewestActivity.class);
        waitFor(() -> n.findViewById(R.id.layout_results).isShown() && !text(n, R.id.tv_ll_newest_center_num).isEmpty());
        // The number and winner on the announced screen must equal those in the row that was
        // tapped.
        assertEquals(text(last, R.id.luck_num), text(n, R.id.tv_ll_newest_center_num));
        assertEquals(text(last, R.id.uid), text(n, R.id.tv_newest_center_zhong));
        assertEquals("往期揭晓", text(n, R.id.tv_head_title));
    }

    /**
     * Checks the calculation screen against the draw rule: the sum of the listed entries, modulo
     * 100, plus 10000001 gives the lucky number.
     */
    @Test
    public void calculationShowsTheListsTheFormulaAndTheRules() throws Exception {
        NewestActivity n = firstDraw();
        n.findViewById(R.id.btn_ll_newest_center_num).performClick();
        JiSuanActivity j = next(JiSuanActivity.class);
        ListView center = j.findViewById(R.id.newest_lv2);
        waitFor(() -> center.getAdapter() != null);
        long sum = 0;
        // Each entry's num is a numeric string, summed as a long so large values cannot overflow
        // int.
        for (int i = 0; i < center.getAdapter().getCount(); i++) sum += Long.parseLong(((ProductidBean) center.getAdapter().getItem(i)).getNum());
        int luck = Integer.parseInt(text(n, R.id.tv_ll_newest_center_num));
        // Example: a sum of 123456 gives 56, and 56 + 10000001 = 10000057.
        assertEquals(luck, sum % 100 + 10000001);                             // the rule the draw follows
        // The sum line and the result line must show the same sum and lucky number the test
        // computed.
        assertTrue(text(j, R.id.qiuhe).startsWith("1.求和:" + sum));
        assertTrue(text(j, R.id.jieguo_yushu).endsWith(" + 10000001 = " + luck));
        assertTrue(text(j, R.id.datetime).startsWith("截止揭晓时间"));
        assertNotNull(((ListView) j.findViewById(R.id.newest_lv1)).getAdapter());
        assertNotNull(((ListView) j.findViewById(R.id.newest_lv3)).getAdapter());
        assertTrue(j.findViewById(R.id.newest_lv3).isShown());
        assertFalse(j.findViewById(R.id.luck_num).isShown() || j.findViewById(R.id.open_view_btn).isShown());   // flag 1's views
        assertTrue(j.findViewById(R.id.jsfs).isShown());
        j.findViewById(R.id.jsfs).performClick();                           // the rules popup
        Dialog rules = ShadowDialog.getLatestDialog();
        assertTrue(rules.isShowing());
        // The exit button inside the rules dialog is what closes it.
        rules.findViewById(R.id.exit_btn).performClick();
        assertFalse(rules.isShowing());
    }

    /**
     * Checks that exactly one number in the winner's popup is coloured red and that this number is
     * the lucky one.
     */
    @Test
    public void luckyNumbersPopupMarksTheWinningNumber() throws Exception {
        NewestActivity n = firstDraw();
        String luck = text(n, R.id.tv_ll_newest_center_num);
        n.findViewById(R.id.chaxu).performClick();
        GridView grid = popup(n);
        int red = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            TextView t = row(grid, i).findViewById(R.id.luck_item_num);
            // The red colour is matched exactly by its int value, so any other shade would not
            // count.
            if (t.getCurrentTextColor() == Color.parseColor("#ff5b5a")) { red++; assertEquals(luck, t.getText().toString()); }
        }
        assertEquals(1, red);
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Checks that a product's shared orders list only that product, that one order opens with its
     * text and pictures and links to its draw, and that the home page's shared-orders entry lists
     * orders from everyone.
     */
    @Test
    public void sharedOrdersOfAProductAndOfEveryoneOpenOneWithItsPictures() throws Exception {
        Main main = launch();
        DetailActivity d = detailFromHome(main, "智能手机 64G");
        d.findViewById(R.id.chanpingsaidan).performClick();
        ActivityShow s = next(ActivityShow.class);
        ListView rows = s.findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        // Every row's title must be the product's, so rows of other products would fail here.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) assertEquals("智能手机 64G", text(row(rows, i), R.id.tv_item_show_title));
        View first = row(rows, 0);
        first.findViewById(R.id.saidan_itme).performClick();
        ShaiDanInformation one = next(ShaiDanInformation.class);
        ListView pictures = one.findViewById(R.id.pull_refresh_list);
        waitFor(() -> pictures.getAdapter() != null);
        assertEquals(text(first, R.id.tv_item_show_detial), text(one, R.id.content));
        assertTrue(pictures.getAdapter().getCount() > 0);
        assertTrue(text(one, R.id.product_desc).endsWith("智能手机 64G"));
        one.findViewById(R.id.product_desc).performClick();
        NewestActivity n = next(NewestActivity.class);
        // The linked draw is found to be the right one when its lucky number equals the shared
        // order's.
        waitFor(() -> text(n, R.id.tv_ll_newest_center_num).equals(text(one, R.id.luck_num)));
        // Everyone's shared orders, from the home page.
        MainHome home = fragment(main, MainHome.class);
        home.getView().findViewById(R.id.bask_in_a_single).performClick();
        ListView all = next(ActivityShow.class).findViewById(R.id.pull_refresh_list);
        // At least two rows are expected from the unfiltered list.
        waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() >= 2);
    }

    /**
     * Checks that a logged-out user joining the next period is sent to login, and that an unknown
     * period shows the server's message and closes.
     */
    @Test
    public void announcedScreenRefusesWhatItCannotShow() throws Exception {
        NewestActivity n = firstDraw();                                      // logged out: joining the next period asks to log in
        n.findViewById(R.id.btn_newest_nextissue).performClick();
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The port extra "2" is what the other login entries in these tests also carry.
        assertEquals("2", login.getStringExtra("port"));
        NewestActivity gone = Robolectric.buildActivity(NewestActivity.class, new Intent(app, NewestActivity.class)
                .putExtra("detail", API + "/period?id=999999").putExtra("title", "最新揭晓").putExtra("title2", "最新揭晓")).setup().get();
        waitFor(gone::isFinishing);                                          // an unknown period: the server's word, then closed
        assertEquals("该期不存在", ShadowToast.getTextOfLatestToast());
    }

    // ---- reaching the screens ----------------------------------------------------------------

    /** Taps the product in the home page's hot goods. */
    private DetailActivity detailFromHome(Main main, String title) throws Exception {
        // Walks the home page's hot-goods grid row by row until a title matches, then taps that
        // item and returns the loaded detail screen.
        GridView grid = fragment(main, MainHome.class).gridView;
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = row(grid, i);
            if (text(item, R.id.title).equals(title)) {
                // A matching row that is hidden fails here instead of being tapped, since only the
                // first eight rows are visible.
                assertEquals(View.VISIBLE, item.findViewById(R.id.itmes).getVisibility());    // among the eight shown
                item.findViewById(R.id.itmes).performClick();
                return loaded(next(DetailActivity.class));
            }
        }
        // Reached only when no row carries the title.
        throw new AssertionError(title + " not in the hot goods");
    }

    /**
     * Waits until the buyers list has an adapter, which these tests take to mean the detail screen
     * has loaded.
     */
    private static DetailActivity loaded(DetailActivity d) throws Exception {
        waitFor(() -> ((ListView) d.findViewById(R.id.detail_lv)).getAdapter() != null);
        return d;
    }

    /** The announced screen of a period, with the intent the announced grid builds. */
    private NewestActivity announced(String period) {
        // Looks up the period's history_open URL on page 1 of the latest-announced list; if the
        // period is not there, open stays null and the detail extra is null.
        String open = null;
        for (Object o : get("/new_publish?pageNo=1").getJSONObject("msg").getJSONArray("data"))
            if (period.equals(((JSONObject) o).getString("productid"))) open = ((JSONObject) o).getString("history_open");
        return Robolectric.buildActivity(NewestActivity.class, new Intent(app, NewestActivity.class)
                .putExtra("detail", open).putExtra("title", "最新揭晓").putExtra("title2", "最新揭晓")).setup().get();
    }

    /** The first draw of the phone, reached through its past draws. */
    private NewestActivity firstDraw() throws Exception {
        // Starts the app anew and goes detail, past draws, last row, so the draw reached is the
        // phone's first period.
        DetailActivity d = detailFromHome(launch(), "智能手机 64G");
        d.findViewById(R.id.wangqijiexiao).performClick();
        ListView rows = next(HistoryActivity.class).findViewById(R.id.pull_refresh_list);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        row(rows, rows.getAdapter().getCount() - 1).findViewById(R.id.item).performClick();
        NewestActivity n = next(NewestActivity.class);
        // Returns only once the result layout shows and the lucky number is filled.
        waitFor(() -> n.findViewById(R.id.layout_results).isShown() && !text(n, R.id.tv_ll_newest_center_num).isEmpty());
        return n;
    }

    /**
     * Waits for the latest dialog to be showing and to contain the number grid, then returns that
     * grid.
     */
    private static GridView popup(Activity a) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gridview) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
    }

    /**
     * Reads a TextView's text from a dialog, next to the inherited helpers that read from
     * activities and views.
     */
    private static String text(Dialog a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    // ---- backend state, through its own paths -------------------------------------------------

    /** Fills the rice cooker's current period with a draw delay; returns the period's id. */
    private static String fillWithDelay(String phone, int seconds) {
        // The period is read before buying, so the returned id is the one that gets filled; buying
        // all remaining shares in one purchase sells it out, and seconds is passed to buy as the
        // draw delay.
        JSONObject p = current("电饭煲");
        buy(phone, "电饭煲", p.getIntValue("remaining"), seconds);
        return p.getString("_id");
    }
}
