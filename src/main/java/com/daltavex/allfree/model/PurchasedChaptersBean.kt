/*
 * Describes one purchased chapter as a mutable data class; every property defaults to an empty
 * string or zero, so a no-argument constructor also exists.
 */
package com.daltavex.allfree.model

data class PurchasedChaptersBean(
    var chapter_cover: String = "",
    var chapter_id: String = "",
    var chapter_name: String = "",
    var chapter_price: Int = 0,
    var chapter_urlid: String = "",
    var coin: Int = 0,
    var comic_id: String = "",
    var expire_time: Long = 0,
    var gold: Int = 0,
    var purchase_time: Long = 0,
    var rent_price: Int = 0,
    var type: Int = 0,
    var is_expire: Int = 0,
    var update_time: Long = 0
)
