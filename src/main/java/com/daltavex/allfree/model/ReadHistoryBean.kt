package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 历史阅读记录
 */
data class ReadHistoryBean(var chapter_id: String = "", var comic_id: String = "", var chapter_name: String = "", var read_time: Long = 0, var read_page: Int = 0, var has_read: Boolean = false, var comic_name: String = "") :
    Serializable
