package com.daltavex.allfree.view.autopager

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * PagerAdapter over a fixed list whose pages are views: subclasses build a page in
 * instantiateItem, add it to the container and return it as the page key.
 */
open class MyBasePagerAdapter<T>(val context: Context, val list: List<T>) : PagerAdapter() {

    override fun getCount(): Int {
        return list.size
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (obj is View) {
            container.removeView(obj)
        }
    }
}
