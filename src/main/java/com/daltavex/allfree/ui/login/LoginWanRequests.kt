/*
 * Suspend helpers on UVerificationLoginHelper: one fetches an API token per platform, and the
 * other labels the token response by platform and then requests user info with that token.
 */
package com.daltavex.allfree.ui.login

import com.daltavex.allfree.model.UserTokenBean
import com.daltavex.allfree.model.WanResponse

suspend fun UVerificationLoginHelper.fetchApiUserToken(
    platform: String,
    token: String
) = getApiUserToken(platform, token)

/**
 * 按登录平台标记登录方式后获取用户信息
 */
suspend fun UVerificationLoginHelper.applyLoginTypeAndFetchUserInfo(platform: String, wan: WanResponse<UserTokenBean>) = wan.apply {
    // A platform that matches no branch leaves the label unchanged.
    when(platform){
        "mobile_token"-> data?.local_login_type = "一键登录"
        "qq"-> data?.local_login_type = "QQ"
        "weixin"-> data?.local_login_type = "微信"
        "sina"-> data?.local_login_type = "微博"
    }
}.let { getUserInfo(it.data!!.token!!, it.data?.local_login_type) }
