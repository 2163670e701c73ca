/*
 * Keeps the app's server endpoint catalogue and applies the remote configuration. The string
 * constants are lookup keys, not addresses. getAllPath stores the interfaceapi map from a
 * ConfigBean, and getUrlByinterfaceapi then turns a key into the configured URL, so getAllPath has
 * to run before any lookup can return something usable. getAllPath also copies the bean's
 * agreement links, share texts, FAQ values and ad app IDs into Constants, and saves non-empty ad
 * app IDs through PreferenceUtil. All of this state lives in mutable fields of this singleton
 * object, and each getAllPath call overwrites it.
 */
package com.daltavex.allfree.api

import android.text.TextUtils
import com.daltavex.allfree.App
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.model.ConfigBean
import com.daltavex.allfree.utils.PreferenceUtil
import com.socks.library.KLog

/**
 * As a Kotlin object there is one instance per process, and its var fields are plain fields that
 * any caller may read or reassign.
 */
object Api {
    /**
     * This is the only full address here; it is not looked up in interfaceapi, so it can be used
     * before any configuration has been loaded.
     */
    const val API_CONFIG = "https://config.example/api/v2/getqmmhconfig"
    /**
     * Maps endpoint keys such as GETCOMICDATA to URLs. It stays null until getAllPath runs, and
     * each call replaces it with the bean's map rather than merging the two.
     */
    var interfaceapi: HashMap<String, String>? = null//接口
    /**
     * Declared nullable but starts as an empty string; nothing in this object assigns it.
     */
    var oss_end_point: String? = ""
    /**
     * Set by getAllPath, where a missing product_appkey is stored as an empty string.
     */
    var productAppkey: String = ""

    /**
     * From here on the constants are keys into interfaceapi. Lookups match the exact string and
     * case, so "getNewNoReadNum" (GET_NEW_NO_READ_NUM) and "getnewnoreadnum"
     * (GET_NEW_NO_READ_NOTICE_NUM) reach two different map entries.
     */
    const val GOOGLE_APP_NOTIFY = "notify_google"
    const val GET_SORT_CONFIG = "getsortconfig"
    const val GE_FEEDBACK_IMAGE_TOKEN = "getfeedbackimagetoken"//获取意见反馈图片上传token


    const val SORT_LIST = "getsortlist_top"
    const val GET_CLASSIFY = "getsortlist"
    const val GET_COMIC_RANKTAGS = "getcomicranktags"
    const val GET_COMIC_TAGS = "getcomictags"
    const val HTTP_GET_SPACEDAYS = "getspacedays"
    const val GETAPPADVERTISE = "newadvertise"//广告接口
    const val GETCOMICFREECOUPON = "getcomicfreecoupon"//获取免费卷
    const val ACHIEVECOMICFREECOUPON = "achievecomicfreecoupon"//领取免费卷
    const val NEW_USER_GIFT = "newusergift"
    const val GET_NEW_USER_GIFT = "getnewusergift"
    const val VERIFYINVITE = "verifyinvite"
    const val GET_INVITE_INFO = "spread_getinviteinfo"

    const val LOGO_FFUSER = "logoffuser"
    const val PURCHASEDLIST = "purchasedlist" //购买记录
    const val GETUSERLIKE = "getuserlike"//查询收藏
    const val ADDUSERLIKE = "adduserlike"//增加收藏
    const val DELUSERLIKE = "deluserlike"//删除收藏
    const val GETUSERREAD = "getuserread"//查询阅读
    const val ADDUSERREAD = "adduserread"//增加阅读
    const val DELUSERREAD = "deluserread"//删除阅读
    const val DELUNLOCKEDCHAPTERCS = "delunlockedchaptercs"//删除单价解锁记录漫画章节
    const val DELUNLOCKEDCOMICS = "delunlockedcomics"//删除解锁记录漫画
    /**
     * Holds the same string as BUY_COMIC_CHAPTER below, so both names resolve to one configured
     * URL.
     */
    const val purchase_chapter = "purchase_chapter"  //漫画购买（单价）
    const val user_charge = "user_charge"


