/*
 * Two base URL constants on different subdomains of one domain.
 */
package com.vellezo.happytao.utils;


public class PublicUtils {
    public static final String EG_URL_FILE = "http://bbb.shop.example";
    public static final String EG_URL = "http://api.shop.example";
}
