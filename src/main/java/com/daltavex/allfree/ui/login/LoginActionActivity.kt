/*
 * Translucent pass-through screen: after the base setup, initView hands the activity to
 * UVerificationLoginHelper and calls loginAuth, leaving the login flow to that helper. Its Kodein
 * container only extends the parent's.
 */
package com.daltavex.allfree.ui.login

import android.os.Bundle

import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity

import org.kodein.di.Kodein

/**
 * @Description  一键登录、其他登录方过度页
 */
class LoginActionActivity : SwipeBackActivity() {
    override val layoutId: Int
        get() = R.layout.activity_login_action

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    override fun isThemeMain(): Boolean
        = true

    override fun isTranslucentActivity(): Boolean
        = true

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        UVerificationLoginHelper(this).loginAuth()
    }
}
