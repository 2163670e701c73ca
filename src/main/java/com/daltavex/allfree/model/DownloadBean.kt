/*
 * One downloaded comic's record: cover, size, time, status and json.
 */
package com.daltavex.allfree.model

/**
 * json is nullable yet defaults to an empty string.
 */
class DownloadBean(
    var comic_id: String = "",
    var comic_name: String = "",
    var comic_cover: String = "",
    var comic_down_count: Int = 0,//读取时需要的数据
    var comic_size: Long = 0,
    var download_time: Long = 0,
    var json: String? = "",
    var status: Int = 0,
    var chapter_num: Int = 0//读取时需要的数据
)
