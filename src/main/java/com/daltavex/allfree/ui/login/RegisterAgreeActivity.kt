/*
 * Agreement screen with three consent checkboxes (use, personal, spread) and an "all" box, each
 * toggled by tapping its row. The all row sets all three boxes to its own new state, while each
 * single row recomputes the all box as the AND of the three. Only use and personal gate the commit
 * button, so spread is optional. Commit opens RegisterActivity with a left-push transition, and
 * two "see" links open agreement pages in WebActivity.
 */
package com.daltavex.allfree.ui.login

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.view.toolbar.MyToolBar

class RegisterAgreeActivity : SwipeBackActivity() {
    override val layoutId: Int
        get() = R.layout.activity_register_agree

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<MyToolBar>(R.id.toolbar).setTextCenter(R.string.register_agree_title)
        // The all box is flipped first and its new value is then copied to the three boxes, so
        // these lines must stay in this order.
        findViewById<LinearLayout>(R.id.ll_agree_all).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.check_agree_all).isChecked = !findViewById<AppCompatCheckBox>(R.id.check_agree_all).isChecked
            findViewById<AppCompatCheckBox>(R.id.check_agree_use).isChecked = findViewById<AppCompatCheckBox>(R.id.check_agree_all).isChecked
            findViewById<AppCompatCheckBox>(R.id.check_agree_personal).isChecked = findViewById<AppCompatCheckBox>(R.id.check_agree_all).isChecked
            findViewById<AppCompatCheckBox>(R.id.check_agree_spread).isChecked = findViewById<AppCompatCheckBox>(R.id.check_agree_all).isChecked
            checkBtnCommitState()
        }
        findViewById<LinearLayout>(R.id.ll_agree_use).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.check_agree_use).isChecked = !findViewById<AppCompatCheckBox>(R.id.check_agree_use).isChecked
            checkAgreeAllState()
        }
        findViewById<LinearLayout>(R.id.ll_agree_personal).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.check_agree_personal).isChecked = !findViewById<AppCompatCheckBox>(R.id.check_agree_personal).isChecked
            checkAgreeAllState()
        }
        findViewById<LinearLayout>(R.id.ll_agree_spread).setOnClickListener {
            findViewById<AppCompatCheckBox>(R.id.check_agree_spread).isChecked = !findViewById<AppCompatCheckBox>(R.id.check_agree_spread).isChecked
            checkAgreeAllState()
        }
        findViewById<TextView>(R.id.tv_agree_use_see).setOnClickListener {
            WebActivity.startActivity(context, Constants.user_agreement)
        }
        findViewById<TextView>(R.id.tv_agree_personal_see).setOnClickListener {
            WebActivity.startActivity(context, Constants.user_ysxy)
        }
        // Clicks only arrive while the button is enabled, which checkBtnCommitState controls.
        findViewById<TextView>(R.id.tv_btn_commit).setOnClickListener {
            startActivity(Intent(this@RegisterAgreeActivity, RegisterActivity::class.java))
            overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }
    }

    /**
     * Example: with use and personal checked and spread unchecked, the all box becomes unchecked,
     * yet commit stays enabled because checkBtnCommitState ignores spread.
     */
    fun checkAgreeAllState() {
        findViewById<AppCompatCheckBox>(R.id.check_agree_all).isChecked = findViewById<AppCompatCheckBox>(R.id.check_agree_use)
                .isChecked && findViewById<AppCompatCheckBox>(R.id.check_agree_personal)
                .isChecked && findViewById<AppCompatCheckBox>(R.id.check_agree_spread).isChecked
        checkBtnCommitState()
    }

    /**
     * Commit is enabled only when both use and personal are checked; spread does not count. Until
     * a row tap first calls this, the button keeps the state defined in the layout.
     */
    fun checkBtnCommitState() {
        findViewById<TextView>(R.id.tv_btn_commit).isEnabled = findViewById<AppCompatCheckBox>(R.id.check_agree_use)
                .isChecked && findViewById<AppCompatCheckBox>(R.id.check_agree_personal).isChecked
    }
}
