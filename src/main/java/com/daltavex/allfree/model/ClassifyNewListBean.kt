package com.daltavex.allfree.model

/**
 * A page of comics from the classify or search list.
 */
data class ClassifyNewListBean(
    var `data`: MutableList<ClassifyNewBean>? = null,
    var pager: SearchComicBean.Pager? = null,
    var total: Int = 0
)
