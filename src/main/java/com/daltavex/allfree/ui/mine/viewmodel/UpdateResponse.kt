/*
 * A generic response envelope whose fields are all nullable with defaults, so it can be built from
 * any subset of them.
 */
package com.daltavex.allfree.ui.mine.viewmodel

data class UpdateResponse<out T>(
    val status: Boolean? = false,
    val message: String? = "",
    val data: T? = null,
    val isenc: Int? = 0,// 是否需要解密
    val server_time: Long? = 0//服务器时间 时间戳
)
