/*
 * Repository for the guide screen that adds a cache-size initialization step to what
 * BaseRepository provides.
 */
package com.daltavex.allfree.ui.launch.repository

import com.daltavex.allfree.base.BaseRepository
import com.daltavex.allfree.ext.utils.KODE

/**
 * @feature:程序引导页Act的仓库
 */
class GuideActRepository:BaseRepository() {
    /**
     * @feature:初始化缓存
     */
    fun initACache(){
        KODE.ACACHEA.initCacheSize()
    }
}
