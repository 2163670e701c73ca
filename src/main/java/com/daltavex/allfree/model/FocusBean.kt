/*
 * A Serializable record of one comic, its chapter and page, and its update, collect and read
 * times; the defaults let it be built without arguments.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class FocusBean(
        var comic_id: String = "",
        var collect_time: Long = 0L,//收藏时间
        var comic_name: String = "",//漫画名
        var cover_img: String = "",//封面图
        var update_time: Long = 0,//更新时间
        var chapter_id: String = "",//章节ID
        var last_chapter_name: String = "",//最新章节名
        var read_time: Long = 0L,//读取时间
        var chapter_name: String = "",//阅读章节名
        var chapter_page: Int = 0, //阅读页面
        var status: Int = 0 //更新状态
) : Serializable
