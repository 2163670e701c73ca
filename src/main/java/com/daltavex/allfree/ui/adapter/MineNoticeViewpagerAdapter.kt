/*
 * Supplies ViewPager pages for prize notices, one inflated item_mine_notice layout per
 * PrizeNoticeBean in mList. Each page holds a single line built from the mine_notice_tips string
 * resource, filled with the shortened user name and the cash amount formatted by
 * Utils.getMoneyStyle2. The page view itself is the key returned to the pager and later removed in
 * destroyItem.
 */
package com.daltavex.allfree.ui.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.daltavex.allfree.R
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.PrizeNoticeBean

class MineNoticeViewpagerAdapter(var mList: MutableList<PrizeNoticeBean>, var activity: Activity) : PagerAdapter() {

    private var itemClickListener: OnItemClickListener? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val bean = mList[position]
        val view = LayoutInflater.from(container.context).inflate(R.layout.item_mine_notice, null) as LinearLayout

        // A name longer than six characters keeps its first six plus "...", so "abcdefgh" becomes
        // "abcdef..."; names of six or fewer pass unchanged.
        val mText = if (bean.uname.length > 6) {
            StringBuilder(bean.uname.substring(0, 6)).append("...").toString()
        } else {
            bean.uname
        }

        view.findViewById<TextView>(R.id.tv_notice_content)
                .text = activity.resources.getString(R.string.mine_notice_tips, mText, Utils.getMoneyStyle2(bean.cash))

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as LinearLayout)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // Identity comparison works because instantiateItem returns the very view it added.
        return view === obj
    }

    override fun getCount(): Int {
        return mList.size
    }


    private fun jump2Detail(view: View, url: String) {
        view.setOnClickListener {
            itemClickListener?.onItemClick(url)
        }
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(bean: String?)
    }
}
