/*
 * Mutable data holder for one chapter's IDs, names, source URL, domain and images, which default
 * to null.
 */
package com.daltavex.allfree.model

data class ReadChapterImageBean (
        var chapter_id:String ="",
        var comic_id: String = "",
        var chapter_name:String = "",
        var chapter_title:String =  "",
        var source_url:String = "",
        var chapter_domain:String = "",
        var images:List<String>? = null
)
