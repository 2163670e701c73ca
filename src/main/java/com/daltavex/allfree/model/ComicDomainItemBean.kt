/*
 * One domain entry with its name, status text and use time, plus availability and HTTP-failure
 * flags that both start false.
 */
package com.daltavex.allfree.model

data class ComicDomainItemBean(
    var domain: String? = null,
    var name: String? = null,
    var status: String? = null,
    var useTime: Long = 0,
    var isAvailable: Boolean = false,
    var isHttpFail: Boolean = false
)
