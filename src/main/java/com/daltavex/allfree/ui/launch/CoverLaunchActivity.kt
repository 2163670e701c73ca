/*
 * Runs the launch screen, which gates startup on privacy consent and the phone-state permission,
 * loads config, then forwards to the reader screen and possibly to a deep-link target. Control
 * passes from initView through requestPermission and initViewCover, and then into the
 * viewModel.getConfigAndInitPath callback. From there gotoMain turns a VIEW intent's URI into the
 * isFrom* flags and ids, and goToMainActivity lets explicit extras override them before posting
 * go2Main. The flags, comicId, chapterId, comicName and url are mutable state written in gotoMain
 * and goToMainActivity and read in go2Main.
 */
package com.daltavex.allfree.ui.launch

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.permission.request
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.SetConfigBean
import com.daltavex.allfree.ui.launch.bind.guideKodeinModule
import com.daltavex.allfree.ui.launch.viewmodel.GuideActViewModel
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.InfoUtils
import com.daltavex.allfree.utils.WebJumpHelper
import com.daltavex.allfree.view.dialog.PrivacyPolicyDialog
import com.socks.library.KLog
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.generic.instance

class CoverLaunchActivity : BaseActivity(), KodeinAware {
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(guideKodeinModule)
    }
    /**
     * Resolved on first access from the lazy container, which extends parentKodein with the
     * bindings from guideKodeinModule.
     */
    val viewModel: GuideActViewModel by instance()

    /**
     * Only one of isFromDetail, isFromWeb and isFromOther is set by the page branch, but the
     * intent_goto extra can still set isFromDetail on its own.
     */
    private var isFromDetail = false
    private var isFromOther = false
    private var isFromView = false
    private var isFromWeb = false

    override val layoutId: Int = R.layout.activity_cover
    private var comicId: String? = ""
    private var chapterId: String? = ""
    private var comicName = ""

    private var url: String? = ""

    override fun initView(savedInstanceState: Bundle?) {
        // jVerify
        KLog.e("jVerify:" + JNISecurity.jVerify())
        // Without prior agreement, OK runs initSdk and then the permission flow. A failure in
        // initSdk is only printed, so permissions are still requested. Cancel closes the launch
        // screen.
        if (!SetConfigBean.isAgreePrivacy(context)) {
            viewModel.getConfig()
            val dialog = PrivacyPolicyDialog(context)
            dialog.showManager()
            dialog.setOnOkClickListener(View.OnClickListener {
                try {
                    App.INSTANCE.appInit.initSdk()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                requestPermission()
            })
            dialog.setOnCancelClickListener(View.OnClickListener { finish() })
        } else {
            requestPermission()
        }
    }

    private fun requestPermission() {
        // Granted, denied and never-ask-again all lead to initViewCover, so startup continues
        // whether or not the permission is given. Rationale simply retries the request.
        this.request(*arrayOf(Manifest.permission.READ_PHONE_STATE)) {

            onGranted {
                initViewCover()
            }

            onDenied {
                initViewCover()
            }
            onShowRationale {
                it.retry()
            }

            // 不再询问后做的操作
            onNeverAskAgain {
                initViewCover()
            }
        }

    }

    var startTime: Long = 0
    internal fun initViewCover() {
        InfoUtils.initPhoneInfo()
        // Navigation starts only inside this callback. The open-ad callback ignores its result, so
        // gotoMain does not wait for the ad response.
        viewModel.getConfigAndInitPath {
            AdvUpHelper.getInstance().getOpenAdv(object : AdvUpHelper.AdvCallBack {
                override fun onResponseAdvCallBack(`object`: Any?) {

                }
            })
            startTime = System.currentTimeMillis()
            gotoMain()
        }

    }

    private fun gotoMain() {
        if (Intent.ACTION_VIEW == intent.getAction()) {
            isFromView = true
            val uri: Uri? = intent.getData()
            if (uri != null) {
                uri.getHost()
                val pageString: String? = uri.getQueryParameter("page")
                if (!TextUtils.isEmpty(pageString)) {
                    // For example, page=dir&comic_id=123&chapter_id=45 stores both ids and sets
                    // isFromDetail because 123 passes Utils.isNumeric. page=web with a non-empty
                    // url sets isFromWeb. Any other non-empty page sets isFromOther. Without a
                    // page parameter, the id parameter is used instead.
                    when (pageString) {
                        "dir", "index" -> {
                            comicId = uri.getQueryParameter("comic_id")
                            chapterId = uri.getQueryParameter("chapter_id")
                            if (Utils.isNumeric(comicId)) {
                                isFromDetail = true
                            }
                        }
                        "web" -> {
                            url = uri.getQueryParameter("url")
                            if (!TextUtils.isEmpty(url)) {
                                isFromWeb = true
                            }
                        }
                        else -> {
                            isFromOther = true
                        }
                    }
                } else {
                    comicId = uri.getQueryParameter("id")
                    if (Utils.isNumeric(comicId)) {
                        isFromDetail = true
                    }
                }
            }
        }
        goToMainActivity(intent)
    }

    /**
     * These extras are read after URI parsing, so they take precedence. For example,
     * intent_goto=false clears an isFromDetail that the URI had set.
     */
    private fun goToMainActivity(getIntent: Intent) {
        if (getIntent.hasExtra("intent_goto")) {
            this@CoverLaunchActivity.isFromDetail = getIntent.getBooleanExtra("intent_goto", false)
            KLog.e("isFromDetail" + isFromDetail)
        }
        if (getIntent.hasExtra("intent_id")) {
            this@CoverLaunchActivity.comicId = getIntent.getStringExtra("intent_id")
        }
        if (getIntent.hasExtra("intent_title")) {
            this@CoverLaunchActivity.comicName = getIntent.getStringExtra("intent_title")
        }
        // go2Main runs 500 ms later on the shared App handler.
        App.handler.postDelayed({
            go2Main()
        }, 500)

    }


    private fun go2Main() {
        // The delayed runnable can fire after this activity has begun finishing. In that case
        // nothing is started.
        if (context == null || context.isFinishing) {
            return
        }
        val target = Intent(context, ReaderActivity::class.java)
        // intent_goto carries isFromView, which is true only when the launch intent's action was
        // ACTION_VIEW.
        target.putExtra("intent_goto", isFromView)
        val readerActivityRef: ReaderActivity? =
            App.INSTANCE.appCallBack.readerActivity
        // The reader is started here only when appCallBack holds no ReaderActivity. The alpha
        // transition is applied only in that case.
        if (readerActivityRef == null) {
            startActivity(target)
            overridePendingTransition(
                R.anim.anima_alpha_share_in,
                R.anim.anima_alpha_share_out
            )
        }
        // Each deep-link target opens after another 500 ms, on appCallBack's topActivity or on
        // this activity if there is none. Detail takes priority over web, and web over other.
        // Every branch then finishes this activity.
        if (isFromDetail || isFromWeb || isFromOther) {
            App.handler.postDelayed({
                if (isFromDetail) {
                    var context = App.INSTANCE.appCallBack.topActivity
                    context = context ?: this@CoverLaunchActivity.context;
                    ReaderDialogActivity.startActivity(
                        context,
                        arrayListOf(comicId!!),
                        0,
                        this@CoverLaunchActivity.chapterId ?: ""
                    )
                    overridePendingTransition(
                        R.anim.activity_switch_push_left_in,
                        R.anim.activity_switch_push_left_out
                    )
                    finish()
                } else if (isFromWeb) {
                    var context = App.INSTANCE.appCallBack.topActivity
                    context = context ?: this@CoverLaunchActivity.context;
                    WebActivity.startActivity(
                        context,
                        url
                    )
                    overridePendingTransition(
                        R.anim.activity_switch_push_left_in,
                        R.anim.activity_switch_push_left_out
                    )
                    finish()
                } else {
                    // The whole data URI is parsed into a map and handed to
                    // WebJumpHelper.isJumpPage. Any Throwable is printed, and the transition and
                    // finish still run.
                    try {
                        val map =
                            WebActivity.parseUrl(this@CoverLaunchActivity.intent.getData().toString())
                        var context = App.INSTANCE.appCallBack.topActivity
                        context = context ?: this@CoverLaunchActivity.context;
                        WebJumpHelper.isJumpPage(context, map)
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                    overridePendingTransition(
                        R.anim.activity_switch_push_left_in,
                        R.anim.activity_switch_push_left_out
                    )
                    finish()
                }
            }, 500)
        } else {
            // With no deep-link target, an existing reader receives the same target intent again,
            // and a failure there is only printed. This activity finishes in both cases.
            if (readerActivityRef != null) {
                try {
                    startActivity(target)
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
            finish();
        }
    }

}
