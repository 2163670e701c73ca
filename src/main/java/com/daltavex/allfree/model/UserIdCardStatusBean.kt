package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Real-name state of the user: whether an identity card is bound, and its name and number.
 */
data class UserIdCardStatusBean(
    var isBind: Boolean = false,
    var name: String? = null,
    var num: String? = null
) : Serializable
