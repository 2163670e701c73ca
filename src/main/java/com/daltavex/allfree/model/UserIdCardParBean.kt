package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Identity card data read from the uploaded card pictures, and the picture links.
 */
data class UserIdCardParBean(
    var real_name: String? = null,
    var idcard_num: String? = null,
    var image_face: String? = null,
    var image_back: String? = null
) : Serializable {
    /**
     * True when both the name and the number were recognised.
     */
    val isAble: Boolean
        get() = !real_name.isNullOrEmpty() && !idcard_num.isNullOrEmpty()
}
