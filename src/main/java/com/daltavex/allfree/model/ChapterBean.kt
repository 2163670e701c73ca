package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 章节实体又名话
 */
data class ChapterBean(
    // 位置
    var position: Int = 0,
    // 章节编号
    var chapter_id: String?,
    var chapter_urlid: String?,
    //章节名称
    var chapter_name:String?,
    // 标题显示名称
    var chapter_title: String?,
    // 更新时间
    var update_time: Long,
    // 排序值
    var ordernum: Int,
    // 章节类型
    var chapter_type: Int,
    // 状态
    var chapter_status: Int,
    // 特性
    var chapter_feature: String?,
    // 标识显示的位置
    var feature_position: Int,
    // feature文字颜色
    var feature_font_color: String?,
    // feature框颜色
    var feature_border_color: String?,
    // feature文字大小
    var feature_font_size: Int,
    // feature框大小
    var feature_border_size: Int,
    // 封面信息
    var chapter_cover: String?,
    // 外链url
    var outlink_url: String?,
    // 是否显示分割线
    var show_spiltline: Int,
    // 已阅读页数
    var read_pages: Int,
    // 是否已读
    var is_read: Boolean = false,
    //多张图片链接
    var urls: String? = null,
    //多张图片本地路径
    var paths: String? = null,
    //下载状态，-1 为默认值
    var download_status: Int = -1,
    //图片张数
    var chapter_img_num: Int = 0
) : Serializable
