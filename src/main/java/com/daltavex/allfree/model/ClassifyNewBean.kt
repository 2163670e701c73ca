/*
 * Comic listing record as a data class, so equals and hashCode use all nine fields; the
 * no-argument constructor fills in empty strings and zero counts.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class ClassifyNewBean(
        var comic_id: String,
        var comic_name: String,
        var last_chapter_name: String,
        var comic_type: String,
        var comic_newid: String,
        var comic_author: String,
        var shoucang: Long,
        var update_time: Long,
        var cover_img: String) : Serializable
{
    constructor() : this("", "", "", "", "", "", 0, 0, "")
}
