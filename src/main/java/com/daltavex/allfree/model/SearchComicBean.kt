/*
 * Models a paged comic search result as a list of comic entries, paging counters and a total;
 * every property is a var with a default, so each class can be built with no arguments and filled
 * in later.
 */
package com.daltavex.allfree.model

data class SearchComicBean(
    var `data`: List<Data> = ArrayList(),
    var pager: Pager = Pager(),
    var total: Int = 0
) {
    data class Pager(
        var count: Int = 0,
        var page: Int = 0
    )

    data class Data(
        var area_type: Int = 0,
        var color_type: Int = 0,
        var comic_id: String = "",
        var comic_name: String = "",
        var comic_urlid: String = "",
        var copyright_type: Int = 0,
        var score: Double = 0.0,
        var score_extra: Int = 0,
        var score_origin: Int = 0,
        var serialize_type: Int = 0,
        var show_type: Int = 0,
        var sort_typelist: String = "",
        var total_heat: Int = 0,
        var update_time: Long = 0,
        var server_time: Long = 0,
        var free_wait: Int = 0,
        var free_wait_endtime: Long = 0,
        var author_name: String = "",
        var cover_image: String = ""
    )
}
