/*
 * Holds one comic's details as a single serializable value: chapter list, tags, cover images,
 * pricing and free-reading settings, star-score counts and several time stamps, all with empty or
 * zero defaults.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Every property has a default, so the class can be built with no arguments and filled in
 * afterwards. Equality, hashCode and copy() use all these properties. Because they are vars,
 * changing one alters hashCode. copy() is shallow, so a copy shares the same chapters list.
 */
data class ComicBean(

    var comic_id: String = "", //卡漫id
    var allprice: Int = 0,
    var chapters: ArrayList<ChapterListItemBean> = arrayListOf(), //章节信息
    var charge_status: String = "", //收费类型
    var comic_author: String = "", //作者
    var comic_desc: String = "", //漫画介绍
    var comic_name: String = "", // 卡漫名字
    var comic_newid: String = "",
    var comic_notice: String = "", //公告
    var comic_share_url: String = "", //分享链接
    var comic_type: List<ComicTypeNew> = listOf(), //漫画所有标签
    var copyright_type: Int = 0,
    var copyright_type_cn: String = "",
    var cover_list: List<String> = listOf(), //图片封面
    var human_type: Int = 0,
    var lastchapter_id: String = "",  //卡漫章节
    var lastchapter_title: String = "", //卡漫章节标题
    var lastchapter_urlid: String = "",
    var readmode_type: Int = 0, //阅读模式
    var update_rule: String = "", //更新规则
    var update_time: Long = 0L, //更新时间
    var isOrderOne: Boolean = false,
    var lastTime: Long = 0L,//上次时间
    var servicetime: Long = 0L,
    var isTooBig: Boolean = false,
    var isEmpty: Boolean = false,
    var charge_vip_free: Int = 0,
    var score: Float = 0f,
    var score_peoples: Int = 0,
    var score_1: Int = 0,
    var score_2: Int = 0,
    var score_3: Int = 0,
    var score_4: Int = 0,
    var score_5: Int = 0,
    var serialize_type: Int = 0,
    var free_chapter_num: Int = 0,
    var comment_count: Long = 0L,
    var comic_cover_3x4: String = "",
    var comic_cover_2x1: String = "",
    var free_wait: Int = 0,
    var free_wait_endtime: Long = 0L

): Serializable
