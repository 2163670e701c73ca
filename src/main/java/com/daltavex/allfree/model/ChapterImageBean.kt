package com.daltavex.allfree.model

import java.io.Serializable

/**
 *图片清晰度实体
 */
data class ChapterImageBean(
    // 高清
    var high: String = "",
    // 低清
    var low: String = "",
    // 中等
    var middle: String = ""
) : Serializable
