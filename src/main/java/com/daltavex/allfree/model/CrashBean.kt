package com.daltavex.allfree.model

import java.io.Serializable

/**
 * 错误信息
 */
data class CrashBean(
    var throwType: String,
    var throwClassName: String,
    var throwMethodName: String,
    var throwLineNumber: Int = 0,
    var stackTrace: String,
    var cause: String?
) : Serializable
