/*
 * Mutable holder for one readable image: its comic and chapter, its remote url or local path, and
 * its size and format; as a data class, equality and copy() cover every field, itemBean included.
 */
package com.daltavex.allfree.model

data class ReadDBean(
        var comicId: String? = null,
        var chapter_id: String? = null,
        var chapter_name: String? = null,
        var url: String? = null,//图片路径
        var urls: List<String>? = null,
        var itemPosition: Int = 0,//链表 item 位置 0开始
        var itemBean: ChapterBean? = null,//当前item对应的bean
        var isEmpty: Boolean = false,
        var isResize: Boolean = false,
        var path: String? = null,//本地图片路径
        var type: Int = 0,
        var w: Int = 0,//图片w
        var h: Int = 0,//图片h
        var isLocalFail: Boolean = false,
        var imageFormat: String? = null,
        var scaleDefault: Float = 0f
)
