/*
 * Lists the user's own feedback entries with type, content, relative time and a replied marker,
 * and opens the detail screen on tap. Tapping an entry that has a new reply clears its flag in
 * memory and redraws the list, so the marker disappears.
 */
package com.daltavex.allfree.ui.adapter

import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.UserFeedBackMeBean
import com.daltavex.allfree.ui.mine.MyFeedbackDetailActivity
import com.daltavex.allfree.utils.DateHelper
import com.socks.library.KLog

class MyFeedbackAdapter(recyclerView: RecyclerView) : CanRVAdapter<UserFeedBackMeBean>(recyclerView, R.layout.item_my_feedback) {


    override fun setView(helper: CanHolderHelper, position: Int, bean: UserFeedBackMeBean) {

        helper.setText(R.id.tv_title, bean.type_str)
        helper.setText(R.id.tv_content, bean.content)
        // create_time is a string; if it is null or not numeric, the error is logged and 0 is
        // formatted instead.
        val createTime = try {
            bean.create_time!!.toLong()
        } catch (e: Exception) {
            KLog.e(e)
            0L
        }
        helper.setText(R.id.tv_time, DateHelper.getInstance().getRencentTime(createTime))

        if (TextUtils.isEmpty(bean.reply_editer)) {
            helper.setVisibility(R.id.tv_server_replied, View.GONE)
        } else {
            helper.setVisibility(R.id.tv_server_replied, View.VISIBLE)
        }

        // This check runs last, so is_new_reply alone sets the marker's final visibility: VISIBLE
        // for 1, and INVISIBLE otherwise, which keeps its space.
        if (bean.is_new_reply == 1) {
            helper.setVisibility(R.id.tv_server_replied, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.tv_server_replied, View.INVISIBLE)
        }
        helper.getConvertView().setOnClickListener {
            Utils.noMultiClick(it)
            MyFeedbackDetailActivity.startActivity(mContext, bean.id.toString())
            if (bean.is_new_reply == 1) {
                bean.is_new_reply = 0
                // The flag is changed only on this in-memory bean, and every row is rebound, not
                // just this one.
                notifyDataSetChanged()
            }
        }


    }

    override fun setItemListener(helper: CanHolderHelper?) {

    }


}
