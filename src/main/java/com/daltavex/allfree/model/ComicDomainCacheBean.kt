/*
 * Cached domain lines with an expiry value, the line in use and an index.
 */
package com.daltavex.allfree.model

data class ComicDomainCacheBean(
    var expire: Long = 0,
    var all_line: List<ComicDomainItemBean>? = null,
    var use_line: String? = null,
    var index: Int = 0,
)
