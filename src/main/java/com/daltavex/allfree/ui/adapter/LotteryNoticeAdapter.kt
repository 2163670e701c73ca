/*
 * Supplies ViewPager pages for award notices, one inflated item_lottery_notice layout per
 * AwardListBean, showing the winner's avatar and name followed by the award text. Each page view
 * serves as its own key, which isViewFromObject and destroyItem rely on.
 */
package com.daltavex.allfree.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ComicLotteryInfoBean

class LotteryNoticeAdapter(val context: Context, val list: MutableList<ComicLotteryInfoBean.AwardListBean>) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val info = list[position]

        val view = LayoutInflater.from(container.context).inflate(R.layout.item_lottery_notice, null) as LinearLayout

        val tvNoticeContent = view.findViewById<TextView>(R.id.tv_notice_content)

        val uname = info.uname

        // Names over six characters are cut to the first six plus "...", and the award is appended
        // with no separator: "abcdefgh" with award "X" gives "abcdef...X".
        val mText = (if (uname.length > 6) {
            StringBuilder(uname.substring(0, 6)).append("...").toString()
        } else {
            uname
        }) + info.award

        tvNoticeContent.text = mText

        val ivAvatar = view.findViewById<SimpleDraweeView>(R.id.iv_head)
        ivAvatar.setHttpUrl(info.uhead_image)

        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return list.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // The cast matches the LinearLayout returned from instantiateItem.
        container.removeView(obj as LinearLayout)
    }
}
