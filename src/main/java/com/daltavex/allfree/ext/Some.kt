/*
 * Declares an abstract supplier whose doSome returns a value; it is covariant in T.
 */
package com.daltavex.allfree.ext

abstract class Some<out T> {
    abstract fun doSome(): T
}
