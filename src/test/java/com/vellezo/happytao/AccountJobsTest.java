/*
 * Runs the account screens under Robolectric against the backend. Each test builds or launches
 * activities, types into fields by view id, clicks, and waits for screens to close or toasts to
 * show. It then checks the stored user row from Helper, the broadcasts the app sent and the next
 * activity started. Private helpers chain steps into shared flows, such as asking for a code and
 * typing the one StubServer.sentCode reports, or registering through RegisterActivity and
 * SetPasswordActivity. fresh gives each test its own phone numbers.
 */
package com.vellezo.happytao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vellezo.happytao.stub.host.Start;
import com.vellezo.happytao.stub.server.StubServer;
import com.vellezo.happytao.utils.db.Helper;
import com.vellezo.happytao.views.activity.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs of login, registration, passwords, QQ login and phone binding, the 更多 page and logout. */
public class AccountJobsTest extends JobTest {
    /**
     * This counter keeps two numbers made within the same microsecond bucket distinct.
     */
    private static int seq;

    /** A phone number no test has used in this JVM. */
    private static String fresh() {
        // Eleven digits: nanoTime 123456789012 gives 123456789 µs, then 56789, and with seq 1 the
        // result is 13656789001.
        return "136" + String.format("%05d%03d", (System.nanoTime() / 1000) % 100000, ++seq % 1000);
    }
    /**
     * setText fires the field's text watchers as typing would.
     */
    private static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }
    /** Clicks a view; toasts shown before the click are forgotten. */
    private static void click(Activity a, int id) throws Exception { ShadowToast.reset(); a.findViewById(id).performClick(); Start.run(50); }
    /** The stored user row: name, password column, user id, state. */
    private List<String> row() {
        // List.of refuses nulls, so the password column, which is empty after a registration, goes
        // through String.valueOf and becomes "null".
        List<String> r = Helper.getParameter(app);
        return List.of(r.get(1), String.valueOf(r.get(2)), r.get(4), r.get(5));
    }
    /**
     * Keeps the first three and last four digits: 13612345678 becomes 136****5678.
     */
    private static String masked(String phone) { return phone.substring(0, 3) + "****" + phone.substring(7); }
    /** The last broadcast the app sent with this action. */
    private Intent sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // The search runs from the newest intent, so when an action was sent twice the later one
        // is checked; the result is null if the action never went out.
        for (int i = all.size() - 1; i >= 0; i--) if (action.equals(all.get(i).getAction())) return all.get(i);
        return null;
    }
    private LoginActivity loginScreen(String port) {
        // The port extra decides which broadcast follows a successful login, as the tests for
        // ports 1 and 2 check.
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("port", port)).setup().get();
    }
    /** Asks for a code on a code screen and types what the backend sent; waits for the screen's toast. */
    private static void code(Activity a, String phone, int button, String answer) throws Exception {
        type(a, R.id.et_login_username, phone);
        click(a, button);
        // The answer toast is awaited before reading the code, so the code request has been
        // answered by then.
        toast(answer);
        type(a, R.id.et_register_code, StubServer.sentCode(phone));
    }
    /** Registers through the login screen: RegisterActivity, then SetPasswordActivity. */
    private void register(String phone, String inviter, String password) throws Exception {
        LoginActivity login = loginScreen("0");
        click(login, R.id.btn_login_ui_zhuche);
        // The register button closes the login screen as it opens registration.
        assertTrue(login.isFinishing());
        // Cleared first, so the wait below sees the value set by the new screen and not one left
        // from an earlier run.
        RegisterActivity.parent_uid = null;
        RegisterActivity reg = next(RegisterActivity.class);
        waitFor(() -> RegisterActivity.parent_uid != null);              // the inviter look-up has answered
        code(reg, phone, R.id.btn_register_getcode, "验证码已发送");
        type(reg, R.id.find_parent_uid, inviter);
        click(reg, R.id.btn_login_ui_login);
        waitFor(reg::isFinishing);
        SetPasswordActivity set = next(SetPasswordActivity.class);
        // The phone number is handed on to the password screen.
        assertEquals(phone, text(set, R.id.et_login_username));
        type(set, R.id.et_login_password1, password);
        type(set, R.id.et_login_password2, password);
        click(set, R.id.btn_login_ui_login);
        waitFor(set::isFinishing);
    }
    /** Signs in with QQ as the given device; returns the login screen once it closed or opened the binding screen. */
    private LoginActivity qq(String device) throws Exception {
        // The device string stands for the QQ identity: calling qq again with the same string
        // signs in as the same identity.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
        LoginActivity login = loginScreen("0");
        click(login, R.id.QQ_Login_btn);
        // Either outcome ends the wait: a known identity closes the screen, and an unbound one
        // starts the binding screen.
        waitFor(() -> login.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
        return login;
    }
    private void installQQ() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        qq.applicationInfo = new ApplicationInfo();
        qq.applicationInfo.packageName = qq.packageName;
        // Without this package the QQ button only shows the install-client toast, as a later test
        // checks.
        shadowOf(app.getPackageManager()).installPackage(qq);
    }
    /** The page the backend gives a WebView for this address. */
    private static String page(String url) throws Exception {
        // Spaces are encoded because one of the service addresses ends in a space.
        try (InputStream in = new URL(url.replace(" ", "%20")).openStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }
    /** Clicks an item that opens Web and checks the page it loads and the title and back label it shows. */
    private void web(Activity from, int id, String url, String title, String exit) throws Exception {
        click(from, id);
        Web web = next(Web.class);
        assertEquals(title, text(web, R.id.tv_head_title));
        assertEquals(exit, text(web, R.id.exit));
        // The URL the WebView last loaded must match exactly, trailing space included.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webv)).getLastLoadedUrl());
        assertFalse(page(url).contains("页面不存在"));
    }

    @Test
    public void loginTellsMyPageOrTheAskingScreen() throws Exception {
        Main main = launch();
        click(main, R.id.radio_btn_my_lay);
        click(main, R.id.login_wode);
        LoginActivity login = next(LoginActivity.class);
        // Opened from the my tab, the login screen's back label names that tab.
        assertEquals("我的", text(login, R.id.exit));
        type(login, R.id.et_login_username, "13800000001");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login_ui_login);
        waitFor(login::isFinishing);
        // Main updates after the login screen closes, so the ID label is waited for instead of
        // being read at once.
        waitFor(() -> text(main, R.id.mainuserid).equals("夺宝ID：10001"));
        assertEquals("用户名：好运来", text(main, R.id.username));
        // Row order is name, password column, user id and state.
        assertEquals(List.of("好运来", "123456", "1", "my"), row());
        assertTrue(Main.login_bool);
        // from a period's page (port 1): the row holds the phone number and the detail page is told
        login = Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)
                .putExtra("port", "1").putExtra("exit", "奖品详情")).setup().get();
        type(login, R.id.et_login_username, "13800000002");
        type(login, R.id.et_login_password, "123456");
        click(login, R.id.btn_login_ui_login);
        waitFor(login::isFinishing);
        // From port 1 the detail page is told with data 200, and Main with data 0.
        assertEquals("200", sent(DetailActivity.detail_action).getStringExtra("data"));
        // From port 1 the stored name is the phone number.
        assertEquals(List.of("13800000002", "123456", "2", "my"), row());
        assertEquals("0", sent(Main.main).getStringExtra("data"));
    }

    @Test
    public void loginRefusesAnEmptyPasswordAndShowsTheServersMessage() throws Exception {
        LoginActivity login = loginScreen("2");
        type(login, R.id.et_login_username, "13800000003");
        click(login, R.id.btn_login_ui_login);
        toast("请输入登录信息");
        type(login, R.id.et_login_password, "654321");
        click(login, R.id.btn_login_ui_login);
        toast("用户名或密码错误");
        // A wrong password clears the password field and leaves the screen open.
        assertEquals("", text(login, R.id.et_login_password));
        assertFalse(login.isFinishing());
        type(login, R.id.et_login_password, "123456");                  // a failed login lets the user try again
        click(login, R.id.btn_login_ui_login);
        waitFor(login::isFinishing);
        // Port 2 reports success on the newest-page action.
        assertEquals("200", sent("com.zhuan.egou.newest").getStringExtra("data"));
        assertEquals("13800000003", Helper.getParameter(app).get(1));
    }

    @Test
    public void registerLogsTheNewAccountIn() throws Exception {
        // The loop runs once with an inviter ID and once with none, and the passwords become
        // "pw10001" and "pw".
        for (String inviter : new String[]{"10001", ""}) {
            String phone = fresh();
            register(phone, inviter, "pw" + inviter);
            // The name is the masked phone and the password column is empty.
            assertEquals(List.of(masked(phone), "null", "my"), List.of(row().get(0), row().get(1), row().get(3)));
            Intent told = sent("jason.broadcast.action");
            assertEquals(masked(phone), told.getStringExtra("username"));
            // New accounts get IDs above 10003.
            assertTrue(Integer.parseInt(told.getStringExtra("uid")) > 10003);
            login(phone, "pw" + inviter);                               // the password is the account's
        }
    }

    @Test
    public void registerRefusesAnEmptyOrWrongCodeATakenPhoneAndUnequalPasswords() throws Exception {
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(reg, R.id.et_login_username, "13800000001");
        // With no code typed, the submit is refused at once.
        click(reg, R.id.btn_login_ui_login);
        toast("请检查是否填写验证码！");
        click(reg, R.id.btn_register_getcode);
        toast("该手机号已注册");
        // After a taken phone is refused, the get-code button stays enabled.
        assertTrue(reg.findViewById(R.id.btn_register_getcode).isEnabled());
        String phone = fresh();
        code(reg, phone, R.id.btn_register_getcode, "验证码已发送");
        // This types any code but the one sent: 1001 if the backend sent 1000, otherwise 1000.
        type(reg, R.id.et_register_code, StubServer.sentCode(phone).equals("1000") ? "1001" : "1000");
        click(reg, R.id.btn_login_ui_login);
        toast("验证码错误");
        assertFalse(reg.isFinishing());
        // The password screen is built directly with the phone, so no code check came before it.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, new Intent(app, SetPasswordActivity.class)
                .putExtra("username", phone).putExtra("parent_uid", "")).setup().get();
        type(set, R.id.et_login_password1, "abc");
        type(set, R.id.et_login_password2, "abd");
        click(set, R.id.btn_login_ui_login);
        toast("您两次输入的密码不一致！");
        type(set, R.id.et_login_password2, "abc");
        click(set, R.id.btn_login_ui_login);                             // the phone passed no code check
        toast("请先验证手机号");
    }

    @Test
    public void aRefusedCodeCanBePutRightAndA19NumberRegistersAndResetsItsPassword() throws Exception {
        // Swaps the 136 prefix of a fresh number for 199: 13656789001 becomes 19956789001.
        String phone = "199" + fresh().substring(3);
        RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        code(reg, phone, R.id.btn_register_getcode, "验证码已发送");
        wrongThenRight(reg, phone);
        SetPasswordActivity set = next(SetPasswordActivity.class);
        type(set, R.id.et_login_password1, "pw");
        type(set, R.id.et_login_password2, "pw");
        click(set, R.id.btn_login_ui_login);
        waitFor(set::isFinishing);
        // The same 199 number then goes through the forgotten-password flow, which ends on
        // Send_Password.
        Find_Password find = Robolectric.buildActivity(Find_Password.class).setup().get();
        code(find, phone, R.id.btn_register_getcode, "验证码已发送");
        wrongThenRight(find, phone);
        next(Send_Password.class);
    }
    /** Submits a wrong code, then the right one; returns once the screen closed. */
    private static void wrongThenRight(Activity a, String phone) throws Exception {
        type(a, R.id.et_register_code, StubServer.sentCode(phone).equals("1000") ? "1001" : "1000");
        click(a, R.id.btn_login_ui_login);
        toast("验证码错误");
        type(a, R.id.et_register_code, StubServer.sentCode(phone));
        click(a, R.id.btn_login_ui_login);
        waitFor(a::isFinishing);
    }

    @Test
    public void forgottenPasswordSetsTheNextLoginsPassword() throws Exception {
        // Two rounds, each with its own account and its own old and new passwords.
        for (int i = 0; i < 2; i++) {
            String phone = fresh();
            register(phone, "", "old" + i);
            LoginActivity login = loginScreen("0");
            click(login, R.id.wjmm);
            Find_Password find = next(Find_Password.class);
            // The inviter field is hidden on the forgotten-password screen.
            assertEquals(View.GONE, find.findViewById(R.id.find_parent_uid).getVisibility());
            code(find, phone, R.id.btn_register_getcode, "验证码已发送");
            // Submits the code that code() typed.
            click(find, R.id.btn_login_ui_login);
            waitFor(find::isFinishing);
            Send_Password send = next(Send_Password.class);
            assertEquals(phone, text(send, R.id.et_login_username));
            type(send, R.id.et_login_password1, "new" + i);
            type(send, R.id.et_login_password2, "new" + i);
            click(send, R.id.btn_login_ui_login);
            waitFor(send::isFinishing);
            // The toast is read right after the screen closes.
            assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
            type(login, R.id.et_login_username, phone);
            type(login, R.id.et_login_password, "old" + i);
            click(login, R.id.btn_login_ui_login);
            // The old password now fails; the login screen from the start of the round is reused.
            toast("用户名或密码错误");
            login(phone, "new" + i);
        }
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownPhoneAnEmptyOrWrongCodeAndEmptyPasswords() throws Exception {
        Find_Password find = Robolectric.buildActivity(Find_Password.class).setup().get();
        // A fresh number has no account.
        type(find, R.id.et_login_username, fresh());
        click(find, R.id.btn_register_getcode);
        toast("该手机号尚未注册");
        code(find, "13800000002", R.id.btn_register_getcode, "验证码已发送");
        type(find, R.id.et_register_code, "");
        click(find, R.id.btn_login_ui_login);
        toast("请检查是否填写验证码！");
        type(find, R.id.et_register_code, StubServer.sentCode("13800000002").equals("1000") ? "1001" : "1000");
        click(find, R.id.btn_login_ui_login);
        toast("验证码错误");
        assertFalse(find.isFinishing());
        // Extras are passed as the reset screen expects, for account 2, with a made-up token.
        Send_Password send = Robolectric.buildActivity(Send_Password.class, new Intent(app, Send_Password.class)
                .putExtra("username", "13800000002").putExtra("user_id", "2").putExtra("auth_ode", "0")).setup().get();
        // Both password fields are empty.
        click(send, R.id.btn_login_ui_login);
        toast("密码不能为空！");
        type(send, R.id.et_login_password1, "x");
        type(send, R.id.et_login_password2, "x");
        click(send, R.id.btn_login_ui_login);                            // a token /find_password never gave
        toast("验证已失效，请重新找回密码");
        // The refused change leaves the account's password as it was.
        login("13800000002", "123456");
    }

    @Test
    public void qqLoginBindsAPhoneOnceThenLogsIn() throws Exception {
        installQQ();
        String known = fresh();
        register(known, "", "pw");                                       // b binds an account that exists, a a new one
        // Each case is a new device string and the phone it binds.
        for (String[] c : new String[][]{{"qq-a-" + fresh(), fresh()}, {"qq-b-" + fresh(), known}}) {
            LoginActivity login = qq(c[0]);
            Account_Registration_Activity bind = next(Account_Registration_Activity.class);
            Intent in = bind.getIntent();
            // The binding screen is told it comes from QQ and from port 0.
            assertEquals(List.of("qq", "qq", "0"), List.of(in.getStringExtra("company"), in.getStringExtra("state"), in.getStringExtra("port")));
            code(bind, c[1], R.id.btn_register_getcode, "验证码已发送");
            click(bind, R.id.btn_login_ui_login);
            waitFor(bind::isFinishing);
            waitFor(login::isFinishing);                                 // told through the login action
            String nick = in.getStringExtra("nickname");
            // After binding, the stored name and password column hold the nickname and image URL
            // the binding screen was started with.
            assertEquals(List.of(nick, in.getStringExtra("imgurl"), "qq"), List.of(row().get(0), row().get(1), row().get(3)));
            assertEquals(nick, sent("jason.broadcast.action").getStringExtra("username"));
            // the same QQ identity again: /my_oauth knows it, so it logs in at once as the bound account
            login = qq(c[0]);
            // qq() returned because the screen closed, and no binding screen was started.
            assertTrue(login.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
            Intent told = sent("jason.broadcast.action");
            // The second sign-in names the bound account by its masked phone, both in the
            // broadcast and in the row.
            assertEquals(List.of(masked(c[1]), masked(c[1]), "qq"), List.of(told.getStringExtra("username"), row().get(0), row().get(3)));
        }
    }

    @Test
    public void qqAndWeChatNeedTheirClientAndBindingNeedsARightCode() throws Exception {
        LoginActivity login = loginScreen("0");
        click(login, R.id.QQ_Login_btn);
        // Without the client packages, each button only shows its install toast.
        toast("请安装QQ客户端");
        click(login, R.id.WB_Login_btn);
        toast("请安装微信客户端");
        installQQ();
        String device = "qq-c-" + fresh(), phone = fresh();
        qq(device);
        Account_Registration_Activity bind = next(Account_Registration_Activity.class);
        assertEquals(List.of("", "请输入推广员ID"), List.of(text(bind, R.id.find_parent_uid),    // no inviter: the field's hint, not "null"
                ((TextView) bind.findViewById(R.id.find_parent_uid)).getHint().toString()));
        // Four digits is not a valid phone.
        type(bind, R.id.et_login_username, "1234");
        click(bind, R.id.btn_register_getcode);
        toast("您输入的手机号码不合法！！！");
        type(bind, R.id.et_login_username, phone);
        // Submits before any code was asked for.
        click(bind, R.id.btn_login_ui_login);
        toast("请输入验证码");
        code(bind, phone, R.id.btn_register_getcode, "验证码已发送");
        type(bind, R.id.et_register_code, StubServer.sentCode(phone).equals("1000") ? "1001" : "1000");
        click(bind, R.id.btn_login_ui_login);
        // Gives the refused request time to answer before the screen is checked.
        Start.run(1000);
        assertFalse(bind.isFinishing());                                 // a refused code leaves the screen as it is
        qq(device);                                                      // and the identity still unbound
        // The same device still reaches the binding screen.
        next(Account_Registration_Activity.class);
    }

    @Test
    public void qqBindingTakesA19NumberACodeAskedAgainOnceOnlineAndTheTypedInviter() throws Exception {
        installQQ();
        String phone = "199" + fresh().substring(3);
        qq("qq-d-" + fresh());
        Account_Registration_Activity bind = next(Account_Registration_Activity.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // The active network is removed to reach the offline check, and it is restored after the
        // toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        type(bind, R.id.et_login_username, phone);
        click(bind, R.id.btn_register_getcode);
        toast("请链接网络");
        shadowOf(cm).setActiveNetworkInfo(net);
        code(bind, phone, R.id.btn_register_getcode, "验证码已发送");
        // The inviter is typed instead of coming from the screen.
        type(bind, R.id.find_parent_uid, "10003");
        click(bind, R.id.btn_login_ui_login);
        waitFor(bind::isFinishing);
        String uid = sent("jason.broadcast.action").getStringExtra("uid");        // 10003 got the invitee's reward
        // Logs in as the inviter directly against the backend; its income list must then hold the
        // new account's ID.
        assertEquals(0, post("/login", "username=13800000003&password=123456&" + dev("13800000003")).getIntValue("code"));
        assertTrue(post("/income", "type=0&" + dev("13800000003")).toString().contains("\"ID\":\"" + uid + "\""));
    }

    @Test
    public void morePageOpensItsPagesAndLogsOut() throws Exception {
        Main main = launch();                                            // a first start clears the stored user, so it comes first
        // The same more-page and logout steps run for two accounts in turn.
        for (String phone : new String[]{"13800000001", "13800000002"}) {
            login(phone, "123456");
            click(main, R.id.radio_btn_my_lay);
            // The more button is waited for until the my tab shows the logged-in state.
            waitFor(() -> main.findViewById(R.id.btn_center_infos_more).getVisibility() == View.VISIBLE);
            click(main, R.id.btn_center_infos_more);
            AboutActivity more = next(AboutActivity.class);
            assertEquals("我的", text(more, R.id.exit));
            assertTrue(text(more, R.id.about_versioncode).startsWith("v"));
            // Only the first account opens the web pages.
            if (phone.endsWith("1")) {
                web(more, R.id.consumer_protect, "http://api.shop.example/show_consumer", "保障说明", "更多");
                web(more, R.id.about_about, "http://api.shop.example/show_aboutus ", "关于我们", "更多");
                web(more, R.id.service_policy, "http://api.shop.example/show_service", "服务协议", "更多");
                web(more, R.id.about_help, "http://api.shop.example/questions", "帮助中心", "更多");
            }
            assertEquals(View.VISIBLE, more.findViewById(R.id.logout).getVisibility());
            click(more, R.id.logout);
            waitFor(more::isFinishing);
            // Logout empties the stored row and clears the flag, and Main is told with data 8.
            assertTrue(Helper.getParameter(app).isEmpty());
            assertFalse(Main.login_bool);
            waitFor(() -> main.findViewById(R.id.wodo).getVisibility() == View.VISIBLE);
            assertEquals("8", sent(Main.main).getStringExtra("data"));
            // Logging out opens the login screen.
            LoginActivity login = next(LoginActivity.class);
            click(login, R.id.shaidan_text);                             // logged out: the login screen's 更多 offers no logout
            AboutActivity again = next(AboutActivity.class);
            // Opened from the login screen, the back label names it and no logout is offered.
            assertEquals("登录", text(again, R.id.exit));
            assertEquals(View.GONE, again.findViewById(R.id.logout).getVisibility());
        }
    }

    @Test
    public void loginScreenOpensTheServicePages() throws Exception {
        LoginActivity login = loginScreen("0");
        // The same pages as on the more page, here with the login screen's name as the back label.
        web(login, R.id.btn_protect, "http://api.shop.example/show_consumer", "保障说明", "登录");
        web(login, R.id.btn_about, "http://api.shop.example/show_aboutus ", "关于我们", "登录");
        web(login, R.id.btn_service, "http://api.shop.example/show_service", "服务协议", "登录");
    }
}
