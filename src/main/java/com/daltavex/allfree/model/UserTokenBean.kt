/*
 * Carries a login token with its openid, invite flag and login types; only is_invite cannot be
 * null.
 */
package com.daltavex.allfree.model

data class UserTokenBean(
    var is_invite:Int,
    var token:String?,
    var openid:String?,
    var login_type:String?,
    var local_login_type:String?, // 记录本地的登录方式
    var loacl_authorization_token:String? // 授权码
)
