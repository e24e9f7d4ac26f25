// Stands in for the app's backend: catalogue, period pages, draws, cart and orders, purchase and
// winning records, shared orders (晒单) and the generated pictures.
package com.vellezo.happytao.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.vellezo.happytao.stub.server.Store.*;

import java.util.*;

import static com.vellezo.happytao.stub.server.Api.*;
import static com.vellezo.happytao.stub.server.Store.BASE;
import static com.vellezo.happytao.stub.server.Store.fmt;
import static com.vellezo.happytao.stub.server.Store.fmtMs;
import static com.vellezo.happytao.stub.server.StubServer.*;

/**
 * Registers ShopApi's routes for the catalogue, draws, cart and records in the given map, reading
 * products, periods, bills and shared orders from the shared store s(). The value of s().status(p)
 * decides what the caller sees: 0 means the draw is announced, so the winner, luck number and
 * publish time are filled in; 2 means the draw is counting down; any other value is treated as
 * still selling. Checkout parses the cart JSON with items(), which caps each count at the shares
 * left. With play_type 0 and a balance that covers the cart, the purchase goes straight through
 * s().buy; otherwise an unpaid order comes back with code 7 and its payment details. The record
 * routes page ten items at a time through page().
 */
final class ShopApi {
    private ShopApi() { }

