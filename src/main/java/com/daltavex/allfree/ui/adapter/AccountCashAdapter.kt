/*
 * Binds each cash-withdrawal record to one row of item_account_cash: the masked destination
 * account, the creation time, the amount and a status label from Utils. CanRVAdapter calls setView
 * for each position with that row's record, and the record's status decides whether the
 * updated-time line shows.
 */
package com.daltavex.allfree.ui.adapter

import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.AccountCashBean
import com.daltavex.allfree.utils.DateHelper

@SuppressLint("SetTextI18n")
class AccountCashAdapter(
        recyclerView: RecyclerView
) : CanRVAdapter<AccountCashBean.CashData>(recyclerView, R.layout.item_account_cash) {

    override fun setView(helper: CanHolderHelper, position: Int, bean: AccountCashBean.CashData) {
        helper.setText(
                R.id.tv_title,
                mContext.getString(R.string.account_2_ali,
                        Utils.formatHideString(bean.dest_account)))
        helper.setText(R.id.tv_create_time,
                mContext.getString(R.string.account_cash_created_time,
                        DateHelper.getInstance().getTimeString19(bean.created_time)))
        // the update time is only shown for status 3 or 4
        if (bean.status == 3 || bean.status == 4) {
            helper.setVisibility(R.id.tv_update_time, View.VISIBLE)
        } else {
            // INVISIBLE rather than GONE keeps the row height the same for every status. Recycled
            // rows reuse their views, so both branches set visibility explicitly.
            helper.setVisibility(R.id.tv_update_time, View.INVISIBLE)
        }
        // The text is written for every status; only the visibility set above decides whether it
        // shows.
        helper.setText(R.id.tv_update_time,
                mContext.getString(R.string.account_cash_updated_time,
                        DateHelper.getInstance().getTimeString19(bean.updated_time)))
        helper.setText(R.id.tv_money,
                mContext.getString(R.string.account_cash_yuan,
                        Utils.formatDoubleHalfUp(bean.cash)))
        helper.setText(R.id.tv_status, Utils.getAccountCashStatusString(bean.status))
    }

    override fun setItemListener(helper: CanHolderHelper) {

    }
}
