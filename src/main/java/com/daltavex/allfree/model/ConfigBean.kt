/*
 * Holds app-wide settings as one serializable object: share texts and URLs, withdrawal notices and
 * FAQs, URL rewrite rules, ad, comment and danmu ids, points-expiry settings and an interface map.
 * Every property is mutable and nearly all default to null, so readers must handle absent values.
 */
package com.daltavex.allfree.model

import java.io.Serializable

/**
 * Java serialization also serializes each field's value, so lists and maps assigned here must be
 * serializable too.
 */
class ConfigBean : Serializable {
    //分享配置
    var user_share_url: String? = null  //个人分享url
    var user_invite_url: String? = null //邀请码url
    var comic_share_url:String? = null  //分享漫画部分拼接的地址
    var comic_share_title: String? = null  //漫画分享标题
    var comic_share_content: String? = null //漫画分享內容
    var chapter_share_title: String? = null  //章节分享标题
    var chapter_share_content: String? = null
    var invitefriend_share_title:String? = null
    var invitefriend_share_content:String? = null

    //提现
    var withdraw_notice: List<String>? = null  //提现提示信息
    var withdraw_alipay_notice: List<String>? = null //绑定支付宝提示信息
    var withdraw_limit_faq:List<AccountFaq>?= null //提现限制信息


    var app_log_url: String? = null

    //url转换路由
    var urlRewrite: MutableList<UrlRewrite>? = null

    //广告配置
    var adv_appid: AdvAppid? = null

    //弹幕配置
    var danmu_appid: String? = null

    //评论配置
    var comment_appid: String? = null

    var default_search: String ?= null //默认搜索配置；

    //积分过期faq
    var score_expire_days:Int = 0
    var score_expire_faq: List<AccountFaq>?= null


    var ysxy: String ?= null

    var contactus: String? = null

    var contactQQ: String? = null

    var user_agreement:String ?= null  //用户协议

    var product_appkey: String?=null  //产品appkey

    var ossservice: String ?= null  //oss服务器

    /**
     * Stays null when unset, which is distinct from an empty map.
     */
    var interfaceapi:HashMap<String,String>?= null

    var horn: Horn?= null

    /**
     * Every property has a default, so Horn() yields total_turn 0 and null strings.
     */
    data class Horn(var total_turn:Int = 0,
                    var port :String?= null,
                    var endpoint:String?= null,
                    var horn_desc: String?= null
    ): Serializable

    /**
     * Both ids default to null, so either may be absent.
     */
    data class AdvAppid(
        var tt_adv_appid: String? =null,
        var gdt_adv_appid: String? = null)
    : Serializable

    /**
     * The properties are non-null with no defaults, so each rule needs from, to and type when
     * constructed.
     */
    data class UrlRewrite(
        var from:String,
        var to:String,
        var type:String
    ):Serializable

    /**
     * Question and answer are both required and non-null.
     */
    data class AccountFaq(
        var question:String,
        var answer:String
    ): Serializable
}
