/*
 * Turns a jump request from a web page, given as a map of string arguments, into in-app
 * navigation. isJumpPage reads the page argument, lowercases it and picks a screen: most values
 * start one fixed Activity with no extras. A few pass ids from the same map to a screen's own
 * start helper, one shows a dialog, and one returns to the main screen through the app callback.
 * Unknown or missing pages do nothing, any Throwable is swallowed, and the method returns true in
 * every path.
 */
package com.daltavex.allfree.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.daltavex.allfree.App
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ui.account.AccountActivity
import com.daltavex.allfree.ui.account.AccountBindAliPayActivity
import com.daltavex.allfree.ui.account.AccountPastRecordActivity
import com.daltavex.allfree.ui.account.AccountScore2CashActivity
import com.daltavex.allfree.ui.comment.CommentReplyActivity
import com.daltavex.allfree.ui.login.LoginActivity
import com.daltavex.allfree.ui.login.RegisterActivity
import com.daltavex.allfree.ui.login.RegisterAgreeActivity
import com.daltavex.allfree.ui.main.SearchNewActivity
import com.daltavex.allfree.ui.mine.BindPhoneActivity
import com.daltavex.allfree.ui.mine.FocusActivity
import com.daltavex.allfree.ui.mine.HistoryActivity
import com.daltavex.allfree.ui.mine.MineActivity
import com.daltavex.allfree.ui.mine.MyDownLoadActivity
import com.daltavex.allfree.ui.mine.MyFeedbackActivity
import com.daltavex.allfree.ui.mine.MyFeedbackDetailActivity
import com.daltavex.allfree.ui.mine.MyFeedbackSendActivity
import com.daltavex.allfree.ui.mine.SettingAccountActivity
import com.daltavex.allfree.ui.mine.SettingActivity
import com.daltavex.allfree.ui.mine.UserFeedBackNewActivity
import com.daltavex.allfree.ui.mine.UserFeedBackNewMoreActivity
import com.daltavex.allfree.ui.mine.UserInfoEditActivity
import com.daltavex.allfree.ui.mine.UserNickNameEditActivity
import com.daltavex.allfree.ui.mine.UserSignedEditActivity
import com.daltavex.allfree.ui.mine.UserVerifiedActivity
import com.daltavex.allfree.ui.mine.WelfareCenterActivity
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.view.dialog.InviteFriendDialog
import java.util.ArrayList
import java.util.Locale

