/*
 * Provides one shared Fresco cache key factory. It drops a URI's query string before keying, so
 * one image path requested with different query parameters shares a cache entry.
 */
package com.daltavex.allfree.service;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;

public class MyCacheKeyFactory extends DefaultCacheKeyFactory {

    private static MyCacheKeyFactory sInstance = null;

    public static synchronized MyCacheKeyFactory getInstance() {
        if (sInstance == null) {
            sInstance = new MyCacheKeyFactory();
        }

        return sInstance;
    }

    private MyCacheKeyFactory() {

    }

    // 去掉查询参数，使同一图片地址共用缓存
    @Override
    protected Uri getCacheKeySourceUri(Uri sourceUri)
    {
        String sourceString=   sourceUri.toString();
        if (!TextUtils.isEmpty(sourceString)&& sourceString.contains("?"))
        {
            // Only a URI with exactly one '?' and text after it is trimmed. For example, a.jpg?w=1
            // becomes a.jpg, while a.jpg?x?y and a.jpg? keep their full URI.
            String[] pathTemp=sourceString.split("\\?");
            if (pathTemp.length==2)
                return Uri.parse(pathTemp[0]);
        }
        return sourceUri;
    }
}
