// Stand-in for the JPush (cn.jpush.android) API. A plain stand-in, not the real SDK: there is no push service, so
// every call is a no-op and no operation result is ever delivered to a JPushMessageReceiver. Besides
// reportNotificationOpened (CoverActivity), it has the set-up, alias and tag calls that the app's push wrapper
// and start-up code (utils/PushUtil, AppInit) make.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public final class JPushInterface {
    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    /** The real SDK reports the open to its statistics server; the stand-in has none. */
    public static void reportNotificationOpened(Context context, String msgId, byte whichPushSdk) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
    }

    public static void deleteAlias(Context context, int sequence) {
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
    }

    public static void cleanTags(Context context, int sequence) {
    }
}
