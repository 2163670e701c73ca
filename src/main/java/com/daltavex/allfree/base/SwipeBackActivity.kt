package com.daltavex.allfree.base

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.daltavex.allfree.view.swipe.SwipeFinish

/**
 * A BaseActivity the user can close by swiping its content away from the left edge.
 * Subclasses switch the gesture with isSwipeBack/setSwipeBack and tune mSwipeBackLayout after
 * super.onCreate.
 */
abstract class SwipeBackActivity : BaseActivity(), SwipeFinish {

    var mSwipeBackLayout: SwipeBackLayout? = null

    private var swipeBackEnabled = true

    /** Whether the swipe-back gesture is active now. */
    open fun isSwipeBack(): Boolean {
        return swipeBackEnabled
    }

    open fun setSwipeBack(isSwipeBack: Boolean) {
        swipeBackEnabled = isSwipeBack
    }

    /** True for screens shown over the previous one (translucent theme): the window stays see-through. */
    open fun isTranslucentActivity(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mSwipeBackLayout = SwipeBackLayout(this)
        if (isTranslucentActivity()) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        mSwipeBackLayout?.attachToActivity(this)
    }

    /**
     * Applies the status bar style once the views exist; subclasses call super.initView first.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBar()
    }
}
