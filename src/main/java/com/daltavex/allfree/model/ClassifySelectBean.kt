/*
 * Holds filter, sort and paging options as strings, empty by default, and is Serializable.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class ClassifySelectBean(
    var status_id: String = "",
    var comic_sort: String = "",
    var human_type: String = "",
    var orderby: String = "",
    var pagesize: String = "",
    var page: String = ""
) : Serializable
