/*
 * Static helpers that persist two settings through PreferenceUtil: whether privacy terms were
 * accepted, and a custom cache path. Each setting has a fixed key constant, and the getters supply
 * a default when nothing is stored, false for privacy and an empty string for the path.
 */
package com.daltavex.allfree.model;

import android.content.Context;

import com.daltavex.allfree.utils.PreferenceUtil;

import java.io.Serializable;

/**
 * 适用于永久的配置存储
 */
public class SetConfigBean implements Serializable {
    //=============================================================================
    // 隐私政策相关配置      
    //=============================================================================
    private static final String ACTION_IS_AGREE_PRIVACY = "ACTION_IS_AGREE_PRIVACY";
    // 是否同意隐私政策
    public static void putAgreePrivacy(Context context, boolean isAgree) {
        PreferenceUtil.putBoolean(ACTION_IS_AGREE_PRIVACY, isAgree, context);
    }

    public static boolean isAgreePrivacy(Context context) {
        // Returns false until putAgreePrivacy has stored a value under the key.
        return PreferenceUtil.getBoolean(ACTION_IS_AGREE_PRIVACY, false, context);
    }
    
        //=============================================================================
    // 缓存自定义存储位置相关配置        
    //=============================================================================
        private static final String SAVE_CACHE_CUSTOM_PATH = "SAVE_CACHE_CUSTOM_PATH";

    /**
     * 获取缓存自定义路径
     */
    public static String getCacheCustomPath(Context context) {
        // An empty string comes back when no path was stored, so callers should check for it
        // before building files from the value.
        return PreferenceUtil.getString(SAVE_CACHE_CUSTOM_PATH, "", context);

    }

    /**
     * 设置缓存自定义路径
     */
    public static void putCacheCustomPath(Context context, String cacheCustomPath) {
        PreferenceUtil.putString(SAVE_CACHE_CUSTOM_PATH, cacheCustomPath, context);
    }
}
