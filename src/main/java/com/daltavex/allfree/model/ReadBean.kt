/*
 * Describes one page of a chapter in the reader. Only chapter_id and itemPosition are constructor
 * properties, so only they count in equals, hashCode, toString and copy. Every other field is a
 * mutable body property and is lost by copy.
 */
package com.daltavex.allfree.model

data class ReadBean(
    var chapter_id: String?,
    //第几页
    var itemPosition: Int = 0
) {
    //漫画id
    var comicId: String = ""
    //章节页数
    var size: Int = 0
    //本地路径
    var path: String? = null
    //网络路径
    var url: String = ""
    //是否空
    var isEmpty: Boolean = false
    //local 本章是否加载失败
    var isLocalFail: Boolean = false
    /**
     * Null until set; kept apart from the single url string.
     */
    var urls: List<String>? = null
    //广告
    var adList: List<Any>? = null
    //是否为最后一页
    var isLast: Boolean = false
    var h: Int = 0
    var w: Int = 0
    var errorMsg: String? = null
    //拉伸图标识
    var isResize: Boolean = false
    var chapter_name: String? = null
    //章节位置
    var chapterPosition: Int = 0
    var type: Int = 0
    //开屏广告
    var openAdvBean: OpenAdvBean? = null
    //章节信息
    var chapterBean: ChapterBean? = null
    //漫画信息
    var comicBean: ComicDBean? = null
    //本章弹幕总数
    var chapterBarrageTotal: Long = 0
}