    const val GETCHAPTERIMAGES = "getchapterimages"//章节
    const val GETCHAPTERDATA = "getchapterdata"//漫画详情下面所有章节
    const val GETCOMICDATA = "getcomicdata"//漫画详情
    const val GETCOMICINFO = "getcomicinfo"
    const val GET_BOOK_INFO_SYS = "getbookinfo"
    const val GET_AUTHORS_DETAIL = "getcomicinfo_role_detail"//漫画作者信息
    const val PRAISE_COMMENT = "newcommentsupport"//评论点赞
    const val COMMENT_USER = "newcommentuser"
    const val GET_HOT_SEARCH = "topsearch"//热搜接口
    const val GET_CHAPTER_LIKE = "getchapterlike"//获取章节喜欢
    const val ADD_CHAPTER_LIKE = "addchapterlike"//添加章节喜欢记录
    const val GET_COMMENTS_HOT = "comt_gethotscomment"//热门评论
    const val GET_CHILDREN_COMMENT_INFO = "getchildrencomment"//获取子评论
    const val GET_COMMENTS_COUNT = "newcommentcount"//获取评论数量
    const val BUY_COMIC_CHAPTER = "purchase_chapter"  //漫画购买(单次点单)
    const val ETRACKING_PAGE = "etracking_page"
    const val ETRACKING_READTIME = "etracking_readtime"
    const val GET_COMMENTS_NEW = "newgetsv2"//最新评论列表


    const val REWARDS_VALIDATE = "rewards_validate"
    const val REWARDS_LIST = "rewards_list"

    const val COMMON_ETRACKING = "common_etracking"

    const val GET_SENSITIVE_WORD = "sensitivegets"  //获取敏感词
    const val RECEIVE_DANMU = "receive_danmu" //弹幕列表
    const val HTTP_BARRAGE = "send_danmu" //弹幕发送

    const val COMMENT_ADD = "newcommentadd"//最新评论发表评论
    const val DELETE_COMMENT = "newcommentdel"//删除评论
    const val POST_ADD_SCORE = "advertise_addscore"//新激励广告接口
    const val GET_COMMENT_DETAIL = "newcommentgetcontent"//获取单条评论
    const val GET_NOTICE_REPLY_LIST = "getUserCommentReplyList"//获取新的回复列表
    const val GET_NEW_NO_READ_NUM = "getNewNoReadNum"//获取消息未读数
    const val GET_NO_READ_NOTICE_LIST = "getNoreadNoticeList"//获取全部未读消息

    const val GET_CASH_LIMIT = "user_limit"


    const val GET_LUCKDRAW_GETINFOL = "luckdraw_getinfo"
    const val POST_LUCKDRAW_DO = "luckdraw_luckdraw"
    const val POST_LUCKDRAW_AWARD = "luckdraw_awardprize"
    const val GET_REAL_NAME_INFO = "idauth_realnameinfo"
    const val GET_USER_COIN_LIST = "getusercoinlist"
    const val GET_USER_COIN_GOT_LOG = "getusercoingotlog"
    const val GET_USER_COIN_COST_LOG = "getusercoincostlog"
    /**
     * Holds the same string as GET_USER_COIN_COST_LOG, so both names fetch the same map entry.
     */
    const val GETUSERCOINCOSTLOG = "getusercoincostlog"
    const val GET_NEW_NO_READ_NOTICE_NUM = "getnewnoreadnum"
    const val GET_CASH_ACCOUNT = "user_account"
    const val GET_CASH_SCORE = "user_score"
    const val GET_CASH_CASH = "user_withdrawdetail"
    const val GET_CASH_WITHDRAW = "user_withdraw"
    const val GET_CASH_CASHOPT = "user_cashopt"
    const val POST_AD_ADD_SCORE = "advertiseaddscore"//广告加金币
    const val GET_REALNAME_UPLOADAUTH = "idauth_uploadauth"//实名认证上传 获取Token
    const val GET_REALNAME_IDCARD = "idauth_idcard"//实名认证身份证
    const val HTTP_GET_USER_PROFILES = "getuserprofiles"
    const val HTTP_SET_USER_COLLECT = "setusercollect"
    const val GET_USER_BIND_INFO = "getuserbindinfo"
    /**
     * Holds the same key as GET_USER_BIND_INFO, so it yields the same URL.
     */
    const val GET_BIND_LIST = "getuserbindinfo"
    const val BINDUSERLOGIN = "binduserlogin" // 上传三方数据到服务器
    const val GETUSERTOKEN = "getusertoken"//    用户登录接口
    const val GET_USERINFO_BYTOKEN = "getuserinfobytoken"
    /**
     * Holds the same key as GET_USERINFO_BYTOKEN above.
     */
    const val GETUSERINFOBYTOKEN = "getuserinfobytoken"
    const val MOBILE_CHANGE = "mobilechange"//切换绑定手机接口
    const val MOBILE_BIND = "mobilebind"//首次绑定手机接口
    const val CHECKE_MAINAND_MOBILE = "checkemailandmobile"//验证邮箱和手机接口
    const val SETUSERPASSWORD = "setuserpassword"//修改用户密码
    const val DO_VERIFY = "verificationverify"//验证码验证
    const val GET_VERIFCATION = "verificationget"//获取验证码
    const val SEARCH_COMIC_KEYWORD = "searchcomickeyword"//搜索列表
    /**
     * Holds the same key as SEARCH_COMIC_KEYWORD above.
     */
    const val SEARCHCOMICKEYWORD = "searchcomickeyword"//搜索列表
    const val SENDUSERSMS = "sendsms"//发送短信
    const val GET_SMS_CONFIG = "getsmsconfig"//短信配置
    const val SETUSERREGISTRATIONTOKEN = "setuserregistrationtoken"//推送存储用户设备标识
    const val SET_USERS_NOTIFY = "setusersnotify"//设置、取消通知推送
    const val GET_USERS_NOTIFY = "getusersnotify"//获取所有通知

