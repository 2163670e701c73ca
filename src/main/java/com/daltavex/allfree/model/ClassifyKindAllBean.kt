package com.daltavex.allfree.model

import java.io.Serializable

/**
 * The four filter rows of the classify header, one list of kinds per row.
 */
data class ClassifyKindAllBean(
    var list1: List<ClassifyKindBean> = ArrayList(),
    var list2: List<ClassifyKindBean> = ArrayList(),
    var list3: List<ClassifyKindBean> = ArrayList(),
    var list4: List<ClassifyKindBean> = ArrayList()
) : Serializable
