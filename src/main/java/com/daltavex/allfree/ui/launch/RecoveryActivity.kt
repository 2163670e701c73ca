/*
 * Shows a crash report from the CrashBean in the intent and lets the user copy it or restart the
 * app. The right action of toolbar reveals the ll_debug panel, and the navigation button of
 * tool_bar hides it again. The right action of tool_bar copies the whole bean as JSON to the
 * clipboard. The restart button relaunches the package's launch activity in a cleared task and
 * then finishes this screen.
 */
package com.daltavex.allfree.ui.launch

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.alibaba.fastjson.JSON
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.CrashBean
import com.daltavex.allfree.view.toolbar.MyToolBar
import kotlinx.android.synthetic.main.activity_recovery.*

class RecoveryActivity : BaseActivity() {

    override val layoutId: Int = R.layout.activity_recovery

    var bean: CrashBean? = null
    override fun initView(savedInstanceState: Bundle?) {

        val titlebar = findViewById<MyToolBar>(R.id.toolbar)
        titlebar.setTextCenter(R.string.app_name)
        if (intent.hasExtra("intent_bean")){
            bean = intent.getSerializableExtra("intent_bean") as CrashBean

            // append keeps whatever label text the layout already holds and adds the value after
            // it.
            tv_type.append(bean?.throwType)
            tv_class_name.append(bean?.throwClassName)
            tv_method_name.append(bean?.throwMethodName)
            tv_line_number.append("${bean?.throwLineNumber}")
            tv_cause.text = bean?.cause

            tv_stack_trace.text = bean?.stackTrace
        }

        toolbar.setTextRight(getString(R.string.Journal))
        toolbar.tv_right?.visibility = View.VISIBLE
        toolbar.tv_right?.setTextColor(Color.WHITE)

        tool_bar.setTextCenter(R.string.recovery_crash)
        tool_bar.setTextRight(getString(R.string.copy))

        toolbar.tv_right?.setOnClickListener {
            it.noMultiClick()
            ll_debug.visibility = View.VISIBLE
        }
        tool_bar.tv_right?.setOnClickListener {
            it.noMultiClick()
            // copyCrashData returns true whenever it completes, so the failure toast shows only
            // when no bean was passed in.
            if (bean != null && copyCrashData(bean!!)){
                toast(R.string.copy_success)
            }else{
                toast(R.string.copy_fail)
            }
        }

        tool_bar.setNavigationOnClickListener{
            it.noMultiClick()
            ll_debug.visibility = View.GONE
        }

        btn_recovery.setOnClickListener {
            reStart()
        }
    }

    private fun copyCrashData(bean: CrashBean): Boolean {
        val mClipboard = getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // fastjson serializes every bean field into one plain-text clip labelled "text".
        val mClipData = ClipData.newPlainText("text", JSON.toJSONString(bean))
        mClipboard.primaryClip = mClipData

        return true
    }

    //重启
    private fun reStart() {
        try {

            val intent = application
                .packageManager.getLaunchIntentForPackage(packageName)
            if (intent != null) {
                // CLEAR_TASK with NEW_TASK removes the activities in the current task, so the
                // launcher activity starts on a fresh stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
                // Passing 0, 0 turns off the transition animation for the restart.
                overridePendingTransition(0, 0)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs even when there is no launch intent or the start throws, so the screen always
        // closes.
        finish()
    }
}
