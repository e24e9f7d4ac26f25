// Stand-in for the Gson copy bundled in the JPush Android SDK (com.google.gson.jpush.a.u, Gson's
// JsonReaderInternalAccess renamed): only the member com/google/gson/jpush/c/b.java overrides.
package com.google.gson.jpush.a;

public abstract class u {
    public abstract void a(com.google.gson.jpush.c.a reader);
}
