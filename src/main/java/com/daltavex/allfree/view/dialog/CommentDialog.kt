/*
 * Shows a bottom-anchored dialog that lists comments for a comic, or for one chapter when a
 * chapter id is given, and lets the user like, delete, reply to and post comments. Construction
 * inflates the layout, sizes the window and wires the listeners. Once the sensitive-word request
 * answers either way, it calls initData, which loads page 1 of hot or new comments plus the total
 * count. Each page of 20 hot or new items is appended to a list shown as group 0; a short page
 * marks that source complete and chains to the water comments, shown as group 1, which later
 * load-more calls keep paging. Text entry lives in CommentInputSheetDialog, whose callbacks mirror
 * the typed text here and trigger doCommentSend.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.canyinghao.canrecyclerview.LinearLayoutManagerFix
import com.canyinghao.canrecyclerview.RecyclerViewEmpty
import com.canyinghao.canrefresh.CanRefreshLayout
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.getScreenHeight
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.CommentDeleteRequest
import com.daltavex.allfree.model.CommentPublicRequest
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.adapter.CommentAdapter
import com.daltavex.allfree.ui.comment.CommentReplyActivity
import com.daltavex.allfree.ui.comment.helper.CommentHelper
import com.daltavex.allfree.ui.mine.BindPhoneActivity
import com.daltavex.allfree.utils.PreferenceUtil
import com.daltavex.allfree.utils.SensitiveWordsFilter
import com.daltavex.allfree.view.other.SwitchButton
import com.daltavex.allfree.view.progress.LoadMoreView
import com.daltavex.allfree.view.progress.ProgressLoadingView

/**
 * The dialog is its own refresh and load-more listener, registered in initView. A non-empty
 * chapterId selects chapter mode; an empty or null chapterId shows comic-wide comments.
 */
class CommentDialog(context: Context?, comicId: String, chapterId: String?, chapterName: String?, comicDBean: ComicDBean?) : BaseAppCompatDialog(context), CanRefreshLayout.OnRefreshListener, CanRecyclerViewHeaderFooter.OnLoadMoreListener {
    /**
     * Created in initView; its InputCallback feeds typedContent and triggers sending.
     */
    internal var sendDialog: CommentInputSheetDialog? = null

    // 输入框中实际输入的内容
    private var typedContent: String = ""
    /**
     * Group keys in display order: 0 for the hot or new list and 1 for the water list. Entry i
     * pairs with childList[i].
     */
    private var groupList: MutableList<Int> = ArrayList()
    /**
     * Stores the very list objects hotList, newList, waterList or waterEmptyList, so items later
     * appended to those lists show up here without being re-added.
     */
    private var childList: MutableList<MutableList<CommentBean>> = ArrayList()
    private val hotList: MutableList<CommentBean> = ArrayList()
    private val newList: MutableList<CommentBean> = ArrayList()
    private val waterList: MutableList<CommentBean> = ArrayList()
    /**
     * Never filled here; it backs group 1 when the adapter's isWaterTitleGone is false, until
     * showWaterComment puts waterList in its place.
     */
    private val waterEmptyList: MutableList<CommentBean> = ArrayList()
    /**
     * True while a hot or new page request is pending; onLoadMore ignores calls until a callback
     * resets it.
     */
    private var flagLoading: Boolean = false
    /**
     * Chooses between getHotComment and getNewComment, and decides which primary list the empty
     * checks look at.
     */
    private var isHotComment: Boolean = true
    /**
     * Set once a hot or new page returns fewer than 20 items; after that, onLoadMore pages water
     * comments instead.
     */
    private var isLoadCommentComplete: Boolean = false //是否加载评论已完成

    /**
     * Next hot or new page to request. initData resets it to 1 and every answered page increments
     * it; for example, after two full pages it is 3.
     */
    private var pageIndex: Int = 1
    /**
     * Next water page, counted apart from pageIndex because the two sources page independently.
     */
    private var pageIndexWater: Int = 1

    internal var comicId: String = ""
    private var chapterId: String? = ""
    private var chapterName: String? = ""

