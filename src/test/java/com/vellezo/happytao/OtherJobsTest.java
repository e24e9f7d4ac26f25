/*
 * Robolectric tests drive the app through another user's page, push-notice popups, crash-log
 * upload and the offline list cache, and check screens, toasts, dialogs and started activities.
 * Backend data is set up by winner, which reaches StubServer's static store through the reflective
 * helpers field and call, holds the store's lock, and sets the draw-delay property to 0 only for
 * that call. Push notices go through push, which broadcasts to the app's package and returns the
 * latest dialog. A test tells whether a notice showed anything by comparing that dialog by
 * identity with the one seen before.
 */
package com.vellezo.happytao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.vellezo.happytao.model.bean.NewListBean;
import com.vellezo.happytao.model.bean.TaRen_DuoBao;
import com.vellezo.happytao.model.logic.impl.PanicBuyingImpl;
import com.vellezo.happytao.model.utils.MyAsynTask;
import com.vellezo.happytao.model.utils.ResponseResult;
import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.utils.time.OthersTimerTextView;
import com.vellezo.happytao.views.activity.Inform_Activity;
import com.vellezo.happytao.views.activity.Main;
import com.vellezo.happytao.views.activity.ShaiDanInformation;
import com.vellezo.happytao.views.activity.TaReActivity;
import com.vellezo.happytao.views.activity.WuLiuFaFangActivity;
import com.vellezo.happytao.views.activity.ZhongJiangActivity;
import com.vellezo.happytao.views.activity.fragment.FragmentDuoBao;
import com.vellezo.happytao.views.activity.fragment.FragmentSaiDan;
import com.vellezo.happytao.views.activity.fragment.FragmentZhongJiang;
import com.vellezo.happytao.views.fragmet.MainAncounced2;
import com.vellezo.happytao.views.pulltorefresh.PullToRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OtherJobsTest extends JobTest {
    /**
     * Seeds unique phone numbers. floorMod gives 0..8999 and is never negative, and winner
     * pre-increments it. For example, a seed of 41 gives the number "139" + 10000042 =
     * 13910000042. The field is static, so the count carries on across tests in the same class
     * load.
     */
    private static int phones = (int) Math.floorMod(System.nanoTime(), 9000L);

    // ---- another user's page ------------------------------------------------------------------

    @Test
    public void otherUsersPageFromAnnouncedGridRecordsAndSharedOrders() throws Exception {
        // Eleven bought-out periods give each record list ten rows on page 1 and one on page 2,
        // which the paging loop below relies on.
        String[] w = winner(11);                                   // id, uid, nickname, head picture
        Main main = launch();
        main.findViewById(R.id.radio_btn_new_lay).performClick();
        MainAncounced2 grid = fragment(main, MainAncounced2.class);
        // Requiring this winner's nickname at position 0 ties the wait to this test's data rather
        // than to any announcement already listed.
        waitFor(() -> grid.presenter.data.size() > 0 && w[2].equals(grid.presenter.data.get(0).getNickname()));
        GridView g = grid.getGridView().getRefreshableView();
        // Row 0 is built straight from the adapter, with the grid as parent, so the click does not
        // depend on the grid having laid out its children.
        grid.getAdapter().getView(0, null, g).findViewById(R.id.xiangqing).performClick();
        TaReActivity ta = next(TaReActivity.class);
        assertEquals("用户名: " + w[2], text(ta, R.id.balance));
        assertEquals("用户ID: " + w[1], text(ta, R.id.score));
        // Universal Image Loader memory-cache keys add the target size to the URI, so the head
        // picture is found by prefix.
        waitFor(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(w[3])));

        ListView buys = list(fragment(ta, FragmentDuoBao.class)), wins = list(fragment(ta, FragmentZhongJiang.class)),
                shared = list(fragment(ta, FragmentSaiDan.class));
        // Ten rows is a full first page. Reading getCount on the adapter avoids relying on how
        // many rows are on screen.
        for (ListView l : new ListView[]{buys, wins, shared}) waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 10);
        View row = row(buys, 0);
        assertEquals("电饭煲", text(row, R.id.title));
        assertEquals("Ta参与次数：10次", text(row, R.id.count));
        assertEquals(w[2], text(row, R.id.nickname));
        // A finished period shows the winner and lucky number and hides the buy button;
        // otherUsersPageRules checks the reverse for a running period.
        assertTrue(shown(row, R.id.nickname) && shown(row, R.id.luck_num) && !shown(row, R.id.shopping_button));
        // The click reads the lookup URL from this same adapter item when it runs, so changing the
        // item here redirects the request. The original is kept to restore it.
        TaRen_DuoBao bought = (TaRen_DuoBao) buys.getAdapter().getItem(0);   // his numbers: a page that is no JSON, then the right one
        String nums = bought.getSearch_luck_nums();
        bought.setSearch_luck_nums(API + "/no_such_page");
        row.findViewById(R.id.chaxu).performClick();
        waitFor(() -> "对不起，暂时申请不到数据！".equals(ShadowToast.getTextOfLatestToast()));
        bought.setSearch_luck_nums(nums);
        row.findViewById(R.id.chaxu).performClick();
        // A successful lookup shows a dialog holding a grid of numbers. It is dismissed so later
        // latest-dialog checks start from a closed popup.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gridview) != null);
        ShadowDialog.getLatestDialog().dismiss();
        View won = row(wins, 0);
        assertEquals("本期参与: 10", text(won, R.id.count));
        ArrayList<View> labels = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so
        // exactly one match means the label appears once in the won row.
        won.findViewsWithText(labels, "幸运号码", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, labels.size());
        assertEquals("电饭煲", text(row(shared, 0), R.id.tv_item_show_title));

        // paging: page 2 holds the 11th item; after it there is no more
        for (Fragment f : new Fragment[]{fragment(ta, FragmentDuoBao.class), fragment(ta, FragmentZhongJiang.class), fragment(ta, FragmentSaiDan.class)}) {
            // Clearing toasts keeps the wait below from being met by a toast left from the
            // previous fragment.
            ShadowToast.reset();
            ((PullToRefreshLayout.OnRefreshListener) f).onLoadMore((PullToRefreshLayout) f.getView().findViewById(R.id.refresh_view));
            ListView l = list(f);
            waitFor(() -> "加载成功".equals(ShadowToast.getTextOfLatestToast()));
            // 11 means page 2 was appended to the ten rows, not swapped in for them.
            assertEquals(11, l.getAdapter().getCount());
            ((PullToRefreshLayout.OnRefreshListener) f).onLoadMore((PullToRefreshLayout) f.getView().findViewById(R.id.refresh_view));
            Start.run(100);
            // The second load-more asks for page 3, which is empty for eleven records. The toast
            // is read after a fixed run rather than waited for.
            assertEquals("已经没有更多数据了", ShadowToast.getTextOfLatestToast());
        }

        // from a shared order: its detail opens the sharer's page
        row(shared, 0).findViewById(R.id.saidan_itme).performClick();
        ShaiDanInformation detail = next(ShaiDanInformation.class);
        Start.run(1500);
        detail.findViewById(R.id.iv_item_center).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue without building the
        // activity, so only its target and extras are checked.
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(TaReActivity.class.getName(), again.getComponent().getClassName());
        // The sharer's page is addressed by the same id and uid pair that winner returned.
        assertEquals(w[0], again.getStringExtra("userid"));
        assertEquals(w[1], again.getStringExtra("uid"));

        // from a record: the winner's name opens the winner's page in place of this one
        row.findViewById(R.id.nickname).performClick();
        assertTrue(ta.isFinishing());
        assertEquals(w[0], next(TaReActivity.class).getIntent().getStringExtra("userid"));
    }

    @Test
    public void otherUsersPageRules() throws Exception {
        Main main = launch();
        // a non-numeric uid closes the page at once
        Intent bad = new Intent(app, TaReActivity.class).putExtra("userid", "1").putExtra("uid", "abc").putExtra("username", "x").putExtra("exit", "奖品详情");
        // setup runs the full create-start-resume cycle; a page given a non-numeric uid is already
        // finishing once that returns.
        assertTrue(Robolectric.buildActivity(TaReActivity.class, bad).setup().get().isFinishing());

        // a running period of his goes into my (emptied) cart; the badge counts it; the cart logo leads to the cart tab
        Helper.setClear_Shopping(app);
        TaReActivity ta = Robolectric.buildActivity(TaReActivity.class, new Intent(app, TaReActivity.class)
                .putExtra("userid", "1").putExtra("uid", "10001").putExtra("username", "好运来").putExtra("exit", "奖品详情")).setup().get();
        ListView buys = list(fragment(ta, FragmentDuoBao.class));
        waitFor(() -> buys.getAdapter() != null && buys.getAdapter().getCount() > 0);
        // The loop takes the first record with status 1. running stays -1 when there is none, and
        // the assertion then names the missing case.
        int running = -1;
        for (int i = 0; i < buys.getAdapter().getCount() && running < 0; i++)
            if (((TaRen_DuoBao) buys.getAdapter().getItem(i)).getStatus() == 1) running = i;
        assertTrue("a running period", running >= 0);
        View row = row(buys, running);
        assertTrue(shown(row, R.id.shopping_button) && !shown(row, R.id.nickname));
        row.findViewById(R.id.shopping_button).performClick();
        Start.run(300);
        assertEquals(1, Helper.getQuery_Shopping(app).size());
        // The badge on the page shows the cart size read from the same local store.
        assertEquals("1", text(ta, R.id.number));
        // A second add of the same period leaves the cart at one and answers with a toast instead.
        row(buys, running).findViewById(R.id.shopping_button).performClick();
        assertEquals("该商品已在购物车中", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Helper.getQuery_Shopping(app).size());
        ta.findViewById(R.id.shopping_logo).performClick();
        Start.run(300);
        assertTrue(ta.isFinishing());
        // Pager index 3 is the cart tab of Main, launched earlier in this test.
        assertEquals(3, main.mPager.getCurrentItem());
        Helper.setClear_Shopping(app);                             // the local cart outlives the test
    }

    @Test
    public void otherUsersCountdownEndsWithHisPage() throws Exception {
        launch();
        buy("13800000001", "抽纸 3包装", 1, 5);                                       // sold out, drawn 5 s later
        ActivityController<TaReActivity> page = Robolectric.buildActivity(TaReActivity.class, new Intent(app, TaReActivity.class)
                .putExtra("userid", "1").putExtra("uid", "10001").putExtra("username", "好运来").putExtra("exit", "奖品详情")).setup();
        ListView buys = list(fragment(page.get(), FragmentDuoBao.class));
        // Row 0 is read from the list's children, so the wait needs a laid-out row whose timer is
        // running.
        waitFor(() -> buys.getChildCount() > 0 && ((OthersTimerTextView) buys.getChildAt(0).findViewById(R.id.timer_text_view)).isRun());
        OthersTimerTextView timer = buys.getChildAt(0).findViewById(R.id.timer_text_view);
        page.pause().stop().destroy();                                        // the page closes while the row counts down
        // idleFor moves the main looper's clock forward and runs everything posted for that span,
        // including the countdown's end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));     // past the countdown's end
        assertFalse(timer.isRun());
        // getBroadcastIntents lists every broadcast sent so far. None may be the list's reload
        // action, so a countdown ending after its page has closed asks for no reload.
        for (Intent i : shadowOf(app).getBroadcastIntents()) assertNotEquals(FragmentDuoBao.duobao_action, i.getAction());
    }

    /** A countdown's reload lists his records from page 1 afresh; leaving while a page loads is quiet. */
    @Test
    public void otherUsersPageReloadsFromPageOneAndMayBeLeftWhileAPageLoads() throws Exception {
        String[] w = winner(11);
        launch();
        ActivityController<TaReActivity> c = Robolectric.buildActivity(TaReActivity.class, new Intent(app, TaReActivity.class)
                .putExtra("userid", w[0]).putExtra("uid", w[1]).putExtra("username", w[2]).putExtra("exit", "奖品详情")).setup();
        FragmentDuoBao buys = fragment(c.get(), FragmentDuoBao.class);
        FragmentSaiDan shared = fragment(c.get(), FragmentSaiDan.class);
        // Waiting for the shared list's adapter too means more(shared) below works on a loaded
        // list.
        waitFor(() -> list(buys).getAdapter() != null && list(buys).getAdapter().getCount() == 10 && list(shared).getAdapter() != null);
        more(buys);
        waitFor(() -> list(buys).getAdapter().getCount() == 11);
        // The reload broadcast brings the count back to 10, so page 1 replaces the rows instead of
        // being appended to them.
        app.sendBroadcast(new Intent(FragmentDuoBao.duobao_action).putExtra("code", "0"));
        waitFor(() -> list(buys).getAdapter().getCount() == 10);
        // Reaching 11 again shows the reload also reset paging. A request for page 3 would find
        // nothing beyond the eleven records.
        more(buys);
        waitFor(() -> list(buys).getAdapter().getCount() == 11);
        ShadowToast.reset();
        // winner takes this same static store as its lock. The comment below relies on the answer
        // for page 2 waiting until this block ends.
        Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(null)) {                           // page 2 of his shared orders comes once he has left
            more(shared);
            // The activity is torn down inside the block, before the pending page can be answered.
            c.pause().stop().destroy();
        }
        // The load toast is still expected once the answer lands, with its page already destroyed.
        toast("加载成功");
    }

    // ---- push notices ---------------------------------------------------------------------------

    @Test
    public void pushNoticesShowPopupsThatOpenTheirScreens() throws Exception {
        Main main = launch();
        // Code 0 shows its message as the popup body under a fixed title.
        Dialog d = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"code\":0,\"msg\":\"第3期已揭晓\"}");
        assertPopup(d, "口袋开奖通知", "第3期已揭晓");
        d.findViewById(R.id.right_btn).performClick();
        Start.run(200);
        // Pager index 2 is the announced tab, and the popup closes on the same click.
        assertEquals(2, main.mPager.getCurrentItem());
        assertFalse(d.isShowing());

        // For code 2 the body is fixed text, so the msg value "x" does not appear.
        d = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"code\":2,\"msg\":\"x\"}");
        assertPopup(d, "物流发放通知", "您的奖品已经出货，请保持电话畅通,感谢您的支持 [口袋夺宝]");
        d.findViewById(R.id.right_btn).performClick();
        assertEquals(WuLiuFaFangActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // For code 3 the message goes to a screen of its own. Its button label is checked first,
        // and code "3" travels as a string extra.
        d = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"code\":3,\"msg\":\"系统维护通知\"}");
        assertPopup(d, "口袋重要通知", "系统维护通知");
        assertEquals("知道了", ((TextView) d.findViewById(R.id.right_btn)).getText().toString());
        d.findViewById(R.id.right_btn).performClick();
        Inform_Activity inform = next(Inform_Activity.class);
        assertEquals("3", inform.getIntent().getStringExtra("code"));
        assertEquals("系统维护通知", text(inform, R.id.tishi));
        inform.findViewById(R.id.btn).performClick();
        assertTrue(inform.isFinishing());

        // opening a notification starts Main with code 1 and the notice, which Main shows
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"code\":1,\"msg\":\"恭喜中奖\"}");
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("code"));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Building Main from that intent is what makes it read the extras and show the win popup.
        Robolectric.buildActivity(Main.class, open).setup();
        Start.run(300);
        assertPopup(ShadowDialog.getLatestDialog(), "口袋中奖通知", "恭喜中奖");
    }

    @Test
    public void pushRules() throws Exception {
        launch();
        // Clearing the queue makes the assertNull below see only activities started in this test.
        shadowOf(app).clearNextStartedActivities();
        // Each assertSame below means no new dialog appeared, because push returns the latest
        // dialog even when it is an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        // a notice that is not JSON, one with an unknown code and the non-notice actions show nothing
        assertSame(before, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "not json"));
        assertSame(before, push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"code\":9,\"msg\":\"?\"}"));
        assertSame(before, push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg1")));
        assertSame(before, push(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true)));
        // the win notice opens my wins only once logged in
        Dialog d = push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"code\":1,\"msg\":\"恭喜\"}");
        d.findViewById(R.id.right_btn).performClick();
        assertEquals("请登录后操作", ShadowToast.getTextOfLatestToast());
        // Without a session the popup stays open and nothing is started.
        assertTrue(d.isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        login("13800000003", "123456");
        // A fresh launch after login picks up the stored session; the popup's button then opens
        // the wins screen.
        launch();                                                  // a start with the stored session
        shadowOf(app).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"code\":1,\"msg\":\"恭喜\"}").findViewById(R.id.right_btn).performClick();
        assertEquals(ZhongJiangActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNoticeWithoutExtraDataShowsNothing() throws Exception {
        launch();
        Dialog before = ShadowDialog.getLatestDialog();
        // This notice carries a notification id but no EXTRA_EXTRA data.
        assertSame(before, push(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)));
    }

    // ---- crash log ------------------------------------------------------------------------------

    @Test
    public void crashLogIsUploadedAndDeletedOnNextStart() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Crash logs go under KXT/crash on external storage, which is mounted first so they can be
        // written.
        File dir = new File(Environment.getExternalStorageDirectory(), "KXT/crash");
        crash("boom in a worker");
        File[] logs = dir.listFiles();
        assertEquals(1, logs.length);
        // The log file holds the exception's message, read back as UTF-8.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("boom in a worker"));
        launch();
        // The next app start uploads each pending log and removes it, leaving the folder empty.
        waitFor(() -> dir.listFiles().length == 0);
    }

    @Test
    public void crashLogNeedsMountedStorage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "KXT/crash");
        // mkdirs returns false if the folder already exists, so this also asserts that no earlier
        // log folder is present.
        assertTrue(dir.mkdirs());
        File old = new File(dir, "crash-old.log");
        Files.write(old.toPath(), "old".getBytes());
        // With storage removed, the crash below writes nothing and the start skips the folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        crash("not written");
        launch();
        Start.run(1000);
        // Only the pre-existing log remains: it was neither joined by a new file nor uploaded and
        // deleted.
        assertArrayEquals(new File[]{old}, dir.listFiles());
    }

    // ---- offline cache --------------------------------------------------------------------------

    @Test
    public void offlineAnnouncedListIsServedFromTheLatestCachedAnswer() throws Exception {
        // Eleven winners fill page 1 with ten items and leave more for page 2.
        winner(11);
        Main main = launch();
        main.findViewById(R.id.radio_btn_new_lay).performClick();
        MainAncounced2 grid = fragment(main, MainAncounced2.class);
        waitFor(() -> grid.presenter.data.size() == 10);
        String[] t = winner(1);                                    // a new top item; refreshed online, so cached
        app.sendBroadcast(new Intent(MainAncounced2.announced_action).putExtra("code", "59"));
        waitFor(() -> t[2].equals(grid.presenter.data.get(0).getNickname()));
        // Loading page 2 online pushes the list past ten items.
        grid.presenter.setUpdataOpenPrize("2", 1);
        waitFor(() -> grid.presenter.data.size() > 10);
        // Online, this newer winner would take the top; offline, the cached page-1 answer is
        // served instead.
        winner(1);                                                 // the network would now put another on top
        offline();
        app.sendBroadcast(new Intent(MainAncounced2.announced_action).putExtra("code", "59"));
        // Back to ten items with t on top means the cached answer replaced the paged list as a
        // whole.
        waitFor(() -> grid.presenter.data.size() == 10);
        assertEquals(t[2], grid.presenter.data.get(0).getNickname());
    }

    @Test
    public void offlineWithoutCachedAnswerFails() throws Exception {
        Main main = launch();
        offline();
        // A one-element array lets the anonymous callback store its result for the wait below.
        String[] got = new String[1];
        // Page "99" was never fetched online, so offline there is no cached answer for it and the
        // request fails.
        new PanicBuyingImpl(main).setUpdataOpenPrize("99", new MyAsynTask.PostUI<NewListBean>() {
            public void onSuccessPostUI(ResponseResult<NewListBean> r) { got[0] = "success"; }
            public void onFailPostUI(String msg) { got[0] = msg; }
        });
        waitFor(() -> got[0] != null);
        assertEquals("网络忙，请稍候再试。", got[0]);
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** Delivers a JPush broadcast as the SDK does: to the app's package, in its category. */
    private Dialog push(String action, String extra) throws Exception {
        // The notice text is carried as the EXTRA_EXTRA string, the way the SDK delivers it.
        return push(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, extra));
    }

    private Dialog push(Intent i) throws Exception {
        // setPackage limits delivery to the app's own receivers, and the package name is added as
        // the category.
        app.sendBroadcast(i.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
        Start.run(300);
        // The latest dialog may predate this broadcast; callers compare it by identity.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the popup is showing and compares its title and body texts exactly.
     */
    private static void assertPopup(Dialog d, String title, String value) {
        assertTrue(d.isShowing());
        assertEquals(title, ((TextView) d.findViewById(R.id.title)).getText().toString());
        assertEquals(value, ((TextView) d.findViewById(R.id.value)).getText().toString());
    }

    private static void crash(String message) throws Exception {
        // Throwing on a separate thread sends the exception to the uncaught-exception handler
        // instead of failing the test.
        Thread t = new Thread(() -> { throw new IllegalStateException(message); });
        t.start();
        // join returns only after the thread has died, which is after its uncaught handler has
        // run. The log therefore exists before the test looks.
        t.join();
    }

    private void offline() {
        // With no active network info, connectivity checks see no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Whether the view and every view between it and the row are visible. */
    private static boolean shown(View row, int id) {
        // The id must lie inside row. The walk checks the view and each parent up to, but not
        // including, row itself.
        for (View v = row.findViewById(id); v != row; v = (View) v.getParent()) if (v.getVisibility() != View.VISIBLE) return false;
        return true;
    }

    /** Pulls a list of his page up, as a finger past its end does. */
    private static void more(Fragment f) {
        ((PullToRefreshLayout.OnRefreshListener) f).onLoadMore((PullToRefreshLayout) f.getView().findViewById(R.id.refresh_view));
    }

    private static ListView list(Fragment f) {
        // Needs the fragment's view to exist, so it is only valid after the page has been set up.
        return (ListView) f.getView().findViewById(R.id.pull_refresh_list);
    }

    /**
     * Arranges in the backend, through its own rules, a fresh user who bought out n periods of the
     * 10-share product 6 (so won each) and shared each win: {id, uid, nickname, head picture}.
     */
    private static String[] winner(int n) throws Exception {
        Field f = StubServer.class.getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(null);
        // setProperty returns the previous value, which the finally block puts back.
        String delay = System.setProperty("happytao.server.drawDelay", "0");     // drawn at once
        try {
            synchronized (store) {
                // Pre-incrementing phones gives each call a new phone number and so a new user.
                Object user = call(store, "newUser", "139" + (10000000 + ++phones), "123456", null, System.currentTimeMillis());
                // The product key is the boxed Integer 6, matching the map's keys.
                Object product = ((Map<?, ?>) field(store, "products")).get(6);
                for (int i = 0; i < n; i++) {
                    // current is read again on each pass because buying all ten shares completes
                    // the period, and the next purchase goes to the product's new period.
                    Object period = field(product, "current");
                    call(store, "buy", user, period, 10, "127.0.0.1", System.currentTimeMillis());
                    call(store, "addShowBill", user, period, "晒单" + i, List.of("http://api.shop.example/img/s_48x36.png"), System.currentTimeMillis());
                }
                // The id and uid are turned into strings with "" +, and the head is read through
                // the store's own method.
                return new String[]{"" + field(user, "id"), "" + field(user, "uid"), (String) field(user, "nickname"), (String) call(store, "head", user)};
            }
        } finally {
            // clearProperty is used when there was no earlier value, because setProperty rejects a
            // null value with an exception.
            if (delay == null) System.clearProperty("happytao.server.drawDelay"); else System.setProperty("happytao.server.drawDelay", delay);
        }
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not at its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                return m.invoke(o, args);
            }
        // Reached when no declared method has that name and argument count; the exception names
        // the method.
        throw new NoSuchMethodException(name);
    }
}
