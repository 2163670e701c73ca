/*
 * Callback receiving a loaded image's size and whether loading succeeded.
 */
package com.daltavex.allfree.ext.view

interface OnUpdateImageView {
    fun update(width:Int, height:Int, isSuccess:Boolean)
}