    private var comicDBean: ComicDBean? = null
    private var mContext: Context? = null
    internal var mAdapter: CommentAdapter? = null
    /**
     * True only for the first load and for retry. When it is false (pull-to-refresh, tab switch,
     * load-more), a failure or empty result leaves the loading view alone.
     */
    internal var isShowLoading: Boolean = true
    internal var commentHelper: CommentHelper? = null
    /**
     * Blocks the hot/new tab clicks while a switch is still waiting. It is only ever set when the
     * host is a BaseActivity.
     */
    private var isShowProgressDialog: Boolean = false
    /**
     * When non-null, doCommentSend posts a reply under this comment instead of a top-level
     * comment.
     */
    internal var replyCommentBean: CommentBean? = null //目标
    /**
     * Once true, initData no longer opens the input sheet for low comment counts. The chapter and
     * comic switch clicks pass true to the new dialog.
     */
    private var isAlreadyShowInitSendDialog: Boolean = false

    init {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_af_comment_comic, null))

        this.mContext = context
        val window = this.window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            window.decorView.setPadding(0, 0, 0, 0)
            window.setBackgroundDrawableResource(R.color.colorTransparent)
            // Pan mode makes the soft keyboard shift the window rather than resize the list.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

            val wlp = window.attributes
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT
            // Height is the screen height minus dp2px(context, 105). If that gives 315 px on a
            // 2000 px screen, the dialog is 1685 px tall. A null context throws here because of
            // the !!.
            wlp.height = context?.getScreenHeight()!! - dp2px(context, 105)
            wlp.windowAnimations = R.style.DialogAnimation
            window.attributes = wlp
        }

        // Assigned before initView, which reads chapterId, chapterName and comicDBean.
        this.comicId = comicId
        this.chapterId = chapterId
        this.chapterName = chapterName
        this.comicDBean = comicDBean
        initView()
    }

    private fun initView() {
        // Chapter mode shows the chapter name, a link to comic-wide comments and the show-comments
        // switch. The counter starts at "0" until getCommentCount answers.
        if (!TextUtils.isEmpty(this.chapterId)) {
            findViewById<TextView>(R.id.tv_comic_name).text = this.chapterName
            findViewById<TextView>(R.id.tv_comic_comment).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_comic_comment).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_comment_count).text = context.getString(R.string.comment_chapter_comment_count, "0")
            findViewById<SwitchButton>(R.id.sb_comment).visibility = View.VISIBLE
        } else {
            // Comic mode takes the title from the comic name when known and hides the chapter link
            // and the switch.
            if (comicDBean != null) {
                findViewById<TextView>(R.id.tv_comic_name).text = getContext().getString(R.string.comment_comic_title, comicDBean?.comic_name)
            }
            findViewById<TextView>(R.id.tv_comic_comment).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_comic_comment).visibility = View.GONE
            findViewById<TextView>(R.id.tv_comment_count).text = context.getString(R.string.comment_comment_count, "0")
            findViewById<SwitchButton>(R.id.sb_comment).visibility = View.GONE
        }

        commentHelper = CommentHelper()

        this.mAdapter = CommentAdapter(this.findViewById(R.id.can_content_view))
        // Chapter labels on items are turned on only in comic-wide mode, where comments can come
        // from different chapters.
        this.mAdapter?.isShowChapterView = TextUtils.isEmpty(this.chapterId)

        findViewById<RecyclerViewEmpty>(R.id.can_content_view).layoutManager = LinearLayoutManagerFix(context)
        findViewById<RecyclerViewEmpty>(R.id.can_content_view).adapter = this.mAdapter

        findViewById<CanRefreshLayout>(R.id.refresh).setOnRefreshListener(this)
        findViewById<CanRefreshLayout>(R.id.refresh).isRefreshEnabled = true
        findViewById<LoadMoreView>(R.id.footer).setLoadMoreListener(this)
        findViewById<LoadMoreView>(R.id.footer).attachTo(findViewById(R.id.can_content_view), false)
        findViewById<LoadMoreView>(R.id.footer).setMessage("")

        // The loading view starts in its progress state and stays visible until a callback hides
        // it.
        findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(true, false, "")
        findViewById<ProgressLoadingView>(R.id.loadingView).visibility = View.VISIBLE
        sendDialog = CommentInputSheetDialog(getContext())

        findViewById<SwitchButton>(R.id.sb_comment).isChecked = PreferenceUtil.isCommentShow()
        initListener()
        isShowLoading = true
        // Both callbacks call initData, so comments load whatever the outcome of the
        // sensitive-word request.
        commentHelper?.getSensitiveWords({
            initData()
        }, {
            initData()
        })
    }

    private fun initListener() {

        // Replaces this chapter dialog with a comic-wide one (empty chapterId). Passing true keeps
        // the new dialog from popping up the input sheet.
        findViewById<TextView>(R.id.tv_comic_comment).setOnClickListener {
            this@CommentDialog.dismiss()
            CommentDialog(mContext, comicId, "", "", comicDBean).setIsAlreadyShowInitSendDialog(true).show()
        }

        // Saves the switch state, then posts an Intent with action
        // ACTION_SWITCH_COMMENT_SHOW_STATUS to App.INSTANCE.dataIntent for whatever observes it.
        findViewById<SwitchButton>(R.id.sb_comment).setOnCheckedChangeListener { buttonView, isChecked ->
            PreferenceUtil.putCommentShow(isChecked)
            App.INSTANCE.dataIntent.value = Intent("ACTION_SWITCH_COMMENT_SHOW_STATUS")
        }

        mAdapter?.setItemClickListener(object : CommentAdapter.ItemClickListener {
            override fun itemFlower(bean: CommentBean, view: View) {
                // The local toggle runs only in the first callback and flips whatever state the
                // bean holds: issupport 0 with supportcount 12 becomes 1 and 13, and issupport 1
                // with 13 becomes 0 and 12. The other callback leaves the item unchanged.
                commentHelper?.postSupport(bean, { mData ->
                    if (bean.issupport == 0) {
                        bean.issupport = 1
                        bean.supportcount = bean.supportcount + 1
                    } else {
                        bean.issupport = 0
                        bean.supportcount = bean.supportcount + -1
                    }
                    mAdapter?.notifyDataSetChanged()
                }, {})
            }

            override fun itemDetail(beanItem: CommentBean, view: View) {
                CommentReplyActivity.startActivity(getContext(), comicId, comicDBean?.comic_name, beanItem)
            }

            override fun itemDel(bean: CommentBean, view: View, group: Int, position: Int) {
                // ssidType is fixed at 0, as in the requests built by doCommentSend. RelateId is
                // set only when the comment has a relateid.
                val request = CommentDeleteRequest()
                request.commentId = bean.id
                request.ssid = bean.ssid
                request.ssidType = 0
                if (!TextUtils.isEmpty(bean.relateid)) {
                    request.RelateId = bean.relateid
                }
                // Only the literal reply "ok" removes the row; any other message is toasted and
                // the list is left unchanged.
                commentHelper?.postDeleteComment(request, { message ->
                    if (message == "ok") {
                        try {
                            // Removes the row from the adapter's child list for that group. An
                            // out-of-range group or position throws and is caught, so the display
                            // stays as it was.
                            mAdapter?.childList?.get(group)!!.removeAt(position)
                            mAdapter?.resetStatus()
                            mAdapter?.notifyDataSetChanged()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        getContext().toast(message)
                    }
                }, {
                    getContext().toast(R.string.comment_delete_fail)
                })
            }

            // Opens the dialog for the chapter given by the comment's relateid and relateInfo,
            // again suppressing the automatic input sheet.
            override fun onClickChapter(beanItem: CommentBean, view: View) {
                this@CommentDialog.dismiss()
                CommentDialog(mContext, comicId, beanItem.relateid, beanItem.relateInfo, comicDBean).setIsAlreadyShowInitSendDialog(true).show()
            }

            override fun openWaterComment() {
                showWaterComment()
            }

            // Tapping comment text makes that comment the reply target. The sheet is shown first,
            // then onTargetChanged(false) sets a hint naming the author.
            override fun onClickContent(bean: CommentBean, view: View) {
                replyCommentBean = bean
                sendDialog?.show()
                onTargetChanged(false)
            }
        })

        findViewById<TextView>(R.id.tv_hot_comment).setOnClickListener {
            // A tab click does nothing if that tab is already active or a switch is still waiting.
            // Setting isShowLoading to false keeps a failure from touching the loading view.
            if (!isShowProgressDialog && !isHotComment) {
                showProgressDialog()
                isHotComment = true
                isShowLoading = false
                findViewById<TextView>(R.id.tv_hot_comment).setTextColor(getRColor(context.resources, R.color.color_FFD73B))
                findViewById<TextView>(R.id.tv_new_comment).setTextColor(getRColor(context.resources, R.color.colorWhite4))
                initData()
            }
        }
        findViewById<TextView>(R.id.tv_new_comment).setOnClickListener {
            if (!isShowProgressDialog && isHotComment) {
                showProgressDialog()
                isHotComment = false
                isShowLoading = false
                findViewById<TextView>(R.id.tv_new_comment).setTextColor(getRColor(context.resources, R.color.color_FFD73B))
                findViewById<TextView>(R.id.tv_hot_comment).setTextColor(getRColor(context.resources, R.color.colorWhite4))
                initData()
            }
        }

        // Reopens the sheet with the generic hint; replyCommentBean keeps whatever target it had.
        findViewById<TextView>(R.id.et_content).setOnClickListener {
            sendDialog?.changeHint(context.resources.getString(R.string.str_comment_send_tips))
            sendDialog?.show()
        }
        sendDialog?.setInputCallback(object : CommentInputSheetDialog.InputCallback {
            // Receives the sheet's text and mirrors it into et_content and typedContent, which is
            // what doCommentSend reads.
            override fun onContentLoad(content: CharSequence?) {
                try {
                    findViewById<TextView>(R.id.et_content).text = content
                    typedContent = content?.toString() ?: ""
                    val string = content.toString()
                    // Whitespace-only text counts as empty: onTargetChanged(true) writes the
                    // generic hint back into et_content, and the send label is dimmed.
                    if (TextUtils.isEmpty(string.trim())) {
                        onTargetChanged(true)
                        findViewById<TextView>(R.id.tv_send).setTextColor(getRColor(context.resources, R.color.colorWhite4))
                    } else {
                        findViewById<TextView>(R.id.tv_send).setTextColor(getRColor(context.resources, R.color.colorWhite))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            override fun doSend() {
                doCommentSend()
            }
        })

        // Shows the progress state, then reloads after 500 ms with isShowLoading set to true, so a
        // second failure is reported again.
        findViewById<ProgressLoadingView>(R.id.loadingView).setOnTryAgainOnClickListener {
            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(true, false, "")
            findViewById<ProgressLoadingView>(R.id.loadingView).postDelayed({
                isShowLoading = true
                initData()
            }, 500)
        }
    }

    /**
     * Resetting both counters to 1 sends the next callbacks into their page-1 branches, which
     * clear and rebuild the groups.
     */
    fun initData() {
        pageIndex = 1
        pageIndexWater = 1
        if (isHotComment) {
            getHotComment(true)
        } else {
            getNewComment(true)
        }

        // Started right after the page request; its callback touches only the header counter and
        // the input sheet. A count of 0 keeps the "0" label from initView, while larger counts are
        // formatted by Utils.getStringByLongNumber into the comic or chapter string. A count of 5,
        // or 0, while the flag is still false opens the sheet once with the generic hint; the flag
        // then stays true, so a refresh does not reopen it.
        commentHelper?.
                getCommentCount(comicId, chapterId, { aLong ->
                    if (aLong!! > 0) {
                        if (TextUtils.isEmpty(chapterId)) {
                            findViewById<TextView>(R.id.tv_comment_count).text = context.getString(R.string.comment_comment_count, Utils.getStringByLongNumber(aLong))
                        } else {
                            findViewById<TextView>(R.id.tv_comment_count).text = context.getString(R.string.comment_chapter_comment_count, Utils.getStringByLongNumber(aLong))
                        }
                    }
                    if (aLong < 10 && !isAlreadyShowInitSendDialog) {
                        isAlreadyShowInitSendDialog = true
                        sendDialog?.show()
                        onTargetChanged(true)
                    }
                }, {})
    }

    /**
     * Pull-to-refresh reloads with isShowLoading false, so failures do not change the loading
     * view.
     */
    override fun onRefresh() {
        isShowLoading = false
        initData()
    }

    /**
     * Ignored once the footer reports no more items, or while a hot or new request is pending.
     */
    override fun onLoadMore() {
        if (findViewById<LoadMoreView>(R.id.footer).isNoMore) {
            return
        }
        if (flagLoading) {
            return
        }
        isShowLoading = false
        // After a short primary page, every further load-more fetches the next water page.
        if (isLoadCommentComplete) {
            getWaterComment()
        } else {
            if (isHotComment) {
                getHotComment(false)
            } else {
                getNewComment(false)
            }
        }
    }

    private fun getHotComment(isRefresh: Boolean) {
        flagLoading = true
        commentHelper
                ?.getApiHotComment(pageIndex, 20, comicId, chapterId, comicDBean, 0, { data ->
                    flagLoading = false
                    // Page 1 rebuilds the structure, with group 0 backed by hotList. It also
                    // clears the complete flag so that paging goes back to hot comments.
                    if (pageIndex == 1) {
                        isLoadCommentComplete = false
                        groupList.clear()
                        childList.clear()
                        hotList.clear()
                        groupList.add(0)
                        childList.add(hotList)
                    }

                    var dataList = data
                    // A null or empty answer is treated as an empty list, which counts as a short
                    // page.
                    if (Utils.isEmpty(dataList)) {
                        dataList = ArrayList()
                    }
                    hotList.addAll(dataList!!.filterNotNull())

                    // Fewer than 20 items ends hot paging. For example, 7 items on page 1 set the
                    // complete flag and leave the refresh finish, setList and loading-view
                    // handling to getWaterComment. A full page of 20 keeps the footer open for the
                    // next hot page.
                    if (dataList.size < 20) {
                        isLoadCommentComplete = true
                        getWaterComment()
                    } else {
                        if (pageIndex == 1) {
                            findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
                            cancelProgressDialog()

                            mAdapter?.resetStatus()
                            // setList runs only on page 1. Later pages reach the adapter through
                            // the shared hotList plus notifyDataSetChanged.
                            mAdapter?.setList(groupList, childList)

                            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, false, "")
                            findViewById<ProgressLoadingView>(R.id.loadingView).visibility = View.GONE
                        }
                        mAdapter?.notifyDataSetChanged()
                        findViewById<LoadMoreView>(R.id.footer).loadMoreComplete()
                        findViewById<LoadMoreView>(R.id.footer).isNoMore = false
                    }
                    // Incremented on both branches, so after a short page 1 pageIndex is 2 even
                    // though hot paging is over.
                    pageIndex++

                    if (isRefresh) {
                        // Only initData passes true, so load-more keeps the scroll position.
                        findViewById<RecyclerViewEmpty>(R.id.can_content_view).scrollToPosition(0)
                    }
                }, {
                    // On failure the footer is marked as having no more items, which stops
                    // load-more until a refresh or tab switch reloads. The loading view changes
                    // only when isShowLoading is set.
                    flagLoading = false
                    findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
                    findViewById<LoadMoreView>(R.id.footer).loadMoreComplete()
                    if (isShowLoading) {
                        findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, true, "")
                    }
                    findViewById<LoadMoreView>(R.id.footer).isNoMore = true
                    cancelProgressDialog()
                })
    }

    /**
     * Follows the same flow as getHotComment, using newList as group 0 and the new-comment
     * request.
     */
    private fun getNewComment(isRefresh: Boolean) {
        flagLoading = true
        commentHelper
                ?.getApiNewComment(pageIndex, 20, comicId, chapterId, comicDBean, 0, { data ->
                    flagLoading = false
                    if (pageIndex == 1) {
                        isLoadCommentComplete = false
                        groupList.clear()
                        childList.clear()
                        newList.clear()
                        groupList.add(0)
                        childList.add(newList)
                    }

                    var dataList = data
                    if (Utils.isEmpty(dataList)) {
                        dataList = ArrayList()
                    }
                    newList.addAll(dataList!!.filterNotNull())
                    if (dataList.size < 20) {
                        isLoadCommentComplete = true
                        getWaterComment()
                    } else {
                        if (pageIndex == 1) {
                            findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
                            cancelProgressDialog()

                            mAdapter?.resetStatus()
                            mAdapter?.setList(groupList, childList)

                            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, false, "")
                            findViewById<ProgressLoadingView>(R.id.loadingView).visibility = View.GONE
                        }
                        mAdapter?.notifyDataSetChanged()
                        findViewById<LoadMoreView>(R.id.footer).loadMoreComplete()
                        findViewById<LoadMoreView>(R.id.footer).isNoMore = false
                    }
                    pageIndex++
                    if (isRefresh) {
                        findViewById<RecyclerViewEmpty>(R.id.can_content_view).scrollToPosition(0)
                    }
                }, {
                    flagLoading = false
                    findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
                    findViewById<LoadMoreView>(R.id.footer).loadMoreComplete()
                    if (isShowLoading) {
                        findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, true, "")
                    }
                    findViewById<LoadMoreView>(R.id.footer).isNoMore = true
                    cancelProgressDialog()
                })
    }

    /**
     * Does not set flagLoading, and always finishes the refresh, footer and progress dialog
     * itself, because it also serves as the tail of a short hot or new page.
     */
    private fun getWaterComment() {
        commentHelper
                ?.getApiWaterComment(pageIndexWater, 20, comicId, chapterId, comicDBean, 0, { data ->
                    var dataList = data

                    findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
                    findViewById<LoadMoreView>(R.id.footer).loadMoreComplete()
                    cancelProgressDialog()

                    // Page 1 decides whether there is anything to show. No water data plus an
                    // empty primary list for the active tab clears everything through
                    // setEmptyView. It returns before pageIndexWater is incremented, so the next
                    // call asks for page 1 again.
                    if (pageIndexWater == 1) {
                        waterList.clear()
                        if (isHotComment && Utils.isEmpty(dataList) && hotList.isEmpty()) {
                            setEmptyView()
                            return@getApiWaterComment
                        }
                        if (!isHotComment && Utils.isEmpty(dataList) && newList.isEmpty()) {
                            setEmptyView()
                            return@getApiWaterComment
                        }
                        // Group 1 is added only when the first water page has items.
                        // isWaterTitleGone decides whether it is backed by waterList or by
                        // waterEmptyList, which keeps the items out of the group until
                        // showWaterComment.
                        if (Utils.isNotEmpty(dataList)) {
                            groupList.add(1)

                            if (mAdapter?.isWaterTitleGone!!) {
                                childList.add(waterList)
                            } else {
                                childList.add(waterEmptyList)
                                findViewById<LoadMoreView>(R.id.footer).isNoMore = true
                            }
                        }

                        // Page 1 always hands the lists over again, which also publishes the
                        // primary list when its own page was short.
                        mAdapter?.resetStatus()
                        mAdapter?.setList(groupList, childList)
                    }

                    if (Utils.isEmpty(dataList)) {
                        dataList = ArrayList()
                    }
                    waterList.addAll(dataList!!.filterNotNull())
                    mAdapter?.notifyDataSetChanged()
                    // A water page of 20 keeps the footer open; a page of 12 marks it as having no
                    // more items.
                    findViewById<LoadMoreView>(R.id.footer).isNoMore = dataList.size < 20
                    // Hides the loading view once the active tab has primary or water items to
                    // show.
                    if (isHotComment && (Utils.isNotEmpty(dataList) || !hotList.isEmpty())) {
                        findViewById<ProgressLoadingView>(R.id.loadingView).visibility = View.GONE
                    }
                    if (!isHotComment && (Utils.isNotEmpty(dataList) || !newList.isEmpty())) {
                        findViewById<ProgressLoadingView>(R.id.loadingView).visibility = View.GONE
                    }
                    pageIndexWater++
                }, {
                    findViewById<CanRefreshLayout>(R.id.refresh).refreshComplete()
                    findViewById<LoadMoreView>(R.id.footer).loadMoreComplete()
                    findViewById<LoadMoreView>(R.id.footer).isNoMore = true

                    // A water failure on page 1 still publishes the groups collected so far, so a
                    // short hot or new page stays visible.
                    if (pageIndexWater == 1) {
                        waterList.clear()
                        mAdapter?.resetStatus()
                        mAdapter?.setList(groupList, childList)
                    }

                    // With isShowLoading set, the loading view moves to its failure state only if
                    // the active tab has no primary and no water items.
                    if (isShowLoading) {
                        if (isHotComment && hotList.isEmpty() && waterList.isEmpty()) {
                            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, true, "")
                        }
                        if (!isHotComment && newList.isEmpty() && waterList.isEmpty()) {
                            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, true, "")
                        }
                    }
                    cancelProgressDialog()
                })
    }

    /**
     * Clears every list and group and closes the footer. On a first load or retry it switches the
     * loading view to the comment-empty picture. The adapter still receives the emptied lists.
     */
    private fun setEmptyView() {
        this.hotList.clear()
        this.newList.clear()
        this.waterList.clear()
        groupList.clear()
        childList.clear()
        findViewById<LoadMoreView>(R.id.footer).isNoMore = true
        if (isShowLoading) {
            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, false, "")
            findViewById<ProgressLoadingView>(R.id.loadingView).setCommentEmptyPic(true, false)
        }

        mAdapter?.resetStatus()
        mAdapter?.setList(groupList, childList)

    }

    internal fun showWaterComment() {
        // group 1 holds the water comments; replace it with the full list
        if (groupList.contains(1)) {
            // Integer.valueOf makes this remove(Object), which drops the value 1 rather than the
            // element at index 1.
            groupList.remove(Integer.valueOf(1))
            this@CommentDialog.childList.remove(waterList)
            this@CommentDialog.childList.remove(waterEmptyList)
        }
        // Re-adding at the end keeps group 1 after group 0.
        groupList.add(Integer.valueOf(1))
        this@CommentDialog.childList.add(waterList)

        mAdapter?.resetStatus()
        mAdapter?.setList(groupList, childList)
    }

    /**
     * Each check returns early with a toast or a redirect: user state, phone binding, blank text,
     * length over 500, then sensitive-word count. The request is built only after all of them
     * pass.
     */
    private fun doCommentSend() {
        val userBean = App.INSTANCE.userInfo
        if (!checkLogin(userBean)) {
            return
        }
        if (!checkTelBind(userBean)) {
            return
        }
        val messageText = typedContent
        // The trimmed text is both checked and posted; after trimming, 501 characters are rejected
        // and exactly 500 pass.
        val message = messageText.trim()
        if (TextUtils.isEmpty(message)) {
            getContext().toast(R.string.comment_input_hint1)
            return
        }
        if (message.length > 500) {
            getContext().toast(getContext().resources.getString(R.string.comment_input_limit, 500))
            return
        }
        // One filtered word is allowed; two or more block the send.
        if (SensitiveWordsFilter.getInstance().getFilterCount(message) >= 2) {
            getContext().toast(R.string.comment_sensitive_warning)
            return
        }
        // A progress dialog appears only when the host is a BaseActivity, and both result
        // callbacks close it the same way.
        if (mContext is BaseActivity) {
            (mContext as BaseActivity).showProgressDialog(getContext().getString(R.string.msg_publishing))
        }
        val request = CommentPublicRequest()
        // With no reply target the comment goes on the comic itself: ssid is comicId parsed as a
        // Long, fatherId is 0, and title is the comic name or "". A comicId that is not a number
        // makes toLong throw NumberFormatException.
        if (replyCommentBean == null) {
            val titleComic = if (comicDBean == null) "" else (if (comicDBean!!.comic_name == null) "" else comicDBean!!.comic_name!!)
            request.ssid = comicId.toLong()
            request.ssidType = 0
            request.fatherId = 0
            request.title = titleComic
            request.content = message
            request.RelateId = chapterId
            request.is_friendid = 0
        } else {
            // A reply reuses the target's ssid, its id as fatherId and its useridentifier as
            // is_friendid, using 0 or "" for missing values. RelateId is the dialog's chapterId in
            // both branches.
            request.ssid = replyCommentBean!!.ssid
            request.ssidType = 0
            request.fatherId = if (replyCommentBean?.id == null) 0 else replyCommentBean?.id!!
            request.title = if (replyCommentBean?.title == null) "" else replyCommentBean?.title!!
            request.content = message
            request.RelateId = chapterId
            request.is_friendid = if (replyCommentBean?.useridentifier == null) 0 else replyCommentBean?.useridentifier!!
        }

        // Success does not insert the new comment into the list. It shows a toast, clears the
        // sheet and resets the hint to the generic one.
        commentHelper?.postAddComment(request, {
            //finish and clear
            if (mContext is BaseActivity) {
                (mContext as BaseActivity).cancelProgressDialog()
            }
            getContext().toast(R.string.comment_send_success_check)
            sendDialog?.clear()
            onTargetChanged(true)
        }, { errorCode ->
            if (mContext is BaseActivity) {
                (mContext as BaseActivity).cancelProgressDialog()
            }
            // Error codes map to toasts: 422 to the sensitive-word warning, 10002 to the too-much
            // message, 429 to the too-fast message, and any other code to the generic failure.
            if (errorCode != 422) {
                if (errorCode != 10002) {
                    if (errorCode != 429) {
                        getContext().toast(R.string.comment_send_fail)
                    } else {
                        getContext().toast(R.string.comment_send_too_fast)
                    }
                } else {
                    getContext().toast(R.string.comment_send_too_much)
                }
            } else {
                getContext().toast(R.string.comment_sensitive_warning)
            }
        })
    }

    /**
     * Sending requires userInfo.ismkxq to equal 1. A null user or any other value opens
     * BindPhoneActivity and stops the send.
     */
    private fun checkTelBind(userInfo: UserBean?): Boolean {
        if (userInfo != null && userInfo.ismkxq == 1) {
            return true
        } else {
            BindPhoneActivity.startActivity(context, null)
            return false
        }
    }

    /**
     * Writes the chosen hint into both et_content and the sheet. true, or no target, gives the
     * generic tip. false with a target whose uname is non-empty gives the reply-to-user string
     * with that name; an empty uname falls back to the generic tip.
     */
    fun onTargetChanged(isReplyComic: Boolean) {
        val hint: String
        if (isReplyComic) {
            hint = context.getString(R.string.str_comment_send_tips)
        } else {
            if (replyCommentBean != null) {
                if (!TextUtils.isEmpty(replyCommentBean?.uname)) {
                    hint = context.getString(R.string.comment_reply_user, replyCommentBean?.uname)
                } else {
                    hint = context.getString(R.string.str_comment_send_tips)
                }
            } else {
                hint = context.getString(R.string.str_comment_send_tips)
            }
        }
        findViewById<TextView>(R.id.et_content).text = hint
        sendDialog?.changeHint(hint)
    }

    /**
     * Only for a BaseActivity host: disables pull-to-refresh and sets isShowProgressDialog until
     * cancelProgressDialog undoes both.
     */
    private fun showProgressDialog() {
        if (mContext is BaseActivity) {
            findViewById<CanRefreshLayout>(R.id.refresh).isRefreshEnabled = false
            isShowProgressDialog = true
            (mContext as BaseActivity).showProgressDialog(getContext().getString(R.string.msg_waiting))
        }
    }

    /**
     * Called on every load outcome, even when no progress dialog was shown. For a BaseActivity
     * host it re-enables refresh every time.
     */
    private fun cancelProgressDialog() {
        if (mContext is BaseActivity) {
            findViewById<CanRefreshLayout>(R.id.refresh).isRefreshEnabled = true
            isShowProgressDialog = false
            (mContext as BaseActivity).cancelProgressDialog()
        }
    }

    /**
     * Returns this so callers can chain it between construction and show().
     */
    fun setIsAlreadyShowInitSendDialog(isAlreadyShowInitSendDialog: Boolean): CommentDialog {
        this.isAlreadyShowInitSendDialog = isAlreadyShowInitSendDialog
        return this
    }

    private fun checkLogin(userInfo: UserBean?): Boolean {
        return true
    }
}
