/*
 * A footer row for a reader RecyclerView that shows one chapter's share and like controls, an
 * end-of-comic note, the chapter's comment count and a short list of hot comments. setComicBean
 * binds a ReadBean and starts the loads: comments and counts go through the fragment's
 * commentHelper, while the like status goes straight to the API through CanOkHttp. initItem builds
 * each comment row and appends it to ll_comments. doCommentSend and addChapterLikeNum post user
 * input and then patch the visible counters in place rather than reloading. The loading, loaded
 * and chapterId fields are shared by all of these, and mapChapterLikeBean caches like status per
 * chapter id across rebinds.
 */
package com.daltavex.allfree.ui.reader

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import com.alibaba.fastjson.JSON
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.callback.CanSimpleCallBack
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ChapterLikeBean
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.model.CommentPublicRequest
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.comment.CommentReplyActivity
import com.daltavex.allfree.ui.mine.BindPhoneActivity
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.utils.SensitiveWordsFilter
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.utils.ViewHelper
import com.daltavex.allfree.view.dialog.ComicShareDialog
import com.daltavex.allfree.view.dialog.CommentDialog
import com.daltavex.allfree.view.dialog.CommentInputSheetDialog
import kotlinx.android.synthetic.main.view_read_footer.view.*

class ReadFooterView constructor(context: Context, attrs: AttributeSet? = null) : CanRecyclerViewHeaderFooter(context, attrs) {
    /**
     * 缓存章节是否请求过点赞量，评论量
     */
    var loading = false
    // Set only by the hot-comment success callback and cleared when a different chapter id is
    // bound, so rebinding the same chapter does no work.
    var loaded = false
    // Running count behind both comment labels; it is reset to zero on each fresh bind, replaced
    // by the server count and then increased by one for each successful send.
    var tvCommentChapterNum = 0L
    // Written only when a bind actually starts loading, and later read by doCommentSend as the
    // RelateId, so a comment is tagged with the last chapter loaded rather than the ReadBean
    // passed to the send.
    var chapterId: String? = ""                   //当前章节
    //用户章节点赞量
    var mapChapterLikeBean = HashMap<String,ChapterLikeBean?>()
    // The layout is inflated into this view, so the synthetic view properties used below resolve
    // against it.
    init {
        LayoutInflater.from(context).inflate(R.layout.view_read_footer, this)
    }

