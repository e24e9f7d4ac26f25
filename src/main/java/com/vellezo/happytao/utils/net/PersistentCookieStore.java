package com.vellezo.happytao.utils.net;

import android.content.Context;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.ClientCookie;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The Apache CookieStore of HttpUtil and PostUtils. It keeps its cookies in loopj's persistent store
 * (SharedPreferences "CookiePrefsFile"), read afresh on each call, so these clients and the app's
 * loopj clients share one session: a login cookie saved by either is sent by both.
 */
public class PersistentCookieStore implements CookieStore {
    private final Context context;

    public PersistentCookieStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private com.loopj.android.http.PersistentCookieStore store() {
        return new com.loopj.android.http.PersistentCookieStore(context);
    }

    @Override
    public void addCookie(Cookie cookie) {
        if (cookie == null) return;
        cz.msebera.android.httpclient.impl.cookie.BasicClientCookie c =
                new cz.msebera.android.httpclient.impl.cookie.BasicClientCookie(cookie.getName(), cookie.getValue());
        c.setDomain(cookie.getDomain());
        c.setPath(cookie.getPath());
        c.setExpiryDate(cookie.getExpiryDate());
        c.setSecure(cookie.isSecure());
        c.setVersion(cookie.getVersion());
        c.setComment(cookie.getComment());
        store().addCookie(c);
    }

    @Override
    public List<Cookie> getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        for (cz.msebera.android.httpclient.cookie.Cookie c : store().getCookies()) {
            BasicClientCookie cookie = new BasicClientCookie(c.getName(), c.getValue());
            cookie.setDomain(c.getDomain());
            cookie.setPath(c.getPath());
            cookie.setExpiryDate(c.getExpiryDate());
            cookie.setSecure(c.isSecure());
            cookie.setVersion(c.getVersion());
            cookie.setComment(c.getComment());
            // The stored form keeps no attributes; without these the client would match no host.
            if (c.getDomain() != null) cookie.setAttribute(ClientCookie.DOMAIN_ATTR, c.getDomain());
            if (c.getPath() != null) cookie.setAttribute(ClientCookie.PATH_ATTR, c.getPath());
            cookies.add(cookie);
        }
        return cookies;
    }

    @Override
    public boolean clearExpired(Date date) {
        return store().clearExpired(date);
    }

    @Override
    public void clear() {
        store().clear();
    }
}
