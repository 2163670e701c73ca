/*
 * Routes taps on the main control bar to actions on the reader fragment. Search, welfare and mine
 * open their screens with a push-left transition, and search also passes the fragment's
 * default_search. Like toggles the follow state through focusHelper, together with the matching
 * push tag. Comment, share, detail and catalog open dialogs built from the fragment's current read
 * bean or the view model's comic detail, skipping those whose data is missing. Danmu handlers
 * refresh, open settings or send through the view model. Every handler except danmu setting and
 * danmu send ends by reporting a click label through onHomepageClickEvent, even when nothing was
 * opened.
 */
package com.daltavex.allfree.ui.reader

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.daltavex.allfree.R
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ui.main.SearchNewActivity
import com.daltavex.allfree.ui.mine.MineActivity
import com.daltavex.allfree.ui.mine.WelfareCenterActivity
import com.daltavex.allfree.utils.PushUtil
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.control.MainControlView
import com.daltavex.allfree.view.dialog.ComicDetailDescDialog
import com.daltavex.allfree.view.dialog.ComicShareDialog
import com.daltavex.allfree.view.dialog.CommentDialog
import com.daltavex.allfree.view.dialog.DetailCatalogDialog
import com.daltavex.allfree.view.dialog.MainDanMuSettingDialog

