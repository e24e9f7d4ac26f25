/*
 * Serializable holder for cached app data, currently the device parameter string.
 */
package com.vellezo.happytao.views.commons;

import java.io.Serializable;

/**
 * 应用缓存信息
 */
public class AppCacheInfo implements Serializable {

    public String phoneParam;     //系统及设备参数

}