    const val POST_SEND_MY_FEED_BACK = "send_feedbackv2"//发送问题或者意见，评价
    const val GET_MY_FEED_BACK = "getmyfeedback"//获取问题或者意见的列表
    const val HTTP_GET_USERTASKLIST = "getusertasklist"//任务列表
    const val HTTP_GET_USERTASKPROCESS = "getusertaskprocess"//今日任务完成度
    const val GET_FREE_COUPON_EFFECTIVE = "getfreecoupon_effective"  //有效免费券列表
    const val SET_USER_INFO = "setuserinfo"  //设置用户信息
    const val GET_USER_UPLOADAUTH = "getuseruploadauth"  // 获取用户上传签名和授权 POST
    const val HTTP_GET_USER_RECORD = "getuserrecord"  //获取阅读
    const val HTTP_POST_VALIDATETASK = "validatetask"  //积分任务-验证与领取任务
    const val HTTP_POST_VALIDATETASKACT = "validatetaskact"  //积分任务-验证与领取任务
    const val GET_BOOK_BYCOMICID = "getbookbycomicid" // 根据漫画id查书
    const val GET_BOOK_BYTYPE = "getbookbytype" // 根据分类查书
    /**
     * This is a mixed-case key, so the config map must spell it exactly this way for the lookup to
     * find it.
     */
    const val GET_IS_UP_GRADE = "GetIsUpgrade"//APP升级
    const val GET_CHARGE_GOODS = "getchargegoods"//充值商品
    const val GET_USERS = "getusers"
    const val GET_UPDATE_LIST = "updatelist"//更新推荐
    const val SHARE_GETPRIZENOTICE = "share_getprizenotice"//拉新奖

    const val HTTP_POST_BIND_USER = "binduser"  //H5绑定用户

    const val GET_USER_MKXQ_INFO = "usermkxqinfo"
    const val MKXQ_GET_USERINFO = "mkxq_getuserinfo"
    const val FLOW_RECOMMEND = "flow_recommend"
    const val USERSIGN_INFO = "usersign_info"//签到信息
    const val USERSIGN_CONTINUE = "usersign_continue"//连续签到
    const val FEEDBACK_SEND = "feedback_send"//反馈提交
    const val GET_HELP_CENTER_LIST = "gethelplist"
    const val GET_JUMP_2_QQ_URL = "qqUrl"
    const val GET_FEEDBACK_INFO = "getfeedbackinfo"//获取反馈分类列表
    const val UNLOCKED_CHAPTER = "unlocked_chapter"
    const val UNLOCKED_COMIC = "unlocked_comic"
    const val GET_HOT_FEEDBACK = "gethotfeedback"

    const val ADDUSERCOLLECT = "addusercollect"
    const val DELUSERCOLLECT = "delusercollect"
    const val GETUSERCOLLECT = "getusercollect"
    const val GET_FEEDBACK_REPLY_LIST = "getfeedbackreplylist"  //反馈回复列表
    const val POST_SHARE = "share"//上传分享数据
    const val GET_USER_READ_TIME = "tasks_getuserreadtime"//获取  阅读时长
    const val GET_WELFARE_LIST = "getwelfarelist"  //福利任务列表
    const val GET_WELFARE_COUPONS_LIST = "getwelfarecouponslist"  //获取福利券
    const val ACHIEVE_WELFARE = "achievewelfare"  //领取福利券
    const val GET_ACCOUNT_INFO = "spread_getaccountinfo"  //推广账户信息
    const val POST_ADD_REPLY = "addreply"  //回复


