/*
 * Holds one comment's fields as mutable properties that default to 0 or null, so an instance can
 * be created empty, filled in field by field, and passed through Java serialization.
 */
package com.daltavex.allfree.model

import android.text.SpannableStringBuilder

import java.io.Serializable

class ChildrenCommentBean : Serializable {
    var appid: Int = 0
    var content: String? = null
    var contentlength: Int = 0
    var createtime: Int = 0
    var device_tail: String? = null
    var fatherid: Int = 0
    var haveimage: Int = 0
    var id: Int = 0
    var images: String? = null
    var ip: String? = null
    var iswater: Int = 0
    var place: String? = null
    var relateid: String? = null
    var replyUserId: Int = 0
    var replyUserName: String? = null
    var revertcount: Int = 0
    var ssid: Int = 0
    var ssidtype: Int = 0
    var supportcount: Int = 0
    var title: String? = null
    var uname: String? = null
    var updatetime: Int = 0
    var url: String? = null
    var useridentifier: Int = 0
    var istop: Int = 0

    // Rendered content, not serialized
    @Transient
    var contentSpan: SpannableStringBuilder? = null
}
