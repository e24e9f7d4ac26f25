// Stands in for the app's backend: the routes of the replacement server and the account paths
// (codes, registration, login, QQ binding, passwords, profile, sign-in).
package com.vellezo.happytao.stub.server;

import com.alibaba.fastjson.JSONObject;
import com.vellezo.happytao.stub.server.Store.User;

import java.time.Instant;
import java.util.Map;

import static com.vellezo.happytao.stub.server.StubServer.*;

/**
 * register() fills the route map with this class's account handlers, then with ShopApi's and
 * MoneyApi's. Each handler reads the request and the shared Store through s(), and most answer a
 * code object built by code() or ok(). The caller's account comes from user(), and session() logs
 * the account in through Store.login with the request's device and address; logout undoes the
 * cookie, device and address bindings. Registration takes two calls: register checks the SMS code
 * and marks the phone verified, then register_2 creates the account. find_password and
 * change_password are paired in the same way through a reset token, which is removed once used.
 */
final class Api {
    private Api() { }

    static Store s() { return StubServer.store; }
    /** The caller's account: its cookie, else the device it logged in from, else its address. */
    static User user(Req r) { return s().who(r.token, r.get("device"), r.ip); }
    static final JSONObject NEED_LOGIN = code(1, "请先登录");

    static void register(Map<String, Route> m) {
        m.put("/send_code", Api::sendCode);
        m.put("/find_parent", Api::findParent);
        m.put("/register", Api::register);
        m.put("/register_2", Api::register2);
        m.put("/login", Api::login);
        m.put("/my_oauth", Api::myOauth);
        m.put("/register_oauth", Api::registerOauth);
        m.put("/find_password", Api::findPassword);
        m.put("/change_password", Api::changePassword);
        m.put("/user_info", Api::userInfo);
        m.put("/set_nickname", Api::setNickname);
        m.put("/setHeadImage", Api::setHeadImage);
        m.put("/show_user_picture", r -> {
            User u = s().byId(String.valueOf(r.get("user_id")));
            return u == null ? code(1, "用户不存在") : ok(s().head(u));
        });
        m.put("/sign_in", Api::signIn);
        m.put("/logout", r -> {
            if (r.token != null) s().sessions.remove(r.token);
            User u = user(r);
            String dev = r.get("device");
            if (dev != null) s().deviceUser.remove(dev);
            if (u != null) s().ipUser.values().remove(u);
            return ok("已退出");
        });
        ShopApi.register(m);
        MoneyApi.register(m);
    }

    static JSONObject account(User u) {
        return obj("nickname", u.nickname, "username", u.username, "balance", u.balance, "user_id", String.valueOf(u.id),
                "id", String.valueOf(u.id), "score", u.score, "uid", u.uid, "head_picture", s().head(u));
    }
    static JSONObject session(Req r, User u, int code) {
        r.setCookie = s().login(u, r.get("device"), r.ip);
        log("session for " + u.username + " from device " + r.get("device"));
        return code(code, account(u));
    }

    static Object sendCode(Req r) {
        String phone = r.get("username"), purpose = r.get("company") == null ? "" : r.get("company");
        if (phone == null || !phone.matches("1\\d{10}")) return code(1, "请输入正确的手机号码");
        User u = s().byName(phone);
        if (purpose.isEmpty() && u != null) return code(1, "该手机号已注册");
        if (purpose.equals("find_pw") && u == null) return code(1, "该手机号尚未注册");
        String c = s().sendCode(purpose, phone);
        System.setProperty("happytao.server.sms." + phone, c);
        log("SMS to " + phone + " (" + (purpose.isEmpty() ? "register" : purpose) + "): verification code " + c);
        return ok("验证码已发送");
    }

    /** The inviter of this caller: the last invite page opened from its address, or its own referrer. */
    static Object findParent(Req r) {
        User p = s().invites.get(r.ip);
        User u = r.token == null ? null : user(r);
        if (p == null && u != null) p = u.parent;
        return p == null ? code(1, "没有推荐人") : ok(obj("parent_uid", String.valueOf(p.uid)));
    }

    static Object register(Req r) {
        String phone = r.get("username");
        if (phone == null || s().byName(phone) != null) return code(1, "该手机号已注册");
        if (!s().checkCode("", phone, r.get("auth_code"))) return code(1, "验证码错误");
        String parent = r.get("parent_uid") == null ? "" : r.get("parent_uid").trim();
        if (!parent.isEmpty() && s().byUid(parent) == null) return code(1, "推荐人ID不存在");
        s().verified.add(phone);
        return ok(obj("url", Store.BASE + "/register_2", "username", phone, "parent_uid", parent));
    }

