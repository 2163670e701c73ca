/*
 * Holds a user's notice settings: integer flags for each notice kind, plus a do-not-disturb start
 * and end kept as strings.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class UserNoticeSetBean(
    var created_time: String = "",
    var nodisturb_end: String = "",
    var nodisturb_start: String = "",
    var notify_comment: Int = 0,
    var notify_recommend: Int = 0,
    var notify_update: Int = 0,

    var notify_nodisturb:Int = 0,
    var status: Int = 0,
    var uid: String = "",
    var updated_time: String = ""
) : Serializable
