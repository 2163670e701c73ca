/*
 * Runs the real-name verification screen. It loads the user's binding status, lets the user
 * photograph or pick both sides of an ID card, uploads each image to object storage with a
 * per-side temporary credential, asks the server to recognise the card, and finally binds it.
 * initView takes a status passed in the intent or fetches one with getUserRealNameStatus, and
 * resetUI turns that status into either the bound summary or the upload form. No image can be
 * chosen until getImageAuthIdCardBean has filled imageAuthIdCardBean, and isIdCardFront decides
 * which side a returned image fills. A successful bind publishes an intent on the app-wide data
 * holder and redraws the screen as bound.
 */
package com.daltavex.allfree.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import com.alibaba.fastjson.JSON
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.canyinghao.candialog.BaseBottomSheetDialog
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canokhttp.callback.CanSimpleCallBack
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.permission.request
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ImageAuthIdCardBean
import com.daltavex.allfree.model.ResultBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.UserIdCardParBean
import com.daltavex.allfree.model.UserIdCardStatusBean
import com.daltavex.allfree.service.oss.OSSService
import com.daltavex.allfree.service.oss.param.CommentParam
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.utils.UncheckedUtil
import com.daltavex.allfree.view.dialog.CustomDialog
import com.daltavex.allfree.view.dialog.VerifiedIdCardDialog
import com.daltavex.allfree.view.imagepicker.ImageGridActivity
import com.daltavex.allfree.view.imagepicker.ImagePicker
import com.daltavex.allfree.view.imagepicker.ImagePickerUtils
import com.daltavex.allfree.view.imagepicker.model.ImageItem
import com.daltavex.allfree.view.progress.ProgressLoadingView
import com.daltavex.allfree.view.toolbar.MyToolBar

import kotlinx.android.synthetic.main.activity_real_name_verified.*

import java.io.File
import java.io.Serializable

/**
 * Activity whose fields carry the flow state across asynchronous callbacks. Every network and
 * upload callback here touches that state only after checking that the activity is not finishing.
 */
class UserVerifiedActivity : SwipeBackActivity() {
    override val layoutId: Int = R.layout.activity_real_name_verified
    /**
     * Side that the next picked image belongs to: true for the front (face), false for the reverse
     * (back). The tile listeners set it, and it is read both when naming the camera file and when
     * the upload completes. The isUpLoading check in those listeners keeps it from changing during
     * an upload.
     */
    var isIdCardFront: Boolean = false
    /**
     * True from the start of an upload until the upload fails, or until recognition answers or
     * fails. While it is true, the tile listeners refuse new picks and upLoadIdCard returns at
     * once.
     */
    internal var isUpLoading = false
    /**
     * Request code used by readStorage for the system gallery pick.
     */
    private val FROM_PHOTO_IMAGE = 1
    /**
     * Request code for the camera capture. The photo is read back from saveFile, not from the
     * result intent.
     */
    internal val FROM_CAMERA_IMAGE = 201
    /**
     * Request code for the in-app ImageGridActivity picker, whose result intent carries the chosen
     * items.
     */
    internal val FROM_CHOOSE_IMAGE = 101
    /**
     * Target file of the latest camera capture, set by showCameraPermission. The camera writes
     * into it through a FileProvider URI.
     */
    private var saveFile: File? = null
    private var userBean: UserBean? = null
    /**
     * Link from the upload credential for the reverse side, set once that side's upload succeeds.
     * Recognition starts only when both this and image_face are non-empty, and resetUI clears
     * both.
     */
    internal var image_back: String? = null
    internal var image_face: String? = null
    /**
     * Dialog shown while the bind request runs. showLoading and closeLoading always create and
     * drop it as a whole.
     */
    var verifiedIdCardLoading: VerifiedIdCardDialog? = null
    /**
     * Verification status from the intent or the server. Null means the status is unknown, and
     * resetUI then shows the retry state of the loading view.
     */
    private var userIdCardStatusBean: UserIdCardStatusBean? = null
    /**
     * Recognition result holding the name, the number and both image links. applyIdCard refuses to
     * send without it.
     */
    private var userIdCardParBean: UserIdCardParBean? = null
    var bottomSheet: BaseBottomSheetDialog? = null
    /**
     * Per-side upload data (bucket, file path, link, token) for face and back. It is filled only
     * by a successful getImageAuthIdCardBean response.
     */
    private var imageAuthIdCardBean: ImageAuthIdCardBean? = null
    /**
     * True while the credential request is pending, so selectIdCardImage does not send a second
     * one.
     */
    private var isreqUpToken = false

