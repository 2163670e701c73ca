package com.daltavex.allfree.model

/**
 * Extra user data: star sign (zodiacs) and Chinese zodiac.
 */
data class UserDataBean(
    var zodiacs: String? = null,
    var chinese_zodiacs: String? = null
)
