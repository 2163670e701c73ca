/*
 * Holds a flat record of comic, chapter and page fields as defaulted vars; Java serialization can
 * write it because every field is a String, Long or Int.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class HistoryBean(
    var comic_id: String = "",
    var comic_name: String = "",
    var cover_img: String = "",
    var update_time: Long = 0,
    var chapter_id: String = "",
    var last_chapter_name: String = "",
    var read_time: Long = 0,
    var chapter_name: String = "",
    var chapter_page: Int = 0,
    var status: Int = 0,
    var read_page: Int = 0,
    var last_chapter_id: String = ""
) : Serializable
