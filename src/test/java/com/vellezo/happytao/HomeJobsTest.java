/*
 * Runs Robolectric checks of app start-up, the five bottom tabs, the home page, the all-goods
 * list, the latest-announced grid and the double-back exit. start() launches Main through the host
 * stub, clears the cart left by earlier tests and drains the queue of started activities. It
 * stores the controller and Main in fields that click, back, announced and toEnd then use. Slow or
 * failing backend answers are produced by holding the lock on the stub server's static store while
 * the app makes requests. Paging tests compute expected counts from the backend's own leftCount
 * and page data, so they follow the seeded data instead of fixed numbers.
 */
package com.vellezo.happytao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.model.bean.CommodityBean;
import com.vellezo.happytao.model.bean.NewBean2;
import com.vellezo.happytao.model.bean.Part_3_JsonBean;
import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.time.TimerTextView;
import com.vellezo.happytao.views.activity.*;
import com.vellezo.happytao.views.activity.common.PrefConstants;
import com.vellezo.happytao.views.activity.common.ProductTourActivity;
import com.vellezo.happytao.views.commons.KeyGuardApplication;
import com.vellezo.happytao.views.fragmet.*;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;
import com.vellezo.happytao.views.view.pulltoRefresh.PullToRefreshGridView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs of the start, the five tabs, home, all goods, latest announced and exit (seed user 13800000009 is these tests' own). */
public class HomeJobsTest extends JobTest {
    /**
     * The backend root the app's URLs are built on; the extras and loaded URLs below are compared
     * against it.
     */
    private static final String BASE = "http://api.shop.example";
    /**
     * Kept so tests can pause, resume or destroy the launched Main, for example to make it reload
     * on resume or to end its timers.
     */
    private ActivityController<? extends Activity> controller;
    private Main main;

    /** Launches from the launcher as a device does; forgets the screens the start opened (the tutorial). */
    private Main start() throws Exception {
        Helper.setClear_Shopping(app);                                       // the cart of earlier tests is kept in a static DB helper
        // The host then runs 1.5 s so the start-up screens and the first loads have time to
        // happen.
        controller = Start.launch();
        main = (Main) controller.get();
        Start.run(1500);
        // Pulls each queued started-activity intent until none is left, so a later next() sees
        // only screens the test itself opened.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        return main;
    }
    private void click(int id) throws Exception { click(main.findViewById(id)); }
    /** The backend replacement's state: while a test holds its lock, every request waits (and the app's time out). */
    private static Object backend() { return ReflectionHelpers.getStaticField(StubServer.class, "store"); }
    /** Clicks a view that opens a screen; checks the extras it was given and returns the screen. */
    private <T extends Activity> T opens(View v, Class<T> type, String... extras) throws Exception {
        click(v);
        T screen = next(type);
        // Extras come as pairs: the even entry is the extra's name and the next one is its
        // expected value, and the name also serves as the assertion message.
        for (int i = 0; i < extras.length; i += 2) assertEquals(extras[i], extras[i + 1], screen.getIntent().getStringExtra(extras[i]));
        return screen;
    }
    /** Scrolls to the last row until a page has fewer than 10 items; returns how many rows there are then. */
    private int toEnd(MainAncounced2 an) throws Exception {
        // The loop goes on while the presenter's loadFinish stays true; it is read as meaning that
        // more pages may follow.
        PullToRefreshGridView pull = an.getGridView();
        while (an.presenter.loadFinish) {
            int before = announced().size();
            // Reports a scroll with the first row at 0 and as many visible rows as the list holds,
            // so the last row counts as on screen.
            pull.onScroll(pull.getRefreshableView(), 0, before, before);
            // Going idle after that scroll is what makes the grid ask for the next page.
            pull.onScrollStateChanged(pull.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // A round ends when rows arrive or when loadFinish turns false, so a last short page
            // still stops the loop.
            waitFor(() -> announced().size() > before || !an.presenter.loadFinish);
        }
        pull.onScrollStateChanged(pull.getRefreshableView(), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Start.run(200);                                                       // and once more: nothing is asked for
        return announced().size();
    }
    /**
     * Reads the presenter's data list directly, so counts do not depend on how many grid children
     * are laid out.
     */
    private List<NewBean2> announced() { return fragment(main, MainAncounced2.class).presenter.data; }
    private boolean sentExit() {
        // Scans every broadcast sent so far for the EXIT action.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("EXIT".equals(i.getAction())) return true;
        return false;
    }
    private void back() throws Exception {
        // Only the key-down event is sent, and that is enough for Main's back handling in these
        // tests.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Checks that a first run shows the three-page tutorial over the home tab, that a relaunch of
     * the same version keeps the login and skips it, and that a lower stored version code shows it
     * again and logs out.
     */
    @Test
    public void startShowsTheHomeTabAndTheTutorialOnFirstRunOnly() throws Exception {
        Main first = (Main) Start.launch().get();
        ProductTourActivity tour = next(ProductTourActivity.class);
        assertEquals(3, ((android.support.v4.view.ViewPager) tour.findViewById(R.id.tour_pager)).getAdapter().getCount());
        click(tour.findViewById(R.id.tour_start));
        assertTrue(tour.isFinishing());
        assertTrue(first.getApplication() instanceof KeyGuardApplication);
        assertTrue(ImageLoader.getInstance().isInited());
        // Index 0 is the home tab, the one whose title is empty in the tab test below.
        assertEquals(0, first.mPager.getCurrentItem());
        assertEquals(View.VISIBLE, first.findViewById(R.id.top_logo).getVisibility());
        login("13800000009", "123456");
        // Login may have started screens; they are drained so the assertion after the relaunch
        // sees only what the relaunch started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        Start.launch();
        assertNull(shadowOf(app).getNextStartedActivity());                   // same version: no tutorial, still logged in
        assertFalse(Helper.getParameter(app).isEmpty());
        PrefConstants.putAppPrefInt(app, "version_code", 0);                   // an upgrade: tutorial again, user logged out
        Start.launch();
        next(ProductTourActivity.class);
        assertTrue(Helper.getParameter(app).isEmpty());
    }

    /**
     * Checks that each tab selects its pager page and title, highlights its label, hides the
     * toolbar only on the "我的" tab, and that the cart badge counts goods added from home.
     */
    @Test
    public void tabsSwitchTheScreenAndTitleAndTheBadgeCountsTheCart() throws Exception {
        start();
        TextView title = (TextView) main.findViewById(R.id.text_view_toolbar_title);
        int[] tabs = {R.id.radio_btn_all_lay, R.id.radio_btn_new_lay, R.id.radio_btn_shopping_lay, R.id.radio_btn_my_lay, R.id.radio_btn_home_lay};
        String[] titles = {"更多商品", "最新揭晓", "购物车", "我的", ""};
        for (int i = 0; i < tabs.length; i++) {
            click(tabs[i]);
            // Tabs are clicked in the order all, new, cart, mine, home, so page (i+1)%5 runs 1, 2,
            // 3, 4, 0.
            assertEquals((i + 1) % 5, main.mPager.getCurrentItem());
            assertEquals(titles[i], title.getText().toString());
            // Each tab layout's second child is its label, which takes the selected colour.
            assertEquals(main.getResources().getColor(R.color.bottom_item_r_color), ((TextView) ((ViewGroup) main.findViewById(tabs[i])).getChildAt(1)).getCurrentTextColor());
            // The toolbar is gone only at i == 3, the fourth tab clicked.
            assertEquals(i == 3 ? View.GONE : View.VISIBLE, main.findViewById(R.id.toolbar).getVisibility());
        }
        MainHome home = fragment(main, MainHome.class);
        click(home.getView().findViewById(R.id.tv_home_more));                 // 更多 goes to all goods
        assertEquals(1, main.mPager.getCurrentItem());
        assertEquals("更多商品", title.getText().toString());
        View badge = main.findViewById(R.id.shopping_logo);
        // The cart was cleared in start(), so the badge is not visible yet.
        assertNotEquals(View.VISIBLE, badge.getVisibility());
        waitFor(() -> home.gridView.getChildCount() > 1);
        click(home.gridView.getChildAt(0).findViewById(R.id.shopping_btn));
        click(home.gridView.getChildAt(1).findViewById(R.id.shopping_btn));
        // Two different goods added make the badge visible with "2".
        waitFor(() -> badge.getVisibility() == View.VISIBLE && "2".equals(text(main.getWindow().getDecorView(), R.id.number)));
    }

    /**
     * Checks the home page's layout and data, then that each banner, hot good, ticker row, notice
     * and link opens the right screen with the right extras, and that a hot good's cart button
     * adds it once.
     */
    @Test
    public void homeShowsBannersHotGoodsTickerAndNoticeAndOpensThem() throws Exception {
        start();
        MainHome home = fragment(main, MainHome.class);
        View v = home.getView();
        GridView hot = home.gridView;
        ListView ticker = (ListView) v.findViewById(R.id.broadcast_list);
        // Waits until at least eight hot goods are laid out and the ticker shows its single row.
        waitFor(() -> hot.getChildCount() >= 8 && ticker.getChildCount() == 1);
        assertEquals(0, v.findViewById(R.id.scrollView).getScrollY());       // opens at its top, banners in sight
        assertTrue(hot.getAdapter().getCount() > 8);
        for (int i = 0; i < hot.getAdapter().getCount(); i++)                  // 今日热门 shows the first 8 only
            assertEquals(i < 8, row(hot, i).findViewById(R.id.itmes).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, hot.getAdapter().getView(0, row(hot, 8), hot).findViewById(R.id.itmes).getVisibility());  // a hidden row's view, reused
        ((Part_3_JsonBean) hot.getAdapter().getItem(9)).setTotal("0");        // a good without a total: 0%
        // Rebinding row 9 after clearing its total shows the 0% fallback.
        assertEquals("开奖进度0%", text(row(hot, 9), R.id.zongnumber));
        String good = text(hot.getChildAt(0), R.id.title);
        assertTrue(text(hot.getChildAt(0), R.id.zongnumber).matches("开奖进度\\d+%"));
        assertTrue(text(ticker.getChildAt(0), R.id.broadcast_tv).matches("恭喜.+获得.+"));
        assertEquals("新用户注册即可参与一元夺宝，每日签到领积分", text(v, R.id.broadcast));
        ViewGroup banners = (ViewGroup) v.findViewById(R.id.adgallery);
        // The indicator holds one dot per banner, three here.
        assertEquals(3, ((ViewGroup) v.findViewById(R.id.ovalLayout1)).getChildCount());

        DetailActivity detail = opens(banners.getChildAt(0), DetailActivity.class, "title", "首页", "title2", "奖品详情");
        assertTrue(detail.getIntent().getStringExtra("detail").startsWith(BASE + "/period?id="));
        detail = opens(hot.getChildAt(0).findViewById(R.id.itmes), DetailActivity.class, "title", "首页", "title2", "奖品详情");
        DetailActivity d = detail;
        // The detail reached from a hot good must load that same good's title.
        waitFor(() -> good.equals(text(d.getWindow().getDecorView(), R.id.tv_detail_center_title)));

        // The ticker row is tapped through the list's item click, which opens the draw with the
        // title "即将开奖".
        ticker.performItemClick(ticker.getChildAt(0), 0, 0);
        NewestActivity newest = next(NewestActivity.class);
        assertEquals("即将开奖", text(newest.getWindow().getDecorView(), R.id.tv_head_title));
        assertTrue(newest.getIntent().getStringExtra("detail").startsWith(BASE + "/period?id="));

        Web web = opens(v.findViewById(R.id.broadcast_layout), Web.class, "url", BASE + "/hd", "title", "活动详情", "exit", "首页");
        // The web screen must actually load the URL it was given.
        assertEquals(BASE + "/hd", shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl());
        opens(v.findViewById(R.id.answer), Web.class, "url", BASE + "/questions", "title", "常见问题", "exit", "首页");
        opens(v.findViewById(R.id.announcement), Web.class, "url", BASE + "/hd", "title", "活动", "exit", "首页");
        opens(v.findViewById(R.id.bask_in_a_single), ActivityShow.class, "show_sharedorder", BASE + "/show_sharedorder?", "title", "首页");

        View cart = hot.getChildAt(0).findViewById(R.id.shopping_btn);        // a hot good's cart button adds it once
        click(cart);
        assertEquals(1, Helper.getQuery_Shopping(app).size());
        assertEquals(good, Helper.getQuery_Shopping(app).get(0).getGoodsname());
        click(cart);
        toast("该商品已在购物车中");
        assertEquals(1, Helper.getQuery_Shopping(app).size());
    }

    /**
     * Checks that top-up and sign-in refuse a logged-out user, that sign-in leads to login, and
     * that after login sign-in grants points once a day and top-up opens recharge for the user.
     */
    @Test
    public void signInAndTopUpAskForALoginThenUseTheAccount() throws Exception {
        start();
        View v = fragment(main, MainHome.class).getView();
        click(v.findViewById(R.id.top_up));
        toast("请登录后操作");
        // Top-up only shows the toast and starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        LoginActivity login = opens(v.findViewById(R.id.sign_in), LoginActivity.class, "port", "2");
        toast("请登录后操作");
        ((TextView) login.findViewById(R.id.et_login_username)).setText("13800000009");
        ((TextView) login.findViewById(R.id.et_login_password)).setText("123456");
        // Filling both fields and tapping login finishes the login screen once the backend
        // accepts.
        click(login.findViewById(R.id.btn_login_ui_login));
        waitFor(login::isFinishing);
        controller.pause().resume();                                         // back on the home tab, now logged in
        click(v.findViewById(R.id.sign_in));
        toast("签到成功，获得10积分");
        // A second sign-in on the same day is refused.
        click(v.findViewById(R.id.sign_in));
        toast("今天已经签到过了，明天再来吧");
        // The recharge screen gets the user id stored at index 4 of Helper's saved parameters.
        opens(v.findViewById(R.id.top_up), RechargeActivity.class, "userid", Helper.getParameter(app).get(4), "title", "充值", "exit", "我的");
    }

    /**
     * Checks the all-goods tab's themes, its paging against the backend's leftCount, a failed page
     * that is asked for again, a reset broadcast, theme filtering with highlighting, and adding to
     * the cart and opening a good from a filtered list.
     */
    @Test
    public void allGoodsFiltersByThemePagesAndAddsToTheCart() throws Exception {
        start();
        click(R.id.radio_btn_all_lay);
        MainCommodity all = fragment(main, MainCommodity.class);
        View v = all.getView();
        GridView grid = (GridView) v.findViewById(R.id.pull_refresh_grid);
        ListView themes = (ListView) v.findViewById(R.id.classification_lv);
        // Waits for the first page of 10 goods and for all five theme rows.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10 && themes.getChildCount() == 5);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < themes.getChildCount(); i++) names.add(((TextView) themes.getChildAt(i)).getText().toString());
        assertEquals(List.of("全部商品", "手机数码", "电脑办公", "家用电器", "生活百货"), names);

        // The expected total is the first page plus the backend's leftCount; for example,
        // leftCount 5 gives 15.
        int total = 10 + post("/products", "pageNo=1").getJSONObject("msg").getIntValue("leftCount");
        // A total between 11 and 19 means exactly one further page, which the steps below rely on.
        assertTrue(total > 10 && total < 20);
        PullToRefreshLayout layout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        ((CommodityBean) grid.getAdapter().getItem(9)).setTotal("0");         // a good without a total: 0%
        assertEquals("开奖进度0%", text(row(grid, 9), R.id.tv_item_more_already));
        synchronized (backend()) {                                            // page 2 fails: told, and asked for again next time
            all.onLoadMore(layout);
            // The failure toast is read while the lock is still held, so the request has failed
            // without the backend ever answering.
            toast("获取数据失败");
        }
        all.onLoadMore(layout);                                               // pulled up: page 2 while leftCount > 0
        waitFor(() -> grid.getAdapter().getCount() == total);
        toast("加载成功");
        // A third pull finds no left count and only reports it, so the total is unchanged.
        all.onLoadMore(layout);
        toast("已经没有更多商品了");
        assertEquals(total, grid.getAdapter().getCount());
        app.sendBroadcast(new Intent(MainCommodity.commodity_action).putExtra("code", "2"));  // as 继续 after a purchase
        waitFor(() -> grid.getAdapter().getCount() == 10);                    // the first page again, not page 1 added to 2
        all.onLoadMore(layout);
        waitFor(() -> grid.getAdapter().getCount() == total);

        List<String> daily = new ArrayList<>();                               // 生活百货, as the backend has it
        for (Object o : post("/products", "pageNo=1&theme=4").getJSONObject("msg").getJSONArray("data"))
            daily.add(((JSONObject) o).getString("title"));
        click(themes.getChildAt(4));
        // Both the adapter count and the laid-out children must match the theme's goods before
        // rows are compared by title.
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == daily.size() && grid.getChildCount() == daily.size());
        for (int i = 0; i < daily.size(); i++) assertEquals(daily.get(i), text(grid.getChildAt(i), R.id.tv_item_more_title));
        waitFor(() -> themes.getChildCount() == 5);
        // The tapped theme's label takes the selected colour.
        assertEquals(main.getResources().getColor(R.color.isFF424C), ((TextView) themes.getChildAt(4)).getCurrentTextColor());

        click(grid.getChildAt(1).findViewById(R.id.shopping_btn));
        // The cart was empty, so its first row is the good just added.
        assertEquals(daily.get(1), Helper.getQuery_Shopping(app).get(0).getGoodsname());
        waitFor(() -> "1".equals(text(main.getWindow().getDecorView(), R.id.number)));
        opens(grid.getChildAt(1).findViewById(R.id.itme_layout), DetailActivity.class, "title", "更多商品", "title2", "奖品详情");
        click(themes.getChildAt(0));                                          // 全部商品 again: no theme
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 10);
    }

    /**
     * Checks that latest-announced rows show the draw's data, open the draw and the winner's page,
     * page to the end, go back to page 1 on a reset broadcast, and page the same way offline from
     * the cache.
     */
    @Test
    public void latestAnnouncedPagesAndOpensTheDrawAndTheWinnersPage() throws Exception {
        start();
        click(R.id.radio_btn_new_lay);
        MainAncounced2 an = fragment(main, MainAncounced2.class);
        PullToRefreshGridView pull = an.getGridView();
        GridView grid = pull.getRefreshableView();
        waitFor(() -> announced().size() == 10 && grid.getChildCount() > 0);
        View row = grid.getChildAt(0);
        NewBean2 first = announced().get(0);
        assertEquals(first.getTitle(), text(row, R.id.title));
        assertEquals(first.getNickname(), text(row, R.id.winner_id));
        // The lucky number shows as "100000" followed by two digits.
        assertTrue(text(row, R.id.luck_num).matches("100000\\d\\d"));
        assertTrue(text(row, R.id.num).matches("\\d+次"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.publish_time).getVisibility());
        NewestActivity newest = opens(row.findViewById(R.id.thumb), NewestActivity.class, "detail", first.getHistory_open(), "title", "最新揭晓", "title2", "最新揭晓");
        assertEquals("最新揭晓", text(newest.getWindow().getDecorView(), R.id.tv_head_title));
        TaReActivity winner = opens(row.findViewById(R.id.xiangqing), TaReActivity.class, "userid", first.getUser_id(), "uid", first.getWinner_id(),
                "username", first.getNickname(), "exit", "最新揭晓");
        assertFalse(winner.isFinishing());
        assertEquals("用户名: " + first.getNickname(), text(winner.getWindow().getDecorView(), R.id.balance));
        // The paged total must exceed one page of 10.
        int size = toEnd(an);
        assertTrue(size > 10);
        app.sendBroadcast(new Intent(MainAncounced2.announced_action).putExtra("code", "59"));  // as after a purchase
        waitFor(() -> announced().size() == 10);
        assertEquals(size, toEnd(an));                                       // page 2 again, not page 3
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no network, a pull-down must still rebuild page 1 and the later pages from what was
        // loaded before.
        pull.setRefreshing(true);                                             // offline: the pages come from the cache
        waitFor(() -> announced().size() == 10);
        assertEquals(size, toEnd(an));
    }

    /**
     * Checks that a period another device sells out shows at the top as pending with a countdown,
     * and after the draw shows its winner and lucky number with the timer hidden.
     */
    @Test
    public void aFilledPeriodCountsDownThenItsRowShowsTheWinner() throws Exception {
        start();
        click(R.id.radio_btn_new_lay);
        MainAncounced2 an = fragment(main, MainAncounced2.class);
        waitFor(() -> announced().size() == 10);
        String pid = current("鼠标垫").getString("_id");
        buy("13800000009", "鼠标垫", 1, 12);                                   // another device buys the last share, drawn 12 s later
        an.getGridView().setRefreshing(true);                                 // pulled down: page 1 again
        GridView grid = an.getGridView().getRefreshableView();
        // Waits until the bought period is the first row and the grid has laid it out.
        waitFor(() -> pid.equals(announced().get(0).getProductid()) && grid.getChildCount() > 0);
        View row = grid.getChildAt(0);
        // Before the draw the winner is shown as "???" and the row shows a running timer.
        assertEquals("???", text(row, R.id.winner_id));
        assertEquals(main.getString(R.string.Will_the_string), text(row, R.id.state));
        assertEquals(View.VISIBLE, row.findViewById(R.id.timer_text_view).getVisibility());
        // getTimes gives the milliseconds left until the draw; sleeping that long plus 200 ms,
        // never less than 0, lets the real draw time pass on the backend.
        Thread.sleep(Math.max(0, announced().get(0).getTimes()) + 200);    // the draw time passes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));     // and the row's countdown ends
        // The row's data updates first, then its view; the two waits cover both.
        waitFor(() -> "常客".equals(announced().get(0).getNickname()));
        waitFor(() -> "常客".equals(text(grid.getChildAt(0), R.id.winner_id)));
        assertEquals("10000001", text(grid.getChildAt(0), R.id.luck_num));
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.timer_text_view).getVisibility());
    }

    /**
     * Checks that destroying Main stops a row's countdown without a reload broadcast, and that
     * loading a page leaves the test thread at normal priority.
     */
    @Test
    public void aRowsCountdownEndsWithItsScreenAndLoadingKeepsTheUiThreadsPriority() throws Exception {
        start();
        click(R.id.radio_btn_new_lay);
        MainAncounced2 an = fragment(main, MainAncounced2.class);
        waitFor(() -> announced().size() == 10);
        // Process.getThreadPriority(0) gives the calling thread's priority, and 0 is the default.
        assertEquals(0, android.os.Process.getThreadPriority(0));            // the page loaded on a pool thread
        buy("13800000009", "抽纸 3包装", 1, 5);                                       // sold out, drawn 5 s later
        an.getGridView().setRefreshing(true);
        GridView grid = an.getGridView().getRefreshableView();
        // A positive open_secs marks the first row as still counting down.
        waitFor(() -> announced().get(0).getOpen_secs() > 0 && grid.getChildCount() > 0);
        TimerTextView timer = grid.getChildAt(0).findViewById(R.id.timer_text_view);
        waitFor(timer::isRun);
        controller.pause().stop().destroy();                                  // the screen closes while the row counts down
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));     // past the countdown's end
        // The timer no longer runs once the screen is gone.
        assertFalse(timer.isRun());
        // No reload broadcast was sent when the countdown's time passed.
        for (Intent i : shadowOf(app).getBroadcastIntents()) assertNotEquals(MainAncounced2.announced_action, i.getAction());
    }

    /**
     * Checks that the home page accepts a notice tap and reloads before any data has arrived, ends
     * up with one page, notifies the ticker's adapter, and stops moving the ticker once destroyed.
     */
    @Test
    public void homeTakesTapsAndReloadsBeforeItsDataAndItsTickerStopsWithIt() throws Exception {
        MainHome home;
        ListView ticker;
        // An array, so the anonymous observer can set the flag.
        boolean[] told = {false};
        synchronized (backend()) {                                            // the backend busy: no data yet
            start();
            home = fragment(main, MainHome.class);
            ticker = (ListView) home.getView().findViewById(R.id.broadcast_list);
            ticker.getAdapter().registerDataSetObserver(new DataSetObserver() { public void onChanged() { told[0] = true; } });
            click(home.getView().findViewById(R.id.broadcast_layout));        // the notice, tapped before it came: nothing
            assertNull(shadowOf(app).getNextStartedActivity());
            for (int i = 0; i < 2; i++) app.sendBroadcast(new Intent(MainHome.home_action).putExtra("data", "2"));  // two reloads meanwhile
            Start.run(100);
        }
        // The lock is released here, so the delayed answers now arrive.
        waitFor(() -> ticker.getAdapter().getCount() == 1);
        assertTrue(told[0]);                                                  // the ticker's list is told of its first item
        waitFor(() -> home.gridView.getChildCount() >= 8);                    // three answers, one page
        assertEquals("新用户注册即可参与一元夺宝，每日签到领积分", text(home.getView(), R.id.broadcast));
        Object shown = ticker.getAdapter().getItem(0);
        controller.pause().stop().destroy();                                  // the ticker moves every 10 s while the page lives
        // Runs the host for 10.5 s of real time in 50 ms slices, which is past one 10 s ticker
        // step.
        for (long end = System.currentTimeMillis() + 10_500; System.currentTimeMillis() < end; ) Start.run(50);
        // The same item object means the ticker did not advance after the page was destroyed.
        assertSame(shown, ticker.getAdapter().getItem(0));
    }

    /**
     * Checks that back shows a warning, that a second back more than 2 s later only warns again,
     * and that one within 2 s broadcasts EXIT, schedules Main's exit runnable and finishes the
     * other screens.
     */
    @Test
    public void aSecondBackWithinTwoSecondsClosesEveryScreen() throws Exception {
        start();
        MainHome home = fragment(main, MainHome.class);
        waitFor(() -> home.gridView.getChildCount() > 0);
        DetailActivity detail = opens(home.gridView.getChildAt(0).findViewById(R.id.itmes), DetailActivity.class);
        back();
        toast("再按一次后退键退出程序");
        // Sleeping 2.1 s in real time puts the next back outside the 2 s window.
        Thread.sleep(2100);
        // The toast record is cleared so the next check sees only a new toast.
        ShadowToast.reset();
        back();                                                               // more than 2 s later: only the warning again
        toast("再按一次后退键退出程序");
        assertFalse(sentExit());
        // This back comes within 2 s of the previous one, so it exits.
        back();
        Runnable exit = null;
        // The main looper's pending messages are walked through their private fields while holding
        // the queue's lock, and the last callback whose class is nested in Main is taken as the
        // exit runnable.
        MessageQueue queue = Looper.getMainLooper().getQueue();
        synchronized (queue) {
            for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next"))
                if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(Main.class.getName() + "$")) exit = m.getCallback();
        }
        assertNotNull("System.exit is scheduled", exit);
        main.findViewById(R.id.radio_tv_home).removeCallbacks(exit);          // (not run: it would end the test JVM)
        assertTrue(sentExit());
        // The host runs so the EXIT broadcast reaches the detail screen, which finishes.
        Start.run(100);
        assertTrue(detail.isFinishing());
    }
}
