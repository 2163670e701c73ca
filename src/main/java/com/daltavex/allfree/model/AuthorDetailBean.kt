package com.daltavex.allfree.model

import java.io.Serializable

/**
 * An author of a comic: name, head picture (sculpture), role tag (typename), summary and the
 * author's other comics.
 */
data class AuthorDetailBean(
    var name: String = "",
    var sculpture: String = "",
    var summary: String? = null,
    var typename: String? = null,
    var related_comic: List<RelatedComicBean>? = null
) : Serializable
