// Stand-in for the Pangle (穿山甲, com.bytedance.sdk.openadsdk) ad SDK entry point. A plain stand-in, not the
// real SDK: it loads no ads over the network; see TTAdNative for what a load reports.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new StandInAdManager();
    private static volatile TTAdConfig config;

    private TTAdSdk() {
    }

    /** Records the config; the stand-in needs no set-up. Returns the same manager as getAdManager(). */
    public static TTAdManager init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        return MANAGER;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** The config given to init, or null before init. */
    static TTAdConfig getConfig() {
        return config;
    }
}
