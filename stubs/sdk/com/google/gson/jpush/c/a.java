// Stand-in for the Gson copy bundled in the JPush Android SDK (com.google.gson.jpush.c.a, Gson's JsonReader
// renamed): only the members com/google/gson/jpush/c/b.java uses. It holds no JSON reader; the two static
// accessors, which reach the reader's private state in the SDK, have nothing to reach here and throw.
package com.google.gson.jpush.c;

public abstract class a {
    int i;

    static int access$5500(a reader) {
        throw new UnsupportedOperationException("no JSON reader in this stand-in");
    }

    static int access$5600(a reader) {
        throw new UnsupportedOperationException("no JSON reader in this stand-in");
    }

    public abstract Object f();

    public abstract int u();

    public abstract String q();
}