    // Binds one chapter and starts its loads. A call is skipped while a load is still running,
    // even for a different chapter, because loading is not reset here. For example, binding
    // chapter A and then chapter B before A's comments return leaves B unbound until a later call.
    fun setComicBean(readBean: ReadBean, fragment: ReaderPagerFragment) {
        // A chapter change clears loaded only; loading stays as it is, so an in-flight load still
        // blocks this call.
        if (chapterId != readBean.chapter_id) {
            loaded = false
        }
        // Listeners are attached only inside this guard, so they capture the ReadBean of the bind
        // that passed it.
        if (!loading && !loaded) {
            loading = true
            chapterId = readBean.chapter_id
            tvCommentChapterNum = 0
        //分享
        ll_share.setOnClickListener {
            // The share dialog needs the comic detail held by the fragment's view model; with no
            // detail yet the tap opens nothing but is still logged.
            if(fragment.viewModel.comicDBean.value != null)
                ComicShareDialog(fragment.act,fragment.viewModel.comicDBean.value!!.comic_id?:"",fragment.viewModel.comicDBean.value!!.comic_name?:"",readBean).show()
            onHomepageClickEvent("分享",readBean, ll_share)
        }
            //章节点赞量
            if (!TextUtils.isEmpty(readBean.comicId) && !TextUtils.isEmpty(readBean.chapter_id)) {
                // The non-null assertion is safe here because the emptiness check above already
                // rejected a null chapter id.
                getChapterLikeNum(readBean.comicId, readBean.chapter_id!!)
            }
            //点赞
            ll_chapter_like.setOnClickListener {
                if (!TextUtils.isEmpty(readBean.comicId) && !TextUtils.isEmpty(readBean.chapter_id)) {
                    // A like is attempted only when both ids are present, but the click is logged
                    // either way.
                    addChapterLikeNum(readBean.comicId, readBean.chapter_id!!)
                }
                onHomepageClickEvent("送花",readBean, ll_chapter_like)
            }
            // The closing note appears only on the last chapter. A serialize_type of 1 picks the
            // to-be-continued text; any other value, or a missing comicBean, picks the finished
            // text.
            if (readBean.isLast) {
                tv_chapter_last.visibility = View.VISIBLE
                if (readBean.comicBean != null) {
                    if (readBean.comicBean!!.serialize_type == 1) {
                        tv_chapter_last.text = "漫画未完待续，记得追更哦φ(≧ω≦*)♪"
                    } else {
                        tv_chapter_last.text = "完结撒花✿✿ヽ(°▽°)ノ✿✿"
                    }
                } else {
                    tv_chapter_last.text = "完结撒花✿✿ヽ(°▽°)ノ✿✿"
                }
            } else {
                tv_chapter_last.visibility = View.GONE
            }
            //评论
            fragment.commentHelper.getApiHotComment(
            1, 3, readBean.comicId, readBean.chapter_id, readBean.comicBean, 0,  {
                    // Success ends the load and marks this chapter as done; rows are cleared first
                    // so a repeated bind does not stack old comments.
                    loading = false
                    loaded = true
                    ll_comments.removeAllViews()
                    // A null or empty list shows the empty placeholder in place of the list.
                    if (it == null || it.isEmpty()) {
                        ll_empty.visibility = View.VISIBLE
                        ll_comments.visibility = View.GONE
                    } else {
                        ll_empty.visibility = View.GONE
                        ll_comments.visibility = View.VISIBLE
                        for (commentBean in it) {
                            // initItem adds the item view to ll_comments itself
                            val view = LayoutInflater.from(context).inflate(R.layout.item_af_comment, null)
                            // The comment bean is asserted non-null, so a null entry in the
                            // returned list throws here.
                            initItem(view, commentBean!!, fragment, readBean)
                        }
                    }
                },  {
                    // Failure clears loading but leaves loaded false, so the next bind of the same
                    // chapter retries the whole load.
                    loading = false
                })


            // Both labels are reset to zero before the count request so a recycled footer does not
            // show the previous chapter's number.
            tv_comment_chapter.text = context.getString(R.string.comment_read_chapter_count, "0")
            tv_comment_all.text = context.getString(R.string.comment_count_all, "0")
            // A null count leaves the zero labels in place; the failure callback does nothing.
            fragment.commentHelper.getCommentCount(readBean.comicId, readBean.chapter_id,  { s ->
                    if (s != null) {
                        // Both labels take this single count, and doCommentSend raises both
                        // together.
                        tvCommentChapterNum = s
                        tv_comment_chapter.text = context.getString(R.string.comment_read_chapter_count, tvCommentChapterNum.toString())
                        tv_comment_all.text = context.getString(R.string.comment_count_all, tvCommentChapterNum.toString())
                    }
                }, {
                    })
            // Opens the input sheet for a top-level comment on the comic.
            tv_send_comment.setOnClickListener {
                val dialog = CommentInputSheetDialog(context)
                dialog.changeHint(context.resources.getString(R.string.str_comment_send_tips))
                dialog.setInputCallback(object : CommentInputSheetDialog.InputCallback {
                    var comentContent: String? = null

                    override fun onContentLoad(charSequence: CharSequence?) {
                        try {
                            // toString on a null sequence yields the text "null", so the content
                            // is never null after this line; the try only guards the calls.
                            comentContent = charSequence.toString().trim()
                            if (TextUtils.isEmpty(charSequence.toString().trim())) {
                                // When the input is cleared, the hint goes back to the general
                                // prompt.
                                onTargetChanged(true, dialog, null)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    override fun doSend() {
                        dialog.dismiss()
                        // A null comicBean sends an empty title; doCommentSend repeats the checks
                        // for login, phone binding, length and wording.
                        doCommentSend(comentContent, null, readBean.comicBean?.comic_name?:"", readBean.comicId, fragment)
                    }
                })
                dialog.show()
                onHomepageClickEvent("写评论",readBean, tv_send_comment)
            }
            tv_comment_all.setOnClickListener {
                // The chapter id and name are passed only while the fragment is reading; otherwise
                // empty strings go to the dialog. context is asserted non-null, so a detached
                // fragment throws here.
                CommentDialog(fragment.context!!,fragment.comic_id,if(fragment.isReading) fragment.currentReadBean?.chapterBean?.chapter_id?:"" else "",if(fragment.isReading) fragment.currentReadBean?.chapterBean?.chapter_name?:"" else "",fragment.viewModel.comicDBean.value).show()
                onHomepageClickEvent("全部评论",readBean, tv_comment_all)
            }
        }
    }

    // Fills one comment row from a CommentBean and appends it to ll_comments; every lookup through
    // viewHelper is null-checked or goes through helpers, so a layout lacking an id simply skips
    // that part.
    fun initItem(view: View, commentBean: CommentBean, fragment: ReaderPagerFragment,readBean: ReadBean) {
        val viewHelper = ViewHelper(view, context)
        val sdv_photo = viewHelper.getView<SimpleDraweeView>(R.id.sdv_photo)
        if (sdv_photo != null) {
            // The avatar URL is built from the user identifier, and the result is asserted
            // non-null.
            sdv_photo.setHttpUrl(Utils.replaceHeaderUrl(commentBean.useridentifier.toString())!!)
        }
        viewHelper.setText(R.id.tv_name, commentBean.uname)
        viewHelper.setText(R.id.tv_time, DateHelper.getInstance().getRencentYearTime(commentBean.createtime))
        viewHelper.setText(R.id.tv_content, commentBean.contentSpan)
        // Any istop above zero shows the featured badge.
        if (commentBean.istop > 0) {
            viewHelper.setVisibility(R.id.tv_god_comment, View.VISIBLE)
        } else {
            viewHelper.setVisibility(R.id.tv_god_comment, View.GONE)
        }
        // Up to two replies are previewed: the first whenever the list is non-empty, the second
        // only when there are at least two.
        if (Utils.isNotEmpty(commentBean.childrenCommentBeans)) {
            viewHelper.setVisibility(R.id.ll_comment_sub, View.VISIBLE)
            val childrenCommentBeans = commentBean.childrenCommentBeans
            viewHelper.setText(R.id.tv_comment_child0, childrenCommentBeans!![0].contentSpan)
            val size = childrenCommentBeans.size
            if (size > 1) {
                viewHelper.setText(R.id.tv_comment_child1, childrenCommentBeans[1].contentSpan)
            }
            // The view-all label appears only when revertcount exceeds 2; for example, 5 replies
            // show two previews plus a label carrying the formatted 5.
            if (commentBean.revertcount <= 2) {
                viewHelper.setVisibility(R.id.tv_comment_child_all, View.GONE)
            } else {
                viewHelper.setVisibility(R.id.tv_comment_child_all, View.VISIBLE)
                viewHelper.setText(R.id.tv_comment_child_all, context.getString(R.string.comment_count, Utils.getStringByLongNumber(commentBean.revertcount)))
            }
        } else {
            viewHelper.setVisibility(R.id.ll_comment_sub, View.GONE)
        }
        // Tapping the reply block opens the full reply screen for this comment, whether or not the
        // block is visible.
        viewHelper.getView<View>(R.id.ll_comment_sub)?.setOnClickListener {
            CommentReplyActivity.startActivity(context, readBean.comicId, readBean.comicBean?.comic_name, commentBean)
        }
        // A related chapter shows a tappable label that opens the comment dialog for that chapter.
        if (!TextUtils.isEmpty(commentBean.relateInfo)) {
            viewHelper.setVisibility(R.id.tv_chapter, View.VISIBLE)
            viewHelper.getView<View>(R.id.tv_chapter)?.setOnClickListener {
                    val dialog = CommentDialog(context, readBean.comicId, commentBean.relateid, commentBean.relateInfo, readBean.comicBean)
                    dialog.show()
                 }
            viewHelper.setText(R.id.tv_chapter, commentBean.relateInfo)
        } else {
            // INVISIBLE keeps the label's space in the row, and clearing the listener and text
            // stops a reused view from keeping old data.
            viewHelper.setVisibility(R.id.tv_chapter, View.INVISIBLE)
            viewHelper.getView<View>(R.id.tv_chapter)?.setOnClickListener(null)
            viewHelper.setText(R.id.tv_chapter, "")
        }

        // Opens the input sheet as a reply to this comment.
        viewHelper.getView<View>(R.id.tv_comment_num)?.setOnClickListener {
                val dialog = CommentInputSheetDialog(context)
                dialog.changeHint(context.resources.getString(R.string.str_comment_send_tips))
                dialog.setInputCallback(object : CommentInputSheetDialog.InputCallback {
                    var comentContent: String? = null

                    override fun onContentLoad(charSequence: CharSequence?) {
                        try {
                            comentContent = charSequence.toString().trim()
                            if (TextUtils.isEmpty(charSequence.toString().trim())) {
                                // Clearing the input brings back the reply-to-user hint rather
                                // than the general prompt.
                                onTargetChanged(false, dialog, commentBean)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }

                    override fun doSend() {
                        dialog.dismiss()
                        doCommentSend(comentContent, commentBean, readBean.comicBean?.comic_name?:"", readBean.comicId, fragment)
                    }
                })
                dialog.show()
                // Called after show so the reply hint replaces the general prompt set a few lines
                // above.
                onTargetChanged(false, dialog, commentBean)
        }
        //是否已送花
        if (commentBean.supportcount <= 0) {
            viewHelper.setText(R.id.tv_flower_num, context.getString(R.string.comment_send_flower))
        } else {
            viewHelper.setText(R.id.tv_flower_num, Utils.getStringByLongNumber(commentBean.supportcount))
        }
        // Only an issupport of exactly 1 shows the filled icon.
        if (commentBean.issupport == 1) {
            viewHelper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower)
        } else {
            viewHelper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower_cancel)
        }
        viewHelper.getView<View>(R.id.iv_flower)?.setOnClickListener {
            val commentHelper = fragment.commentHelper
            // The local state is flipped only in the success callback, and failure leaves it
            // unchanged. Example: issupport 0 and supportcount 0 become 1 and 1, which shows the
            // formatted 1; a second tap returns them to 0 and 0, and the prompt text is shown
            // again.
            commentHelper?.postSupport(commentBean, {
                if (commentBean.issupport == 0) {
                    commentBean.issupport = 1
                    commentBean.supportcount = commentBean.supportcount + 1
                } else {
                    commentBean.issupport = 0
                    commentBean.supportcount = commentBean.supportcount - 1
                }
                if (commentBean.issupport == 1) {
                    viewHelper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower)
                } else {
                    viewHelper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower_cancel)
                }
                if (commentBean.supportcount <= 0) {
                    viewHelper.setText(R.id.tv_flower_num, context.getString(R.string.comment_send_flower))
                } else {
                    viewHelper.setText(R.id.tv_flower_num, Utils.getStringByLongNumber(commentBean.supportcount))
                }
                                             }, {

                                         })
        }
        // Same toggle as the icon, so a tap on the number and a tap on the icon act alike.
        viewHelper.getView<View>(R.id.tv_flower_num)?.setOnClickListener {
                    val commentHelper = fragment.commentHelper
                    commentHelper?.postSupport(commentBean,
                            {
                                if (commentBean.issupport == 0) {
                                    commentBean.issupport = 1
                                    commentBean.supportcount = commentBean.supportcount + 1
                                } else {
                                    commentBean.issupport = 0
                                    commentBean.supportcount = commentBean.supportcount - 1
                                }
                                if (commentBean.issupport == 1) {
                                    viewHelper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower)
                                } else {
                                    viewHelper.setImageResource(R.id.iv_flower, R.mipmap.icon_af_send_flower_cancel)
                                }
                                if (commentBean.supportcount <= 0) {
                                    viewHelper.setText(R.id.tv_flower_num, context.getString(R.string.comment_send_flower))
                                } else {
                                    viewHelper.setText(R.id.tv_flower_num, Utils.getStringByLongNumber(commentBean.supportcount))
                                }
                            },  {

                            })
        }
        // Appending happens here, so callers must not add the view themselves.
        ll_comments.addView(view)
    }

