/*
 * Holds one book list as plain mutable data: the outer class carries the list's own text, counters
 * and timestamps, and book_list holds nested Book entries. No logic lives here. Every property has
 * a default, so Kotlin also gives the JVM class a no-argument constructor, and any value left
 * unset stays empty, zero or an empty list.
 */
package com.daltavex.allfree.model

/**
 * Generated equals compares book_list element by element through Book's own generated equals.
 */
data class BookListDetailBean(
    var book_id: String = "",
    var book_list: List<Book> = listOf(),
    var book_name: String = "",
    var createtime: String = "",
    var img_url: String = "",
    var share: Int = 0,
    var share_summary: String = "",
    var share_title: String = "",
    var shoucang: Int = 0,
    var summary: String = "",
    var updatetime: String = "",
    var user_id: String = "",
    var servicestime: Long = 0
) {
    /**
     * Of all the String fields, only total_like defaults to "0" rather than empty, and
     * total_view_num is a String while update_time is a Long.
     */
    data class Book(
        var author_name: String = "",
        var border_color: String = "",
        var border_size: Int = 0,
        var cartoon_desc: String = "",
        var cartoon_name: String = "",
        var cartoon_status: Int = 0,
        var cartoon_topic_name: String = "",
        var chapter_feature: String = "",
        var chapter_image_addr: String = "",
        var comic_feature: String = "",
        var comic_id: String = "",
        var comic_name: String = "",
        var comic_newid: String = "",
        var comic_type: List<String> = listOf(),
        var feature_position: Int = 0,
        var font_color: String = "",
        var font_size: Int = 0,
        var id: String = "",
        var img_url: String = "",
        var isdisable: Int = 0,
        var latest_cartoon_topic_id: String = "",
        var load_type: Int = 0,
        var new_cartoon_id: String = "",
        var new_cartoon_name: String = "",
        var nofollow: Int = 0,
        var page_id: String = "",
        var product_id: String = "",
        var sort_num: Int = 0,
        var total_view_num: String = "",
        var update_time: Long = 0,
        var url: String = "",
        var free_wait: Int = 0,
        var total_like: String = "0"
    )
}
