/*
 * Nullable record of a recently read comic and chapter.
 */
package com.daltavex.allfree.model

/**
 * 最近阅读漫画
 */
data class RecentReadBean(var comic_name: String? = null, var comic_id: String? = null, var chapter_name: String? = null, var chapter_id: String? = null, var user_id: String? = null) {
    /**
     * Declared in the body, so equals, hashCode, copy and toString ignore it.
     */
    var indexInSortResponse: Long = 0
}
