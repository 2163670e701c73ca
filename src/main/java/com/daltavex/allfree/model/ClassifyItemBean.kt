/*
 * One classify entry with its nested filter options; every field defaults to zero, an empty string
 * or an empty list.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class ClassifyItemBean : Serializable {
    var father_id: Int = 0
    var id: Int = 0
    var ordernum: Int = 0
    var father: String = ""
    var list: List<FilterConditionTypeBean> = emptyList()
    var name: String = ""
    var urlid: String = ""
}
