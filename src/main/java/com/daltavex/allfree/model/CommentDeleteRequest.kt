package com.daltavex.allfree.model

/**
 * 评论删除 请求体
 */
class CommentDeleteRequest {

    var commentId: Int = 0   //评论ID

    /**
     * Int here, unlike the String CommentBean.fatherid, so convert before copying it over.
     */
    var fatherId: Int = 0   //父评论ID

    var ssidType: Int = 0   //ssid类型

    var ssid: Long = 0      //资源ssid

    var RelateId: String? = null    //关联ID
}
