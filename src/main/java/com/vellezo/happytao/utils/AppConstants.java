/*
 * Holds two string constants: an application id and a scope value.
 */
package com.vellezo.happytao.utils;

public class AppConstants {
    public final static String APP_ID = "YOUR_APP_ID";
    public final static String SCOPE = "all";
}
