package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Defaults are empty strings, so a no-argument constructor also exists.
 */
data class AreaCodeBean(
        var CountryCode: String = "",
        var CountryName: String = "",
        var IsoCode: String = ""
) : Serializable {
    // Lower-case read names used by the area picker and the register screens.
    val countryCode: String @JvmName("countryCodeLower") get() = CountryCode
    val countryName: String @JvmName("countryNameLower") get() = CountryName
    val isoCode: String @JvmName("isoCodeLower") get() = IsoCode
}
