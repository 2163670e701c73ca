package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 用户收藏数据和历史数据
 */
data class CollectionAndHistoryBean(
        var collectnum: Int = 0,
        var limit_collect: Int = 0,//收藏数量上限
        var user_read: List<HistoryBean>? = null,//浏览过的作品的数据
        var user_collect: List<FocusBean>? = null//收藏过的作品的数据
) : Serializable
