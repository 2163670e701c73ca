/*
 * Wraps one inflated view and its Context so that children can be looked up by id and changed
 * through chainable setters. Each setter finds the child with findViewById on the wrapped view and
 * throws NullPointerException when the id is not found. It then applies one property and returns
 * this, so calls can be strung together, as in setText(a, "x").setVisibility(b, View.GONE).
 */
package com.daltavex.allfree.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView

class ViewHelper {
    private val view: View
    private val context: Context

    constructor(view: View, context: Context) {
        this.view = view
        this.context = context
    }

    fun getContext(): Context {
        return context
    }

    fun getView(): View {
        return view
    }

    /**
     * The caller's expected type picks T, so the same lookup serves TextView, ImageView or plain
     * View targets; the search covers the wrapped view and its descendants.
     */
    fun <T : View?> getView(viewId: Int): T {
        return view.findViewById(viewId)
    }

    /**
     * The explicit cast makes a child of another type throw ClassCastException, while a missing id
     * returns null instead of throwing.
     */
    fun getImageView(viewId: Int): ImageView? {
        return getView<View>(viewId) as ImageView?
    }

    fun getTextView(viewId: Int): TextView? {
        return getView<View>(viewId) as TextView?
    }

    /**
     * Like every setter below, this throws on an unknown id instead of silently skipping it.
     */
    fun setText(viewId: Int, text: CharSequence?): ViewHelper {
        val textView: TextView = getView(viewId)
            ?: throw NullPointerException()
        textView.text = text
        return this
    }

    /**
     * The TextView resolves stringResId to its string, unlike the CharSequence overload, which
     * shows the text as given.
     */
    fun setText(viewId: Int, stringResId: Int): ViewHelper {
        val textView: TextView = getView(viewId)
            ?: throw NullPointerException()
        textView.setText(stringResId)
        return this
    }

    /**
     * Html.fromHtml parses source into styled text, so tags such as b show as formatting and not
     * as literal characters.
     */
    fun setHtml(viewId: Int, source: String?): ViewHelper {
        val textView: TextView = getView(viewId)
            ?: throw NullPointerException()
        textView.text = Html.fromHtml(source)
        return this
    }

    fun setTag(viewId: Int, tag: Any?): ViewHelper {
        val childView: View = getView(viewId)
            ?: throw NullPointerException()
        childView.tag = tag
        return this
    }

    /**
     * The key form of setTag stores the value under key, separate from the single tag that the
     * overload above sets.
     */
    fun setTag(viewId: Int, key: Int, tag: Any?): ViewHelper {
        val childView: View = getView(viewId)
            ?: throw NullPointerException()
        childView.setTag(key, tag)
        return this
    }

    /**
     * visibility takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setVisibility(viewId: Int, visibility: Int): ViewHelper {
        val childView: View = getView(viewId)
            ?: throw NullPointerException()
        childView.visibility = visibility
        return this
    }

    fun setImageBitmap(viewId: Int, bitmap: Bitmap?): ViewHelper {
        val imageView: ImageView = getView(viewId)
            ?: throw NullPointerException()
        imageView.setImageBitmap(bitmap)
        return this
    }

    fun setImageDrawable(viewId: Int, drawable: Drawable?): ViewHelper {
        val imageView: ImageView = getView(viewId)
            ?: throw NullPointerException()
        imageView.setImageDrawable(drawable)
        return this
    }

    /**
     * textColorResId is a resource id that the wrapped Context's resources resolve to a color
     * value; use setTextColor for a color value you already have.
     */
    fun setTextColorRes(viewId: Int, textColorResId: Int): ViewHelper {
        val textView: TextView = getView(viewId)
            ?: throw NullPointerException()
        textView.setTextColor(context.resources.getColor(textColorResId))
        return this
    }

    fun setTextColor(viewId: Int, textColor: Int): ViewHelper {
        val textView: TextView = getView(viewId)
            ?: throw NullPointerException()
        textView.setTextColor(textColor)
        return this
    }

    fun setBackgroundRes(viewId: Int, backgroundResId: Int): ViewHelper {
        val view: View = getView(viewId)
            ?: throw NullPointerException()
        view.setBackgroundResource(backgroundResId)
        return this
    }

    fun setBackgroundColor(viewId: Int, color: Int): ViewHelper {
        val view: View = getView(viewId)
            ?: throw NullPointerException()
        view.setBackgroundColor(color)
        return this
    }

    /**
     * As with setTextColorRes, the resource id is resolved through the wrapped Context before it
     * is applied, while setBackgroundColor takes the color value directly.
     */
    fun setBackgroundColorRes(viewId: Int, colorResId: Int): ViewHelper {
        val view: View = getView(viewId)
            ?: throw NullPointerException()
        view.setBackgroundColor(context.resources.getColor(colorResId))
        return this
    }

    /**
     * Unlike setImageBitmap and setImageDrawable, this takes a resource id, which the ImageView
     * loads itself.
     */
    fun setImageResource(viewId: Int, imageResId: Int): ViewHelper {
        val view: ImageView = getView(viewId)
            ?: throw NullPointerException()
        view.setImageResource(imageResId)
        return this
    }
}
