/*
 * Binds one comment thread into a RecyclerView and forwards every tap to an ItemClickListener.
 * setView fills each row from its CommentBean. Only row 0 shows the hot/new switch, and its
 * colours come from isShowHotComments, which setShowHotComments changes before rebinding that row.
 * A long press on the text or the row opens a small popup with copy and, for the user's own
 * replies, delete. The popup closes when the list scrolls, and it removes its scroll listener
 * again when it is dismissed.
 */
package com.daltavex.allfree.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.view.dialog.BasePopupWindow

/**
 * The thread of one comment: row 0 is the comment itself, with the hot/new switch for its
 * replies below it, and every other row is a reply.
 */
class CommentReplyAdapter(recyclerView: RecyclerView) :
    CanRVAdapter<CommentBean>(recyclerView, R.layout.item_comment_reply) {

    /**
     * Stays null until setItemClickListener is called, so any tap before then does nothing.
     */
    private var listener: ItemClickListener? = null

    /** Which sort the switch in row 0 shows as selected. */
    private var isShowHotComments = true

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setShowHotComments(isHot: Boolean) {
        isShowHotComments = isHot
        // Only row 0 shows the switch, so only that row is rebound. The check skips the notify
        // when the list is empty.
        if (itemCount > 0) notifyItemChanged(0)
    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: CommentBean) {
        helper.getView<SimpleDraweeView>(R.id.sdv_photo).setHttpUrl(Utils.replaceHeaderUrl(bean.useridentifier.toString())!!)
        helper.setText(R.id.tv_name, bean.uname)
        helper.setText(R.id.tv_time, DateHelper.getInstance().getRencentYearTime(bean.createtime))
        helper.setText(R.id.tv_comment, bean.contentSpan ?: bean.content)

        // A count of zero or less shows the send-flower label instead of a number.
        if (bean.supportcount <= 0) {
            helper.setText(R.id.tv_flower_num, mContext.getString(R.string.comment_send_flower))
        } else {
            helper.setText(R.id.tv_flower_num, Utils.getStringByLongNumber(bean.supportcount))
        }
        if (bean.issupport == 1) {
            helper.setTextColorRes(R.id.tv_flower_num, R.color.color_FFD73B)
            helper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower)
        } else {
            helper.setTextColorRes(R.id.tv_flower_num, R.color.colorWhite6)
            helper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower_cancel)
        }
        // The icon and the count both forward the same bean, so itemFlower gets the same call
        // whichever one is tapped.
        helper.getView<View>(R.id.iv_flower).setOnClickListener { listener?.itemFlower(bean, it) }
        helper.getView<View>(R.id.tv_flower_num).setOnClickListener { listener?.itemFlower(bean, it) }

        // Row 0 carries the switch between the hot and the new replies.
        if (position == 0) {
            helper.setVisibility(R.id.ll_sort, View.VISIBLE)
            // The reply count comes from row 0's own bean, which is the comment the thread belongs
            // to.
            helper.setText(R.id.tv_reply_count, mContext.getString(R.string.comment_count, Utils.getStringByLongNumber(bean.revertcount)))
            val hot = helper.getView<TextView>(R.id.tv_hot)
            val newTv = helper.getView<TextView>(R.id.tv_new)
            val selected = ContextCompat.getColor(mContext, R.color.color_FFD73B)
            val normal = ContextCompat.getColor(mContext, R.color.colorWhite6)
            // Tapping hot or new only notifies the listener. The colours change only when
            // setShowHotComments is called.
            hot.setTextColor(if (isShowHotComments) selected else normal)
            newTv.setTextColor(if (isShowHotComments) normal else selected)
            hot.setOnClickListener { listener?.onClickHot(bean, it) }
            newTv.setOnClickListener { listener?.onClickNew(bean, it) }
        } else {
            helper.setVisibility(R.id.ll_sort, View.GONE)
        }

        val tvContent = helper.getView<TextView>(R.id.tv_comment)
        // Makes clickable spans in contentSpan respond to taps.
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        tvContent.setOnClickListener { listener?.onClickContent(bean, it) }
        helper.convertView.setOnClickListener { listener?.onClickContent(bean, it) }
        // The text and the whole row share this handler. Returning true uses up the long press, so
        // no click fires after it.
        val longClickListener = View.OnLongClickListener { view ->
            showTipPopupWindow(bean, helper.convertView, View.OnClickListener { v ->
                when (v.id) {
                    R.id.tip_text1 -> { //复制
                        val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        cmb.setPrimaryClip(ClipData.newPlainText("text", bean.content))
                        mContext.toast(R.string.msg_copy_success)
                    }
                    // itemDel receives the position this row had when it was bound.
                    R.id.tip_text2 -> listener?.itemDel(bean, view, position) //删除
                }
            })
            true
        }
        tvContent.setOnLongClickListener(longClickListener)
        helper.convertView.setOnLongClickListener(longClickListener)
    }

    override fun setItemListener(helper: CanHolderHelper) {
    }

    /**
     * Copy for every comment; delete only for the user's own replies, never for the comment the
     * thread belongs to (row 0).
     */
    private fun showTipPopupWindow(bean: CommentBean, anchorView: View, onClickListener: View.OnClickListener): PopupWindow? {
        // If inflating or showing the popup throws, the error is printed and null is returned.
        try {
            val contentView = LayoutInflater.from(anchorView.context).inflate(R.layout.popuw_content_top_arrow_layout, null)
            // The popup is 124 by 46 dp and is not focusable.
            val tipPop = BasePopupWindow(contentView, dp2px(mContext, 124), dp2px(mContext, 46), false)
            val dismissAndForward = View.OnClickListener { v ->
                tipPop.dismiss()
                onClickListener.onClick(v)
            }
            contentView.findViewById<View>(R.id.tip_text3).visibility = View.GONE
            contentView.findViewById<View>(R.id.line_report).visibility = View.GONE
            contentView.findViewById<View>(R.id.tip_text1).setOnClickListener(dismissAndForward)
            val delTV = contentView.findViewById<View>(R.id.tip_text2)
            val delLine = contentView.findViewById<View>(R.id.line)
            val userInfo = App.INSTANCE.dataUserBean.value
            // indexOf is greater than 0 only for rows after row 0 that are still in the list. Row
            // 0 and a bean that is missing (-1) therefore never get delete. The uid is compared as
            // a string.
            val isOwnReply = userInfo != null && bean.useridentifier.toString() == userInfo.uid && getList().indexOf(bean) > 0
            delTV.visibility = if (isOwnReply) View.VISIBLE else View.GONE
            delLine.visibility = if (isOwnReply) View.VISIBLE else View.GONE
            // The delete view only gets a click handler when it is shown.
            if (isOwnReply) delTV.setOnClickListener(dismissAndForward)

            // 列表滚动时关闭弹窗
            val onScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    tipPop.dismiss()
                }
            }
            // Each popup adds its own scroll listener. The dismiss listener below removes it, so
            // listeners do not pile up across long presses.
            mRecyclerView.addOnScrollListener(onScrollListener)
            tipPop.setOnDismissListener { mRecyclerView.removeOnScrollListener(onScrollListener) }
            // A background lets touches outside the popup dismiss it on older Android versions.
            tipPop.setBackgroundDrawable(ColorDrawable())
            tipPop.isOutsideTouchable = true
            tipPop.isTouchable = true
            tipPop.isFocusable = false
            // This centres the popup over the anchor. For example, with an anchor 360 px wide and
            // 124 dp = 372 px, xOffset = 180 − 186 = −6.
            val xOffset = anchorView.width / 2 - dp2px(mContext, 124) / 2
            // Moves the popup up from the anchor's bottom by the anchor's height plus 15 dp, so
            // its top sits 15 dp above the row.
            val yOffset = -anchorView.height - dp2px(mContext, 15)
            tipPop.showAsDropDown(anchorView, xOffset, yOffset)
            return tipPop
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Callbacks for taps in the thread. itemFlower fires from both the flower icon and its count,
     * and onClickContent fires from both the text and the row.
     */
    interface ItemClickListener {
        /** A tap on a comment: reply to it. */
        fun onClickContent(commentBean: CommentBean, view: View)

        fun itemFlower(commentBean: CommentBean, view: View)

        fun onClickHot(commentBean: CommentBean, view: View)

        fun onClickNew(commentBean: CommentBean, view: View)

        fun itemDel(commentBean: CommentBean, view: View, position: Int)
    }
}
