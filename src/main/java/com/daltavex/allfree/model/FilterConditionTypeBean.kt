/*
 * A mutable Serializable record whose Int and String properties start at zero and empty string.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class FilterConditionTypeBean : Serializable {

    var father_id: Int = 0
    var ordernum: Int = 0
    var father: String = ""
    var id: String = ""
    var name: String = ""
    var urlid: String = ""
}
