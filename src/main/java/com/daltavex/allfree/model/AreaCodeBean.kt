package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Defaults are empty strings, so a no-argument constructor also exists.
 */
data class AreaCodeBean(
        var CountryCode: String = "",
        var CountryName: String = "",
        var IsoCode: String = ""
) : Serializable
