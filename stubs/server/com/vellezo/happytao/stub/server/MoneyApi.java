// Stands in for the app's backend: recharge and payment orders (external payment is billing: the
// orders stay unpaid), income and referrals, exchanges, phone and delivery settings, logistics,
// feedback and uploads, and the plain pages the app shows in WebViews.
package com.vellezo.happytao.stub.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellezo.happytao.stub.server.Store.*;

import java.util.*;

import static com.vellezo.happytao.stub.server.Api.*;
import static com.vellezo.happytao.stub.server.Store.BASE;
import static com.vellezo.happytao.stub.server.Store.fmt;
import static com.vellezo.happytao.stub.server.StubServer.*;

/**
 * Registers MoneyApi's route handlers in the given map, keyed by request path. Each handler reads
 * the request, reads or changes the shared store returned by s(), and returns either JSON built
 * with ok, code or obj, or an Html page. The recharge routes create an order through
 * rechargeOrder, then return an Alipay order string, a JD pay-page link with its post data, or the
 * pay page itself. An exchange takes the score from the user at once; for type 0 it also adds the
 * money to the balance straight away. Uploaded bytes are stored under a sequence-numbered name and
 * served back by the /upload/ route.
 */
final class MoneyApi {
    private MoneyApi() { }

    static void register(Map<String, Route> m) {
        m.put("/recharge", r -> {
            Order o = rechargeOrder(r, "zfb");
            return o == null ? code(1, "请先登录并输入充值金额") : ok(obj("ready_pay_url", alipayOrder(o)));
        });
        m.put("/jdpay/api/recharge", r -> {
            Order o = rechargeOrder(r, "jd");
            if (o == null) return code(1, "请先登录并输入充值金额");
            return obj("code", 0, "wy_pay_url", BASE + "/jdpay/api/pay_page", "post_data", "order_no=" + o.no + "&money=" + o.money);
        });
        m.put("/iapppay/recharge", r -> {
            Order o = rechargeOrder(r, "iapppay");
            return o == null ? new Html("微信支付", "<p>订单无效，请返回重试。</p>" + back()) : payPage(o);
        });
        m.put("/jdpay/api/pay_page", r -> {
            for (Order o : s().orders) if (o.no.equals(r.get("order_no"))) return payPage(o);
            return new Html("京东支付", "<p>订单不存在。</p>" + back());
        });
        m.put("/show_money_records", r -> {
            User u = user(r);
            if (u == null) return NEED_LOGIN;
            List<JSONObject> l = new ArrayList<>();
            for (int i = s().orders.size() - 1; i >= 0; i--) {
                Order o = s().orders.get(i);
                if (o.user == u && o.paid && o.kind.equals("recharge")) l.add(obj("money", "" + o.money, "create_time", fmt(o.time)));
            }
            return ok(obj("money_rec", l));
        });
        m.put("/income", r -> {
            User u = user(r);
            if (u == null) return NEED_LOGIN;
            int type = r.num("type", 0), reg = 0, share = 0;
            List<JSONObject> l = new ArrayList<>();
            for (int i = s().incomes.size() - 1; i >= 0; i--) {
                Income in = s().incomes.get(i);
                if (in.to != u) continue;
                if (in.type == 0) reg += in.score; else share += in.score;
                if (in.type == type)
                    l.add(obj("score", "" + in.score, "create_time", fmt(in.time), "ID", in.from == null ? "" : "" + in.from.uid));
            }
            JSONObject pg = page(l, 1, Math.max(1, l.size()));     // the app only ever asks for page 1: all on it
            pg.put("recharge_score", "" + share);
            pg.put("register_socre", "" + reg);
            return ok(pg);
        });
        m.put("/share", r -> {
            User u = user(r);
            if (u == null) return NEED_LOGIN;
            JSONObject st = s().settings;
            String url = BASE + "/invite?uid=" + u.uid;
            return ok(obj("content", st.getString("share_content") + " " + url, "url", url, "title", st.getString("share_title"),
                    "image", Store.img("share", 200, 200), "s1_rate", "" + st.getIntValue("s1_rate"), "s2_rate", "" + st.getIntValue("s2_rate"),
                    "score1", "" + st.getIntValue("score1"), "score2", "" + st.getIntValue("score2")));
        });
        m.put("/invite", r -> {
            User p = s().byUid(String.valueOf(r.get("uid")));
            if (p == null) return new Html("邀请", "<p>邀请链接无效。</p>");
            if (!s().invites.containsKey(r.ip) && s().ipUser.get(r.ip) == null)        // a new visitor
                s().income(p, null, 0, s().settings.getIntValue("score1"), Store.now());
            s().invites.put(r.ip, p);
            return new Html("邀请", "<p>" + esc(p.nickname) + " 邀请你一起来夺宝！下载应用注册时推荐人ID填写：" + p.uid + "</p>");
        });
        m.put("/exchange_exp", r -> {
            List<JSONObject> l = new ArrayList<>();
            int type = r.num("type", 0);
            for (Object o : options(type)) {
                JSONObject j = (JSONObject) o;
                l.add(obj("url", BASE + "/exchange_item?type=" + type + "&money=" + j.getIntValue("money"),
                        "money", "" + j.getIntValue("money"), "score", "" + j.getIntValue("score")));
            }
            return ok(l);
        });
        m.put("/exchange_item", r -> {
            int type = r.num("type", 0), money = r.num("money", 0);
            JSONObject j = option(type, money);
            if (j == null) return code(1, "兑换项目不存在");
            User u = user(r);
            int need = j.getIntValue("score");
            return ok(obj("title", type == 0 ? "兑换" + money + "夺宝币" : "支付宝提现" + money + "元",
                    "desc", type == 0 ? "消耗" + need + "积分兑换" + money + "夺宝币，立即存入账户余额" : "消耗" + need + "积分提现" + money + "元到支付宝，审核后到账",
                    "account", type == 0 && u != null ? u.username : "", "need_score", "" + need,
                    "exchange", u != null && u.score >= need ? "1" : "0"));
        });
        m.put("/exchange_submit", r -> {
            User u = user(r);
            int type = r.num("type", 0), money = r.num("money", 0);
            JSONObject j = option(type, money);
            String account = r.get("account") == null ? "" : r.get("account").trim();
            if (u == null) return NEED_LOGIN;
            if (j == null) return code(1, "兑换项目不存在");
            if (type == 1 && account.isEmpty()) return code(1, "请输入支付宝账号");
            if (u.score < j.getIntValue("score")) return code(1, "积分不足，兑换需要" + j.getIntValue("score") + "积分");
            Exchange e = new Exchange();
            e.user = u; e.type = type; e.money = money; e.score = j.getIntValue("score"); e.account = account; e.time = Store.now();
            u.score -= e.score;
            if (type == 0) u.balance += money;
            e.status = type == 0 ? "成功" : "待审核";
            s().exchanges.add(e);
            return ok(type == 0 ? "兑换成功，" + money + "夺宝币已存入余额" : "提交成功，等待审核");
        });
        m.put("/exchange_records", r -> {
            User u = user(r);
            if (u == null) return NEED_LOGIN;
            List<JSONObject> l = new ArrayList<>();
            for (int i = s().exchanges.size() - 1; i >= 0; i--) {
                Exchange e = s().exchanges.get(i);
                if (e.user == u) l.add(obj("status", e.status, "money", "" + e.money, "create_time", fmt(e.time), "type", e.type));
            }
            return ok(l);
        });
        m.put("/phone_recharge_setting", r -> {
            User u = r.get("user_id") != null && s().byId(r.get("user_id")) != null ? s().byId(r.get("user_id")) : user(r);
            if (u == null) return NEED_LOGIN;
            if (r.method.equals("GET")) return u.rp == null ? code(1, "尚未设置充值手机号") : ok(u.rp);
            String rp = r.get("rp");
            if (rp == null || !rp.matches("1\\d{10}")) return code(1, "请输入正确的手机号码");
            u.rp = rp;
            return ok("设置成功");
        });
        m.put("/logistics_setting", r -> {
            User u = user(r) != null ? user(r) : s().byId(String.valueOf(r.get("user_id")));
            if (u == null) return NEED_LOGIN;
            if (r.method.equals("GET")) return u.address == null ? code(1, "尚未设置收货地址") : ok(u.address);
            JSONObject a = new JSONObject(true);
            for (String k : new String[]{"to", "phone", "tel", "alias_name", "location", "addr"}) a.put(k, r.get(k) == null ? "" : r.get(k).trim());
            if (a.getString("to").isEmpty() || a.getString("phone").isEmpty() || a.getString("addr").isEmpty())
                return code(1, "请填写完整的收货信息");
            u.address = a;
            return ok("保存成功");
        });
        m.put("/logistics_status", r -> {
            User u = user(r);
            if (u == null) return NEED_LOGIN;
            List<JSONObject> l = new ArrayList<>();
            for (Period p : s().wins(u))
                l.add(obj("title", p.product.title, "isSend", u.address != null ? "已发货" : "未发货", "id", "" + p.id,
                        "thumb", ShopApi.thumb(p.product), "detail", BASE + "/logistics_track?id=" + p.id));
            return ok(page(l, r.num("pageNo", 1), 10));
        });
        m.put("/logistics_track", r -> {
            Period p = s().periods.get(r.num("id", 0));
            if (p == null || p.winner == null) return new Html("物流追踪", "<p>没有物流信息。</p>");
            JSONObject a = p.winner.address;
            return new Html("物流追踪", "<p>" + esc(p.product.title) + "（第" + p.issue + "期）</p>" + (a == null
                    ? "<p>未发货：请先设置收货地址。</p>"
                    : "<p>已发货，收货人：" + esc(a.getString("to")) + " " + esc(a.getString("phone")) + "</p><p>地址："
                      + esc(a.getString("location")) + " " + esc(a.getString("addr")) + "</p>"));
        });
        m.put("/feedback", r -> {
            String content = r.get("content") == null ? "" : r.get("content").trim();
            if (content.isEmpty()) return code(1, "请填写反馈内容");
            User u = user(r);
            List<String> images = new ArrayList<>();
            for (byte[] img : r.uploads("images")) images.add(upload(img, "jpg"));
            s().feedbacks.add(obj("user", u == null ? "" : "" + u.id, "content", content, "images", images,
                    "time", fmt(Store.now())));
            log("feedback: " + content);
            return ok("提交成功");
        });
        m.put("/uploadfile", r -> {
            byte[] f = r.files.get("file");
            if (f == null) return code(1, "没有文件");
            log("crash log uploaded: " + r.get("file.filename") + " (" + f.length + " bytes)");
            return ok(upload(f, "log"));
        });
        m.put("/upload/", r -> {
            byte[] b = s().uploads.get(r.path.substring(8));
            return b == null ? new Html("404", "文件不存在") : b;
        });
        pages(m);
    }

