/*
 * Declares the app's custom permission name as a compile-time string constant.
 */
package com.vellezo.happytao;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.vellezo.happytao.permission.JPUSH_MESSAGE";
  }
}
