package com.daltavex.allfree.model

/**
 * 评论发布 请求体
 */
class CommentPublicRequest {

    /**
     * Long like CommentBean.ssid, so resource ids are never narrowed to Int.
     */
    var ssid: Long = 0  //ssid  资源ssid

    var ssidType: Int = 0   //ssid类型

    /**
     * Int, unlike the String CommentBean.fatherid; it stays 0 when left unset.
     */
    var fatherId: Int = 0   //父评论ID

    var RelateId: String? = null    //关联ID

    var content: String? = null     //评论内容

    var Url: String? = null         //关联地址

    var device_tail: String? = null   //机型尾巴

    var images: String? = null        //图片

    var atuids: String? = null        //@用户

    var title: String? = null         //标题

    var replyName: String? = null     //被回复人姓名

    var selfName: String? = null

    var satelliteId: Long = 0

    var starId: Int = 0

    var opreateId: Int = 0

    var is_friendid: Int = 0
}
