/*
 * Carries one comment as a mutable, Serializable data object: the resource it belongs to, its text
 * and author, counters, Int flags and an optional list of child comments. Every field has a
 * default, so an instance can be built empty and filled one field at a time.
 */
package com.daltavex.allfree.model

import android.text.SpannableStringBuilder

import java.io.Serializable

class CommentBean : Serializable {

    var ssidtype = 0                //ssid类型

    var ssid: Long = 0             //资源ssid

    var id = 0                     //评论ID

    var fatherid: String? = null              //父评论id

    var uname: String? = null                 //用户名称

    var relateid: String? = null              //关联id

    var title: String? = null                 //标题

    var content: String? = null               //评论内容

    var url: String? = null                   //关联地址

    var revertcount: Long = 0         //回复数量

    var supportcount: Long = 0        //赞的数量

    var createtime: Long = 0          //创建时间

    var istop = 0                  //是否置顶

    var issupport = 0              //是否赞了

    var iselite = 0                //是否是精华

    var images: String? = null               //图片

    var useridentifier = 0

    var relateInfo: String? = null           //关联信息

    var childrenCommentBeans: MutableList<ChildrenCommentBean>? = null  //二级评论

    var device_tail: String? = null           //机型尾巴

    var replyUserId = 0

    var replyUserName: String? = null

    var floor_desc: String? = null            //评论楼层

    /**
     * Marked transient, so serialization skips it and a restored copy has it null; rebuild it from
     * content when needed.
     */
    @Transient
    var contentSpan: SpannableStringBuilder? = null
}
