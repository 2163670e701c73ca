/*
 * A list footer that switches between a progress bar while loading and a text label when there is
 * nothing more to load. It also has an empty-state view, rl_empty, which replaces the footer
 * container fl. Each no-more setter stores the flag in noMore and toggles the inherited
 * isLoadEnable with it, so loading stays disabled while noMore is true. The setters differ in
 * whether they also show fl and hide rl_empty. setNoVisibleMore hides the text even in the no-more
 * state.
 */
package com.daltavex.allfree.view.progress

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.setProgressColor
import com.daltavex.allfree.ext.visible
import kotlinx.android.synthetic.main.view_loadmore.view.*

class LoadMoreView constructor(context: Context, attrs: AttributeSet? = null) : CanRecyclerViewHeaderFooter(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_loadmore, this)
    }

    fun setHeight(height: Int) {
        layoutParams.height = height
        // Assigning the same params object back makes the view apply the changed height; editing
        // the field alone requests no new layout.
        layoutParams = layoutParams
    }

    fun getTextView(): TextView {
        return findViewById(R.id.tv_loadmore)
    }


    private var noMore = false
    // Leaves fl and rl_empty as they are.
    fun setNoVisibleMore(isNoMore: Boolean) {
        this.noMore = isNoMore
        if (isNoMore) {
            tv_loadmore.visibility = View.GONE
            pb.visibility = View.GONE
            isLoadEnable = false
        } else {
            tv_loadmore.visibility = View.GONE
            pb.visibility = View.VISIBLE

            isLoadEnable = true
        }
    }

    fun setNoMore(isNoMore: Boolean) {
        this.noMore = isNoMore
        // Shows the container and hides the empty view, which undoes setEmpty.
        fl.visible()
        if (isNoMore) {
            tv_loadmore.visibility = View.VISIBLE
            pb.visibility = View.GONE
            isLoadEnable = false
        } else {
            tv_loadmore.visibility = View.GONE
            pb.visibility = View.VISIBLE

            isLoadEnable = true
        }
        rl_empty.gone()
    }

    fun setNoMore(isNoMore: Boolean, isNoShow: Boolean) {
        this.noMore = isNoMore
        if (isNoMore) {
            // isNoShow matters only in the no-more state, where it hides the label. Unlike the
            // one-argument form, fl and rl_empty are left as they are.
            tv_loadmore.visibility = if (isNoShow) View.GONE else View.VISIBLE
            pb.visibility = View.GONE
            isLoadEnable = false
        } else {
            tv_loadmore.visibility = View.GONE
            pb.visibility = View.VISIBLE

            isLoadEnable = true
        }
    }


    fun hide() {
        fl.visibility = View.GONE
    }

    fun inVisible() {
        // INVISIBLE keeps the footer's space in the layout, while hide() removes it.
        fl.visibility = View.INVISIBLE
    }

    fun show() {
        fl.visibility = View.VISIBLE
    }

    fun setProgressColor(color: Int) {
        pb.setProgressColor(color)
    }

    fun isNoMore(): Boolean {
        return noMore
    }

    // Property form of isNoMore()/setNoMore(Boolean), as Kotlin callers write it.
    var isNoMore: Boolean
        // The JvmNames keep these accessors from clashing with isNoMore() and setNoMore(Boolean)
        // on the JVM. Setting the property goes through setNoMore, so it also shows fl and hides
        // rl_empty.
        @JvmName("isNoMoreState") get() = noMore
        @JvmName("setNoMoreState") set(value) = setNoMore(value)

    fun getFl(): FrameLayout {
        return fl
    }

    /**
     * 默认的加载view 是 加载中 和 没有更多了 两层 view 切换
     * 如果要自定义 可以直接获取textview 自定义显示值
     */
    fun setMessage(message: String) {
        // Changes only the label text. Whether the label is shown still depends on the setNoMore
        // calls.
        if(findViewById<TextView>(R.id.tv_loadmore)!=null) tv_loadmore.setText(message)
    }

    fun setEmpty() {
        // A later setNoMore(Boolean) reverses this.
        fl.gone()
        rl_empty.visible()
    }
}
