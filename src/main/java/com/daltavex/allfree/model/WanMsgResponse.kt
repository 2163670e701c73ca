/*
 * Generic server reply wrapper whose text field is named msg.
 */
package com.daltavex.allfree.model

data class WanMsgResponse<T>(
    val status: Int? = -1,
    val msg: String? = "",
    val data: T? = null,
    val isenc: Int? = 0,
    val server_time: Long? = 0L
)
