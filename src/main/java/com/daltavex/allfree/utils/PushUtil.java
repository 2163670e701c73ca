/*
 * Wraps JPush alias and tag calls made against App.INSTANCE. They set or delete the user alias,
 * add or remove a single tag, and replace or clear the whole tag set. Each call takes a new
 * sequence number from one shared counter. Each call also catches any Throwable, so a push SDK
 * failure only prints a stack trace.
 */
package com.daltavex.allfree.utils;

import android.text.TextUtils;

import com.daltavex.allfree.App;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush 别名与标签（按用户推送，按 "comic"+漫画id 标签推送追更）
 */
public class PushUtil {

    /**
     * Each JPush request carries a sequence number. getAndIncrement gives every call a distinct
     * one, starting at 1, even across threads.
     */
    private static final AtomicInteger sequence = new AtomicInteger(1);

    /** Binds pushes to the user id; an empty id removes the alias. */
    public static void setAlias(String alias) {
        try {
            if (TextUtils.isEmpty(alias)) {
                JPushInterface.deleteAlias(App.INSTANCE, sequence.getAndIncrement());
            } else {
                JPushInterface.setAlias(App.INSTANCE, sequence.getAndIncrement(), alias);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void addTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        try {
            // Collections.singleton wraps the tag as the one-element set that addTags expects.
            JPushInterface.addTags(App.INSTANCE, sequence.getAndIncrement(), Collections.singleton(tag));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void removeTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        try {
            JPushInterface.deleteTags(App.INSTANCE, sequence.getAndIncrement(), Collections.singleton(tag));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Replaces all tags with these; an empty set clears them. */
    public static void updateTag(Set<String> tags) {
        try {
            if (tags == null || tags.isEmpty()) {
                JPushInterface.cleanTags(App.INSTANCE, sequence.getAndIncrement());
            } else {
                // The caller's set is copied into a new HashSet before it is handed to JPush.
                JPushInterface.setTags(App.INSTANCE, sequence.getAndIncrement(), new HashSet<>(tags));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