    static void register(Map<String, Route> m) {
        m.put("/index", ShopApi::index);
        m.put("/products", ShopApi::products);
        m.put("/notify_winer", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (Period p : s().filled())
                if (s().status(p) == 0 && l.size() < 10)
                    l.add(obj("pname", p.product.title, "pid", "" + p.id, "nickname", p.winner.nickname, "detail", detail(p)));
            return ok(l);
        });
        m.put("/new_publish", r -> {
            List<JSONObject> l = new ArrayList<>();
            for (Period p : s().filled()) l.add(newBean(p));
            return ok(page(l, r.num("pageNo", 1), 10));
        });
        m.put("/flush_new_publish", ShopApi::flush);
        m.put("/period", ShopApi::period);
        m.put("/bills", r -> {
            Period p = s().periods.get(r.num("id", 0));
            if (p == null) return code(1, "该期不存在");
            List<JSONObject> l = new ArrayList<>();
            for (int i = p.bills.size() - 1; i >= 0; i--) {
                Bill b = p.bills.get(i);
                l.add(obj("username", b.user.username, "nickname", b.user.nickname, "ip", b.ip, "create_time", fmtMs(b.time),
                        "count", "" + b.count, "uid", "" + b.user.uid, "user_id", "" + b.user.id, "head_picture", s().head(b.user)));
            }
            return ok(page(l, r.num("pageNo", 1), 10));
        });
        m.put("/search_luck_nums", r -> {
            Period p = s().periods.get(r.num("id", 0));
            User u = r.get("user_id") != null ? s().byId(r.get("user_id")) : user(r);
            List<Integer> n = p == null || u == null ? List.of() : s().numbersOf(p, u);
            if (n.isEmpty()) return code(1, "没有参与本期的夺宝号码");
            List<Integer> sorted = new ArrayList<>(n);
            Collections.sort(sorted);
            return ok(sorted);
        });
        m.put("/history_win_bills", r -> {
            Product pr = s().products.get(r.num("productid", 0));
            if (pr == null) return code(1, "商品不存在");
            List<JSONObject> l = new ArrayList<>();
            for (int i = pr.periods.size() - 1; i >= 0; i--) {
                Period p = pr.periods.get(i);
                if (p.filled > 0 && s().status(p) == 0)
                    l.add(obj("count", "" + s().countOf(p, p.winner), "user_id", "" + p.winner.id, "uid", "" + p.winner.uid,
                            "title", "(第" + p.issue + "期)" + pr.title, "luck_num", "" + p.luck, "username", p.winner.nickname,
                            "head_picture", s().head(p.winner), "detail", detail(p)));
            }
            return ok(page(l, r.num("pageNo", 1), 10));
        });
        m.put("/show_compute_panel", ShopApi::compute);
        m.put("/check_shoppingcart", ShopApi::checkCart);
        m.put("/show_conf", r -> obj("code", 0, "payconf", s().settings.getJSONArray("payconf")));
        m.put("/create_cart", r -> order(r, "zfb"));
        m.put("/jdpay/api/pay_wy", r -> order(r, "jd"));
        m.put("/iapppay/create_cart", r -> {
            User u = user(r);
            List<Object[]> items = items(r.get("items"));
            if (u == null || items.isEmpty()) return new Html("微信支付", "<p>订单无效，请返回重试。</p>" + MoneyApi.back());
            return MoneyApi.payPage(s().newOrder(u, "cart", sum(items), r.get("items"), "iapppay", Store.now()));
        });
        m.put("/user_pay_bo_records", r -> {
            User u = user(r);
            if (u == null) return code(1, "请先登录");
            int want = r.num("status", 0);
            List<JSONObject> l = new ArrayList<>();
            for (Period p : s().periodsOf(u)) {
                int st = s().status(p);
                if (want == 0 || (want == 1 && st != 0) || (want == 2 && st == 0)) l.add(record(p, u));
            }
            return ok(page(l, r.num("pageNo", 1), 10));
        });
        m.put("/show_bill_records", r -> {
            User u = r.get("user_id") != null && s().byId(r.get("user_id")) != null ? s().byId(r.get("user_id")) : user(r);
            if (u == null) return code(1, "请先登录");
            List<JSONObject> l = new ArrayList<>();
            for (Period p : s().wins(u))
                l.add(obj("publish_time", fmt(p.publishAt), "thumb", thumb(p.product), "luck_num", "" + p.luck, "title", p.product.title,
                        "create_showbill", s().showBillOf(p) == null ? BASE + "/create_showbill?id=" + p.id : "", "to_product", detail(p)));
            return ok(page(l, r.num("pageNo", 1), 10));
        });
        m.put("/show_bill_records_2", r -> {
            User u = s().byId(String.valueOf(r.get("user_id")));
            if (u == null) return code(1, "用户不存在");
            List<JSONObject> l = new ArrayList<>();
            if (r.num("isWinner", 0) == 1) {
                for (Period p : s().wins(u))
                    l.add(obj("title", p.product.title, "total", "" + p.total(), "luck_num", "" + p.luck, "count", "" + s().countOf(p, u),
                            "publish_time", fmt(p.publishAt), "thumb", thumb(p.product), "detail", detail(p)));
                return ok(page(l, r.num("pageNo", 1), 10));
            }
            for (Period p : s().periodsOf(u)) l.add(record(p, u));
            JSONObject pg = page(l, r.num("pageNo", 1), 10);
            pg.put("head_picture", s().head(u));
            return ok(pg);
        });
        m.put("/show_showbill", ShopApi::showBills);
        m.put("/show_sharedorder", ShopApi::showBills);
        m.put("/showbill_detail/", r -> {
            ShowBill b = null;
            for (ShowBill x : s().showBills) if (r.path.equals("/showbill_detail/" + x.id)) b = x;
            if (b == null) return code(1, "晒单不存在");
            Period p = b.period;
            return ok(obj("content", b.content, "create_time", fmt(b.time), "publish_time", fmt(p.publishAt),
                    "product_desc", "(第" + p.issue + "期)" + p.product.title, "first_title", p.product.title,
                    "second_title", "幸运号码：" + p.luck, "head_picture", s().head(b.user), "to_product", detail(p),
                    "username", b.user.nickname, "user_id", "" + b.user.id, "uid", "" + b.user.uid, "images", b.images, "luck_num", "" + p.luck));
        });
        m.put("/create_showbill", r -> {
            User u = user(r);
            Period p = s().periods.get(r.num("id", 0));
            String content = r.get("content") == null ? "" : r.get("content").trim();
            List<byte[]> imgs = r.uploads("images");
            if (u == null) return code(1, "请先登录");
            if (p == null || p.winner != u || s().status(p) != 0) return code(1, "只能为自己获得的奖品晒单");
            if (s().showBillOf(p) != null) return code(1, "该奖品已经晒过单了");
            if (content.isEmpty() || content.length() > 300) return code(1, "晒单内容应为1-300个字");
            if (imgs.isEmpty()) return code(1, "请至少上传一张图片");
            List<String> images = new ArrayList<>();
            for (byte[] img : imgs) images.add(MoneyApi.upload(img, "jpg"));
            s().addShowBill(u, p, content, images, Store.now());
            return ok("晒单成功");
        });
        m.put("/img/", r -> {
            String n = r.path.substring(5).replace(".png", "");
            int i = n.lastIndexOf('_'), x = n.lastIndexOf('x');
            int w = 200, h = 200;
            try { w = Integer.parseInt(n.substring(i + 1, x)); h = Integer.parseInt(n.substring(x + 1)); } catch (RuntimeException e) { }
            return png(n, Math.max(1, Math.min(w, 1024)), Math.max(1, Math.min(h, 1024)));
        });
    }

    static String detail(Period p) { return BASE + "/period?id=" + p.id; }
    static String thumb(Product p) { return Store.img("p" + p.id, 300, 300); }
    static String luckUrl(Period p, User u) { return BASE + "/search_luck_nums?id=" + p.id + "&user_id=" + u.id; }
    /** The draw time as the announced screens read it: they count down to tm + 10 s. */
    static long tm(Period p) { return (p.publishAt + 999) / 1000 - 10; }
    static long openMs(Period p) { return s().status(p) == 2 ? p.publishAt - Store.now() : 0; }

    static JSONObject listItem(Period p) {
        return obj("already", "" + p.sold, "_id", "" + p.id, "go_bill", "", "issue", "" + p.issue, "remaining", "" + (p.total() - p.sold),
                "thumb", thumb(p.product), "title", p.product.title, "total", "" + p.total(), "detail", detail(p));
    }
    static JSONObject winner(Period p) {
        if (p.filled == 0 || s().status(p) != 0) return new JSONObject();
        User w = p.winner;
        return obj("username", w.username, "nickname", w.nickname, "count", s().countOf(p, w), "publish_time", fmt(p.publishAt),
                "user_id", "" + w.id, "uid", "" + w.uid, "head_picture", s().head(w), "luck_num", "" + p.luck);
    }
    /** One period as a purchase record of user u (my records and another user's records). */
    static JSONObject record(Period p, User u) {
        int st = s().status(p);
        return obj("status", st, "count", s().countOf(p, u), "has", p.sold, "thumb", thumb(p.product), "title", p.product.title,
                "detail", detail(p), "winner", winner(p), "search_luck_nums", luckUrl(p, u), "remaining", p.total() - p.sold,
                "tm", tm(p), "open_secs", openMs(p), "total", p.total(), "id", "" + p.id,
                "publish_time", st == 0 ? fmt(p.publishAt) : "", "uid", u.uid, "to_pay", "", "luck_num", st == 0 ? "" + p.luck : "");
    }
    /** A filled period as the 最新揭晓 list shows it; the winner stays hidden ("???") until the draw time. */
    static JSONObject newBean(Period p) {
        boolean open = s().status(p) == 0;
        User w = p.winner;
        return obj("productid", "" + p.id, "title", p.product.title, "thumb", thumb(p.product), "num", open ? "" + s().countOf(p, w) : "",
                "nickname", open ? w.nickname : "???", "username", open ? w.username : "", "luck_num", open ? "" + p.luck : "",
                "publish_time", open ? fmt(p.publishAt) : "", "winner_id", open ? "" + w.uid : "", "user_id", open ? "" + w.id : "",
                "uid", open ? "" + w.uid : "", "history_open", detail(p), "other_user_center", "", "next_isssue", detail(p.product.current),
                "open_secs", openMs(p), "tm", tm(p));
    }

    static Object index(Req r) {
        List<JSONObject> p1 = new ArrayList<>(), p2 = new ArrayList<>(), p3 = new ArrayList<>();
        for (Product p : s().products.values())
            if (p1.size() < 3) p1.add(obj("thumb", Store.img("b" + p.id, 720, 300), "detail", detail(p.current)));
        for (Period p : s().filled()) {
            if (p2.size() == 4) break;
            JSONObject n = newBean(p);
            p2.add(obj("thumb", n.get("thumb"), "nickname", n.get("nickname"), "luck_num", n.get("luck_num"), "detail", detail(p),
                    "open_secs", n.get("open_secs"), "_id", "" + p.id, "title", p.product.title, "tm", p.publishAt / 1000));
        }
        List<Period> hot = new ArrayList<>();
        for (Product p : s().products.values()) hot.add(p.current);
        hot.sort((a, b) -> Integer.compare(b.sold, a.sold));
        for (Period p : hot) p3.add(listItem(p));
        JSONObject notice = s().settings.getJSONObject("notice");
        return ok(obj("part_1", p1, "part_2", p2, "part_3", p3,
                "part_4", obj("is_open", notice.getIntValue("is_open"), "title", notice.getString("title"), "url", BASE + "/hd")));
    }

    static Object products(Req r) {
        String theme = r.get("theme");
        List<JSONObject> l = new ArrayList<>();
        for (Product p : s().products.values())
            if (theme == null || theme.isEmpty() || theme.equals(s().themes.get(0).getString("_id")) || theme.equals(p.theme)) l.add(listItem(p.current));
        JSONObject o = ok(page(l, r.num("pageNo", 1), 10));
        o.getJSONObject("msg").put("themes", s().themes);
        return o;
    }

    static Object flush(Req r) {
        Period p = s().periods.get(r.num("productid", 0));
        if (p == null) return obj("code", 1, "msg", "该期不存在", "errMsg", "该期不存在");
        if (p.filled == 0) return obj("code", 1, "msg", "本期尚未满员", "errMsg", "本期尚未满员");
        if (s().status(p) == 2) return obj("code", 3, "msg", "正在揭晓，请稍候", "errMsg", "正在揭晓，请稍候");
        JSONObject n = newBean(p);
        List<Bill> wb = s().billsOf(p, p.winner);
        n.put("search_luck_nums", luckUrl(p, p.winner));
        n.put("pay_time", fmtMs(wb.get(wb.size() - 1).time));
        return ok(n);
    }

    static Object period(Req r) {
        Period p = s().periods.get(r.num("id", 0));
        if (p == null) return code(1, "该期不存在");
        Product pr = p.product;
        int st = s().status(p);
        JSONObject user;
        if (st == 0) user = panel(p, p.winner);
        else if (st == 2) user = obj("issue", "" + p.issue, "_id", "" + p.id, "title", pr.title, "open_secs", openMs(p), "tm", tm(p),
                "show_compute_panel", BASE + "/show_compute_panel?id=" + p.id);
        else {
            User me = user(r);
            user = me != null && s().countOf(p, me) > 0 ? panel(p, me) : new JSONObject();
        }
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < pr.photos; i++) photos.add(Store.img("p" + pr.id + "-" + i, 480, 360));
        int shown = 0;
        for (ShowBill b : s().showBills) if (b.period.product == pr) shown++;
        return ok(obj("product", obj("_id", "" + p.id, "title", pr.title, "total", p.total(), "already", p.sold,
                        "remaining", "" + (p.total() - p.sold), "photos", photos),
                "thumb", thumb(pr), "bills_title", "所有参与记录", "history_win_bills", BASE + "/history_win_bills?productid=" + pr.id,
                "go_bill", "", "bills_start_time", fmt(p.created), "show_showbill", BASE + "/show_showbill?productid=" + pr.id,
                "showbill_count", "" + shown, "bills", BASE + "/bills?id=" + p.id, "newest_issue", detail(pr.current),
                "newest__issue__title", "第" + pr.current.issue + "期正在进行", "user", user));
    }
    /** A user's part in a period (the winner's once announced, else the caller's own). */
    static JSONObject panel(Period p, User u) {
        List<Bill> b = s().billsOf(p, u);
        boolean open = s().status(p) == 0;
        return obj("count", "" + s().countOf(p, u), "title", p.product.title, "_id", "" + p.id, "create_time", fmtMs(b.get(0).time),
                "publish_time", open ? fmt(p.publishAt) : "", "user_id", "" + u.id, "uid", "" + u.uid, "search_luck_nums", luckUrl(p, u),
                "username", u.username, "nickname", u.nickname, "issue", "" + p.issue,
                "show_compute_panel", BASE + "/show_compute_panel?id=" + p.id, "open_secs", 0, "tm", tm(p),
                "head_picture", s().head(u), "luck_num", open ? "" + p.luck : "", "compute_version", 0);
    }

    /** The draw as JiSuanActivity shows it: the 50 purchases summed (center), with the ones before and after. */
    static Object compute(Req r) {
        Period p = s().periods.get(r.num("id", 0));
        if (p == null || p.filled == 0 || s().status(p) != 0) return code(1, "本期尚未揭晓");
        List<Bill> all = s().bills;
        Bill newest = p.drawn.get(0), oldest = p.drawn.get(p.drawn.size() - 1);
        int hi = all.indexOf(newest), lo = all.indexOf(oldest);
        List<JSONObject> before = new ArrayList<>(), center = new ArrayList<>(), after = new ArrayList<>();
        for (int i = Math.min(all.size() - 1, hi + 10); i > hi; i--) after.add(bo(all.get(i)));
        for (Bill b : p.drawn) center.add(bo(b));
        for (int i = lo - 1; i >= Math.max(0, lo - 10); i--) before.add(bo(all.get(i)));
        return ok(obj("flag", 0, "sum", "" + p.sum, "mod_num", "" + (p.luck - 10000001), "price", "" + p.total(), "luck_num", "" + p.luck,
                "before_bos", before, "after_bos", after, "center_bos", center));
    }
    static JSONObject bo(Bill b) {
        String t = fmtMs(b.time);
        return obj("date", t.substring(0, 10), "time", t.substring(11), "num", "" + Store.timeValue(b.time), "uid", b.user.nickname);
    }

    /** [period, count] pairs of a cart's items JSON ([{"pid","money"}]), counts capped at what is left. */
    static List<Object[]> items(String json) {
        List<Object[]> l = new ArrayList<>();
        JSONArray a;
        try { a = JSON.parseArray(json); } catch (RuntimeException e) { return l; }
        if (a == null) return l;
        for (Object o : a) {
            JSONObject j = (JSONObject) o;
            Period p = s().periods.get(j.getIntValue("pid"));
            int n = p == null ? 0 : Math.min(j.getIntValue("money"), p.total() - p.sold);
            if (n > 0) l.add(new Object[]{p, n});
        }
        return l;
    }
    static int sum(List<Object[]> items) { int t = 0; for (Object[] i : items) t += (Integer) i[1]; return t; }

    static Object checkCart(Req r) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a;
        try { a = JSON.parseArray(r.get("items")); } catch (RuntimeException e) { a = null; }
        if (a == null) return code(1, "购物车为空");
        String ctime = "" + Store.now() / 1000;
        for (Object o : a) {
            JSONObject j = (JSONObject) o;
            Period p = s().periods.get(j.getIntValue("pid"));
            int left = p == null ? 0 : p.total() - p.sold;
            l.add(obj("status", left > 0 ? 1 : 0, "money", Math.min(Math.max(j.getIntValue("money"), 0), left), "pid", j.getString("pid"),
                    "thumb", p == null ? "" : thumb(p.product), "title", p == null ? "" : p.product.title, "ctime", ctime));
        }
        return ok(l);
    }

    /** play_type 0 pays from the balance when it covers the cart; otherwise an unpaid order for external payment (code 7). */
    static Object order(Req r, String channel) {
        User u = user(r);
        if (u == null) return code(1, "请先登录");
        List<Object[]> items = items(r.get("items"));
        int amount = sum(items);
        if (amount == 0) return code(1, "商品已抢光，请选择其他商品");
        if ("0".equals(r.get("play_type")) && u.balance >= amount) {
            long t = Store.now();
            for (Object[] i : items) {
                Bill b = s().buy(u, (Period) i[0], (Integer) i[1], r.ip, t++);
                if (b != null) u.balance -= b.count;
            }
            return ok(obj("balance", u.balance));
        }
        Order o = s().newOrder(u, "cart", amount, r.get("items"), channel, Store.now());
        if (channel.equals("jd"))
            return code(7, obj("wy_pay_url", BASE + "/jdpay/api/pay_page", "post_data", "order_no=" + o.no + "&money=" + o.money));
        return code(7, obj("ready_pay_url", MoneyApi.alipayOrder(o)));
    }

    static Object showBills(Req r) {
        User u = r.get("user_id") == null ? null : s().byId(r.get("user_id"));
        if (r.get("user_id") != null && u == null) return code(1, "用户不存在");
        int product = r.num("productid", 0);
        List<JSONObject> l = new ArrayList<>();
        for (ShowBill b : s().showBills)
            if ((u == null || b.user == u) && (product == 0 || b.period.product.id == product))
                l.add(obj("first_title", b.period.product.title, "detail", BASE + "/showbill_detail/" + b.id, "content", b.content,
                        "create_time", fmt(b.time), "second_title", "第" + b.period.issue + "期 " + b.user.nickname, "images", b.images));
        return ok(page(l, r.num("pageNo", 1), 10));
    }
}
