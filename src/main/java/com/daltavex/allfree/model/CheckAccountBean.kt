/*
 * Data holder for an account check result; every field defaults to empty or false.
 */
package com.daltavex.allfree.model

data class CheckAccountBean(
    var code: String = "",

    var ifexists: Boolean = false, //是否已存在
    var type: String = ""
)
