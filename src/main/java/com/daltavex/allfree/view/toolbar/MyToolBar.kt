/*
 * Builds a toolbar with a back arrow that finishes the hosting Activity, a centered title, and on
 * the end side either a text label or image buttons, plus a secondary title view created lazily.
 * Construction inflates the end-side text view and a two-image layout, adds both with end and
 * vertical-center gravity, then hides the text and the first image and installs the back
 * behaviour. setTextRight, setTextRightColor and setImageRight switch visibility between the text
 * and the first image, so whichever was set last is shown. The secondary title view is attached
 * when a non-empty title is set and detached when an empty one is set.
 */
package com.daltavex.allfree.view.toolbar

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.noMultiClick

/**
 *   创建页面的标题
 */

class MyToolBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null)
    : MToolbar(context, attrs) {

    /**
     * End-side widgets set by init() during construction; the text view and the image pair are
     * added as separate children of the toolbar.
     */
    var tv_right:TextView? = null
    var iv_right:ImageView? = null
    var iv_right2:ImageView? = null
    /**
     * State of the secondary title view: the text last passed to setRightTitle, plus an appearance
     * resource and a color where 0 means unset, which getRightTitleView applies when it creates
     * the view.
     */
    private var mRightTitleTextView: TextView? = null
    private var mRightTitleText: CharSequence? = null
    private var mRightTitleTextAppearance = 0
    private var mRightTitleTextColor = 0

    val tvCenter: TextView?
        get() = titleTextView

    /**
     * Reading this creates the secondary title view and attaches it to the toolbar if needed, so
     * even a read adds a child view.
     */
    val rightTitleTextView: TextView?
        get() {
            if (mRightTitleTextView == null) {
                getRightTitleView()
            }
            return mRightTitleTextView
        }

    /**
     * Order matters: defultSet() hides views that init() must already have inflated and added.
     */
    init {
        init()
        defultSet()
    }

    private fun init(){
        // Inflated with a null parent, so the root gets no layout params from its XML parent;
        // explicit Toolbar params are set before adding it.
        tv_right = LayoutInflater.from(context).inflate(R.layout.view_mytoolbar, null) as TextView
        val params = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        tv_right?.layoutParams = params
        addView(tv_right)

        val view = LayoutInflater.from(context).inflate(R.layout.view_mytoolbar_image, null)

        iv_right = view.findViewById(R.id.iv_1)
        iv_right2 = view.findViewById(R.id.iv_2)

        val params1 = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params1.gravity = Gravity.END or Gravity.CENTER_VERTICAL
        view.layoutParams = params1

        addView(view)
    }



    /**
     * Default state: end-side text and first image hidden, back arrow shown, and a tap on it
     * finishing the Activity. A context that is not itself an Activity, such as a wrapper, makes
     * the back tap do nothing.
     */
    fun  defultSet(){
        tv_right?.apply { visibility = View.GONE }
        iv_right?.apply { visibility = View.GONE }

        setNavigationIcon(R.mipmap.icon_24_arrow_grey)

        setNavigationOnClickListener { v ->
            v.noMultiClick()
            if (context is Activity) {
                (context as Activity).finish()
            }
        }
        reSetToolbarHeight()
    }

    /**
     * Removes both the back icon and its listener; calling defultSet() restores them.
     */
    fun setBackGone(){
        setNavigationIcon(null)
        setNavigationOnClickListener(null)
    }

    fun setTextCenter(cs: CharSequence?){
        title = cs
        setTitleSet()
    }
    /**
     * Sets an 18sp size and the title color from a color resource; both are skipped when the title
     * view is null.
     */
    private fun setTitleSet(){
        tvCenter?.apply {
            textSize = 18f
            this@MyToolBar.resources.apply {
                setTitleTextColor(getRColor(R.color.colorWhite9))
            }
        }
    }

    fun setTextCenter(rid: Int){
        setTitle(rid)
        setTitleSet()
    }

    /**
     * Showing text hides the first image; the second image keeps its current visibility.
     */
    fun setTextRight(cs: CharSequence){
        tv_right?.apply {
            visibility = View.VISIBLE
        }

        iv_right?.apply {
            visibility = View.GONE
        }

        tv_right?.text = cs
    }

    fun setTextRightColor(color: Int){
        tv_right?.apply {
            visibility = View.VISIBLE
        }

        iv_right?.apply {
            visibility = View.GONE
        }

        tv_right?.setTextColor(color)
    }

    fun setTextRightVisibility(visibility: Int){
        tv_right?.apply {
            this.visibility = visibility
        }
    }

    /**
     * Inverse of setTextRight: shows the first image and hides the text.
     */
    fun setImageRight(res: Int){
        tv_right?.apply {
            visibility = View.GONE
        }

        iv_right?.apply {
            visibility = View.VISIBLE
        }

        iv_right?.setImageResource(res)
    }

    /**
     * Hides the text and shows the second image, leaving the first image as it is.
     */
    fun setImageRight2(res: Int){
        tv_right?.apply {
            visibility = View.GONE
        }

        iv_right2?.apply {
            visibility = View.VISIBLE
        }

        iv_right2?.setImageResource(res)
    }

    fun setRightTextCenter(cs: CharSequence){
        setRightTitle(cs)
        setRightTitleSet()
    }
    /**
     * Inside apply, setRightTitleTextColor resolves to the toolbar's method, since TextView has
     * none, so the color is stored in the field as well as applied.
     */
    private fun setRightTitleSet(){
        rightTitleTextView?.apply {
            textSize = 10f
            setRightTitleTextColor(-0x1)
        }
    }

    /**
     * The color is stored even before the view exists; getRightTitleView only applies a non-zero
     * stored color when it creates the view.
     */
    fun setRightTitleTextColor(color: Int) {
        mRightTitleTextColor = color
        mRightTitleTextView?.apply { setTextColor(color) }
    }


    /**
     * An empty title detaches the view but keeps the instance, whose text is still set to the
     * empty value, so a later non-empty title re-adds the same view.
     */
    fun setRightTitle(title: CharSequence) {
        if (!TextUtils.isEmpty(title)) {
            getRightTitleView()
        } else {
            if (mRightTitleTextView != null && mRightTitleTextView!!.parent === this) {
                removeView(mRightTitleTextView)
            }
        }
        mRightTitleTextView?.apply { text = title }
        mRightTitleText = title
    }

    private fun getRightTitleView() {
        if (mRightTitleTextView == null) {
            val context = context
            mRightTitleTextView = TextView(context)
            mRightTitleTextView!!.setSingleLine()
            mRightTitleTextView!!.ellipsize = TextUtils.TruncateAt.END
            if (mRightTitleTextAppearance != 0) {
                mRightTitleTextView!!.setTextAppearance(context, mRightTitleTextAppearance)
            }
            if (mRightTitleTextColor != 0) {
                mRightTitleTextView!!.setTextColor(mRightTitleTextColor)
            }
        }
        // Runs even when the view already existed, re-attaching it after setRightTitle detached
        // it.
        if (mRightTitleTextView!!.parent !== this) {
            addCenterView(mRightTitleTextView!!)
        }
    }

    /**
     * Reuses the view's own params when the toolbar accepts them, converts foreign ones, and falls
     * back to defaults when none are set.
     */
    private fun addCenterView(v: View) {
        val lp = v.layoutParams
        val newLp =
            if (lp == null) generateDefaultLayoutParams() else if (!checkLayoutParams(lp)) generateLayoutParams(
                lp
            ) else lp as Toolbar.LayoutParams
        addView(v, newLp)
    }

}
