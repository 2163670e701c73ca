/*
 * Serializable, mutable profile of a comment author: identity and verification details as nullable
 * Strings, plus Int flags defaulting to 0.
 */
package com.daltavex.allfree.model

import java.io.Serializable

class CommentUserBean : Serializable {

    var RoleId: String? = null                //        角色id

    /**
     * Uid is a String here, while CommentBean.replyUserId is an Int.
     */
    var Uid: String? = null                   //        用户id

    var Uname: String? = null                 //        用户名称

    var Ulevel: String? = null                //        等级

    var IdName: String? = null                //        身份名称

    var IdUrl: String? = null                 //        身份图标

    var ApplyInfo: String? = null             //        认证信息

    var view_keywords: Int = 0

    var IsVip: Int = 0                //        VIP标识

}
