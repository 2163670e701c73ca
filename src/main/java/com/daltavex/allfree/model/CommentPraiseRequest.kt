package com.daltavex.allfree.model

/**
 * 评论点赞 请求体
 */
class CommentPraiseRequest {

    /**
     * Int, matching CommentBean.id, so the value can be copied over directly.
     */
    var commentId: Int = 0   //评论ID

    var ssid: Long = 0

    var ssidType: Int = 0   //ssid类型

    var status: Int = 0     //点赞状态

    var is_friendid: Int = 0
}
