// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (update service). There is no update
// service here, so no check is made and no update is offered.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
    public static void setDefault() {
    }

    public static void silentUpdate(Context context) {
    }

    public static void update(Context context) {
    }
}
