/*
 * Serializable holder pairing one chapter's topic ID and name with its comic's ID and name; all
 * fields are mutable, defaulting to zero or null.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class ChapterInfoBean : Serializable{
    // 话ID
    var chapter_topic_id:Int = 0
    // 话名称
    var chapter_name:String? = null
    // 动漫名称
    var comic_name:String? = null
    // 动漫ID
    var comic_id:Int = 0
    var cartoon_topic_newid:String? = null
}