    static JSONArray options(int type) {
        JSONArray a = s().settings.getJSONObject("exchange").getJSONArray(String.valueOf(type));
        return a == null ? new JSONArray() : a;
    }
    static JSONObject option(int type, int money) {
        for (Object o : options(type)) if (((JSONObject) o).getIntValue("money") == money) return (JSONObject) o;
        return null;
    }

    static String upload(byte[] data, String ext) {
        String name = "u" + (++s().seq) + "." + ext;
        s().uploads.put(name, data);
        return BASE + "/upload/" + name;
    }

    /** A recharge order of the caller (by user_id where the request names one); money 1..99999. */
    static Order rechargeOrder(Req r, String channel) {
        User u = r.get("user_id") != null && s().byId(r.get("user_id")) != null ? s().byId(r.get("user_id")) : user(r);
        int money = r.num("money", 0);
        if (u == null || money <= 0 || money > 99999) return null;
        return s().newOrder(u, "recharge", money, null, channel, Store.now());
    }
    /** The order-info string handed to the Alipay SDK. */
    static String alipayOrder(Order o) {
        return "out_trade_no=\"" + o.no + "\"&subject=\"" + (o.kind.equals("recharge") ? "夺宝币充值" : "夺宝商品") + "\"&body=\""
                + o.user.username + "\"&total_fee=\"" + o.money + ".00\"";
    }
    /** External payment is billing: the page shows the order, which stays unpaid, and leads back as failed. */
    static Html payPage(Order o) {
        return new Html("订单支付", "<p>订单号：" + o.no + "</p><p>金额：¥" + o.money + "</p>"
                + "<p>支付通道暂不可用，订单未支付。</p>" + back());
    }
    static String back() { return "<p><a href=\"objc://android_method_fail\">返回</a></p>"; }