object WebJumpHelper {
    /**
     * 是否跳转页面
     */
    fun isJumpPage(con: Context?, mapArg: Map<String, String>): Boolean {
        try {
            // A passed Activity is used as it is; any other Context, or null, falls back to the
            // top Activity from the app callback, which can be null, so most branches below guard
            // with context?.let and do nothing without one.
            val context = if (con is Activity) con else App.INSTANCE.appCallBack.getTopActivity()
            // Only page chooses the branch; the other keys are read only by the branches that need
            // an id.
            var page = mapArg.get("page")
            if (!TextUtils.isEmpty(page)) {
                // Locale.ROOT keeps the lowercasing the same on every device locale, so Cash and
                // CASH both match cash; a null or empty page skips this step and matches no
                // branch.
                page = page!!.lowercase(Locale.ROOT)
            }
            // Branch labels are all lowercase, so a new page name must be added here in lowercase
            // or it can never match.
            when (page) {
                "cash" -> {
                    context?.let {
                        val intent = Intent(context, AccountScore2CashActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "myfeedbacksend" -> {
                    context?.let {
                        val intent = Intent(context, MyFeedbackSendActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "invitefrienddialog" -> {//邀请好友
                    // The dialog is built only when the context is a BaseActivity; any other
                    // Activity, or no Activity at all, shows nothing.
                    if (context is BaseActivity) {
                        InviteFriendDialog(context).show()
                    }
                }

                "register" -> {//注册
                    context?.let {
                        val intent = Intent(context, RegisterActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "registeragree" -> {//注册协议
                    context?.let {
                        val intent = Intent(context, RegisterAgreeActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "login" -> {//登陆
                    context?.let {
                        val intent = Intent(context, LoginActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "index" -> {//首页
                    // This branch uses no context, so it still works when no Activity was found.
                    App.INSTANCE.appCallBack.goToMainActivity()
                }

                "mine" -> {//我的
                    context?.let {
                        val intent = Intent(context, MineActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "userinfoedit" -> {//编辑个人资料
                    context?.let {
                        val intent = Intent(context, UserInfoEditActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "userverified" -> {//实名认证
                    context?.let {
                        val intent = Intent(context, UserVerifiedActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "history" -> {//阅读历史
                    context?.let {
                        val intent = Intent(context, HistoryActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "collection" -> {//我的收藏
                    context?.let {
                        val intent = Intent(context, FocusActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "download" -> {//下载列表
                    context?.let {
                        val intent = Intent(context, MyDownLoadActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "myfeedback" -> {//我的留言->反馈消息
                    context?.let {
                        val intent = Intent(context, MyFeedbackActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "myfeedbackdetail" -> {//我的留言->反馈消息->详情
                    // Skipped unless feedback_id is present and non-empty; the context is passed
                    // even when null, so MyFeedbackDetailActivity.startActivity receives whatever
                    // was resolved above.
                    if (mapArg.containsKey("feedback_id")) {
                        val feedback_id = mapArg.get("feedback_id")
                        if (!TextUtils.isEmpty(feedback_id))
                            // The !! runs only after TextUtils.isEmpty has ruled out null.
                            MyFeedbackDetailActivity.startActivity(context, feedback_id!!)
                    }
                }

                "bindphone" -> {//绑定手机
                    context?.let {
                        val intent = Intent(context, BindPhoneActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "usernicknameedit" -> {//修改昵称
                    context?.let {
                        val intent = Intent(context, UserNickNameEditActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "accountbindali" -> {//绑定支付宝
                    context?.let {
                        val intent = Intent(context, AccountBindAliPayActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "account" -> {//账号中心
                    context?.let {
                        val intent = Intent(context, AccountActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "accountpast" -> {//个人中心我的积分收入记录
                    context?.let {
                        val intent = Intent(context, AccountPastRecordActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "welfarecenter" -> {//福利中心
                    context?.let {
                        val intent = Intent(context, WelfareCenterActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "search" -> {//搜索
                    // search and classify open the same SearchNewActivity; only classify adds an
                    // extra.
                    context?.let {
                        val intent = Intent(context, SearchNewActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "classify" -> {//分类
                    context?.let {
                        // The bundle carries index set to 1; the null check covers putObjectExt
                        // producing no bundle, and the activity then starts without extras.
                        val bundle = Bundle().putObjectExt("index", 1)
                        val intent = Intent(context, SearchNewActivity::class.java)
                        if (bundle != null) intent.putExtras(bundle)
                        context.startActivity(intent)
                    }
                }

                "setting" -> {//设置
                    context?.let {
                        val intent = Intent(context, SettingActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "usersignededit" -> {//修改个人签名
                    context?.let {
                        val intent = Intent(context, UserSignedEditActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "userfeedback" -> {//意见反馈
                    context?.let {
                        val intent = Intent(context, UserFeedBackNewActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "userfeedbackmore" -> {//意见反馈（更多）
                    context?.let {
                        val intent = Intent(context, UserFeedBackNewMoreActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "settingaccount" -> {//帐号安全
                    context?.let {
                        val intent = Intent(context, SettingAccountActivity::class.java)
                        context.startActivity(intent)
                    }
                }

                "dir" -> {//进入阅读

                    // comic_id is required and chapter_id is optional. Example: comic_id=42 alone
                    // opens the reader with the list [42], position 0 and chapter "", while also
                    // giving chapter_id=7 passes "7" as the chapter.
                    if (mapArg.containsKey("comic_id")) {
                        val comicId = mapArg.get("comic_id")
                        var chapterId: String? = null
                        if (mapArg.containsKey("chapter_id"))//有章节id，进入章节
                            chapterId = mapArg.get("chapter_id")
                        val list: ArrayList<String> = ArrayList()
                        list.add(comicId!!)
                        // The chapter falls back to an empty string, so the reader always receives
                        // a non-null chapter value; like myfeedbackdetail, context is passed even
                        // when null.
                        ReaderDialogActivity.startActivity(context, list, 0, chapterId ?: "")
                    }
                }

                "commentdetail" -> {//进入评论详情
                    // Unlike dir and myfeedbackdetail, this branch checks context for null before
                    // starting anything; comment_id is not checked for emptiness.
                    if (context != null && mapArg.containsKey("comment_id")) {
                        val comment_id = mapArg.get("comment_id")
                        // comment_id keeps the nullable type that get returns and is handed over
                        // unchanged.
                        CommentReplyActivity.startActivity(context, comment_id)
                    }
                }

            }

            // Reached after any branch, matched or not, so the result never tells the caller
            // whether a page actually opened.
            return true
        } catch (e: Throwable) {
        }

        // Any Throwable from a branch, such as a failing startActivity or a dialog that cannot
        // show, ends here and still yields true.
        return true
    }
}
