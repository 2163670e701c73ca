/*
 * Generic reply wrapper matching WanMsgResponse, except its text field is message.
 */
package com.daltavex.allfree.model

data class WanResponse<T>(
        val status: Int? = -1,
        val message: String? = "",
        val data: T? = null,
        val isenc: Int? = 0,
        val server_time: Long? = 0L
)
