/*
 * Mutable holder for one chapter download: comic and chapter identifiers, source urls, save paths,
 * status and progress counters, plus optional links to a ChapterBean and an OnDownLoadListener.
 */
package com.daltavex.allfree.model

import com.daltavex.allfree.service.OnDownLoadListener

/**
 * Every parameter has a default, so an empty instance can be created and filled in later; it does
 * not implement Serializable, unlike CrashBean and DownSelectBean.
 */
class DownLoadItemBean(
    var chapter_id: String = "",
    var comic_name: String = "",
    var comic_id: String = "",
    var comic_cover: String = "",
    var download_time: Long =0,
    var download_size: Long =0,
    var chapter_size: String = "",
    var chapter_name: String = "",

    //下载的url
    var urls: String = "",

    //    下载的保存地址
    var paths: String = "",

    //    当前内容
    var json: String = "",

    //    下载状态
    var status: Int = 0,


    //    当前下载的位置
    var position: Int = 0,

    //    下载总量
    var sum: Int = 0,

    var isSelected: Boolean=false, //用于recyclerView 选中效果


    var appVersion: String = "",
    var downFolder: String = "",
    var chapter_other_id: String = "",
    var download_id: Int = 0,
    var tempPosition: Int = 0,
    var isSupportChapter: Boolean = false, //查看是否支持章节，暂不支持就设置为false

    var itemBean: ChapterBean? = null,
    var loadListener: OnDownLoadListener? = null

)
