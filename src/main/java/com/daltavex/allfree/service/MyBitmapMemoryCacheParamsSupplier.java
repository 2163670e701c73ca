/*
 * Supplies Fresco's bitmap memory cache limits. The total size comes from the device's per-app
 * memory class, capped at 128 entries. Per-entry and eviction-queue limits are Integer.MAX_VALUE,
 * so only those two bounds apply. The ActivityManager is fetched once in the constructor. If it is
 * missing, getMaxCacheSize throws, catches the exception and falls back to 10 MB.
 */
package com.daltavex.allfree.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.daltavex.allfree.App;
import com.daltavex.allfree.utils.UncheckedUtil;

public class MyBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {
    private static final int MAX_CACHE_ENTRIES = 128;
    private ActivityManager mActivityManager;
    private static final int MAX_EVICTION_QUEUE_ENTRIES = Integer.MAX_VALUE; // 去掉上限只受cache大小限制
    private static final int MAX_CACHE_ENTRY_SIZE = Integer.MAX_VALUE;// 去掉上限只受cache大小限制
    private static final int MAX_EVICTION_QUEUE_SIZE = Integer.MAX_VALUE; // 去掉上限只受cache大小限制



    public MyBitmapMemoryCacheParamsSupplier() {
        try {
            this.mActivityManager=(ActivityManager) UncheckedUtil.cast(App.INSTANCE.getSystemService(Context.ACTIVITY_SERVICE));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public MemoryCacheParams get() {
        // Both branches build identical parameters, because the constants used above all equal
        // Integer.MAX_VALUE.
        if (Build.VERSION.SDK_INT>=21)
        {
         return   new MemoryCacheParams(getMaxCacheSize(),
                    MAX_CACHE_ENTRIES,
                    MAX_EVICTION_QUEUE_SIZE,
                    MAX_EVICTION_QUEUE_ENTRIES,
                    MAX_CACHE_ENTRY_SIZE);
        }else
        {
         return   new MemoryCacheParams(getMaxCacheSize(),
                    MAX_CACHE_ENTRIES,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE,
                    Integer.MAX_VALUE);
        }

    }

    private int getMaxCacheSize() {
        try {
            // getMemoryClass reports megabytes, so multiplying by ByteConstants.MB gives the heap
            // limit in bytes.
            final int maxMemory = Math.min(mActivityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
            // Under 32 MB the cache gets 5 MB, under 64 MB it gets 10 MB, and otherwise a fifth of
            // the heap. For example, a 256 MB class gives about 51 MB.
            if (maxMemory < 32 * ByteConstants.MB) {
                return 5 * ByteConstants.MB;
            } else if (maxMemory < 64 * ByteConstants.MB) {
                return 10 * ByteConstants.MB;
            } else {
                return maxMemory / 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 10 * ByteConstants.MB;
        }
    }
}