    static Object register2(Req r) {
        String phone = r.get("username"), pw = r.get("password");
        if (phone == null || !s().verified.contains(phone)) return code(1, "请先验证手机号");
        if (s().byName(phone) != null) return code(1, "该手机号已注册");
        if (pw == null || pw.isEmpty() || pw.length() > 20) return code(1, "请输入1-20位密码");
        s().verified.remove(phone);
        User u = s().newUser(phone, pw, s().byUid(String.valueOf(r.get("parent_uid"))), Store.now());
        return session(r, u, 0);
    }

    static Object login(Req r) {
        User u = s().byName(r.get("username"));
        if (u == null || !u.password.equals(r.get("password"))) return code(1, "用户名或密码错误");
        JSONObject a = session(r, u, 0);
        JSONObject m = a.getJSONObject("msg");
        a.put("msg", obj("username", u.username, "balance", u.balance, "uid", u.uid, "id", m.get("id"), "nickname", u.nickname));
        return a;
    }

    static Object myOauth(Req r) {
        String openid = r.get("openid"), company = r.get("company");
        if (openid == null || company == null) return code(1, "授权信息不完整");
        for (User u : s().users.values()) if (openid.equals(u.openid) && company.equals(u.company)) return session(r, u, 2);
        return ok(obj("company", company, "openid", openid));
    }

    static Object registerOauth(Req r) {
        String openid = r.get("openid"), company = r.get("company"), phone = r.get("phone");
        if (openid == null || company == null || phone == null) return code(1, "信息不完整");
        if (!s().checkCode(company, phone, r.get("auth_code"))) return code(1, "验证码错误");
        User u = s().byName(phone);
        if (u != null && u.openid != null && !u.openid.equals(openid)) return code(1, "该手机号已绑定其他账号");
        if (u == null) {
            u = s().newUser(phone, Long.toHexString(Store.RND.nextLong()), s().byUid(String.valueOf(r.get("parent_uid"))), Store.now());
            u.head = r.get("head_picture");
        }
        u.openid = openid;
        u.company = company;
        return session(r, u, 0);
    }

    static Object findPassword(Req r) {
        User u = s().byName(r.get("phone"));
        if (u == null) return code(1, "该手机号尚未注册");
        if (!s().checkCode("find_pw", u.username, r.get("auth_code"))) return code(1, "验证码错误");
        String token = Long.toHexString(Store.RND.nextLong());
        s().resetTokens.put(token, u);
        return ok(obj("user_id", String.valueOf(u.id), "auth_code", token));
    }

    static Object changePassword(Req r) {
        User u = s().resetTokens.get(String.valueOf(r.get("auth_code")));
        String pw = r.get("password");
        if (u == null || !String.valueOf(u.id).equals(r.get("user_id"))) return code(1, "验证已失效，请重新找回密码");
        if (pw == null || pw.isEmpty() || pw.length() > 20) return code(1, "请输入1-20位密码");
        s().resetTokens.remove(r.get("auth_code"));
        u.password = pw;
        return ok("密码设置成功");
    }

    static Object userInfo(Req r) {
        User u = user(r);
        if (u == null) return NEED_LOGIN;
        JSONObject a = account(u);
        a.remove("id");
        a.remove("user_id");
        JSONObject o = obj("code", 0);
        o.putAll(a);
        return o;
    }

    static Object setNickname(Req r) {
        User u = user(r);
        String n = r.get("nickname") == null ? "" : r.get("nickname").trim();
        if (u == null) return NEED_LOGIN;
        if (n.isEmpty() || n.length() > 20) return code(1, "昵称长度应为1-20个字");
        u.nickname = n;
        return ok("修改昵称成功");
    }

    static Object setHeadImage(Req r) {
        User u = user(r);
        byte[] img = r.files.get("image");
        if (u == null) return NEED_LOGIN;
        if (img == null || img.length == 0) return code(1, "请选择图片");
        u.head = MoneyApi.upload(img, "jpg");
        return ok(u.head);
    }

    static Object signIn(Req r) {
        User u = user(r);
        if (u == null) return NEED_LOGIN;
        String day = Store.TIME.format(Instant.ofEpochMilli(Store.now())).substring(0, 10);
        if (day.equals(u.signDay)) return code(1, "今天已经签到过了，明天再来吧");
        u.signDay = day;
        int score = s().settings.getIntValue("sign_score");
        u.score += score;
        return ok("签到成功，获得" + score + "积分");
    }
}
