/*
 * Drives the score-to-cash screen as a header, one child row and a footer. The header shows the
 * account's score, its cash value and today's quota. The child row takes the whole option list,
 * renders up to two withdrawal choices and passes a tapped choice to onClickListener. The footer
 * inflates one tip line per string, and links in those tips open the invite page or the feedback
 * screen. Taps on a choice only reach the caller once onClickListener is set; while it is null, a
 * tap records only the analytics event.
 */
package com.daltavex.allfree.ui.adapter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVHeaderFooterAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.AccountBean
import com.daltavex.allfree.model.AccountScore2CashBean
import com.daltavex.allfree.ui.mine.UserFeedBackNewActivity
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.FaceConversionUtil
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.dialog.CustomDialog

class AccountScore2CashAdapter(
        recyclerView: RecyclerView
) : CanRVHeaderFooterAdapter<ArrayList<AccountScore2CashBean>, AccountBean, MutableList<String>>(recyclerView,
        R.layout.item_account_scrore_2_cash,
        R.layout.item_account_scrore_2_cash_header,
        R.layout.item_account_scrore_2_cash_footer) {

    var onClickListener: OnItemClickListener? = null

    override fun setHeaderView(helper: CanHolderHelper, position: Int, bean: AccountBean) {
        helper.setText(R.id.tv_score, bean.score.toString())
        // The cash value is score divided by rate, so a score of 500 with a rate of 100 gives 5.0
        // before formatting. A rate of 0 yields Infinity or NaN in floating point rather than an
        // exception.
        helper.setText(R.id.tv_money, mContext.getString(R.string.take_cash_money_tips, Utils.formatDoubleHalfUp2(bean.score.toDouble() / bean.rate)))
        helper.setText(R.id.tv_today_quota, Utils.formatDoubleHalfUp2(bean.limit))
        // Scores under 100 hide the cash-value line, so a score of 99 shows only the raw score,
        // while 100 shows both.
        if (bean.score < 100) {
            helper.setVisibility(R.id.tv_money, View.GONE)
        } else {
            helper.setVisibility(R.id.tv_money, View.VISIBLE)
        }

        // A new listener is attached on every header bind and replaces the previous one on the
        // recycled view.
        helper.getImageView(R.id.iv_tips).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                CustomDialog(mContext as Activity).showQuotaDescriptionDialog()
            }

        })
    }

    /**
     * Only the first two options are used: a list of three or more still shows two slots, and an
     * empty list leaves both slots invisible.
     */
    override fun setChildView(helper: CanHolderHelper, position: Int, bean: ArrayList<AccountScore2CashBean>) {
        // Both slots start invisible on every bind, so a recycled row never keeps a slot left over
        // from an earlier, longer list.
        helper.setVisibility(R.id.rl_content1, View.INVISIBLE)
        helper.setVisibility(R.id.rl_content2, View.INVISIBLE)
        if (bean.size > 0) {
            helper.setVisibility(R.id.rl_content1, View.VISIBLE)
            helper.setText(R.id.tv_title, mContext.getString(R.string.take_cash_type_cash, Utils.getDecimalFormatString(bean[0].cash)))
            helper.setText(R.id.tv_desc, mContext.getString(R.string.take_cash_type_score, bean[0].score.toString()))
            helper.setText(R.id.tv_tips, mContext.getString(R.string.take_cash_remain_day, bean[0].remain_day))
            if (bean[0].is_new) {
                helper.setVisibility(R.id.tv_tips, View.VISIBLE)
            } else {
                helper.setVisibility(R.id.tv_tips, View.INVISIBLE)
            }
            // The click handler reads bean[0] from this bind's list, so it reports the option
            // shown at that moment.
            helper.getView<View>(R.id.rl_content1).setOnClickListener {
                it.noMultiClick()
                UMengHelper.getInstance().onEventMypageClick(mContext, it, mContext.getString(R.string.take_cash_type_cash, Utils.getDecimalFormatString(bean[0].cash)))
                onClickListener?.onClick(bean[0])
            }
        }

        if (bean.size > 1) {
            helper.setVisibility(R.id.rl_content2, View.VISIBLE)
            helper.setText(R.id.tv_title2, mContext.getString(R.string.take_cash_type_cash, Utils.getDecimalFormatString(bean[1].cash)))
            helper.setText(R.id.tv_desc2, mContext.getString(R.string.take_cash_type_score, bean[1].score.toString()))
            helper.setText(R.id.tv_tips2, mContext.getString(R.string.take_cash_remain_day, bean[1].remain_day))
            if (bean[1].is_new) {
                helper.setVisibility(R.id.tv_tips2, View.VISIBLE)
            } else {
                helper.setVisibility(R.id.tv_tips2, View.INVISIBLE)
            }
            helper.getView<View>(R.id.rl_content2).setOnClickListener {
                it.noMultiClick()
                UMengHelper.getInstance().onEventMypageClick(mContext, it, mContext.getString(R.string.take_cash_type_cash, Utils.getDecimalFormatString(bean[1].cash)))
                onClickListener?.onClick(bean[1])
            }
        }
    }

    override fun setFooterView(helper: CanHolderHelper, position: Int, bean: MutableList<String>) {
        // A null or empty tip list hides the whole footer view; otherwise the footer is rebuilt
        // from scratch.
        if (Utils.isNotEmpty(bean)) {
            helper.getConvertView().visibility = View.VISIBLE
            val rootView = helper.getView(R.id.ll_root) as LinearLayout
            // Clearing the container first stops tips from piling up each time the footer is
            // rebound.
            rootView.removeAllViews()
            bean.forEach { s ->
                val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                val tips = LayoutInflater.from(mContext).inflate(R.layout.item_account_scrore_2_cash_footer_tips, null) as TextView
                tips.movementMethod = LinkMovementMethod.getInstance()
                // parseFaq turns the tip into text with tappable parts and reports the key that
                // was tapped. Only "invite" and "feedback" lead anywhere; any other key is
                // ignored.
                tips.text = FaceConversionUtil.parseFaq(s, object : FaceConversionUtil.FaqCallback {
                    override fun onSuccess(url: String?) {
                        when (url) {
                            "invite" -> {
                                UMengHelper.getInstance().onEventMypageClick(mContext, tips, "我的账户-积分提现-邀请好友")
                                // The bundle chain is null-safe, so if putObjectExt yields null,
                                // the web page still opens, just without the url and agreement
                                // extras.
                                val bundle = Bundle().putObjectExt("url", Constants.user_invite_url)
                                        ?.putObjectExt("agreement", true)
                                val intent = Intent(mContext, WebActivity::class.java)
                                if (bundle != null) {
                                    intent.putExtras(bundle)
                                }
                                mContext.startActivity(intent)
                            }
                            "feedback" -> {
                                Intent(mContext, UserFeedBackNewActivity::class.java).apply {
                                    mContext.startActivity(this)
                                }
                            }
                        }
                    }
                })
                rootView.addView(tips, layoutParams)
            }
        } else {
            helper.getConvertView().visibility = View.GONE
        }
    }

    /**
     * Callback for a tapped withdrawal option, invoked with the bean shown in that slot.
     */
    interface OnItemClickListener {
        fun onClick(bean: AccountScore2CashBean)
    }
}
