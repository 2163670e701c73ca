package com.daltavex.allfree.model

import java.io.Serializable

/**
 * One of the user's feedbacks. is_new_reply is 1 while a reply is unread; reply_editer is the
 * name of the replying service, empty when nobody replied yet. create_time is a number string.
 */
data class UserFeedBackMeBean(
    var id: String? = null,
    var type_str: String? = null,
    var content: String? = null,
    var img_url: String? = null,
    var create_time: String? = null,
    var reply_editer: String? = null,
    var is_new_reply: Int = 0,
    var status: Int = 0
) : Serializable