    const val ADDUSERNOTIFY = "adduserbell"//增加通知
    const val DELUSERNOTIFY = "deluserbell"//删除通知
    const val ADDCOMICSCORE = "addcomicscore"//漫画评分
    const val GETUSERNOTIFY = "getuserbell"//获取自己的通知

    /**
     * Holds the same string as GE_FEEDBACK_IMAGE_TOKEN near the top, so both names resolve to one
     * URL.
     */
    const val GET_FEED_BACK_IMAGE_TOKEN = "getfeedbackimagetoken"  //获取反馈图片上传凭证
    const val GET_TOP_SEARCH = "gettopsearch"  //搜索
    const val GET_SEARCH_COMIC_TAG = "searchcomictag"  //搜索关键字联想标签

    /**
     * getAllPath does not assign this list.
     */
    var url_rewrite: List<ConfigBean.UrlRewrite>? = null


    /**
     * 根据配置文件的配置 获取url
     * @param key 地址key
     */
    @JvmStatic
    fun getUrlByinterfaceapi(key: String): String {
        // Returns "" both when no configuration has been stored yet and when the key is absent, so
        // callers cannot tell the two cases apart. For example, getUrlByinterfaceapi(GETCOMICDATA)
        // gives "" before getAllPath has run.
        return interfaceapi?.get(key) ?: ""
    }

    /**
     * 根据配置保存接口地址和各项常量
     * @param bean configBean
     */
    fun getAllPath(bean: ConfigBean) {
        // This runs before the ad IDs are reassigned below, so it logs the TT app ID left over
        // from startup or from the previous call.
        KLog.e("xxxx" + Constants.APPID_TT)
        // The bean's map reference is stored directly; a bean without interfaceapi makes every
        // later lookup return an empty string.
        interfaceapi = bean.interfaceapi
        productAppkey = bean.product_appkey ?: ""
        // These Constants fields take the bean values directly, with no empty-string fallback like
        // the one used for productAppkey, so whatever the bean holds replaces the earlier value,
        // missing entries included.
        Constants.user_agreement = bean.user_agreement
        Constants.user_ysxy = bean.ysxy
        Constants.contactus = bean.contactus
        Constants.danmu_appid = bean.danmu_appid
        Constants.comment_appid = bean.comment_appid
        Constants.withdraw_notice = bean.withdraw_notice
        Constants.withdraw_alipay_notice = bean.withdraw_alipay_notice
        Constants.withdraw_limit_faq = bean.withdraw_limit_faq
        Constants.score_expire_faq = bean.score_expire_faq
        Constants.score_expire_days = bean.score_expire_days
        Constants.default_search = bean.default_search
        Constants.user_share_url = bean.user_share_url
        Constants.user_invite_url = bean.user_invite_url
        Constants.comic_share_url = bean.comic_share_url
        Constants.app_log_url = bean.app_log_url
        Constants.comic_share_title = bean.comic_share_title
        Constants.comic_share_content = bean.comic_share_content
        Constants.chapter_share_title = bean.chapter_share_title
        Constants.chapter_share_content = bean.chapter_share_content
        Constants.invitefriend_share_title = bean.invitefriend_share_title
        Constants.invitefriend_share_content = bean.invitefriend_share_content

        // Any exception raised while handling the ad IDs is printed and swallowed, so every
        // assignment made above stays in effect even if saving fails.
        try {
            // Without an adv_appid block both IDs keep their previous values, and those previous
            // values are still written to preferences below.
            if (bean.adv_appid != null) {
                // A block with a missing field yields "". For example, a null gdt_adv_appid sets
                // APPID_GDT to "", the emptiness check below then skips it, and the saved
                // preference keeps its older value.
                Constants.APPID_GDT = bean.adv_appid?.gdt_adv_appid ?: ""
                Constants.APPID_TT = bean.adv_appid?.tt_adv_appid ?: ""
            }
            // TextUtils.isEmpty treats null and "" alike, so only non-empty IDs are saved under
            // their preference keys, using the application context.
            if (!TextUtils.isEmpty(Constants.APPID_TT)) PreferenceUtil.putString(
                Constants.APPID_TT_KEY, Constants.APPID_TT, App.INSTANCE.applicationContext
            )
            if (!TextUtils.isEmpty(Constants.APPID_GDT)) PreferenceUtil.putString(
                Constants.APPID_GDT_KEY, Constants.APPID_GDT, App.INSTANCE.applicationContext
            )
        } catch (e: Exception) {
            // The failure is only printed; getAllPath still returns normally to its caller.
            e.printStackTrace()
        }

    }
}
