/*
 * Holds one comic's detail record as a flat, mutable value object with descriptive text, per-star
 * rating counts, popularity totals, the chapter list plus a separate top chapter, and nested
 * author details.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * All properties are vars, and equals and hashCode are generated from every constructor property,
 * so reassigning a field changes both; an instance stored in a hash-based collection can then no
 * longer be found. Java serialization also writes the nested ChapterBean and AuthorDetailBean
 * values and the concrete list objects, so each of these must itself be serializable or writing
 * fails.
 */
data class ComicDBean(
    var area_type: Int,
    var author_name: String?,
    var author_notice: String?,
    var avgscore: Double,
    var chapters: List<ChapterBean>?,
    var color_type: Int,
    var comic_desc: String?,
    var comic_feature: String?,
    var comic_grade: Int,
    var cover_img: String?,
    var comic_id: String?,
    var comic_name: String?,
    var comic_shortdesc: String?,
    var comic_taglist: List<String>?,
    var comic_urlid: String?,
    var copyright_type: Int,
    var copyright_type_str: String?,
    var human_type: Int,
    var lastchapter_id: String?,
    var lastchapter_title: String?,
    var lastchapter_urlid: String?,
    var readmode_type: Int,
    var score_1star: Int,
    var score_2star: Int,
    var score_3star: Int,
    var score_4star: Int,
    var score_5star: Int,
    var score_anystar: Int,
    var seo_desc: String?,
    var seo_keywords: String?,
    var seo_title: String?,
    var serialize_type: Int,
    var show_type: Int,
    var site_type: Int,
    var sort_typelist: List<HashMap<String, String>>?,
    var spell_name: String?,
    var total_collect: Long,
    var total_heat: Long,
    var update_rule: String?,
    var update_time: Long,
    var share_count: Long,
    var top_chapter: ChapterBean?,
    var author_detail: AuthorDetailBean?
): Serializable