    /**
     * Loads the status, then fetches the upload credential if the card may still need binding.
     */
    override fun initView(savedInstanceState: Bundle?) {

        findViewById<MyToolBar>(R.id.toolbar).setTextCenter("实名认证")
        initAgreement()
        initListener()
        val intent = intent
        val bundle = intent.extras
        if (bundle != null && bundle.containsKey("bean")) {
            // A status passed in through startActivity avoids the status request altogether.
            userIdCardStatusBean = bundle.getSerializable("bean") as UserIdCardStatusBean?
        }
        userBean = App.INSTANCE.userInfo
        if (null == userIdCardStatusBean) {
            // The spinner stays up until getUserRealNameStatus calls resetUI from either of its
            // callbacks.
            loading_view.setProgress(true, false, "")
            getUserRealNameStatus()
        } else {
            resetUI()
        }

        // The credential is fetched in advance unless the status already says bound. With no
        // status in the intent, it is fetched alongside the status request, because isBind is not
        // yet known.
        if (this.userBean != null && !TextUtils.isEmpty(userBean?.access_token) && (userIdCardStatusBean == null || !userIdCardStatusBean!!.isBind)) {

            getImageAuthIdCardBean()
        }

    }

    /**
     * set listener
     */
    fun initListener() {
        // Retry shows the spinner, then re-fetches the status after 500 ms. The request is skipped
        // if the activity is finishing by then.
        loading_view.setOnTryAgainOnClickListener(View.OnClickListener {
            loading_view.setProgress(true, false, "")
            loading_view.postDelayed({
                if (context != null && !context.isFinishing) {
                    getUserRealNameStatus()
                }
            }, 500)
        })
        // The wider tap area forwards clicks to the checkbox, so it toggles exactly as a direct
        // tap would.
        findViewById<View>(R.id.view_cb_user_agreement).setOnClickListener {
            cb_user_agreement.performClick()

        }

        // Applying needs the agreement box checked. The button itself is enabled only after
        // recognition succeeds in getUserIdCardInfo.
        tv_apply.setOnClickListener {
            it.noMultiClick()
            val checked = cb_user_agreement.isChecked
            if (!checked) {
                toast(R.string.user_agreement_ysxy_hint)
                return@setOnClickListener
            }
            confirmApply()
        }
        // The placeholder and the preview of each side both open the same source sheet. The front
        // pair sets isIdCardFront to true and the reverse pair sets it to false.
        shl_user_id_card_front.setOnClickListener {
            it.noMultiClick()
            if (isUpLoading) {
                toast("正在上传...")
                return@setOnClickListener
            }
            isIdCardFront = true
            showBottomSheet()
        }

        iv_user_id_card_front.setOnClickListener {
            it.noMultiClick()
            if (isUpLoading) {
                toast("正在上传...")
                return@setOnClickListener
            }
            isIdCardFront = true
            showBottomSheet()
        }

        shl_user_id_card_reverse.setOnClickListener {
            it.noMultiClick()
            if (isUpLoading) {
                toast("正在上传...")
                return@setOnClickListener
            }
            isIdCardFront = false
            showBottomSheet()
        }

        iv_user_id_card_reverse.setOnClickListener {
            it.noMultiClick()
            if (isUpLoading) {
                toast("正在上传...")
                return@setOnClickListener
            }
            isIdCardFront = false
            showBottomSheet()
        }
    }

    /**
     * Only the confirm button leads to applyIdCard. Cancel just closes the dialog.
     */
    private fun confirmApply() {
        val customDialog = CustomDialog(context)
                .setSubtitleOne(getString(R.string.extension_user_verified_confirm_apply))
                .setConfirmBtn(getString(R.string.account_confirm_upload)) {
                    applyIdCard()
                }
                .setCancelBtn(getString(R.string.btn_cancel))
        customDialog.findViewById<TextView>(R.id.tv_subtitle_1).gravity = Gravity.CENTER
        (customDialog.findViewById<TextView>(R.id.tv_subtitle_1).layoutParams as? LinearLayout.LayoutParams)?.topMargin = dp2px(32)
        customDialog.show()

    }

    /**
     * Each choice passes its request code to selectIdCardImage, which closes this sheet before
     * anything else.
     */
    private fun showBottomSheet() {


        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_user_verified_selector_id_card, null)
        inflate.findViewById<TextView>(R.id.tv_camera).setOnClickListener {
            selectIdCardImage(FROM_CAMERA_IMAGE)
        }
        inflate.findViewById<TextView>(R.id.tv_photo).setOnClickListener {
            selectIdCardImage(FROM_CHOOSE_IMAGE)
        }

