/*
 * Non-generic reply holding a status that defaults to 0 and string data.
 */
package com.daltavex.allfree.model

data class WanResultResponse(
    val status: Int? = 0,
    val data: String? = ""
)
