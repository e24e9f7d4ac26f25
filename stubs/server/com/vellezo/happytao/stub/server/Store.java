// Stands in for the app's backend (its data): the in-memory state of the backend replacement,
// seeded from stubs/server/seed.json, and the rules that change it (accounts, purchases, draws).
package com.vellezo.happytao.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.*;

final class Store {
    static final String BASE = "http://api.shop.example";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
    static final DateTimeFormatter MILLIS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS").withZone(ZONE);
    static final SecureRandom RND = new SecureRandom();

    static final class User {
        int id, uid, balance, score;
        String username, password, nickname, head, openid, company, signDay, rp;
        User parent;
        JSONObject address;
    }
    static final class Product {
        int id, total, photos;
        String theme, title;
        Period current;
        final List<Period> periods = new ArrayList<>();
    }
    static final class Period {
        int id, issue, sold, luck;
        long created, filled, publishAt, sum;
        Product product;
        User winner;
        final List<Integer> pool = new ArrayList<>();
        final List<Bill> bills = new ArrayList<>();
        List<Bill> drawn = List.of();
        int total() { return product.total; }
    }
    static final class Bill {
        int id, count;
        long time;
        String ip;
        User user;
        Period period;
        final List<Integer> numbers = new ArrayList<>();
    }
    static final class ShowBill { int id; User user; Period period; String content; List<String> images; long time; }
    static final class Income { User to, from; int type, score; long time; }
    static final class Order { String no, kind, items, channel; User user; int money; long time; boolean paid; }
    static final class Exchange { User user; int type, money, score; String account, status; long time; }
    static final class Session { User user; String device, ip; long time; }

    final Map<Integer, User> users = new LinkedHashMap<>();
    final List<JSONObject> themes = new ArrayList<>();
    final Map<Integer, Product> products = new LinkedHashMap<>();
    final Map<Integer, Period> periods = new LinkedHashMap<>();
    final List<Bill> bills = new ArrayList<>();
    final List<ShowBill> showBills = new ArrayList<>();
    final List<Income> incomes = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();
    final List<Exchange> exchanges = new ArrayList<>();
    final List<JSONObject> feedbacks = new ArrayList<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();      // purpose|phone -> {code, millis}
    final Set<String> verified = new HashSet<>();             // phones that passed /register
    final Map<String, User> resetTokens = new HashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, User> deviceUser = new HashMap<>();
    final Map<String, User> ipUser = new HashMap<>();
    final Map<String, User> invites = new HashMap<>();        // ip of a visitor of an invite page -> inviter
    JSONObject settings = new JSONObject();
    long drawDelay;
    int seq = 1000;

    static long now() { return Clock.systemUTC().millis(); }
    static String fmt(long t) { return TIME.format(Instant.ofEpochMilli(t)); }
    static String fmtMs(long t) { return MILLIS.format(Instant.ofEpochMilli(t)); }
    /** The time value a purchase adds to the draw sum: its clock time as HHmmssSSS. */
    static long timeValue(long t) {
        return Long.parseLong(DateTimeFormatter.ofPattern("HHmmssSSS").withZone(ZONE).format(Instant.ofEpochMilli(t)));
    }
    static String img(String name, int w, int h) { return BASE + "/img/" + name + "_" + w + "x" + h + ".png"; }

