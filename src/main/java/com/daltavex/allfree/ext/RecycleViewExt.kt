/*
 * Adds a PaddingItemDecoration built from the given top, bottom, left and right values; left and
 * right default to zero.
 */
package com.daltavex.allfree.ext

import androidx.recyclerview.widget.RecyclerView

/**
 * @describe recycleView扩展
 */

/**
 * recycleView添加内边距
 */
fun RecyclerView.itemPadding(top:Int, bottom:Int, left:Int=0, right:Int=0) {
    this.addItemDecoration(PaddingItemDecoration(top, bottom, left, right))
}
