/*
 * Holds content, contact fields, type text and upload path, all defaulting to empty, plus a
 * default ImageAuthBean.
 */
package com.daltavex.allfree.model

class UpImageAuthMoreBean(
    var content: String="",
    var contact: String="",
    var phone: String="",
    var qq: String="",
    var typeStr :String="",
    var uploadFilePath:String="",
    var imageAuthBean: ImageAuthBean = ImageAuthBean()
)
