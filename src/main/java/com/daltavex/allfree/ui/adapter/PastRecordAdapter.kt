/*
 * Lists score records, each with its description, a date or date range, and the amount gained
 * formatted through account_plus.
 */
package com.daltavex.allfree.ui.adapter

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.model.AccountScoreBean
import com.daltavex.allfree.utils.DateHelper

class PastRecordAdapter(recyclerView: RecyclerView) : CanRVAdapter<AccountScoreBean.ScoreData>(recyclerView, R.layout.item_account_score) {

    override fun setView(helper: CanHolderHelper, position: Int, bean: AccountScoreBean.ScoreData) {
        helper.setText(R.id.tv_title, bean.desc)
        // A positive updated_time shows the range from the created date to the updated date; zero
        // or negative shows only the created date.
        if (bean.updated_time > 0) {
            helper.setText(R.id.tv_create_time, mContext.getString(R.string.account_time_area, DateHelper.getInstance().getDateString(bean.created_time), DateHelper.getInstance().getDateString(bean.updated_time)))
        } else {
            helper.setText(R.id.tv_create_time, DateHelper.getInstance().getDateString(bean.created_time))
        }
        helper.setText(R.id.tv_score, mContext.getString(R.string.account_plus, bean.got_num))

    }

    override fun setItemListener(helper: CanHolderHelper?) {

    }


}
