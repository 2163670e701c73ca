package com.daltavex.allfree.api

/**
 * A failed request or load, carrying the server/http status code.
 */
class CodeException(val code: Int = -1, message: String? = null, cause: Throwable? = null) :
    Exception(message, cause)
