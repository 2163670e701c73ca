/*
 * Adds View helpers for visibility, uniform padding, delayed actions, snapshots and click
 * throttling, plus a tint setter for ProgressBar.
 */
package com.daltavex.allfree.ext

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.View
import android.widget.ProgressBar
import androidx.core.view.ViewCompat

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Setting false hides the view with GONE, not INVISIBLE.
 */
var View.isVisible: Boolean
    get() = visibility == View.VISIBLE
    set(value) = if (value) visible() else gone()

/**
 * Setting false makes the view VISIBLE.
 */
var View.isInvisible: Boolean
    get() = visibility == View.INVISIBLE
    set(value) = if (value) invisible() else visible()

/**
 * Setting false makes the view VISIBLE.
 */
var View.isGone: Boolean
    get() = visibility == View.GONE
    set(value) = if (value) gone() else visible()

fun View.setPadding(size: Int) {
    setPadding(size, size, size, size)
}

/**
 * Returns the wrapping Runnable so the caller can pass it to removeCallbacks to cancel the pending
 * action.
 */
fun View.postDelayed(delayInMillis: Long, action: () -> Unit): Runnable {
    val actionRunnable = Runnable {
        action()
    }
    postDelayed(actionRunnable, delayInMillis)
    return actionRunnable
}

fun View.toBitmap(config:Bitmap.Config = Bitmap.Config.ARGB_8888): Bitmap {
    // Before layout the width and height are zero, and createBitmap rejects zero sizes.
    if (!ViewCompat.isLaidOut(this))
        throw IllegalStateException("View needs to be laid out before calling toBitmap()")
    val bitmap = Bitmap.createBitmap(width, height, config)
    val canvas = Canvas(bitmap)
    // Shifting by the negative scroll offsets draws the visible scrolled area at the bitmap
    // origin.
    canvas.translate(-scrollX.toFloat(), -scrollY.toFloat())
    draw(canvas)
    return bitmap
}

/**
 * 点击控件的时候禁止快速点击
 */
fun View.noMultiClick(){
    try{
        isEnabled = false
        // Re-enables the view after 500 ms, but skips this if context is null.
        postDelayed(Runnable {
            context?: return@Runnable
            isEnabled = true
        }, 500)
    }catch (e:Throwable){
        e.printStackTrace()
    }
}

/**
 * 加载框的颜色
 */
fun ProgressBar.setProgressColor(color:Int){
    try{
        // The tint-list properties exist only from API 21, so older versions leave the bar
        // unchanged.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // A single-color ColorStateList tints the progress, secondary and indeterminate
            // drawables.
            ColorStateList.valueOf(color).apply {
                this@setProgressColor.progressTintList = this
                this@setProgressColor.secondaryProgressTintList = this
                this@setProgressColor.indeterminateTintList = this
            }
        }
    }catch (e:Throwable){
        e.printStackTrace()
    }
}
