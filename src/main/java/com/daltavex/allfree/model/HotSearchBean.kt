/*
 * Holds a hot-search comic entry as mutable properties, each defaulting to empty, and implements
 * Serializable for Java serialization.
 */
package com.daltavex.allfree.model

import java.io.Serializable
import java.util.ArrayList

class HotSearchBean(var comic_id: String = "",
                    var comic_name: String = "",
                    var last_chapter_name: String = "",
                    var comic_newid: String = "",
                    var cover_img: String = "",
                    var sort_typelist: ArrayList<String> = ArrayList()) : Serializable
