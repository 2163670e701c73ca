/*
 * Builds the settings screen, with cache clearing behind a confirm dialog, agreement pages opened
 * in a web view, account settings, logout, and the cache size and version labels. Its view model
 * comes from a Kodein container that extends the parent container and imports settingActModel.
 * Cache size flows from getCacheSize into the mCacheSize LiveData, which the label observes.
 * Logout blanks the stored "user" entry, nulls the shared user LiveData, relaunches the app in a
 * fresh task and then finishes this activity.
 */
package com.daltavex.allfree.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.MapBean
import com.daltavex.allfree.ui.mine.bind.settingActModel
import com.daltavex.allfree.ui.mine.viewmodel.SettingActViewModel
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.FileHelper
import com.daltavex.allfree.view.dialog.CustomDialog
import com.daltavex.allfree.view.dialog.LogOutDialog
import kotlinx.android.synthetic.main.activity_setting.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class SettingActivity : SwipeBackActivity() {

    override val layoutId: Int get() = R.layout.activity_setting

    /**
     * Lazy, so the container is built on first access, when parentKodein can be read;
     * viewViewModel below is resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(settingActModel)
    }
    val viewViewModel: SettingActViewModel by instance()


    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbar.setTextCenter("设置")

        //点击清除缓存
        ll_clear_cache.setOnClickListener {
            CustomDialog(context).setSubtitleOne("确定清理缓存吗？")
                .setConfirmBtn("清理") {
                    // The toast shows straight after the call without waiting on any result, and
                    // the cache size label is not updated here.
                    viewViewModel.clearCache()
                    this@SettingActivity.toast("缓存清理成功")
                }.setCancelBtn("取消")
                .apply {
                    val view1: TextView = findViewById(R.id.tv_subtitle_1)
                    view1.gravity = Gravity.CENTER
                    val view2: TextView = findViewById(R.id.tv_subtitle_1)
                    val layoutParams = view2.layoutParams as? LinearLayout.LayoutParams
                    // With the safe cast, the margin step is skipped if the params are not
                    // LinearLayout params; 32 dp becomes 96 px at a density of 3.
                    layoutParams?.topMargin = dp2px(this@SettingActivity, 32)
                }
                .show()
        }
        tv_agreement.setOnClickListener {
            WebActivity.startActivity(this@SettingActivity,Constants.user_agreement)
        }
        tv_ysxy.setOnClickListener {
            WebActivity.startActivity(this@SettingActivity,Constants.user_ysxy)
        }
        //账号设置
        ll_account_set.setOnClickListener {
            startActivity(Intent(this@SettingActivity, SettingAccountActivity::class.java))
            overridePendingTransition(R.anim.activity_switch_push_left_in, R.anim.activity_switch_push_left_out)
        }
        //退出帐号
        tv_login_out.setOnClickListener {
            LogOutDialog(context).setOnItemClickListener(object :LogOutDialog.ResultCallBack{
                override fun result() {
                    // 清除登录用户并重新启动应用
                    KODE.DBA.userMapDao().insertMapBean(MapBean("user", ""))
                    App.INSTANCE.dataUserBean.value = null
                    try {
                        // getLaunchIntentForPackage can return null; then no restart happens, but
                        // the activity still finishes below.
                        val intent = application.packageManager.getLaunchIntentForPackage(packageName)
                        if (intent != null) {
                            // CLEAR_TASK together with NEW_TASK drops every activity in the
                            // current task, so the app restarts from its launch screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(intent)
                            overridePendingTransition(0, 0)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs whether or not the relaunch succeeded, including after a caught
                    // exception.
                    finish()


                }

            }).show()
        }
        // Visitors get no logout button.
        tv_login_out.visibility = if (App.INSTANCE.isVisitor()) View.GONE else View.VISIBLE
        // The observer is tied to this activity's lifecycle, and byteToMB formats the raw byte
        // count that getCacheSize posts.
        viewViewModel.mCacheSize.observe(this,Observer{
            tv_cache.text = FileHelper.getInstance().byteToMB(it)
        })
        viewViewModel.getCacheSize()
        // Prefixes "v." to the value Utils.getVersion returns.
        tv_version.text="v."+Utils.getVersion()
    }




}