    // Picks the input hint: the general prompt for a comic comment, the reply-to-user text for a
    // reply when the target has a name, and the general prompt otherwise.
    fun onTargetChanged(isReplyComic: Boolean, sendDialog: CommentInputSheetDialog, replyCommentBean: CommentBean?) {

        var hint: String
        if (isReplyComic) {
            hint = context.getString(R.string.str_comment_send_tips)
        } else {
            if (replyCommentBean != null && !TextUtils.isEmpty(replyCommentBean.uname)) {
                hint = context.getString(R.string.comment_reply_user, replyCommentBean.uname)
            } else {
                hint = context.getString(R.string.str_comment_send_tips)
            }
        }
        sendDialog.changeHint(hint)
    }

    // Validates and posts a comment or a reply. The checks run in a fixed order and each one stops
    // the send: phone binding, then empty text, then length, then sensitive words. The progress
    // dialog is shown only after they all pass.
    fun doCommentSend(comentContent: String?, replyCommentBean: CommentBean?, comicName: String?,comicId: String?,fragment: ReaderPagerFragment?) {
        // userInfo may be null; checkTelBind treats null as not bound.
        val userInfo = App.INSTANCE.userInfo

       if (!checkLogin(userInfo)) {
           return
       }

        // 没有绑定过手机号
        if (!checkTelBind(userInfo)) {
            return
        }
        if (TextUtils.isEmpty(comentContent)) {
            context.toast(R.string.comment_input_hint1)
            return
        }
        // The limit counts UTF-16 chars, so 501 chars are rejected while exactly 500 pass.
        if (comentContent!!.length > 500) {
            context.toast(context.resources.getString(R.string.comment_input_limit, 500))
            return
        }
        // One filtered word is allowed; two or more block the send locally.
        if (SensitiveWordsFilter.getInstance().getFilterCount(comentContent) >= 2) {
            context.toast(R.string.comment_sensitive_warning)
            return
        }
        if (context is BaseActivity) {
            (context as BaseActivity).showProgressDialog(context.getString(R.string.msg_publishing))
        }
        val request = CommentPublicRequest()
        // A null reply target means a top-level comment on the comic.
        if (replyCommentBean == null) {
            // comicId must be a numeric string. A null or non-numeric value cancels the send with
            // the failure message before any request is sent.
            val ssid = comicId?.toLongOrNull()
            // For example, "12345" becomes 12345L and the send goes on, while "abc" or null closes
            // the dialog and shows the failure toast.
            if (ssid == null) {
                if (context is BaseActivity) {
                    (context as BaseActivity).cancelProgressDialog()
                }
                context.toast(R.string.comment_send_fail)
                return
            }
            request.ssid = ssid
            request.ssidType = 0
            // A fatherId of 0 and an is_friendid of 0 mark the comment as having no parent.
            request.fatherId = 0
            request.title = comicName
            request.content = comentContent
            request.RelateId = chapterId
            request.is_friendid = 0
        } else {
            // A reply takes its ssid and title from the parent comment, uses the parent's id as
            // fatherId and sends the parent's author identifier as is_friendid.
            request.ssid = replyCommentBean.ssid
            request.ssidType = 0
            request.fatherId = replyCommentBean.id
            request.title = replyCommentBean.title ?: ""
            request.content = comentContent
            request.RelateId = chapterId
            request.is_friendid = replyCommentBean.useridentifier
        }
        // With a null fragment or helper nothing is posted, and the progress dialog already shown
        // is not closed.
        fragment?.commentHelper?.postAddComment(request, {
            if (context is BaseActivity) {
                (context as BaseActivity).cancelProgressDialog()
            }
            context.toast(R.string.comment_send_success_check)
            // The counter is raised locally instead of being refetched, and both labels show the
            // new value.
            tvCommentChapterNum++
            tv_comment_all.text = context.getString(R.string.comment_count_all, tvCommentChapterNum.toString())
            tv_comment_chapter.text = context.getString(R.string.comment_read_chapter_count, tvCommentChapterNum.toString())
                                                }, {
            if (context is BaseActivity) {
                (context as BaseActivity).cancelProgressDialog()
            }
            // Code 422 is reported as the sensitive-words warning; any other failure, null
            // included, gets the generic message.
            if (it != null && it == 422) {
                context.toast(R.string.comment_sensitive_warning)
            } else {
                context.toast(R.string.comment_send_fail)
            }
                                           })
    }

