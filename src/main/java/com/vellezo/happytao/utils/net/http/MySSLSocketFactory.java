package com.vellezo.happytao.utils.net.http;

import android.content.Context;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory {
    /** The socket factory for https: the platform's trusted certificates, host names verified. */
    public static SSLSocketFactory getSSLSocketFactory(Context context) {
        return SSLSocketFactory.getSocketFactory();
    }
}
