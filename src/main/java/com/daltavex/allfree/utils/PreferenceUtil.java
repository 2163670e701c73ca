/*
 * Reads and writes key-value settings in one private SharedPreferences file. The context is
 * resolved to the application context, with App.INSTANCE as the fallback when none is given.
 * Generic typed getters and putters back a few named settings: a set of ad display records, the
 * last task pull time, the reader day mode, comment visibility and a one-time initial-load flag.
 * Each write takes a fresh editor and calls apply(), so the value is in memory at once and written
 * to disk in the background.
 */
package com.daltavex.allfree.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daltavex.allfree.App;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences 读写工具，所有值存于同一个文件。context 为 null 时使用 App.INSTANCE。
 */
public class PreferenceUtil {

    public static final String PREFERENCE_NAME = "allfree_preference";

    private static final String KEY_ADV_SHOW_TIME = "ADV_SHOW_TIME";
    private static final String KEY_TASK_PULL_TIME = "TASK_PULL_TIME";
    private static final String KEY_DAY_MODE = "DAY_MODE";
    private static final String KEY_COMMENT_SHOW = "COMMENT_SHOW";
    private static final String KEY_INIT_LOAD_TASK = "INIT_LOAD_TASK";

    public static SharedPreferences getPreferences(Context context) {
        // The application context is preferred. If it is null, the passed context itself is used,
        // and with no context at all App.INSTANCE.
        Context ctx = context != null ? context.getApplicationContext() : null;
        if (ctx == null) {
            ctx = context != null ? context : App.INSTANCE;
        }
        return ctx.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static void putString(String key, String value, Context context) {
        // apply() writes to disk asynchronously, but a read right after it already sees the new
        // value because the in-memory map is updated first.
        getEditor(context).putString(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putInt(String key, int value, Context context) {
        getEditor(context).putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue, Context context) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getEditor(context).putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putLong(String key, long value, Context context) {
        getEditor(context).putLong(key, value).apply();
    }

    public static long getLong(String key, long defValue, Context context) {
        return getPreferences(context).getLong(key, defValue);
    }

    /**
     * 广告展示记录（一组字符串）。存入副本，避免调用方修改已保存的集合。
     */
    public static void putAdvShowTime(Context context, Set<String> set) {
        // Passing a null set to putStringSet removes the key.
        getEditor(context).putStringSet(KEY_ADV_SHOW_TIME, set == null ? null : new HashSet<>(set)).apply();
    }

    /**
     * 返回可修改的副本，没有记录时为空集合。
     */
    public static Set<String> getAdvShowTime(Context context) {
        Set<String> set = getPreferences(context).getStringSet(KEY_ADV_SHOW_TIME, null);
        // The set from getStringSet must not be modified, so callers get a copy. With no record
        // they get an empty set, never null.
        return set == null ? new HashSet<String>() : new HashSet<>(set);
    }

    /** 任务列表上次从服务端拉取的时间（毫秒） */
    public static void putTaskPullTime(Context context, long time) {
        putLong(KEY_TASK_PULL_TIME, time, context);
    }

    public static long getTaskPullTime(Context context) {
        // 0 means no pull time has been saved yet.
        return getLong(KEY_TASK_PULL_TIME, 0L, context);
    }

    /** 阅读器日间模式，默认日间 */
    public static boolean isDayMode() {
        return getBoolean(KEY_DAY_MODE, true, App.INSTANCE);
    }

    public static void putDayMode(boolean isDayMode) {
        putBoolean(KEY_DAY_MODE, isDayMode, App.INSTANCE);
    }

    /** 阅读页是否显示评论，默认显示 */
    public static boolean isCommentShow() {
        return getBoolean(KEY_COMMENT_SHOW, true, App.INSTANCE);
    }

    public static void putCommentShow(boolean isShow) {
        putBoolean(KEY_COMMENT_SHOW, isShow, App.INSTANCE);
    }

    /** 是否已做过一次完整的任务初始加载 */
    public static boolean isInitLoadTask() {
        // This is false until initLoadTask() is called. Nothing here sets it back to false.
        return getBoolean(KEY_INIT_LOAD_TASK, false, App.INSTANCE);
    }

    public static void initLoadTask() {
        putBoolean(KEY_INIT_LOAD_TASK, true, App.INSTANCE);
    }
}
