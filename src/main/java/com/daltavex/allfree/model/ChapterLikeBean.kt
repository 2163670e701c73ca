package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Like state of a chapter: whether the user liked it (ispraize) and the like count.
 */
data class ChapterLikeBean(
    var ispraize: Boolean = false,
    var num: Long = 0
) : Serializable