        inflate.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            closeBottomSheet()
        }

        bottomSheet = BaseBottomSheetDialog(context)
        bottomSheet?.setContentView(inflate)
        // The content is wrapped in a parent by setContentView. Clearing that parent's background
        // lets the layout's own background show, and a failed cast is only logged.
        try {
            val parent = inflate.parent as ViewGroup
            parent.setBackgroundResource(R.color.colorTransparent)
        } catch (t: Exception) {
            t.printStackTrace()
        }

        bottomSheet?.show()

    }

    /**
     * The reference is cleared only when the sheet was showing. showBottomSheet replaces it anyway
     * on the next open.
     */
    private fun closeBottomSheet() {
        if (null != bottomSheet && bottomSheet!!.isShowing) {
            bottomSheet!!.dismiss()
            bottomSheet = null
        }
    }

    /**
     * Checks the credential first, then asks for the permission that the chosen source needs.
     */
    private fun selectIdCardImage(mode: Int) {
        closeBottomSheet()

        // While the credential request is in flight, only the progress dialog is shown. That
        // request's callback dismisses it, and the user has to choose a source again.
        if (isreqUpToken) {
            showProgressDialog("正在获取认证权限...")
            return
        }

        // Without a credential, fetching one starts now and this pick is dropped. The user repeats
        // it once the response has arrived.
        if (imageAuthIdCardBean == null) {
            showProgressDialog("正在获取认证权限...")
            getImageAuthIdCardBean()
            return
        }

        val permission: String
        // The camera needs CAMERA. Every other mode asks for WRITE_EXTERNAL_STORAGE, and each mode
        // gets its own denial hint.
        val permissionHint = when (mode) {
            FROM_CAMERA_IMAGE -> {
                permission = Manifest.permission.CAMERA
                getString(R.string.pic_permission_camera)
            }
            FROM_CHOOSE_IMAGE -> {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
                getString(R.string.pic_permission_was_denied)
            }
            else ->
            {
                permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
                getString(R.string.pic_permission_was_denied)
            }
        }

        // Granted opens the camera or the picker. Denied and never-ask-again show the hint, and a
        // rationale request retries the permission at once.
        this.request(permission) {
            onGranted {

                when (mode) {
                    FROM_CAMERA_IMAGE -> {
                        showCameraPermission()
                    }
                    FROM_CHOOSE_IMAGE -> {
                        chooseImage()
                    }
                    else ->  chooseImage()
                }

            }
            onDenied {
                toast(permissionHint)
            }
            onShowRationale {
                it.retry()
            }
            onNeverAskAgain {
                toast(permissionHint)
            }
        }
    }

    /**
     * The spans use fixed offsets into the literal. 6 to 12 covers the first bracketed title with
     * its brackets, and 13 to the end covers the second, so changing the text means changing these
     * offsets.
     */
    private fun initAgreement() {
        //设置SpannableString里文字的颜色
        val builder = SpannableString("已阅读并同意《用户协议》及《用户隐私政策》")
        val colorSpan1 = ForegroundColorSpan(Color.parseColor("#6491D9"))
        val colorSpan2 = ForegroundColorSpan(Color.parseColor("#6491D9"))
        builder.setSpan(colorSpan1, 6, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(colorSpan2, 13, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // Each clickable range opens a web page at a constant URL. updateDrawState removes the
        // underline so the range shows only the colour span.
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.startActivity(context, Constants.user_agreement)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 6, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebActivity.startActivity(context, Constants.user_ysxy)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 13, builder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        // ClickableSpan receives taps only when the TextView uses LinkMovementMethod.
        tv_privacy.movementMethod = LinkMovementMethod.getInstance()
        //spanClick加了点击事件后，点击只有高亮背景。 去除高亮背景：
        tv_privacy.highlightColor = Color.parseColor("#00000000")
        tv_privacy.text = builder
    }

    /**
     * Closing first means at most one dialog exists, since closeLoading nulls the field and a
     * fresh dialog is built here. Failures are only logged.
     */
    fun showLoading() {
        try {
            closeLoading()
            if (verifiedIdCardLoading == null && context != null && !context.isFinishing) {
                verifiedIdCardLoading = VerifiedIdCardDialog(context)
            }
            if (verifiedIdCardLoading != null && context != null && !context.isFinishing) {
                verifiedIdCardLoading!!.show()


            }
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

    }

    /**
     * The field is nulled even when the dialog was not showing, so the next showLoading always
     * builds a new one.
     */
    fun closeLoading() {
        try {
            if (verifiedIdCardLoading != null && verifiedIdCardLoading!!.isShowing) {
                verifiedIdCardLoading!!.dismiss()
            }
            verifiedIdCardLoading = null
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

    }

    /**
     * Both sources end in the same steps: compress files over 1024 KiB, check that the file is
     * non-empty, then upload it for the current side.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == FROM_CAMERA_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // With no saveFile (for example, capture never started), a camera result does
                // nothing.
                saveFile?.let {
                    var path = it.absolutePath
                    try {
                        //大于1M压缩
                        if (saveFile!!.length() / 1024 > 1024) {
                            // The compressed copy sits beside the original, with "c" before the
                            // extension, for example ic_front7.jpg becomes ic_front7c.jpg.
                            val path2 = path.replace(".jpg", "c.jpg")
                            val decodeFile = BitmapFactory.decodeFile(path)
                            Utils.compressAndGenImage(decodeFile, path2, 1024)
                            path = path2
                        }

                    } catch (ex: Throwable) {
                    }

                    // path is reassigned only after compressAndGenImage returns, so if decoding or
                    // compression threw, the original is uploaded. The existence and length check
                    // catches a capture that wrote nothing.
                    if (!TextUtils.isEmpty(path)) {
                        val file = File(path)
                        if (file.exists() && file.length() > 0) {
                            upLoadIdCard(path)
                        } else {
                            toast("获取图片失败")
                        }
                    }
                }

            }
        } else if (requestCode == FROM_CHOOSE_IMAGE) {
            var saveFile2: File? = null
            // Only RESULT_CODE_ITEMS with data is accepted. Any other result leaves saveFile2 null
            // and nothing is uploaded. Only the first item is used, since chooseImage sets single
            // mode.
            if (data != null && resultCode == ImagePicker.RESULT_CODE_ITEMS) {
                try {
                    // Only the first item is read. An empty list throws inside the try and leaves
                    // saveFile2 null, so nothing is uploaded.
                    val images = UncheckedUtil.cast<ArrayList<ImageItem>>(data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS))
                    if (images != null) {
                        val path = images[0].path
                        saveFile2 = File(path)
                    }
                } catch (ex: Throwable) {
                    ex.printStackTrace()
                }

            }
            if (saveFile2 != null) {
                var path = saveFile2!!.absolutePath
                try {
                    if (saveFile2!!.length() / 1024 > 1024) {
                        // Compressed copies of picked images are written to the app cache
                        // directory, named after the original base name plus "c.jpg".
                        val path2 = File(cacheDir, saveFile2!!.nameWithoutExtension + "c.jpg").absolutePath
                        val decodeFile = BitmapFactory.decodeFile(path)
                        Utils.compressAndGenImage(decodeFile, path2, 1024)
                        path = path2
                    }

                } catch (ex: Throwable) {
                }

                if (!TextUtils.isEmpty(path)) {
                    val file = File(path)
                    if (file.exists() && file.length() > 0) {
                        upLoadIdCard(path)
                    } else {
                        toast("获取图片失败")
                    }
                }
            }

        }
    }

    /**
     * Uploads one side with that side's temporary credential, then updates the preview and may
     * start recognition.
     */
    private fun upLoadIdCard(uploadFilePath: String) {
        if (isUpLoading) {
            return
        }
        if (null == imageAuthIdCardBean) {
            toast("上传失败，请重试")
            return
        }

        // The credential is chosen by isIdCardFront. A missing side or token closes the screen
        // with the slide-out animation.
        val bean = if (isIdCardFront) imageAuthIdCardBean!!.face else imageAuthIdCardBean!!.back
        if (bean == null || bean.token == null) {
            toast("认证失败，请稍后在试")
            finish()
            this.overridePendingTransition(R.anim.activity_switch_push_right_in, R.anim.activity_switch_push_right_out)
            return
        }


        // The progress dialog stays up through recognition when both sides are ready, and
        // getUserIdCardInfo's callback dismisses it then.
        showProgressDialog("")
        isUpLoading = true
        // The server token's four fields build the federation credential. The file goes to
        // bean.filepath in bean.bucket.
        val authCredentials = OSSFederationToken(bean.token.AccessKeyId, bean.token.AccessKeySecret, bean.token.SecurityToken, bean.token.Expiration)
        val oSSService = OSSService(CommentParam(bean.bucket, authCredentials))
        oSSService.upLoadFile(bean.filepath, uploadFilePath, object : OSSService.OssCallback {
            override fun onSuccess() {
                if (context != null && !context.isFinishing)
                    // The callback switches to the UI thread before touching views.
                    context.runOnUiThread {
                        // The preview shows the local file, not the uploaded link. Its image cache
                        // is cleared because the camera reuses one file name per side and user,
                        // which could otherwise show a stale picture.
                        val uri = "file://$uploadFilePath"
                        if (isIdCardFront) {
                            this@UserVerifiedActivity.image_face = bean.link
                            Utils.clearDraweeCache(Uri.parse(uri))
                            // The preview is rotated by 90 when ImagePickerUtils reports a
                            // portrait image, and by 0 otherwise.
                            iv_user_id_card_front?.setHttpUrl(uri, 200, 200, false, true, null, if (ImagePickerUtils.isPortrait(uploadFilePath)) 90 else 0)
                            shl_user_id_card_front.visibility = View.GONE
                            iv_user_id_card_front.visibility = View.VISIBLE
                            // The tag marks this side as uploaded. resetUI sets both tags back to
                            // null.
                            iv_user_id_card_front.tag = "true"
                            tv_user_id_card_front_hint.visibility = View.VISIBLE
                        } else {
                            this@UserVerifiedActivity.image_back = bean.link
                            Utils.clearDraweeCache(Uri.parse(uri))
                            iv_user_id_card_reverse?.setHttpUrl(uri, 200, 200, false, true, null, if (ImagePickerUtils.isPortrait(uploadFilePath)) 90 else 0)
                            shl_user_id_card_reverse.visibility = View.GONE
                            iv_user_id_card_reverse.visibility = View.VISIBLE
                            iv_user_id_card_reverse.tag = "true"
                            tv_user_id_card_reverse_hint.visibility = View.VISIBLE
                        }
                        // With both links present, recognition starts, and isUpLoading and the
                        // dialog are left for its callbacks to clear. If both sides show previews
                        // but a link is empty (for example, a credential without a link), the form
                        // is reset.
                        if (!TextUtils.isEmpty(image_face) && !TextUtils.isEmpty(image_back)) {
                            getUserIdCardInfo(image_face, image_back)
                            return@runOnUiThread
                        } else if (iv_user_id_card_front.tag != null && iv_user_id_card_reverse.tag != null) {
                            toast("认证失败，请重试")
                            resetUI()

                        }
                        // Reached when only one side is done: the dialog closes and the other side
                        // can be picked.
                        cancelProgressDialog()
                        isUpLoading = false
                    }
            }

            // Failure keeps the side's previous state, so the user can pick that side again.
            override fun onFailed() {
                if (context != null && !context.isFinishing)
                    context.runOnUiThread {
                        cancelProgressDialog()
                        toast("上传失败，请重试")
                        isUpLoading = false
                    }
            }

            override fun onProgress(progress: Float) {

            }
        })
    }

    /**
     * Sends both uploaded links to the same endpoint that applyIdCard uses, with isbind "0" here
     * and "1" there. A recognised card fills the result view and enables apply.
     */
    internal fun getUserIdCardInfo(imageFace: String?, imageBack: String?) {

        if (this.userBean == null || TextUtils.isEmpty(userBean?.access_token)) {
            this.finish()
            this.overridePendingTransition(R.anim.activity_switch_push_right_in, R.anim.activity_switch_push_right_out)
            toast("认证失败，请稍后在试")
            return
        }
        // The !! is safe for the call in upLoadIdCard, which passes only non-empty links.
        CanOkHttp.getInstance().addHeader("access-token", this.userBean!!.access_token)
                .add("image_face", imageFace!!)
                .add("image_back", imageBack!!)
                .add("client-version", Utils.getVersion())
                .add("isbind", "0")
                .setCacheType(0)
                .setTag(context)
                .url(Api.getUrlByinterfaceapi("idauth_idcard"))
                .post().setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(`object`: Any) {
                        if (context != null && !context.isFinishing) {
                            cancelProgressDialog()

                            var bean: ResultBean? = null
                            try {
                                bean = JSON.parseObject(`object`.toString(), ResultBean::class.java)
                            } catch (ignored: Exception) {
                            }

                            // A status of 0 counts as success here and in every other response
                            // handler in this class. Any parse failure leaves the result null.
                            userIdCardParBean = if (bean != null && bean.status == 0) {
                                try {
                                    JSON.parseObject(bean.data, UserIdCardParBean::class.java)
                                } catch (t: Throwable) {
                                    t.printStackTrace()
                                    null
                                }

                            } else {
                                null
                            }
                            // The links are copied onto the result so that applyIdCard can send
                            // them again.
                            if (userIdCardParBean != null) {
                                userIdCardParBean!!.image_back = imageBack
                                userIdCardParBean!!.image_face = imageFace
                            }
                            // Only an isAble result shows the name and number and enables apply.
                            // Both other branches show the same toast and reset the form.
                            if (userIdCardParBean != null && userIdCardParBean!!.isAble) {
                                ll_user_id_card_standard.visibility = View.GONE
                                ll_user_id_card_result.visibility = View.VISIBLE
                                tv_user_id_card_name.text = userIdCardParBean!!.real_name
                                tv_user_id_card_num.text = userIdCardParBean!!.idcard_num
                                tv_apply.isEnabled = true
                            } else if (bean != null && !TextUtils.isEmpty(bean.msg)) {
                                toast("无法识别身份证信息，请重新上传")
                                resetUI()
                            } else {
                                toast("无法识别身份证信息，请重新上传")
                                resetUI()
                            }
                            // Clears the flag that upLoadIdCard left set when it handed off to
                            // recognition.
                            isUpLoading = false
                        }
                    }

                    // A network failure resets the whole form, so both sides must be uploaded
                    // again.
                    override fun onFailure(type: Int, i: Int, msg: String) {
                        if (context != null && !context.isFinishing) {
                            resetUI()
                            toast(R.string.user_id_card_verifi_network_error)
                            cancelProgressDialog()
                            isUpLoading = false
                        }
                    }
                })
    }

    /**
     * Binds the recognised card. It needs a token and a recognition result carrying both image
     * links.
     */
    private fun applyIdCard() {


        if (this.userBean == null || TextUtils.isEmpty(userBean?.access_token)) {
            this.finish()
            this.overridePendingTransition(R.anim.activity_switch_push_right_in, R.anim.activity_switch_push_right_out)
            toast("认证失败，请稍后在试")
            return
        }
        // A missing result or link means recognition is no longer valid, so the form is reset.
        if (userIdCardParBean == null || TextUtils.isEmpty(userIdCardParBean?.image_face) || TextUtils.isEmpty(userIdCardParBean?.image_back)) {
            toast("认证失败，请重试")
            resetUI()
            return
        }
        showLoading()
        CanOkHttp.getInstance().addHeader("access-token", this.userBean!!.access_token)
                .add("image_face", userIdCardParBean!!.image_face)
                .add("image_back", userIdCardParBean!!.image_back)
                .add("client-version", Utils.getVersion())
                .add("isbind", "1")
                .setCacheType(0)
                .setTag(context)
                .url(Api.getUrlByinterfaceapi("idauth_idcard"))
                .post().setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(`object`: Any) {
                        if (context != null && !context.isFinishing) {
                            closeLoading()

                            var bean: ResultBean? = null
                            try {

                                bean = JSON.parseObject(`object`.toString(), ResultBean::class.java)
                            } catch (ignored: Exception) {
                            }

                            // The status starts from the recognised name and number. The server's
                            // own data replaces them only when it parses and isAble is true.
                            if (bean != null && bean.status == 0) {
                                if (userIdCardStatusBean == null) {
                                    userIdCardStatusBean = UserIdCardStatusBean()
                                }
                                userIdCardStatusBean!!.isBind = true // the card is now bound
                                userIdCardStatusBean!!.name = userIdCardParBean?.real_name
                                userIdCardStatusBean!!.num = userIdCardParBean?.idcard_num
                                try {
                                    val userIdCardParBean = JSON.parseObject(bean.data, UserIdCardParBean::class.java)
                                    if (userIdCardParBean.isAble) {
                                        userIdCardStatusBean!!.name = userIdCardParBean.real_name
                                        userIdCardStatusBean!!.num = userIdCardParBean.idcard_num
                                    }
                                } catch (t: Throwable) {
                                    t.printStackTrace()
                                }
                                // Listeners of the app-wide data holder receive the bound status
                                // as a serializable extra. resetUI then switches to the masked
                                // bound view.
                                val intent = Intent("ACTION_REALNAME_VERIFI_SUCCESS")
                                intent.putExtra("intent_bean", userIdCardStatusBean as Serializable)
                                App.INSTANCE.getDataIntent().value = intent
                                resetUI()

                            } else if (bean != null && !TextUtils.isEmpty(bean.msg)) {
                                toast(bean.msg)
                            } else {
                                toast("认证失败，请重试")
                            }

                        }
                    }

                    // A network failure closes the bind dialog but keeps the form, so the user can
                    // retry.
                    override fun onFailure(type: Int, i: Int, msg: String) {
                        if (context != null && !context.isFinishing) {
                            toast(R.string.user_id_card_verifi_network_error)
                            closeLoading()
                        }
                    }
                })
    }

    /**
     * Fetches the binding status. Every outcome ends in resetUI, or in the loading view's error
     * state when no token exists.
     */
    internal fun getUserRealNameStatus() {
        if (this.userBean == null || TextUtils.isEmpty(userBean?.access_token)) {
            this.findViewById<ProgressLoadingView>(R.id.loading_view).visibility = View.VISIBLE
            this.findViewById<ProgressLoadingView>(R.id.loading_view).setProgress(false, true, "")
            return
        }
        CanOkHttp.getInstance().addHeader("access-token", this.userBean!!.access_token)
                .add("client-version", Utils.getVersion())
                .setCacheType(0)
                .setTag(context)
                .url(Api.getUrlByinterfaceapi("idauth_realnameinfo"))
                .get().setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(`object`: Any) {
                        if (context != null && !context.isFinishing) {
                            var bean: ResultBean? = null
                            try {

                                bean = JSON.parseObject(`object`.toString(), ResultBean::class.java)
                            } catch (ignored: Exception) {
                            }

                            // A failed or unparsable response leaves the status unchanged. On
                            // first load that is null, which resetUI shows as the retry state.
                            try {
                                if (bean != null && bean.status == 0) {
                                    userIdCardStatusBean = JSON.parseObject(bean.data, UserIdCardStatusBean::class.java)
                                }

                            } catch (t: Throwable) {
                                t.printStackTrace()
                            }

                            resetUI()
                        }
                    }

                    override fun onFailure(type: Int, i: Int, msg: String) {
                        if (context != null && !context.isFinishing) {

                            resetUI()
                        }
                    }
                })
    }

    /**
     * Draws the screen from userIdCardStatusBean alone: the retry state when it is null, the
     * masked summary when it is bound, and otherwise an empty upload form.
     */
    internal fun resetUI() {
        if (userIdCardStatusBean == null) {
            this.findViewById<ProgressLoadingView>(R.id.loading_view).visibility = View.VISIBLE
            this.findViewById<ProgressLoadingView>(R.id.loading_view).setProgress(false, true, "")
            return
        }
        this.findViewById<ProgressLoadingView>(R.id.loading_view).visibility = View.GONE
        this.findViewById<ProgressLoadingView>(R.id.loading_view).setProgress(false, false, "")

        if (userIdCardStatusBean!!.isBind) {
            ll_verificationed.visibility = View.VISIBLE
            ll_verification.visibility = View.GONE
            // Name and number are masked before display, and a null value is shown as an empty
            // string.
            tv_verificationed_id_card_name.text = getShowUiRealName(userIdCardStatusBean!!.name ?: "")
            tv_verificationed_id_card_num.text = getShowUiIdCard(userIdCardStatusBean!!.num ?: "")

        } else {
            // Clears the links, tags, previews and recognition result, and disables apply, so both
            // sides have to be uploaded again.
            ll_verificationed.visibility = View.GONE
            ll_verification.visibility = View.VISIBLE
            image_face = null
            image_back = null
            iv_user_id_card_front.tag = null
            iv_user_id_card_reverse.tag = null
            shl_user_id_card_front.visibility = View.VISIBLE
            iv_user_id_card_front.visibility = View.GONE
            tv_user_id_card_front_hint.visibility = View.GONE

            shl_user_id_card_reverse.visibility = View.VISIBLE
            iv_user_id_card_reverse.visibility = View.GONE
            tv_user_id_card_reverse_hint.visibility = View.GONE
            ll_user_id_card_standard.visibility = View.VISIBLE
            ll_user_id_card_result.visibility = View.GONE
            userIdCardParBean = null
            tv_apply.isEnabled = false
        }
    }

    /**
     * Replaces the first character with "*", for example "abc" becomes "*bc". An empty name makes
     * substring throw and is returned unchanged.
     */
    private fun getShowUiRealName(realName: String): String {
        return try {
            "*" + realName.substring(1)
        } catch (t: Throwable) {

            realName
        }

    }

    /**
     * Keeps the first and last three characters, for example an 18-character "123456789012345678"
     * becomes "123**********678". A string shorter than 3 characters makes substring throw and is
     * returned unmasked.
     */
    private fun getShowUiIdCard(idCard: String): String {
        return try {
            val length = idCard.length
            idCard.substring(0, 3) + "**********" + idCard.substring(length - 3, length)
        } catch (t: Throwable) {

            idCard
        }

    }

    /**
     * Fetches the per-side upload credential. A missing token shows a toast and closes the screen.
     */
    private fun getImageAuthIdCardBean() {
        if (this.userBean == null || TextUtils.isEmpty(userBean?.access_token)) {
            cancelProgressDialog()
            toast("认证失败，请稍后在试")
            this.finish()
            this.overridePendingTransition(R.anim.activity_switch_push_right_in, R.anim.activity_switch_push_right_out)
            return
        }
        // Set before sending. Both callbacks clear it, but only while the activity is not
        // finishing.
        isreqUpToken = true
        CanOkHttp.getInstance().addHeader("access-token", this.userBean!!.access_token)
                .setCacheType(0)
                .setTag(context)
                .url(Api.getUrlByinterfaceapi("idauth_uploadauth"))
                .get().setCallBack(object : CanSimpleCallBack() {
                    override fun onResponse(`object`: Any) {
                        if (context != null && !context.isFinishing) {
                            // Dismisses the dialog that selectIdCardImage may have opened. The
                            // pick is not resumed, so the user taps the tile again.
                            cancelProgressDialog()
                            var bean: ResultBean? = null
                            try {

                                bean = JSON.parseObject(`object`.toString(), ResultBean::class.java)
                            } catch (ignored: Exception) {
                            }

                            try {
                                if (bean != null && bean.status == 0) {
                                    // Only a status of 0 with parsable data sets the credential.
                                    // Otherwise it stays null, and the next pick requests it
                                    // again.
                                    imageAuthIdCardBean = JSON.parseObject(bean.data, ImageAuthIdCardBean::class.java)
                                }

                            } catch (t: Throwable) {
                                t.printStackTrace()
                            }

                            isreqUpToken = false
                        }
                    }

                    override fun onFailure(type: Int, i: Int, msg: String) {
                        if (context != null && !context.isFinishing) {
                            toast(R.string.msg_network_error)
                            cancelProgressDialog()
                            isreqUpToken = false
                        }
                    }
                })
    }

    /**
     * Starts a camera capture into a file named per side and per user id. Without a user it does
     * nothing.
     */
    fun showCameraPermission() {
        try {
            if (userBean == null) {
                return
            }
            val name = if (isIdCardFront) "ic_front" else "ic_reverse"
            var file: File?
            try {
                // The file prefers the external cache directory and falls back to the internal
                // cache if building the path throws.
                file = File(context.externalCacheDir, name + userBean!!.uid.toString() + ".jpg")
            } catch (t: Throwable) {
                t.printStackTrace()
                file = File(context.cacheDir, name + userBean!!.uid.toString() + ".jpg")
            }

            this.saveFile = file
            val intent = Intent("android.media.action.IMAGE_CAPTURE")
            // The FileProvider authority is the package name plus ".fileprovider", which has to
            // match the provider the app declares.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, context.applicationContext.packageName.toString() + ".fileprovider", this.saveFile!!))
            startActivityForResult(intent, FROM_CAMERA_IMAGE)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

    }

    /**
     * Opens the system gallery under FROM_PHOTO_IMAGE and logs any failure to start it.
     */
    fun readStorage() {
        try {
            val intent1 = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            startActivityForResult(intent1, FROM_PHOTO_IMAGE)
        } catch (ex: Throwable) {
            ex.printStackTrace()
        }

    }

    /**
     * The picker returns the selection as RESULT_CODE_ITEMS under EXTRA_RESULT_ITEMS, which
     * onActivityResult reads.
     */
    fun chooseImage() {
        // Single-select mode makes the first returned item the whole selection, and cropping is
        // turned off so the picked file is used as is.
        val imagePicker = ImagePicker.getInstance()
        // 调用单选
        imagePicker.isMultiMode = false
        // 关闭裁剪
        imagePicker.isCrop = false


        val intent = Intent(this, ImageGridActivity::class.java)
        startActivityForResult(intent, FROM_CHOOSE_IMAGE)
    }

    companion object {

        /**
         * Opens the screen, with a status attached under "bean" when one is given. A null context
         * opens nothing.
         */
        fun startActivity(context: Context?, userIdCardStatusBean: UserIdCardStatusBean?) {
            val bundle = Bundle()
            if (userIdCardStatusBean != null)
                bundle.putSerializable("bean", userIdCardStatusBean as Serializable?)
            if (context != null) {
                val intent1 = Intent(context, UserVerifiedActivity::class.java)
                intent1.putExtras(bundle)
                context.startActivity(intent1)
            }

        }
    }


}
