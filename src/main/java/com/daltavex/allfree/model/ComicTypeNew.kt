/*
 * Serializable comic type whose id, name and urlid are non-null strings.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class ComicTypeNew(
    var id: String = "",
    var name: String = "",
    var urlid: String = ""
) : Serializable
