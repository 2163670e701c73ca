/*
 * Shows a centered sign-in result dialog with the award text and one button whose label and action
 * depend on isSignAd. With isSignAd the button runs the success callback and logs a popup click;
 * otherwise it only closes the dialog. Each call to show logs a popup view event.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView

import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.utils.UMengHelper

class MySignDialog constructor(
    context: Context,
    private val award: String,
    private val isSignAd: Boolean,
    val success: () -> Unit
) : BaseAppCompatDialog(context) {
    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_my_sign, null)
        setContentView(dialogView)
        //获取当前Activity所在的窗体
        val dialogWindow = window
        if (null != dialogWindow) {
            dialogWindow.setGravity(Gravity.CENTER)
            val windowManagerLayoutParams = dialogWindow.decorView
            windowManagerLayoutParams.setPadding(0, 0, 0, 0) //消除边距
            dialogWindow.setBackgroundDrawableResource(R.color.colorTransparent)
            val attributes = dialogWindow.attributes   //获得窗体的属性
            // Full width and wrap-content height with center gravity; the cleared window
            // background leaves only the layout's background visible.
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT //设置窗口宽度
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT  //设置窗口高度
            dialogWindow.attributes = attributes
        }
        initView()

    }

    private fun initView() {
        findViewById<TextView>(R.id.tv_get).text = context.getString(R.string.sign_get, award)
        if (isSignAd) {
            findViewById<TextView>(R.id.tv_go).text = context.getString(R.string.sign_video_tip)
        } else {
            findViewById<TextView>(R.id.tv_go).text = "知道了"
        }

        findViewById<TextView>(R.id.tv_go).setOnClickListener {
            // noMultiClick is called on the clicked view before any other step.
            it.noMultiClick()
            if (isSignAd) {
                // success runs before the click is logged and before dismiss, so it executes while
                // the dialog is still showing.
                success()
                UMengHelper.getInstance().onEventPopupClick(
                    context, "签到成功", this::class.java.name, "看视频再赚100积分", "", "", "签到成功"
                )
            }
            // Dismisses in both cases, so the button always closes the dialog.
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // Logged only after super.show, once per call.
        UMengHelper.getInstance().onPopupViewEvent(
            context, this::class.java.name, "签到成功", "签到成功", "", ""
        )
    }


}
