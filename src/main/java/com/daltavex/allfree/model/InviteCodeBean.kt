package com.daltavex.allfree.model

/**
 * The user's own invite code.
 */
data class InviteCodeBean(
    var invite_code: String = ""
)
