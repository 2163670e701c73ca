/*
 * A Toolbar subclass that shows the title in its own single-line TextView, added as a centered
 * child instead of using the built-in title. Every layout params object the toolbar generates for
 * children gets Gravity.CENTER, so the title view and any child added from XML or through addView
 * is centered. The title appearance and color are stored, so a title view created later picks them
 * up. The constructors read the title appearance from the Toolbar style, and reSetToolbarHeight
 * reaches the navigation button through reflection to resize it.
 */
package com.daltavex.allfree.view.toolbar

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.TintTypedArray
import androidx.appcompat.widget.Toolbar

import com.daltavex.allfree.R

// 扩展 Toolbar,支持中间布局
open class MToolbar : Toolbar {

    /**
     * Created by the first non-empty setTitle and reused after that; it is null until then.
     */
    var titleTextView: TextView? = null
    /**
     * Both fields use zero to mean unset, so nothing is applied to a new title view. A color set
     * to exactly 0, which is fully transparent, is therefore never applied to a newly created
     * view.
     */
    private var mTitleTextAppearance: Int = 0
    private var mTitleTextColor: Int = 0

    constructor(context: Context) : super(context) {
        // Uses the toolbarStyle attribute as the default style, the same default the two-argument
        // constructor passes.
        resolveAttribute(context, null, R.attr.toolbarStyle)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        resolveAttribute(context, attrs, R.attr.toolbarStyle)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        resolveAttribute(context, attrs, defStyleAttr)
    }

    /**
     * Reads through getContext(). Any Throwable while reading is printed, and construction
     * continues without the appearance.
     */
    private fun resolveAttribute(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val context1 = getContext()
        try {
            val a = TintTypedArray.obtainStyledAttributes(context1, attrs, R.styleable.Toolbar,
                    defStyleAttr, 0)
            val resourceId = a.getResourceId(28, 0)
            if (resourceId != 0) {
                setTitleTextAppearance(context1, resourceId)
            }
            if (mTitleTextColor != 0) {
                setTitleTextColor(mTitleTextColor)
            }
            a.recycle()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        // Posted because this toolbar's own layout params come from its parent after construction.
        // When the parent is a Toolbar they are Toolbar.LayoutParams and get centered; under other
        // parents they are left as they are.
        post {
            val layoutParams = this.getLayoutParams()
            if (layoutParams is Toolbar.LayoutParams) {
                layoutParams.gravity = Gravity.CENTER
            }
        }
    }

    /**
     * A view with no params gets a centered wrap_content default. Params of another type are
     * converted through generateLayoutParams, which also centers them. Params that
     * checkLayoutParams already accepts are kept as they are, including their gravity.
     */
    private fun addCenterView(v: View) {
        var p = v.layoutParams
        if (p == null) {
            p = generateDefaultLayoutParams()
        } else if (!checkLayoutParams(p)) {
            p = generateLayoutParams(p)
        }
        addView(v, p)
    }

    /**
     * Used for children inflated from XML, so their gravity is forced to CENTER whatever the XML
     * sets.
     */
    override fun generateLayoutParams(attrs: AttributeSet): Toolbar.LayoutParams {
        val lp = Toolbar.LayoutParams(getContext(), attrs)
        lp.gravity = Gravity.CENTER
        return lp
    }

    /**
     * The branches differ only in which Toolbar.LayoutParams copy constructor the smart cast
     * selects, which decides which fields of the source are copied. Every branch then overwrites
     * gravity with CENTER.
     */
    override fun generateLayoutParams(p: ViewGroup.LayoutParams): Toolbar.LayoutParams {
        if (p is Toolbar.LayoutParams) {
            return Toolbar.LayoutParams(p).let { lp ->
                lp.gravity = Gravity.CENTER
                lp
            }
        } else if (p is ActionBar.LayoutParams) {
            return Toolbar.LayoutParams(p).let { lp ->
                lp.gravity = Gravity.CENTER
                lp
            }
        } else if (p is MarginLayoutParams) {
            return Toolbar.LayoutParams(p).let { lp ->
                lp.gravity = Gravity.CENTER
                lp
            }
        } else {
            return Toolbar.LayoutParams(p).let { lp ->
                lp.gravity = Gravity.CENTER
                lp
            }
        }
    }

    override fun generateDefaultLayoutParams(): Toolbar.LayoutParams {
        return Toolbar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).let { lp ->
            lp.gravity = Gravity.CENTER
            lp
        }

    }

    /**
     * Stored so that a title view created later gets it. super is not called, so only
     * titleTextView is restyled here.
     */
    override fun setTitleTextAppearance(context: Context, resId: Int) {
        mTitleTextAppearance = resId
        titleTextView?.setTextAppearance(context, resId)
    }

    override fun setTitleTextColor(@ColorInt color: Int) {
        mTitleTextColor = color
        titleTextView?.setTextColor(color)
    }

    /**
     * A non-empty title creates the view if needed and attaches it once through addCenterView. An
     * empty or null title detaches the view but keeps the instance for reuse.
     */
    override fun setTitle(title: CharSequence?) {
        if (!TextUtils.isEmpty(title)) {
            if (titleTextView == null) {
                val context = getContext()
                titleTextView = TextView(context).apply {
                    setSingleLine()
                    ellipsize = TextUtils.TruncateAt.END
                    if (mTitleTextAppearance != 0) {
                        setTextAppearance(context, mTitleTextAppearance)
                    }
                    if (mTitleTextColor != 0) {
                        setTextColor(mTitleTextColor)
                    }
                }
            }
            if (titleTextView!!.parent !== this) {
                addCenterView(titleTextView!!)
            }
        } else {
            if (titleTextView != null && titleTextView!!.parent === this) {
                removeView(titleTextView)
            }
        }
        // Runs in both cases, so a detached view also takes the empty text and shows nothing stale
        // if it is attached again.
        titleTextView?.setText(title)
    }

    /**
     * Reaches Toolbar's private mNavButtonView by reflection. If the field is missing or
     * inaccessible, the error is printed and nothing changes; if the button has not been created
     * yet, the block is skipped.
     */
    fun reSetToolbarHeight() {
        try {
            val navButtonField = Toolbar::class.java.getDeclaredField("mNavButtonView")
            navButtonField.isAccessible = true
            val navButton = navButtonField.get(this) as ImageButton?
            navButton?.apply {
                // Assumes the button's params are Toolbar.LayoutParams; any other type throws a
                // ClassCastException, which these catch clauses do not handle.
                val btnParam = layoutParams as Toolbar.LayoutParams
                btnParam.gravity = Gravity.TOP
                btnParam.height = resources.getDimension(R.dimen.dimen_88).toInt()
                btnParam.width = resources.getDimension(R.dimen.dimen_88).toInt()
                val dimension = resources.getDimension(R.dimen.dimen_25).toInt()
                setPadding(dimension, dimension, dimension, dimension)
                // Reassigning the params makes the view apply the new size and gravity.
                layoutParams = btnParam
                scaleType = ImageView.ScaleType.FIT_XY
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }
}