    // ---- seed ----------------------------------------------------------------------------------
    void load(Path seed, long drawDelaySeconds) throws Exception {
        drawDelay = drawDelaySeconds * 1000;
        JSONObject s = JSON.parseObject(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8));
        settings = s.getJSONObject("settings");
        for (Object t : s.getJSONArray("themes")) themes.add((JSONObject) t);
        // Seeded history happened yesterday at fixed clock times, so the seeded draws come out the same on every start.
        long t0 = java.time.LocalDate.now(ZONE).minusDays(1).atTime(9, 0).atZone(ZONE).toInstant().toEpochMilli();
        for (Object o : s.getJSONArray("users")) {
            JSONObject j = (JSONObject) o;
            User u = newUser(j.getString("username"), j.getString("password"), byName(j.getString("parent")), t0);
            if (j.containsKey("nickname")) u.nickname = j.getString("nickname");
            u.balance = j.getIntValue("balance");
            u.score += j.getIntValue("score");
            for (Object m : j.getJSONArray("recharges") == null ? List.of() : j.getJSONArray("recharges"))
                paid(newOrder(u, "recharge", ((Number) m).intValue(), null, "zfb", t0 += 60_000));
        }
        List<Object[]> buys = new ArrayList<>();
        for (Object o : s.getJSONArray("products")) {
            JSONObject j = (JSONObject) o;
            Product p = new Product();
            p.id = j.getIntValue("id");
            p.theme = j.getString("theme");
            p.title = j.getString("title");
            p.total = j.getIntValue("total");
            p.photos = Math.max(1, j.getIntValue("photos"));
            products.put(p.id, p);
            openPeriod(p, t0);
            for (Object b : j.getJSONArray("buys")) buys.add(new Object[]{p, b});
        }
        long t = t0 + 3_600_000L;
        for (Object[] b : buys) {
            JSONArray a = (JSONArray) b[1];
            Product p = (Product) b[0];
            buy(byName(a.getString(0)), p.current, a.getIntValue(1), "127.0.0.1", t += 61_237L);
        }
        for (Object o : s.getJSONArray("showbills")) {
            JSONObject j = (JSONObject) o;
            Product p = products.get(j.getIntValue("product"));
            for (Period pe : p.periods)
                if (pe.issue == j.getIntValue("issue") && pe.winner != null)
                    addShowBill(pe.winner, pe, j.getString("content"), List.of(img("s" + pe.id, 480, 360)), pe.publishAt + 3_600_000L);
        }
    }

    User byName(String username) {
        if (username == null) return null;
        for (User u : users.values()) if (username.equals(u.username)) return u;
        return null;
    }
    User byId(String id) {
        try { return users.get(Integer.parseInt(id.trim())); } catch (RuntimeException e) { return null; }
    }
    User byUid(String uid) {
        try { int n = Integer.parseInt(uid.trim()); for (User u : users.values()) if (u.uid == n) return u; } catch (RuntimeException e) { }
        return null;
    }

    User newUser(String phone, String password, User parent, long time) {
        User u = new User();
        u.id = users.size() + 1;
        u.uid = 10000 + u.id;
        u.username = phone;
        u.password = password;
        u.nickname = phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
        u.parent = parent;
        users.put(u.id, u);
        if (parent != null) income(parent, u, 0, settings.getIntValue("score2"), time);
        return u;
    }
    String head(User u) { return u.head != null ? u.head : img("head" + u.uid, 120, 120); }

    void income(User to, User from, int type, int score, long time) {
        if (to == null || score <= 0) return;
        Income i = new Income();
        i.to = to; i.from = from; i.type = type; i.score = score; i.time = time;
        to.score += score;
        incomes.add(i);
    }

    // ---- sessions ------------------------------------------------------------------------------
    String login(User u, String device, String ip) {
        String token = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
        Session s = new Session();
        s.user = u; s.device = device; s.ip = ip; s.time = now();
        sessions.put(token, s);
        if (device != null && !device.isEmpty()) {
            deviceUser.put(device, u);
            for (Session o : sessions.values()) if (device.equals(o.device)) o.user = u;  // one user per device
        }
        ipUser.put(ip, u);
        return token;
    }
    /** The session user: by cookie; where the host got no cookie, by the device it logged in from; else by address. */
    User who(String token, String device, String ip) {
        Session s = token == null ? null : sessions.get(token);
        if (s != null) return s.user;
        User u = device == null ? null : deviceUser.get(device);
        return u != null ? u : ipUser.get(ip);
    }

    // ---- codes ---------------------------------------------------------------------------------
    String sendCode(String purpose, String phone) {
        String code = String.valueOf(1000 + RND.nextInt(9000));
        codes.put(purpose + "|" + phone, new String[]{code, String.valueOf(now())});
        return code;
    }
    boolean checkCode(String purpose, String phone, String code) {
        String[] c = codes.get(purpose + "|" + phone);
        if (c == null || code == null || !c[0].equals(code.trim()) || now() - Long.parseLong(c[1]) > 600_000L) return false;
        codes.remove(purpose + "|" + phone);
        return true;
    }

    // ---- periods, purchases, draws -------------------------------------------------------------
    Period openPeriod(Product p, long time) {
        Period pe = new Period();
        pe.id = periods.size() + 1;
        pe.product = p;
        pe.issue = p.periods.size() + 1;
        pe.created = time;
        for (int i = 0; i < p.total; i++) pe.pool.add(10000001 + i);
        Collections.shuffle(pe.pool, new Random(pe.id * 7919L + pe.issue));
        periods.put(pe.id, pe);
        p.periods.add(pe);
        p.current = pe;
        return pe;
    }
    /** 1 in progress, 2 sold out and waiting for the draw time, 0 announced. */
    int status(Period p) { return p.sold < p.total() ? 1 : now() < p.publishAt ? 2 : 0; }

    /** Allocates up to count lucky numbers of the period to the user; a period that fills is drawn. */
    Bill buy(User u, Period p, int count, String ip, long time) {
        int n = Math.min(count, p.total() - p.sold);
        if (n <= 0) return null;
        Bill b = new Bill();
        b.id = ++seq; b.user = u; b.period = p; b.count = n; b.time = time; b.ip = ip;
        for (int i = 0; i < n; i++) b.numbers.add(p.pool.remove(0));
        p.sold += n;
        p.bills.add(b);
        bills.add(b);
        if (p.sold == p.total()) draw(p, time);
        return b;
    }
    /** sum of the time values of the last 50 purchases on the site; luck = sum % total + 10000001. */
    void draw(Period p, long time) {
        List<Bill> last = new ArrayList<>(bills.subList(Math.max(0, bills.size() - 50), bills.size()));
        Collections.reverse(last);
        long sum = 0;
        for (Bill b : last) sum += timeValue(b.time);
        p.drawn = last;
        p.sum = sum;
        p.luck = (int) (sum % p.total()) + 10000001;
        for (Bill b : p.bills) if (b.numbers.contains(p.luck)) p.winner = b.user;
        p.filled = time;
        p.publishAt = time + Long.getLong("happytao.server.drawDelay", drawDelay / 1000) * 1000;  // read at each draw
        openPeriod(p.product, time);
    }
    List<Bill> billsOf(Period p, User u) {
        List<Bill> r = new ArrayList<>();
        for (Bill b : p.bills) if (b.user == u) r.add(b);
        return r;
    }
    int countOf(Period p, User u) { int c = 0; for (Bill b : billsOf(p, u)) c += b.count; return c; }
    List<Integer> numbersOf(Period p, User u) {
        List<Integer> r = new ArrayList<>();
        for (Bill b : billsOf(p, u)) r.addAll(b.numbers);
        return r;
    }
    /** Periods the user took part in, newest purchase first. */
    List<Period> periodsOf(User u) {
        LinkedHashSet<Period> r = new LinkedHashSet<>();
        for (int i = bills.size() - 1; i >= 0; i--) if (bills.get(i).user == u) r.add(bills.get(i).period);
        return new ArrayList<>(r);
    }
    /** Filled periods (drawn or waiting), newest first. */
    List<Period> filled() {
        List<Period> r = new ArrayList<>();
        for (Period p : periods.values()) if (p.filled > 0) r.add(p);
        r.sort((a, b) -> Long.compare(b.filled, a.filled));
        return r;
    }
    List<Period> wins(User u) {
        List<Period> r = new ArrayList<>();
        for (Period p : filled()) if (p.winner == u && status(p) == 0) r.add(p);
        return r;
    }

    // ---- shared orders, money ------------------------------------------------------------------
    ShowBill showBillOf(Period p) {
        for (ShowBill s : showBills) if (s.period == p) return s;
        return null;
    }
    ShowBill addShowBill(User u, Period p, String content, List<String> images, long time) {
        ShowBill s = new ShowBill();
        s.id = ++seq; s.user = u; s.period = p; s.content = content; s.images = images; s.time = time;
        showBills.add(0, s);
        return s;
    }
    Order newOrder(User u, String kind, int money, String items, String channel, long time) {
        Order o = new Order();
        o.no = (kind.equals("recharge") ? "R" : "C") + (++seq) + Long.toString(time % 100000);
        o.user = u; o.kind = kind; o.money = money; o.items = items; o.channel = channel; o.time = time;
        orders.add(o);
        return o;
    }
    /** A completed recharge: credits the balance and gives the inviters their share as score. */
    void paid(Order o) {
        o.paid = true;
        o.user.balance += o.money;
        User p1 = o.user.parent, p2 = p1 == null ? null : p1.parent;
        income(p1, o.user, 1, o.money * settings.getIntValue("s1_rate") / 100, o.time);
        income(p2, o.user, 1, o.money * settings.getIntValue("s2_rate") / 100, o.time);
    }
}
