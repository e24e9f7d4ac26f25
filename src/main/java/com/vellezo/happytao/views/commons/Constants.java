/*
 * Shared static constants: two visibility flags, a share descriptor string, and six integer codes
 * from 200 to 205, one per named entry.
 */
package com.vellezo.happytao.views.commons;

/**
 * 描述 Constants
 */
public class Constants {

    public static final int VISIBLE = 0;

    public static final int GONE = 1;

    public static final String DESCRIPTOR = "com.umeng.share";

    public static final int home = 200;//家

    public static final int news = 202;//新闻

    public static final int my = 203;//我的

    public static final int list = 204;//列表

    public static final int all = 201;//全部

    public static final int shopping = 205;//购物车

}
