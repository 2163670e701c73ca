package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Bind state of the account; mkxq is the token of the bound mkxq account, empty when none.
 */
data class BindUserBean(
    var mkxq: String = ""
) : Serializable
