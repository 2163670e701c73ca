package com.daltavex.allfree.model

/**
 * Result of a focus add/remove post.
 */
data class PostResultBean(
    var status: Boolean = false
)