class ReaderControlListener(private val readerFragment: ReaderPagerFragment) :
    MainControlView.OnControlListener {

    override fun onClickSearch(view: View) {
        if (readerFragment.activity != null) {
            val intent = if (readerFragment.activity != null) Intent(
                readerFragment.activity,
                SearchNewActivity::class.java
            ) else null
            // When putObjectExt yields null, the intent starts without extras.
            val bundle = Bundle().putObjectExt("default_search", readerFragment.default_search)
            if (bundle != null) intent?.putExtras(bundle)
            readerFragment.startActivity(intent)
            readerFragment.activity?.overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }
        // The event is reported even when no activity was attached and nothing opened.
        readerFragment.onHomepageClickEvent("搜索")
    }

    override fun onClickMakeMoney(view: View) {
        if (readerFragment.activity != null) {
            val intent = if (readerFragment.activity != null) Intent(
                readerFragment.activity,
                WelfareCenterActivity::class.java
            ) else null
            readerFragment.startActivity(intent)
            readerFragment.activity?.overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }
        readerFragment.onHomepageClickEvent("福利")
    }

    override fun onClickMine(view: View) {
        if (readerFragment.activity != null) {
            val intent = if (readerFragment.activity != null) Intent(
                readerFragment.activity,
                MineActivity::class.java
            ) else null
            readerFragment.startActivity(intent)
            readerFragment.activity?.overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }
        readerFragment.onHomepageClickEvent("我的")
    }

    /**
     * Nothing happens unless both the current read bean and its comic bean exist, but the event is
     * still reported.
     */
    override fun onClickLike(view: View) {
        val currentReadBean = readerFragment.currentReadBean
        val comicBean = currentReadBean?.comicBean
        if (currentReadBean != null && comicBean != null) {
            // Both the success and the failure callback cancel this dialog. Only success flips the
            // fragment's focus status.
            readerFragment.showProgressDialog()
            // isFocus picks the direction: followed comics are unfollowed, and all others are
            // followed.
            if (readerFragment.isFocus) {
                UMengHelper.getInstance().onComicCollectionCancelEvent(
                    readerFragment.act,
                    readerFragment.comic_show_source,
                    currentReadBean.comicId
                )
                readerFragment.focusHelper.deleteFocus(
                    comicBean,
                    {
                        readerFragment.cancelProgressDialog()
                        readerFragment.updateFocusStatus(false)
                    },
                    {
                        readerFragment.cancelProgressDialog()
                    }
                )
                // The tag is removed at once, without waiting for deleteFocus to report back. For
                // comicId "123" the tag is "comic123".
                PushUtil.removeTag("comic" + currentReadBean.comicId)
            } else {
                UMengHelper.getInstance().onComicCollectionEvent(
                    readerFragment.act,
                    readerFragment.comic_show_source,
                    currentReadBean.comicId
                )
                readerFragment.focusHelper.addFocus(
                    comicBean,
                    {
                        readerFragment.cancelProgressDialog()
                        readerFragment.updateFocusStatus(true)
                    },
                    {
                        readerFragment.cancelProgressDialog()
                    }
                )
                // As with removal, the tag is added before addFocus reports success or failure.
                PushUtil.addTag("comic" + currentReadBean.comicId)
            }
        }
        readerFragment.onHomepageClickEvent("追更")
    }

    override fun onClickComment(view: View) {
        var chapterId = ""
        var chapterName = ""
        // Outside reading mode both chapter values stay empty strings.
        if (readerFragment.isReading) {
            chapterId = readerFragment.currentReadBean?.chapterBean?.chapter_id ?: ""
            chapterName = readerFragment.currentReadBean?.chapterBean?.chapter_name ?: ""
        }
        // Unlike share, this opens even when comicDBean has no value yet and passes that null
        // through.
        CommentDialog(
            readerFragment.act,
            readerFragment.comic_id,
            chapterId,
            chapterName,
            readerFragment.viewModel.comicDBean.value
        ).show()
        readerFragment.onHomepageClickEvent("评论")
    }

    override fun onClickShare(view: View) {
        // The dialog opens only once comic detail has loaded.
        if (readerFragment.viewModel.comicDBean.value != null) {
            ComicShareDialog(
                readerFragment.act,
                readerFragment.viewModel.comicDBean.value?.comic_id ?: "",
                readerFragment.viewModel.comicDBean.value?.comic_name ?: ""
            ).show()
        }
        readerFragment.onHomepageClickEvent("分享")
    }

    override fun onClickDetail(view: View) {
        val comic = readerFragment.getComicBean()
        // getComicBean() may return null, in which case no dialog opens.
        if (comic != null) {
            ComicDetailDescDialog(readerFragment.act, comic).show()
        }
        readerFragment.onHomepageClickEvent("详情")
    }

    override fun onClickCatalog(view: View) {
        val currentReadBean = readerFragment.currentReadBean
        // The catalog dialog receives the fragment itself as its third argument.
        if (currentReadBean?.comicBean != null) {
            DetailCatalogDialog(readerFragment.act, currentReadBean, readerFragment).show()
        }
        readerFragment.onHomepageClickEvent("目录")
    }

    override fun onClickDanmuSwitch(view: View, open: Boolean) {
        // Only switching danmu on triggers a refresh. Switching off just reports the event.
        if (open) {
            readerFragment.danmuRefresh()
            readerFragment.onHomepageClickEvent("弹幕开")
        } else {
            readerFragment.onHomepageClickEvent("弹幕关")
        }
    }

    override fun onClickDanmuSetting(view: View) {
        MainDanMuSettingDialog(
            readerFragment.act,
            readerFragment
        ).show()
    }

    override fun onClickDanmuSend(content: CharSequence?, dialog: Dialog) {
        val currentReadBean = readerFragment.currentReadBean
        // A null content or a missing read bean sends nothing, and this handler never reports a
        // click event.
        if (currentReadBean != null && content != null) {
            val barrageText = content.toString()
            // The handler shows the server's message when a danmu is refused.
            readerFragment.viewModel.sendBarrage(
                currentReadBean,
                barrageText,
                DanmuSendResultHandler(ReaderActionListener(readerFragment), dialog, currentReadBean, barrageText)
            )
        }
    }

    override fun onClickDayNight(view: View, isDayMode: Boolean) {
        // Only the event is reported here; the mode change itself is not made in this handler.
        if (isDayMode) readerFragment.onHomepageClickEvent("日间模式") else readerFragment.onHomepageClickEvent(
            "夜间模式"
        )
    }
}
