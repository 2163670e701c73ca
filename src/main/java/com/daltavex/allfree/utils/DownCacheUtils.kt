/*
 * Keeps downloaded comic records in an ACache stored in the disk directory that FrescoUtils
 * reports, one entry per comic. The save, delete and read helpers each open the cache through
 * getDBCache and build the same key. They print and swallow any Throwable, so callers see a
 * failure only as a record that is missing or unchanged.
 */
package com.daltavex.allfree.utils

import com.canyinghao.canokhttp.cache.ACache
import com.daltavex.allfree.App
import com.daltavex.allfree.model.ComicDBean

class DownCacheUtils {
    companion object {
        /**
         * 获取ACache 默认5GB
         */
        @Throws(Exception::class)
        fun getDBCache(): ACache {
            // The cache is opened again on every call, with a size cap of 5_000_000_000 bytes.
            return ACache.get(
                FrescoUtils.getCurrentDiskFile(App.INSTANCE.applicationContext),
                5_000_000_000L,
                false
            )
        }

        fun saveCacheComicBean(comicBean: ComicDBean?) {
            try {
                val dbCache: ACache? = getDBCache()
                if (comicBean != null && dbCache != null) {
                    // Key example: comic_id 123 gives download123; delete and read build the same
                    // key, so the prefix must stay identical in all three helpers.
                    dbCache.put("download" + comicBean.comic_id, comicBean)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        fun deleteCacheComicBean(comic_id: String) {
            try {
                val dbCache: ACache? = getDBCache()
                if (dbCache != null) {
                    dbCache.remove("download" + comic_id)
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        fun getComicBeanFromDownLoad(comic_id: String): ComicDBean? {
            try {
                val dbCache: ACache? = getDBCache()
                return if (dbCache != null) {
                    // If getAsObject yields null, the cast to the non-null ComicDBean throws, and
                    // the catch below turns that into a null return.
                    dbCache.getAsObject("download" + comic_id) as ComicDBean
                } else {
                    null
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return null
        }
    }
}
