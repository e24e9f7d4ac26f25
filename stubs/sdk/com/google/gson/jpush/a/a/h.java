// Stand-in for the Gson copy bundled in the JPush Android SDK (com.google.gson.jpush.a.a.h, Gson's
// JsonTreeReader renamed): only the member com/google/gson/jpush/c/b.java calls.
package com.google.gson.jpush.a.a;

public abstract class h extends com.google.gson.jpush.c.a {
    public abstract void o();
}