    private fun checkLogin(userBean: UserBean?): Boolean {
        return true
    }

    private fun checkTelBind(userBean: UserBean?): Boolean {
        // Only an ismkxq of exactly 1 counts as bound; in every other case, a null user included,
        // the binding screen is opened.
        if (userBean != null && userBean.ismkxq == 1) {
            return true
        }
        BindPhoneActivity.startActivity(context, null)
        return false
    }
    /**
     * 获取章节的点赞量
     */
    private fun getChapterLikeNum(comicId: String?, chapterId: String) {
        // Without an access token the like view is left untouched, not reset.
        val userInfo = App.INSTANCE.userInfo
        if (TextUtils.isEmpty(userInfo?.access_token)) {
            return
        }
        // A cached chapter is shown from memory with no request; only non-null beans are stored by
        // this method.
        if (mapChapterLikeBean.containsKey(chapterId)) {
            val chapterLikeBean = mapChapterLikeBean[chapterId]
            setLikeChapterView(chapterLikeBean)
            return
        }
        CanOkHttp.getInstance()
                .add("comic_id", comicId)
                .add("chapter_id", chapterId)
                .addHeader("access-token", App.INSTANCE.userInfo?.access_token!!)
                .setCacheType(0)
                .setTag(context)
                .url(Api.getUrlByinterfaceapi("getchapterlike"))
                .get()
                .setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(result: Any) {
                        try {
                            // The envelope is parsed first and its data field is parsed again as
                            // the like bean; only status 0 with a non-null bean is cached.
                            val resultBean = JSON.parseObject(result.toString(), ResultBean::class.java)
                            if (resultBean!=null && resultBean.status == 0) {
                                val chapterLikeBean = JSON.parseObject(resultBean.data, ChapterLikeBean::class.java)
                                if(chapterLikeBean != null) {
                                    mapChapterLikeBean[chapterId] = chapterLikeBean
                                    setLikeChapterView(chapterLikeBean)
                                    return
                                }
                            }
                        } catch (throwable: Throwable) {
                            throwable.printStackTrace()
                        }
                        // Any other outcome, a thrown parse included, shows the not-liked state.
                        setLikeChapterView(null)
                    }

                    override fun onFailure(type: Int, code: Int, e: String) {
                        super.onFailure(type, code, e)
                        setLikeChapterView(null)
                    }
                })
    }

    // Renders the like button. The tag of ll_chapter_like doubles as the liked flag: an empty
    // string means liked and blocks addChapterLikeNum, while null allows a like. Any exception
    // here is swallowed.
    fun setLikeChapterView(bean: ChapterLikeBean?) {
        try {
            if (bean != null) {
                iv_like.setImageResource(if(bean.ispraize) R.mipmap.icon_pinglun_dianzaned else R.mipmap.icon_pinglun_dianzan)
                tv_like_num.setTextColor(App.INSTANCE.resources.getColor(if(bean.ispraize) R.color.color_FFD73B else R.color.colorWhite))
                // The count is shown only once the user has liked; before that the label reads 送花.
                tv_like_num.text = if(bean.ispraize) Utils.getStringByLongNumber(bean.num) else "送花"
                ll_chapter_like.tag = if(bean.ispraize) "" else null
            } else {
                iv_like.setImageResource(R.mipmap.icon_pinglun_dianzan)
                tv_like_num.setTextColor(App.INSTANCE.resources.getColor(R.color.colorWhite))
                tv_like_num.text = "送花"
                ll_chapter_like.tag = null
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 添加章节的点赞量
     */
    fun addChapterLikeNum(comicId: String, chapterId: String) {
        // A non-null tag means the chapter is already liked or a like request is still running, so
        // repeat taps are refused.
        if (ll_chapter_like.tag != null) {
            this.toast("您已赞过了")
            return
        }
        val userInfo = App.INSTANCE.userInfo
        // With no token the tap is silently ignored and the tag stays null.
        if (TextUtils.isEmpty(userInfo?.access_token)) {
            return
        }
        // The tag is set before the request so a second tap during the call hits the guard above.
        ll_chapter_like.tag = ""
        CanOkHttp.getInstance()
                .add("comic_id", comicId)
                .add("chapter_id", chapterId)
                .addHeader("access-token", App.INSTANCE.userInfo?.access_token!!)
                .setCacheType(0)
                .setTag(context)
                .url(Api.getUrlByinterfaceapi("addchapterlike"))
                .post()
                .setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(result: Any) {
                        try {
                            val resultBean = JSON.parseObject(result.toString(), ResultBean::class.java)
                            // The tag is cleared on any parsed response; setLikeChapterView below
                            // sets it again once the bean shows a like.
                            ll_chapter_like.tag = null
                            if (resultBean!=null &&  resultBean.status == 0) {
                                var chapterLikeBean : ChapterLikeBean? = null
                                // A cached bean is updated in place, with num plus one and
                                // ispraize set, so the cache and the view agree without a refetch.
                                if(mapChapterLikeBean.containsKey(chapterId)) {
                                    chapterLikeBean = mapChapterLikeBean[chapterId]
                                    if (chapterLikeBean != null) {
                                        chapterLikeBean.num = chapterLikeBean.num + 1
                                        chapterLikeBean.ispraize = true
                                    }
                                }else {
                                    try {
                                        // Without a cached bean, the response data is taken as the
                                        // new like state and stored for later binds.
                                        chapterLikeBean = JSON.parseObject(resultBean.data, ChapterLikeBean::class.java)
                                        chapterLikeBean.ispraize = true
                                        mapChapterLikeBean[chapterId] = chapterLikeBean
                                    } catch (throwable: Throwable) {
                                        throwable.printStackTrace()
                                    }
                                }
                                // A null bean at this point renders the not-liked state and leaves
                                // the tag null.
                                setLikeChapterView(chapterLikeBean)
                            } else {
                                // A non-zero status shows the server message only when there is
                                // one.
                                if (resultBean != null && !TextUtils.isEmpty(resultBean.msg)) {
                                    toast(resultBean.msg)
                                }
                            }
                        } catch (throwable: Throwable) {
                            throwable.printStackTrace()
                        }
                    }

                    // A network failure clears the tag so the user can try again.
                    override fun onFailure(type: Int, code: Int, e: String) {
                        super.onFailure(type, code, e)
                        ll_chapter_like.tag = null
                        toast(R.string.msg_network_error)
                    }
                })
    }

    // Shows or hides the comment section of the footer as a whole, leaving the other controls as
    // they are.
    fun setCommentViewVisibility(visibility: Int) {
        comment_view.visibility = visibility
    }

    // Sends a click event with the comic and chapter fields taken from readBean; every field may
    // be null, and any exception is printed and ignored.
    fun onHomepageClickEvent(elementText:String, readBean: ReadBean?, view: View){
        try{
            var comic_id: String? = readBean?.comicId
            val chapter_name: String? = readBean?.chapter_name
            val chapter_id: String? = readBean?.chapter_id
            val comicName: String? = readBean?.comicBean?.comic_name
            val authorName: String? = readBean?.comicBean?.author_name
            // toString on a null value yields the string "null", so this field is never null when
            // passed on.
            val copyrightTypeStr: String? = readBean?.comicBean?.copyright_type_str.toString()
            UMengHelper.getInstance().onHomepageClickEvent(context, view, elementText, comic_id, comicName, authorName, copyrightTypeStr, chapter_id, chapter_name)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

}
