/*
 * Holds one chapter's data as a mutable, Java-serializable record whose every property has a
 * default, so it can be built empty and filled field by field.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Java serialization also writes the nested timingfree object, so it succeeds only if
 * TimingFreeBean is Serializable too. Only download_status defaults to -1; the other numbers start
 * at 0 and the nullable strings at null.
 */
data class ChapterListItemBean(
     var chapter_domain: String="",
     var chapter_id:String="",
     var chapter_name:String="",
     var chapter_cover:String="",
     var chapter_newid:String="",
    var chapter_share_url: String = "",
     var create_time: Long=0,
    var
    download_price: Int=0,
    var ordernum: Int=0,
     var price: Int=0,
     var rent_price: Int=0,

     var show_spiltline:Int=0,
     var istimingfree:Int=0,
     var timingfree: TimingFreeBean = TimingFreeBean(),
  var source_url: String="",
     var position: Int=0,
    var chapter_addr: String="",
    var chapter_type: Int=0,
    var chapter_size: String="",
    var isRead: Boolean = false,
    var urls: String? = null,
    var paths: String? = null,
    var isDown: Boolean = false,
    var tempPosition: Int=0,
    var appVersion: String? = null,
    var downFolder: String? = null,
    var isRecharge: Boolean = false,
    var download_status: Int=-1,
    var isPurchased: Boolean = false,
    var expire_time: Long = 0,
    var is_expire: Int=0,
    var purchased_type: Int=0,
    var isFreeValid: Boolean = false
): Serializable
