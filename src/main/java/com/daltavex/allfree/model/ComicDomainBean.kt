/*
 * Pairs a nullable list of domain entries with a nullable use time that defaults to zero.
 */
package com.daltavex.allfree.model

data class ComicDomainBean(
    var useTime: Long? = 0,
    var list: List<ComicDomainItemBean>? = null
)