    static void pages(Map<String, Route> m) {
        m.put("/show_consumer", r -> new Html("保障说明", "<p>每件商品分成若干份，1元1份。所有份数售完后按公开规则计算幸运号码，"
                + "幸运号码的持有者获得该商品。未满员的商品不会开奖。</p>"));
        Route about = r -> new Html("关于我们", "<p>本应用是一个一元夺宝商城。客服邮箱：service@shop.example</p>");
        m.put("/show_aboutus", about);
        m.put("/show_service", r -> new Html("服务协议", "<p>注册即表示您同意本服务协议。请妥善保管账号和密码；"
                + "夺宝币仅用于在本应用内参与夺宝，不可提现。</p>"));
        m.put("/questions", r -> new Html("常见问题", "<p>问：幸运号码如何计算？</p><p>答：商品满员时，取全站最后50条购买记录的时间值"
                + "（时分秒毫秒）求和，除以该商品总需人次取余数，再加10000001，即为幸运号码。</p>"
                + "<p>问：如何充值？</p><p>答：在“我的”中点击充值。</p>"));
        m.put("/hd", r -> {
            JSONObject st = s().settings;
            return new Html("活动", "<p>" + esc(st.getJSONObject("notice").getString("title")) + "</p><p>每日签到得" + st.getIntValue("sign_score")
                    + "积分；邀请好友注册得" + st.getIntValue("score2") + "积分，好友充值再得" + st.getIntValue("s1_rate") + "%分成。</p>");
        });
        m.put("/consult", r -> new Html("客服咨询", "<p>客服时间：每天 9:00-21:00。请在“意见反馈”中留言，我们会尽快回复。</p>"));
        m.put("/show_rule", r -> new Html("规则", "<p>1元1份，满员即开奖，幸运号码按公开规则计算。</p>"));
    }
}
