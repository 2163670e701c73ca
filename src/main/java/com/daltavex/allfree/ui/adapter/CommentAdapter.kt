/*
 * Binds a two-level comment list: integer group rows act as a collapsible "more" header, and each
 * CommentBean child row shows avatar, name, time, text, a pinned badge, up to two reply previews,
 * a chapter link and a flower count. Clicks on a row, its reply block, chapter link or flower go
 * to an optional ItemClickListener, so nothing happens until setItemClickListener is called. A
 * long press on the row or its text opens a popup with copy and, only for the signed-in author,
 * delete. Copying is done here, while delete goes back through the listener. The popup closes when
 * the list scrolls and clears the text highlight it set.
 */
package com.daltavex.allfree.ui.adapter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVHFAdapter
import com.canyinghao.canrecyclerview.RecyclerViewEmpty
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.utils.screen.AutoLayoutConifg
import com.daltavex.allfree.view.dialog.BasePopupWindow
import com.daltavex.allfree.view.draweetextview.DraweeTextView

import java.util.Objects

/**
 * Going by the overrides, children carry CommentBean and groups carry an Int flag; header and
 * footer layouts are passed as 0 and their binders do nothing.
 */
class CommentAdapter(mRecyclerView: RecyclerViewEmpty) : CanRVHFAdapter<CommentBean, Int, Objects, Objects>(
        mRecyclerView, R.layout.item_af_comment, R.layout.item_af_comment_group, 0, 0) {

    /**
     * Nullable, and every use goes through a safe call, so callbacks are silently dropped until
     * setItemClickListener runs.
     */
    private var listener: ItemClickListener? = null
    /**
     * When false, the chapter link is hidden on every child row even if the bean has relateInfo.
     */
    var isShowChapterView = true
    /**
     * Collapses the group-1 header; setGroupView sets it to true on the first tap, so
     * openWaterComment fires at most once until the flag goes back to false and the group is
     * rebound.
     */
    var isWaterTitleGone: Boolean = false

    override fun setHeaderView(helper: CanHolderHelper, position: Int, bean: Objects?) {

    }

    override fun setFooterView(helper: CanHolderHelper?, position: Int, bean: Objects?) {

    }

    /**
     * Rows are recycled, so each branch below sets visibility, text or listener in both cases;
     * dropping an else side would leave values from a previously bound comment.
     */
    override fun setChildView(helper: CanHolderHelper, group: Int, position: Int, bean: CommentBean) {
        var view = helper.getView<SimpleDraweeView>(R.id.sdv_photo)
        view.setHttpUrl(Utils.replaceHeaderUrl(bean.useridentifier.toString())!!)
        helper.setText(R.id.tv_name, bean.uname)
        helper.setText(R.id.tv_time, DateHelper.getInstance().getRencentYearTime(bean.createtime))
        helper.setText(R.id.tv_comment, bean.contentSpan)

        // Any positive istop shows the pinned badge, not only 1.
        if (bean.istop > 0) {//0 不置顶 1 置顶
            helper.setVisibility(R.id.tv_god_comment, View.VISIBLE)
        } else {
            helper.setVisibility(R.id.tv_god_comment, View.GONE)
        }

        // At most two replies are previewed; the second slot is blanked and hidden when there is
        // only one.
        if (Utils.isNotEmpty(bean.childrenCommentBeans)) {
            helper.setVisibility(R.id.ll_comment_sub, View.VISIBLE)
            helper.setText(R.id.tv_comment_child0, bean.childrenCommentBeans!![0].contentSpan)
            if (bean.childrenCommentBeans!!.size > 1) {
                helper.setVisibility(R.id.tv_comment_child1, View.VISIBLE)
                helper.setText(R.id.tv_comment_child1, bean.childrenCommentBeans!![1].contentSpan)
            } else {
                helper.setText(R.id.tv_comment_child1, "")
                helper.setVisibility(R.id.tv_comment_child1, View.GONE)
            }
            // The more-replies row appears only past the two previews: revertcount 5 shows it with
            // 5 formatted by getStringByLongNumber, while 2 hides it.
            if (bean.revertcount <= 2) {
                helper.setVisibility(R.id.tv_comment_detail, View.GONE)
            } else {
                helper.setVisibility(R.id.tv_comment_detail, View.VISIBLE)
                helper.setText(R.id.tv_comment_detail, mContext.getString(R.string.comment_count, Utils.getStringByLongNumber(bean.revertcount)))
            }
        } else {
            helper.setVisibility(R.id.ll_comment_sub, View.GONE)
        }
        // Set even when the reply block is GONE, so it always holds the current bean.
        helper.getView<LinearLayout>(R.id.ll_comment_sub).setOnClickListener {
            listener?.itemDetail(bean, it)
        }

        // INVISIBLE rather than GONE keeps the row's space; the listener is cleared so a recycled
        // row cannot open the chapter of an earlier comment.
        if (isShowChapterView && !TextUtils.isEmpty(bean.relateInfo)) {
            helper.setVisibility(R.id.tv_chapter, View.VISIBLE)
            helper.getView<View>(R.id.tv_chapter).setOnClickListener {
                listener?.onClickChapter(bean, it)
            }
            helper.setText(R.id.tv_chapter, bean.relateInfo)
        } else {
            helper.setVisibility(R.id.tv_chapter, View.INVISIBLE)
            helper.getView<View>(R.id.tv_chapter).setOnClickListener(null)
            helper.setText(R.id.tv_chapter, "")
        }

        // Zero or negative counts show the send-flower label instead of a number.
        if (bean.supportcount <= 0) {
            helper.setText(R.id.tv_flower_num, mContext.getString(R.string.comment_send_flower))
        } else {
            helper.setText(R.id.tv_flower_num, Utils.getStringByLongNumber(bean.supportcount))
        }
        // Only issupport == 1 counts as already sent; any other value gets the inactive colour and
        // icon.
        if (bean.issupport == 1) {
            helper.setTextColorRes(R.id.tv_flower_num, R.color.color_FFD73B)
            helper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower)
        } else {
            helper.setTextColorRes(R.id.tv_flower_num, R.color.colorWhite6)
            helper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower_cancel)
        }
        // Icon and count share one handler, so either tap reports the same bean.
        helper.getView<View>(R.id.iv_flower)?.setOnClickListener { view ->
            listener?.itemFlower(bean, view)
        }
        helper.getView<View>(R.id.tv_flower_num)?.setOnClickListener { view ->
            listener?.itemFlower(bean, view)
        }

        helper.convertView.setOnClickListener {
            listener?.onClickContent(bean, it)
        }
        // LinkMovementMethod lets spans in contentSpan take taps; the explicit click listener
        // still routes plain taps to onClickContent, like the whole row.
        var tvContent: DraweeTextView = helper.getView<DraweeTextView>(R.id.tv_comment)
        tvContent.setMovementMethod(LinkMovementMethod.getInstance())
        tvContent.setOnClickListener {
            listener?.onClickContent(bean, it)
        }
        // One listener serves both the text and the row. Returning true consumes the long press so
        // no click follows it. itemDel receives the long-pressed view, not the popup button that
        // was tapped.
        var longClickListener: View.OnLongClickListener = View.OnLongClickListener {
            showTipPopupWindow(bean, helper.convertView, View.OnClickListener { v ->
                when (v.id) {
                    R.id.tip_text1 -> { //复制
                        val cmb = mContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // Copies the raw content field, not the styled contentSpan shown on
                        // screen.
                        val clipData = ClipData.newPlainText("text", bean.content)
                        cmb.setPrimaryClip(clipData)
                        mContext.toast(R.string.msg_copy_success)
                    }
                    R.id.tip_text2 -> { //删除
                        listener?.itemDel(bean, it, group, position)
                    }
                }
            })
            true
        }
        //文字绑定长按
        tvContent.setOnLongClickListener(longClickListener)
        //整个条目长按
        helper.convertView.setOnLongClickListener(longClickListener)
    }

    /**
     * Only group flag 1 can show a header; any other value shrinks the group row to 1 pixel and
     * gets a shared listener that does nothing.
     */
    override fun setGroupView(helper: CanHolderHelper, group: Int, position: Int, bean: Int) {
        if (bean == 1) {
            if (isWaterTitleGone) {
                helper.getTextView(R.id.tv_more).visibility = View.GONE
                helper.getImageView(R.id.iv_more).visibility = View.GONE
                // A height of 1 keeps the group row in the layout while making it visually absent.
                helper.convertView.layoutParams.height = 1
            } else {
                helper.getTextView(R.id.tv_more).visibility = View.VISIBLE
                helper.getImageView(R.id.iv_more).visibility = View.VISIBLE
                helper.convertView.layoutParams.height = dp2px(mContext, 44)
            }
            helper.convertView.setOnClickListener {
                // The guard makes the tap one-shot: once the flag is set, further taps do nothing
                // until it is false again.
                if (!isWaterTitleGone) {
                    isWaterTitleGone = true
                    listener?.openWaterComment()
                }
            }
        } else {
            helper.getTextView(R.id.tv_more).visibility = View.GONE
            helper.getImageView(R.id.iv_more).visibility = View.GONE
            helper.convertView.layoutParams.height = 1
            helper.convertView.setOnClickListener(CommentAdapterGroupClickListener)
        }

    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    interface ItemClickListener {

        fun itemDetail(bean: CommentBean, view: View)

        fun openWaterComment()

        fun itemFlower(bean: CommentBean, view: View)

        fun itemDel(bean: CommentBean, view: View, group: Int, position: Int)

        fun onClickChapter(bean: CommentBean, view: View)

        fun onClickContent(bean: CommentBean, view: View)

    }

    /**
     * Builds the copy/delete popup for one comment, anchored on its row. It returns the popup, or
     * null if building it throws. Each button dismisses the popup before passing the tapped view
     * to onClickListener, which tells copy from delete by view id.
     */
    private fun showTipPopupWindow(bean: CommentBean, anchorView: View, onClickListener: View.OnClickListener): PopupWindow? {
        try {
            val contentView = LayoutInflater.from(anchorView.context).inflate(R.layout.popuw_content_top_arrow_layout, null)
            var offsetX: Int = dp2px(mContext, 124)
            var offsetY: Int = dp2px(mContext, 46)

            val tipPop = BasePopupWindow(contentView, offsetX, offsetY, false)

            // The third entry and its divider are always hidden, though the entry is still wired
            // to dismiss and forward.
            val text3 = contentView.findViewById<TextView>(R.id.tip_text3)
            text3.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    tipPop.dismiss()
                    onClickListener.onClick(v)
                }
            })
            text3.visibility = View.GONE
            val reportLine = contentView.findViewById<View>(R.id.line_report)
            reportLine.visibility = View.GONE

            val text1 = contentView.findViewById<TextView>(R.id.tip_text1)
            text1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    tipPop.dismiss()
                    onClickListener.onClick(v)
                }
            })
            var delTV = contentView.findViewById<TextView>(R.id.tip_text2)
            val delLin = contentView.findViewById<View>(R.id.line)
            val userInfo = App.INSTANCE.userInfo
            // Delete shows only when a user is signed in and the comment's useridentifier, as a
            // string, equals that user's uid.
            if (userInfo != null && bean.useridentifier.toString() == userInfo.uid) {
                delTV.visibility = View.VISIBLE
                delLin.visibility = View.VISIBLE
                delTV.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        tipPop.dismiss()
                        onClickListener.onClick(v)
                    }
                })
            } else {
                delTV.visibility = View.GONE
                delLin.visibility = View.GONE

            }
            var tvContent: View? = anchorView.findViewById(R.id.tv_comment)
            // 列表滚动时关闭弹窗
            var onScrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    tipPop.dismiss()
                }
            }
            // Added per popup and removed in onDismiss, so listeners do not pile up on the
            // RecyclerView across long presses.
            mRecyclerView.addOnScrollListener(onScrollListener)
            tipPop.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    mRecyclerView.removeOnScrollListener(onScrollListener)
                    if (tvContent == null) {
                        return
                    }
                    tvContent?.setBackgroundResource(R.color.colorTransparent)
                }
            })
            // 设置PopupWindow的背景
            tipPop.setBackgroundDrawable(ColorDrawable())
            // A non-null background together with outside-touchable lets a touch outside the popup
            // dismiss it; focus stays off so the list keeps receiving input.
            tipPop.setOutsideTouchable(true)
            tipPop.setTouchable(true) // 设置popupwindow可点击

            tipPop.setFocusable(false) // 设置popupwindow不可聚焦
            // Returning false leaves touch handling to the popup's own views.
            tipPop.setTouchInterceptor { _, _ -> false }
            try {
                val autoLayoutConifg = AutoLayoutConifg.getInstance()
                // Half of 124dp is taken off half the screen width. For example, a 1080px screen
                // at density 3 gives 540 - 372/2 = 354, measured from the anchor's left edge. The
                // y offset lifts the popup from below the anchor to 15dp above the anchor's top.
                var xOffset = autoLayoutConifg.getScreenWidth() / 2 - dp2px(mContext, 124) / 2
                var yOffset = -anchorView.height - dp2px(mContext, 15)
                tipPop.showAsDropDown(anchorView, xOffset, yOffset)
                // The text is highlighted only after showing succeeds; on failure it is reset to
                // transparent, and otherwise onDismiss resets it.
                tvContent?.setBackgroundResource(R.color.color_282838)
            } catch (e: Exception) {
                e.printStackTrace()
                tvContent?.setBackgroundResource(R.color.colorTransparent)
            }
            return tipPop
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return null
    }




}
