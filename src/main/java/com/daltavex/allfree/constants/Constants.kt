package com.daltavex.allfree.constants

import android.content.Intent
import androidx.lifecycle.Observer
import com.daltavex.allfree.App
import com.daltavex.allfree.model.ConfigBean
import com.daltavex.allfree.utils.PreferenceUtil

/**
 * 全局常量与服务端配置（由 Api.getAllPath 根据 ConfigBean 填充）
 */
object Constants {

    //==============================配置下发==============================
    var user_agreement: String? = null      //用户协议
    var user_ysxy: String? = null           //隐私协议
    var contactus: String? = null
    var danmu_appid: String? = null
    var comment_appid: String? = null
    var withdraw_notice: List<String>? = null
    var withdraw_alipay_notice: List<String>? = null
    var withdraw_limit_faq: List<ConfigBean.AccountFaq>? = null
    var score_expire_faq: List<ConfigBean.AccountFaq>? = null
    var score_expire_days: Int = 0
    var default_search: String? = null
    var user_share_url: String? = null
    var user_invite_url: String? = null
    var comic_share_url: String? = null
    var app_log_url: String? = null
    var comic_share_title: String? = null
    var comic_share_content: String? = null
    var chapter_share_title: String? = null
    var chapter_share_content: String? = null
    var invitefriend_share_title: String? = null
    var invitefriend_share_content: String? = null

    //==============================广告==============================
    /** SharedPreferences keys under which the last ad app ids from the config are kept. */
    const val APPID_TT_KEY = "APPID_TT_KEY"
    const val APPID_GDT_KEY = "APPID_GDT_KEY"

    /** Starts with the ids stored by an earlier config, so the ad SDKs can start before it loads. */
    var APPID_TT: String = storedId(APPID_TT_KEY)
    var APPID_GDT: String = storedId(APPID_GDT_KEY)

    //==============================其他==============================
    /** Separator of the joined paths/urls of a downloaded chapter. */
    const val SPLIT = "#@#"

    /** comic id -> tag text, filled lazily by the reader and the detail dialog. */
    var comicTags: HashMap<String, String>? = null

    /** The "notifications are off" hint was closed in this run. */
    var isSysNoticeClosed: Boolean = false

    /** Receives the result intent of UVerificationThirdLoginActivity. */
    var UMENG_THIRDLOGIN_CALLBACK: Observer<Intent>? = null

    /** Seconds the task list pulled from the server stays fresh. */
    @JvmStatic
    var cache_time: Long = 10 * 60L

    private fun storedId(key: String): String {
        return try {
            PreferenceUtil.getString(key, "", App.INSTANCE) ?: ""
        } catch (e: Throwable) {
            ""
        }
    }
}
