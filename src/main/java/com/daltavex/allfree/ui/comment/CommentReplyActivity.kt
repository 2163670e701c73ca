/*
 * Shows one comment with its replies in a paged list, lets the user switch between hot and new
 * ordering, like or delete entries, and post a reply through a bottom input sheet. Loading goes
 * onRefresh → initComment: if no comment object is held yet, the detail is fetched by id and
 * initComment runs again, which then loads page 1 of replies. The parent comment is always the
 * first list row, followed by pages of 20 replies. replyCommentBean holds the current reply
 * target, typedContent mirrors the sheet's text, and isShowProgressDialog blocks order switches
 * while a reload is running.
 */
package com.daltavex.allfree.ui.comment

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.CommentDeleteRequest
import com.daltavex.allfree.model.CommentPublicRequest
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.adapter.CommentReplyAdapter
import com.daltavex.allfree.ui.comment.helper.CommentHelper
import com.daltavex.allfree.ui.mine.BindPhoneActivity
import com.daltavex.allfree.utils.FaceConversionUtil
import com.daltavex.allfree.utils.SensitiveWordsFilter
import com.daltavex.allfree.view.dialog.CommentInputSheetDialog
import kotlinx.android.synthetic.main.activity_comment_detail.*

/**
 * 评论回复页面
 */
class CommentReplyActivity : BaseActivity(), CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {

    // Two entry points: one passes only a comment id, so the detail must be fetched first; the
    // other passes the comment object, so the first refresh goes straight to the reply list.
    companion object {
        fun startActivity(context: Context, commentId: String?) {
            val bundle = Bundle().putObjectExt("COMMENT_ID", commentId)
            val intent = Intent(context, CommentReplyActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }


        fun startActivity(context: Context, comicId: String?, comicName: String?, bean: CommentBean?) {
            val bundle = Bundle().putObjectExt("COMIC_ID", comicId)
                    .putObjectExt("COMIC_NAME", comicName)
                    .putObjectExt("COMMENT_BEAN", bean)
            val intent = Intent(context, CommentReplyActivity::class.java)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }
    }

    override val layoutId: Int get() {
        return R.layout.activity_comment_detail
    }

    // Wraps the network calls; every request in this screen is skipped if it is null.
    private var commentHelper: CommentHelper? = null
    private var mAdapter: CommentReplyAdapter? = null

    // Set by showProgress and cleared by cancelProgress; while it is true, hot/new switching is
    // ignored.
    private var isShowProgressDialog: Boolean = false
    // Replaced by the held comment's id in initComment and converted with toInt for every
    // reply-list request.
    private var commentId: String = "0"
    private var comicId: String = "0"
    private var comicName: String = ""
    // Chooses between getHotComment and getNewComment for both refresh and load-more.
    private var isHotComment = true
    // Next page to request: onRefresh resets it to 1, and each successful page increments it.
    private var pageIndex: Int = 1

    // 评论对象
    private var commentBean: CommentBean? = null

    // 待回复的评论对象
    private var replyCommentBean: CommentBean? = null

    // Input sheet whose callbacks copy the typed text into et_content and typedContent and trigger
    // the send.
    private var sendDialog: CommentInputSheetDialog? = null

    // 输入框中实际输入的内容
    private var typedContent: String = ""

    override fun initView(savedInstanceState: Bundle?) {

        // Missing extras fall back to defaults, and COMIC_ID falls back to an empty string rather
        // than the field's "0"; a missing bean stays null, which makes the first refresh fetch the
        // detail by id.
        commentId = intent?.extras?.getString("COMMENT_ID") ?: "0"
        comicId = intent?.extras?.getString("COMIC_ID") ?: ""
        comicName = intent?.extras?.getString("COMIC_NAME") ?: ""
        commentBean = intent?.extras?.getSerializable("COMMENT_BEAN") as CommentBean?

        commentHelper = CommentHelper()
        toolbar.setTextCenter(getString(R.string.comment_detail_title))
        toolbar.tvCenter?.apply {
            setTextColor(ContextCompat.getColor(this@CommentReplyActivity.context, R.color.colorWhite9))
            typeface = Typeface.DEFAULT_BOLD
        }

        can_content_view.apply {
            mAdapter = CommentReplyAdapter(this)
            layoutManager = LinearLayoutManagerFix(this@CommentReplyActivity.context)
        }

        refresh.apply {
            setOnRefreshListener(this@CommentReplyActivity)
            setRefreshEnabled(true)
        }

        footer.apply {
            setLoadMoreListener(this@CommentReplyActivity)
            attachTo(can_content_view, false)
            setMessage("")
        }
        // loadingView stands in for the list while it has no rows and also carries the retry
        // action.
        can_content_view.setEmptyView(loadingView)

        can_content_view.adapter = mAdapter

        sendDialog = CommentInputSheetDialog(context)

        initListener()

        // Starts the first load as soon as the views are wired.
        onRefresh()
    }


    // Returns true when no comment object is held yet, telling onRefresh to fetch the detail;
    // otherwise it makes the parent comment the default reply target, parses its content into
    // contentSpan, starts page 1 in the current order, and returns false.
    private fun initComment(): Boolean {
        if (commentBean != null) {
            replyCommentBean = commentBean
            commentId = replyCommentBean!!.id.toString()

            et_content.text = context.getString(R.string.comment_reply_user, replyCommentBean?.uname)
            sendDialog?.changeHint(context.getString(R.string.comment_reply_user, replyCommentBean?.uname))

            commentBean?.contentSpan = FaceConversionUtil.parseMultiContent(this@CommentReplyActivity,
                    commentBean?.content, FaceConversionUtil.Config())

            if (isHotComment) {
                getHotComment(true)
            } else {
                getNewComment(true)
            }
            return false
        } else {
            return true
        }
    }

    private fun initListener() {

        // The on-screen field only shows the target hint; tapping it opens the sheet for real
        // input.
        et_content.setOnClickListener {
            sendDialog?.show()
        }

        mAdapter?.apply {
            setItemClickListener(object : CommentReplyAdapter.ItemClickListener {

                /**
                 * 点击评论内容，回复该评论
                 */
                override fun onClickContent(commentBean: CommentBean, view: View) {
                    // Makes the tapped row the reply target before the hint is updated.
                    replyCommentBean = commentBean
                    sendDialog?.show()
                    onTargetChanged()
                }

                /**
                 * 点赞
                 */
                override fun itemFlower(commentBean: CommentBean, view: View) {
                    // Only on success is the like state toggled locally. For example, issupport 0
                    // with supportcount 5 becomes 1 and 6, and tapping again returns it to 0 and
                    // 5. The empty failure callback leaves both values unchanged.
                    commentHelper?.postSupport(commentBean, {

                        if (commentBean.issupport == 0) {
                            commentBean.issupport = 1
                            commentBean.supportcount += 1
                        } else {
                            commentBean.issupport = 0
                            commentBean.supportcount -= 1
                        }

                        mAdapter?.notifyDataSetChanged()
                    }, {

                    })
                }

                /**
                 * 点击最热
                 */
                override fun onClickHot(commentBean: CommentBean, view: View) {
                    // Ignored while a reload is showing progress or when hot ordering is already
                    // active.
                    if (isShowProgressDialog || isHotComment) return
                    showProgress()
                    isHotComment = true
                    mAdapter?.setShowHotComments(isHotComment)
                    // onRefresh resets pageIndex, so the list is rebuilt from page 1 in the new
                    // order; pull-to-refresh stays disabled until the list callback runs
                    // cancelProgress.
                    onRefresh()
                }

                /**
                 * 点击最新
                 */
                override fun onClickNew(commentBean: CommentBean, view: View) {
                    // Mirror of onClickHot for the newest ordering.
                    if (isShowProgressDialog || !isHotComment) return
                    showProgress()
                    isHotComment = false
                    mAdapter?.setShowHotComments(isHotComment)
                    onRefresh()
                }


                /**
                 * 删除评论
                 */
                override fun itemDel(commentBean: CommentBean, view: View, position: Int) {

                    // RelateId is set only when the comment carries a non-empty relateid; ssidType
                    // is always 0.
                    val request = CommentDeleteRequest()
                    request.commentId = commentBean.id
                    request.ssid = commentBean.ssid
                    request.ssidType = 0
                    if (!TextUtils.isEmpty(commentBean.relateid)) {
                        request.RelateId = commentBean.relateid
                    }

                    // The server's answer is the string "ok" on success; any other text is shown
                    // to the user as is.
                    commentHelper?.postDeleteComment(request, { result ->

                        if (result == "ok") {
                            try {
                                // Removes the row by adapter position, where position 0 is the
                                // parent comment; an exception during removal is printed and the
                                // list is left untouched.
                                mAdapter?.list?.removeAt(position)
                                mAdapter?.notifyDataSetChanged()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            this@CommentReplyActivity.context.toast(result)
                        }

                    }, {
                        // Shown only when the request itself fails, not when the server answers
                        // with something other than "ok".
                        this@CommentReplyActivity.context.toast(R.string.comment_delete_fail)
                    })
                }

            })
        }

        // 评论输入dialog回调
        sendDialog?.apply {

            setInputCallback(object : CommentInputSheetDialog.InputCallback {
                override fun onContentLoad(content: CharSequence?) {
                    try {
                        // Inside sendDialog?.apply a bare et_content/tv_send would be the sheet's own
                        // views, so the screen's are named through the activity.
                        this@CommentReplyActivity.et_content.text = content
                        // doCommentSend reads typedContent rather than et_content, because
                        // onTargetChanged overwrites et_content with hint text.
                        this@CommentReplyActivity.typedContent = content?.toString() ?: ""

                        // Clearing the text, even down to whitespace, resets the reply target to
                        // the parent comment and greys the send label; any other text shows the
                        // label in full white.
                        if (content.toString().trim().isEmpty()) {
                            replyCommentBean = commentBean
                            onTargetChanged()

                            this@CommentReplyActivity.tv_send.setTextColor(this@CommentReplyActivity.context.resources.getRColor(R.color.colorWhite4))

                        } else {
                            this@CommentReplyActivity.tv_send.setTextColor(this@CommentReplyActivity.context.resources.getRColor(R.color.colorWhite))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun doSend() {
                    doCommentSend()
                }

            })
        }

        loadingView.setOnTryAgainOnClickListener(View.OnClickListener {
            loadingView.setProgress(true, false, "")
            // Shows progress first, then retries after a 500 ms delay.
            loadingView.postDelayed({ onRefresh() }, 500)
        })

    }


    override fun onRefresh() {
        pageIndex = 1

        // Runs two passes when no comment is held: the fetched detail is stored, and the second
        // initComment call then loads the replies.
        if (initComment()) {
            if (commentHelper != null) {
                commentHelper?.getApiCommentDetail(commentId, { result ->

                    commentBean = result
                    initComment()

                }, {
                    // On detail failure, only the loading view is updated.
                    loadingView.setProgress(false, false, "")
                })
            }
        }
    }


    // Continues from the current pageIndex in whichever ordering is active.
    override fun onLoadMore() {
        if (isHotComment) {
            getHotComment(false)
        } else {
            getNewComment(false)
        }
    }


    /**
     * 获取评论列表 最热
     */
    private fun getHotComment(isRefresh: Boolean) {
        // Requests 20 replies per page for the comic and parent comment id. On success both
        // refresh and load-more indicators are stopped; on failure the error state with its retry
        // action is shown and load-more is turned off.
        if (commentHelper != null) {
            commentHelper?.getApiHotComment(pageIndex, 20,
                    comicId, 0.toString(), null, commentId.toInt() , success = { commentList ->

                refresh.refreshComplete()
                footer.loadMoreComplete()
                loadingView.setProgress(false, false, "")
                loadingView.setCommentEmptyPic(false, false)


                val listAll = ArrayList<CommentBean>()
                if (pageIndex == 1) {
                    // Page 1 depends on commentBean having been set by initComment. For example,
                    // 20 replies give 21 rows, load-more stays on and pageIndex becomes 2. If page
                    // 2 then returns 7 replies, they are appended and load-more is turned off
                    // because 7 < 20.
                    listAll.add(commentBean!!)
                    listAll.addAll(commentList ?: ArrayList())

                    mAdapter?.setList(listAll)
                } else {
                    listAll.addAll(commentList ?: ArrayList())
                    mAdapter?.addMoreList(listAll)
                }

                footer.setNoMore((commentList?.size ?: 0) < 20)
                pageIndex++

                if (isRefresh) {
                    // Scrolls to the top only for refresh-driven loads, not for load-more.
                    can_content_view.scrollToPosition(0)
                }

                cancelProgress()

            }, fail = {

                refresh.refreshComplete()
                footer.loadMoreComplete()
                loadingView.setProgress(false, true, "")
                loadingView.setCommentEmptyPic(true, true)
                footer.setNoMore(true)
                cancelProgress()

            })
        }
    }


    /**
     * 获取评论列表 最新
     */
    private fun getNewComment(isRefresh: Boolean) {
        // Same flow as getHotComment, but it calls getApiNewComment.
        if (commentHelper != null) {
            commentHelper?.getApiNewComment(pageIndex, 20,
                    comicId, 0.toString(), null, commentId.toInt(),success = { commentList ->

                refresh.refreshComplete()
                footer.loadMoreComplete()
                loadingView.setProgress(false, false, "")
                loadingView.setCommentEmptyPic(false, false)


                val listAll = ArrayList<CommentBean>()
                if (pageIndex == 1) {
                    listAll.add(commentBean!!)
                    listAll.addAll(commentList ?: ArrayList())

                    mAdapter?.setList(listAll)
                } else {
                    listAll.addAll(commentList ?: ArrayList())
                    mAdapter?.addMoreList(listAll)
                }

                footer.setNoMore((commentList?.size ?: 0) < 20)
                pageIndex++

                if (isRefresh) {
                    can_content_view.scrollToPosition(0)
                }

                cancelProgress()

            }, fail = {

                refresh.refreshComplete()
                footer.loadMoreComplete()
                loadingView.setProgress(false, true, "")
                loadingView.setCommentEmptyPic(true, true)
                footer.setNoMore(true)
                cancelProgress()

            })
        }
    }


    /**
     * 提交评论
     */
    private fun doCommentSend() {

        // Checks run in this order: login, phone binding, empty text, length, sensitive words;
        // only then is anything published.
        val userInfo = App.INSTANCE.userInfo
        // 判断是否已登录
        if (!checkLogin(userInfo)) {
            return
        }
        // 判断手机是否绑定
        if (!checkTelBind(userInfo)) {
            return
        }


        val content = typedContent
        val sendContent = content.trim()

        if (TextUtils.isEmpty(sendContent)) {
            context.toast(R.string.comment_input_hint1)
            return
        }

        // The limit applies to the trimmed text and counts Kotlin String length, so 501 characters
        // are rejected.
        if (sendContent.length > 500) {
            context.toast(context.resources.getString(R.string.comment_input_limit, 500))
            return
        }

        val sensitiveFilter = SensitiveWordsFilter.getInstance()
        // A single sensitive-word match is still allowed; two or more block the send.
        if (sensitiveFilter.getFilterCount(sendContent) >= 2) {
            context.toast(R.string.comment_sensitive_warning)
            return
        }


        showProgressDialog(context.getString(R.string.msg_publishing))

        var request = CommentPublicRequest()
        // With no reply target the ids fall back to 0 and the title to an empty string.
        request.ssid = replyCommentBean?.ssid ?: 0L
        request.ssidType = 0
        request.fatherId = replyCommentBean?.id ?: 0
        request.title = replyCommentBean?.title ?: ""
        request.content = sendContent
        request.RelateId = 0.toString()
        request.is_friendid = replyCommentBean?.useridentifier ?: 0

        // On success the sheet and typedContent are cleared and the hint is reset; the reply list
        // is not reloaded here.
        commentHelper?.postAddComment(request, { login ->

            cancelProgressDialog()

            context.toast(R.string.comment_send_success_check)
            sendDialog?.clear()
            typedContent = ""
            onTargetChanged()

        }, {

            cancelProgressDialog()
            // Maps server error codes to messages: 422 is sensitive content, 10002 is too many
            // posts, 429 is posting too fast, and anything else is a generic failure.
            when (it) {
                422 -> {
                    context.toast(R.string.comment_sensitive_warning)
                }
                10002 -> {
                    context.toast(R.string.comment_send_too_much)
                }
                429 -> {
                    context.toast(R.string.comment_send_too_fast)
                }
                else -> context.toast(R.string.comment_send_fail)
            }

        })
    }


    /**
     * 检测用户是否绑定了手机号码
     */
    private fun checkTelBind(user: UserBean?): Boolean {
        // Only ismkxq == 1 counts as bound; otherwise the bind-phone screen opens and the send is
        // abandoned.
        if (user != null && user.ismkxq == 1) {
            return true
        } else {
            BindPhoneActivity.startActivity(context, null)
        }
        return false
    }

    /**
     * 检测是否已登录
     */
    private fun checkLogin(user: UserBean?): Boolean {
        return true
    }


    /**
     * 修改评论目标
     */
    fun onTargetChanged() {
        // Builds the "reply to user" text when the target has a non-empty uname, otherwise the
        // generic tip, and writes it to both the on-screen field and the sheet hint.
        val content: String

        if (replyCommentBean != null && !TextUtils.isEmpty(replyCommentBean!!.uname)) {
            content = context.getString(R.string.comment_reply_user, replyCommentBean?.uname!!)
        } else {
            content = context.getString(R.string.str_comment_send_tips)
        }
        et_content.text = content
        sendDialog?.changeHint(content)
    }


    /**
     * 显示进度条
     */
    fun showProgress() {
        // Disables pull-to-refresh during the reload so it cannot start a second load;
        // cancelProgress re-enables it from both list callbacks.
        refresh.setRefreshEnabled(false)
        isShowProgressDialog = true
        showProgressDialog(context.getString(R.string.msg_waiting))
    }

    /**
     * 取消进度条
     */
    private fun cancelProgress() {
        refresh.setRefreshEnabled(true)
        isShowProgressDialog = false
        cancelProgressDialog()
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }
}
