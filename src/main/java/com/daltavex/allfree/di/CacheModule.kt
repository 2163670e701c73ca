/*
 * Kodein module that provides one shared ACache rooted at the app's external cache directory,
 * built lazily on first retrieval.
 */
package com.daltavex.allfree.di

import com.canyinghao.canokhttp.cache.ACache
import com.daltavex.allfree.App

import org.kodein.di.Kodein
import org.kodein.di.generic.bind
import org.kodein.di.generic.singleton

private const val CACHE_MODULE_TAG = "CacheModule"
val cacheModule = Kodein.Module(CACHE_MODULE_TAG) {

    bind<ACache>() with singleton { ACache.setAutoCalculate(false);ACache.get(App.INSTANCE.externalCacheDir) }


}
