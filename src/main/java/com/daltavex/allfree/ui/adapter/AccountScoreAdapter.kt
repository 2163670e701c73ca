/*
 * Lists score records under a header that explains score expiry and links to past records. Each
 * child row shows a description, a date or date range and the points gained. The header's isShow
 * flag switches it between a 40dp title bar and a full-height progress view. No footer layout is
 * supplied, and setFooterView does nothing.
 */
package com.daltavex.allfree.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVHeaderFooterAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.model.AccountScoreBean
import com.daltavex.allfree.model.AccountScoreHeaderBean
import com.daltavex.allfree.ui.account.AccountPastRecordActivity
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.view.dialog.CustomDialog
import com.daltavex.allfree.view.progress.ProgressLoadingView

class AccountScoreAdapter(
        recyclerView: RecyclerView
) : CanRVHeaderFooterAdapter<AccountScoreBean.ScoreData, AccountScoreHeaderBean, Any>(recyclerView, R.layout.item_account_score, R.layout.item_account_score_header, 0) {

    @SuppressLint("SetTextI18n")
    override fun setChildView(helper: CanHolderHelper, position: Int, bean: AccountScoreBean.ScoreData) {
        helper.setText(R.id.tv_title, bean.desc)
        // A positive expire_time selects the created-to-expire range. Otherwise only the creation
        // date is shown.
        if (bean.expire_time > 0) {
            helper.setText(R.id.tv_create_time,
                    mContext.getString(R.string.account_time_area,
                            DateHelper.getInstance().getDateString(bean.created_time),
                            DateHelper.getInstance().getDateString(bean.expire_time)))
        } else {
            helper.setText(R.id.tv_create_time,
                    DateHelper.getInstance().getDateString(bean.created_time))
        }

        // got_num is inserted into the plus-format string as given, with no rounding step here.
        helper.setText(R.id.tv_score,
                mContext.getString(R.string.account_plus, bean.got_num))
    }

    @SuppressLint("SetTextI18n")
    override fun setHeaderView(helper: CanHolderHelper, position: Int, bean: AccountScoreHeaderBean) {
        // Any exception while binding the header is printed and swallowed, so a failure partway
        // leaves the remaining header steps unrun instead of crashing.
        try {
            helper.setText(R.id.tv_title, mContext.getString(R.string.account_integral_dead_line,
                    Constants.score_expire_days))
            helper.getTextView(R.id.tv_record).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    AccountPastRecordActivity.startActivity(mContext)
                }
            })

            // With isShow true, the header collapses to 40dp and hides the progress view. With
            // false, it takes the full list height, and the progress view is reset and given
            // setAccountRecordEmptyPic.
            if (bean.isShow) {
                helper.setVisibility(R.id.progress, View.GONE)
                // Both branches set the height explicitly, so a recycled header never keeps the
                // other branch's height.
                helper.getConvertView().layoutParams.height = mContext.dp2px(40)
            } else {
                helper.setVisibility(R.id.progress, View.VISIBLE)
                helper.getConvertView().layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                val prosssView = helper.getView(R.id.progress) as ProgressLoadingView
                prosssView.setProgress(false, false, "")
                prosssView.setAccountRecordEmptyPic()
            }

            helper.getImageView(R.id.iv_title_tips)
                    .setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The context is cast to Activity only when the icon is tapped, so the
                            // dialog needs the adapter to be built with an Activity context.
                            CustomDialog(mContext as Activity).showIntegralOverTimeDialog()
                        }
                    })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setFooterView(helper: CanHolderHelper, position: Int, bean: Any) {


    }

}
