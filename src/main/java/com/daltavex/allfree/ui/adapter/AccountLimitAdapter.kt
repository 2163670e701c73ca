/*
 * Binds each quota record to a row of item_account_limit, showing its description, creation time
 * and the amount gained. Rows have no click handling because setItemListener is left empty.
 */
package com.daltavex.allfree.ui.adapter

import android.annotation.SuppressLint

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.AccountLimitBean
import com.daltavex.allfree.utils.DateHelper

@SuppressLint("SetTextI18n")
class AccountLimitAdapter(
        recyclerView: RecyclerView
) : CanRVAdapter<AccountLimitBean.LimitData>(recyclerView, R.layout.item_account_limit) {

    override fun setView(helper: CanHolderHelper, position: Int, bean: AccountLimitBean.LimitData) {
        helper.setText(R.id.tv_title, bean.desc)
        helper.setText(R.id.tv_create_time,
                DateHelper.getInstance().getTimeString19(bean.created_time))
        // got_num goes through formatDoubleHalfUp2 into the plus-sign currency string, unlike the
        // cash list, which uses formatDoubleHalfUp.
        helper.setText(R.id.tv_money,
                mContext.getString(R.string.account_cash_yuan_plus,
                        Utils.formatDoubleHalfUp2(bean.got_num)))
    }

    override fun setItemListener(helper: CanHolderHelper) {

    }
}
