package com.vellezo.happytao.utils.server;

import android.app.Activity;
import android.content.Context;

/** Hierarchy-viewer debug server; the app depends on nothing it does, so this keeps no server. */
public class ViewServer {
    private static final ViewServer INSTANCE = new ViewServer();

    public static ViewServer get(Context context) {
        return INSTANCE;
    }

    public void addWindow(Activity activity) {
    }

    public void removeWindow(Activity activity) {
    }

    public void setFocusedWindow(Activity activity) {
    }
}
