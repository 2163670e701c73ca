// Stand-in for the GDT (优量汇, com.qq.e) ad SDK initialisation. A plain stand-in, not the real SDK: it only
// records the app id; the stand-in ads need no set-up.
package com.qq.e.comm.managers;

import android.content.Context;

public final class GDTAdSdk {
    private static volatile String appId;

    private GDTAdSdk() {
    }

    public static void init(Context context, String appId) {
        GDTAdSdk.appId = appId;
    }

    /** The app id given to init, or null before init. */
    public static String getAppId() {
        return appId;
    }
}
