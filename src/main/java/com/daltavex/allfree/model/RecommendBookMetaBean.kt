/*
 * Holds a named recommendation block made of books, where each book carries its own comic entries
 * and display settings. Every property is a var with a default, so each class can be built with no
 * arguments and filled in later.
 */
package com.daltavex.allfree.model

data class RecommendBookMetaBean(
    var book: List<Book> = listOf(),
    var name: String = ""
) {
    /**
     * A Book() built without arguments gets empty strings, zero ints, an empty comic list and a
     * fresh default Config, so no property is ever null.
     */
    data class Book(
        var advertise_location: String = "",
        var advertise_sdktype: String = "",
        var book_datasource: String = "",
        var book_id: Int = 0,
        var book_intellrecommend: String = "",
        var bookcomic_imgstyle: Int = 0,
        var bookcomic_order: Int = 0,
        var comic_info: List<ComicInfo> = listOf(),
        var config: Config = Config(),
        var istop: Int = 0,
        var ordernum: Int = 0,
        var siteid: Int = 0,
        var title: String = "",
        var top_num: Int = 0,
        var union_id: Int = 0,
        var union_type: Int = 0,
        var version_filter: Int = 0,
        var version_num: String = ""
    )

    /**
     * Values such as score, total_view_num and total_like are held as strings, not numbers.
     */
    data class ComicInfo(
        var cartoon_author_list_name: String = "",
        var comic_id: Int = 0,
        var comic_name: String = "",
        var comic_newid: String = "",
        var comic_type: List<String> = listOf(),
        var content: String = "",
        var img_url: String = "",
        var last_comic_chapter_name: String = "",
        var ordernum: Int = 0,
        var score: String = "",
        var total_view_num: String = "",
        var update_time: String = "",
        var url: String = "",
        var serialize_type: Int = 0,
        var total_like: String = ""
    )

    /**
     * Not all defaults are zero: horizonratio is "1:1", isshowdetail is 3, and isshowmore and
     * isshowtitle are 1.
     */
    data class Config(
        var display_type: Int = 0,
        var horizonratio: String = "1:1",
        var interwidth: Int = 0,
        var isautoslide: Int = 0,
        var isshowchange: Int = 0,
        var isshowdetail: Int = 3,
        var isshowmore: Int = 1,
        var isshowtitle: Int = 1,
        var order_type: Int = 0,
        var outerwidth: Int = 0,
        var show_more_url: String = ""
    )
}
