/*
 * Declares an abstract callback that takes one value through doResult and is contravariant in T.
 */
package com.daltavex.allfree.ext

/**
 * 结果回调
 */
abstract class Result<in T>{
    abstract fun doResult(t: T)
}
