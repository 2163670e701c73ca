/*
 * Mutable record of one collected comic: its newest chapter, last-read chapter and page, and
 * update and status flags.
 */
package com.daltavex.allfree.model

data class CollectionBean(
    var comic_name: String? = null,
    var comic_id: String? = null,
    var collection_time: Long = 0,
    var newest_chapter_name: String? = null,
    var newest_chapter_id: String? = null,
    var newest_create_date: Long = 0,
    var read_chapter_name: String? = null,
    var read_chapter_id: String? = null,
    var read_position: String? = null,
    var type: Int = 0,
    var readPage: Int = 0,
    var isUpdate: Boolean = false,
    var status: Int = 0
) {
    /**
     * Declared in the body, so the generated equals, hashCode, copy and toString ignore it.
     */
    var indexInSortResponse: Long = 0
}
