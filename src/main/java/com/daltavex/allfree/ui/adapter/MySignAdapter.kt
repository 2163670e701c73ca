/*
 * Shows a row of daily sign-in rewards labelled by day number and draws each one as signed,
 * unsigned or claimable. Only the claimable item is enlarged, enabled and wired to goSign, which
 * the owner supplies to perform the sign-in.
 */
package com.daltavex.allfree.ui.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.model.MySignBean

import kotlin.Unit

class MySignAdapter(recyclerView: RecyclerView, val goSign: () -> Unit) :
    CanRVAdapter<MySignBean>(
        recyclerView, R.layout.item_my_sign
    ) {


    /**
     * Icon sizes are converted to pixels once from mContext: 32dp normally and 40dp for the
     * claimable day.
     */
    private val dp32 = dp2px(mContext, 32)
    private val dp40 = dp2px(mContext, 40)
    private var signDays = 0

    override fun setView(helper: CanHolderHelper, position: Int, bean: MySignBean) {
        val tvDay = helper.getView<TextView>(R.id.tv_day)
        // The day label is one-based, so position 0 reads as day 1.
        tvDay?.text = mContext.getString(R.string.sign_day, position + 1)
        val bag = helper.getView<ImageView>(R.id.iv_bag)
        val bagLp = bag?.layoutParams

        if (bean.isSigned) {
            bag?.setImageResource(R.mipmap.icon_hb32_ylq)
        } else {
            bag?.setImageResource(R.mipmap.icon_qmmh_hb32_a)
        }
        // showToSign overrides both the image chosen above and the day label.
        if (bean.showToSign) {
            bag?.setImageResource(R.mipmap.icon_qmmh_hb32)
            bagLp?.width = dp40
            bagLp?.height = dp40
            tvDay?.text = "可领取"
            helper.getConvertView()?.isEnabled = true
            helper.getConvertView()?.setOnClickListener { goSign.invoke() }
        } else {
            bagLp?.width = dp32
            bagLp?.height = dp32
            helper.getConvertView()?.isEnabled = false
        }
        // Reassigning layoutParams makes the view pick up the changed width and height.
        bag?.layoutParams = bagLp
    }

    override fun setItemListener(helper: CanHolderHelper?) {

    }

    fun setSignDays(days: Int) {
        signDays = days
    }

}
