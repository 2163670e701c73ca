/*
 * Holds an update schedule as a three-level tree of Serializable beans: UpdateBean lists
 * DayUpdateBean entries, and each of those lists ComicInfoBean entries. Every field is a var with
 * a default, so instances start empty and are filled field by field.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class UpdateBean : Serializable {
    var tab_title: String = ""
    var today: String = ""
    /**
     * Stays null until assigned, so callers must null-check it before iterating; the same holds
     * for info and comic_type.
     */
    var update: MutableList<DayUpdateBean>? = null
    var servicetime: Long = 0

    /**
     * Nested, not inner, so it keeps no reference to an UpdateBean and serializes on its own.
     */
    class DayUpdateBean : Serializable {
        var comicUpdateDate: String = ""
        var comicUpdateDate_week: String = ""
        var comicUpdateDate_new: String = ""
        var comicUpdateDate_weight: Int = 0
        var info: MutableList<ComicInfoBean>? = null

        class ComicInfoBean : Serializable {
            var comic_id: String = ""
            var comic_name: String = ""          // 漫画名
            var chapter_name: String = ""        // 话名
            var comic_cover: String = ""         // 封面
            var comic_type: MutableList<String>? = null
            var comic_urlid: String = ""
            var chapter_feature: String = ""
            var feature_border_color: String = ""    // 特征条颜色
            var feature_font_color: String = ""
            var chapter_cover: String = ""
            var feature_border_size: Int = 0    // 特征条边框线粗细
            var feature_font_size: Int = 0
            var feature_position: Int = 0
            var update_date: String = ""
            var update_time: String = ""
            var author_name: String = ""
            var total_heat: Int = 0
            var score: String = ""
            var free_wait: Int = 0
            var copyright_type: Int = 0
            var comic_feature: String = ""
            var free_wait_endtime: Long = 0
        }
    }
}
