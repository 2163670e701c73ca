/*
 * Holds a user's account and profile data as a serializable data class, plus mutable fields
 * declared in the body. Visitor status is stored in isguest, which set_visitor writes and
 * is_visitor reads back.
 */
package com.daltavex.allfree.model

import java.io.Serializable

data class UserBean (var access_token: String,
                     var account: UserAccount,
                     var auth_token: UserAuthToken,
                     var is_can_logoff: Int,
                     var isclose: Int,
                     var ismkxq: Int,
                     var mkxqaes: String,
                     var regdays: Int,
                     var ubirthday: Long,
                     var uid: String,
                     var ulevel: Int,
                     var uname: String,
                     var usex: Int,
                     var usign: String,
                     var ustatus: Int,
                     var utype: Int,
                     var view_keywords: Int,
                     var isguest:Int=0,
                     var token: String,
                     var uhead: String,
                     var zodiacs:String?=null,
                     var chinese_zodiacs:String?=null):Serializable {

    /**
     * Properties declared in the body are left out of the generated equals, hashCode, copy and
     * toString.
     */
    var isUpgrade = false

    private var is_visitor = true

    var local_login_type = "一键登录" //用户登录类型


    fun set_visitor(b:Boolean){
        this.is_visitor = b
        // Passing true sets isguest to 11. Passing false resets it to 0 only when it was 11, so
        // another value such as 5 is kept.
        if (b) isguest = 11 else if (isguest == 11) isguest = 0
    }

    fun is_visitor():Boolean{
        return isguest == 11
    }
}
