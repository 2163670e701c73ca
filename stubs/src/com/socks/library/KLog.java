// Stand-in for KLog (com.socks.library, by ZhaoKaiQiang): static logging helpers over
// android.util.Log. init(isShowLog, tag) switches logging on or off and sets the default tag.
// The varargs forms treat a first String argument as the tag when more arguments follow.
package com.socks.library;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes each message through Log.println, split into 3000-character pieces when longer; unlike
 * the real KLog, which puts the calling class, method and line in front of each message, this stub
 * adds no caller information.
 */
public final class KLog {

    private static final int CHUNK = 3000;

    private static volatile boolean sShowLog = true;
    private static volatile String sTag = "KLog";

    private KLog() {
    }

    public static void init(boolean isShowLog, String tag) {
        sShowLog = isShowLog;
        if (tag != null && tag.length() > 0) {
            sTag = tag;
        }
    }

    public static void e(Object msg) {
        print(Log.ERROR, null, msg);
    }

    public static void e(Object... objects) {
        printArgs(Log.ERROR, objects);
    }

    public static void d(Object msg) {
        print(Log.DEBUG, null, msg);
    }

    public static void d(Object... objects) {
        printArgs(Log.DEBUG, objects);
    }

    public static void i(Object msg) {
        print(Log.INFO, null, msg);
    }

    public static void w(Object msg) {
        print(Log.WARN, null, msg);
    }

    /** Logs a JSON text indented (or as it is when it is not JSON). */
    public static void json(String json) {
        if (!sShowLog) {
            return;
        }
        String text = json;
        if (json != null) {
            String t = json.trim();
            try {
                if (t.startsWith("{")) {
                    text = new JSONObject(t).toString(4);
                } else if (t.startsWith("[")) {
                    text = new JSONArray(t).toString(4);
                }
            } catch (JSONException ignored) {
                text = json;
            }
        }
        print(Log.DEBUG, null, text);
    }

    private static void printArgs(int priority, Object[] objects) {
        if (objects == null) {
            print(priority, null, null);
            return;
        }
        if (objects.length >= 2 && objects[0] instanceof CharSequence) {
            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < objects.length; i++) {
                if (i > 1) sb.append(' ');
                sb.append(String.valueOf(objects[i]));
            }
            print(priority, objects[0].toString(), sb.toString());
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < objects.length; i++) {
            if (i > 0) sb.append(' ');
            sb.append(String.valueOf(objects[i]));
        }
        print(priority, null, sb.toString());
    }

    private static void print(int priority, String tag, Object msg) {
        if (!sShowLog) {
            return;
        }
        String t = tag == null || tag.length() == 0 ? sTag : tag;
        String text = String.valueOf(msg);
        if (text.length() <= CHUNK) {
            Log.println(priority, t, text);
            return;
        }
        for (int start = 0; start < text.length(); start += CHUNK) {
            Log.println(priority, t, text.substring(start, Math.min(text.length(), start + CHUNK)));
        }
    }
}
