/*
 * Carries comic, free-wait and timestamp fields on top of TagCloudViewBean; data-class equality,
 * hashing and copy use only these constructor properties.
 */
package com.daltavex.allfree.model

data class HotSearchTagBean(
    var comic_id: String = "",
    var comic_name: String = "",
    var last_chapter_name: String = "",
    var comic_cover: String = "",
    var comic_newid: String = "",
    var free_wait: Int = 0,
    var free_wait_endtime: String = "",
    var author: String = "",
    var update_time: Long = 0L,
    var server_time: Long = 0L) : TagCloudViewBean()
