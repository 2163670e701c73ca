/*
 * Feedback form screen that gathers a message, optional email/phone/QQ contacts, one of four
 * categories and an optional image. Every field is saved as a draft in PreferenceUtil while the
 * user edits, and restored on open. initView sets up the toolbar and counter, then initData
 * restores the draft and subscribes to the view model's LiveData, and initListener wires watchers
 * and clicks. Sending validates input, shows a progress dialog, and either posts the message
 * directly or asks the view model for upload credentials. When those arrive, upLoadFile sends the
 * image to OSS before posting; a zero result clears the draft and closes the screen.
 */
package com.daltavex.allfree.ui.mine

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ImageAuthBean
import com.daltavex.allfree.service.oss.OSSService
import com.daltavex.allfree.service.oss.param.CommentParam
import com.daltavex.allfree.service.oss.param.OSSParam
import com.daltavex.allfree.ui.mine.bind.myFeedBackModule
import com.daltavex.allfree.ui.mine.viewmodel.MyFeedBackViewModel
import com.daltavex.allfree.utils.PreferenceUtil
import com.daltavex.allfree.view.imagepicker.ImageGridActivity
import com.daltavex.allfree.view.imagepicker.ImagePicker
import com.daltavex.allfree.view.imagepicker.model.ImageItem
import com.socks.library.KLog

import java.io.File
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_feedback_send.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class MyFeedbackSendActivity : SwipeBackActivity() {

    companion object {
        fun startActivity(context: Context) {
            val intent = Intent(context, MyFeedbackSendActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Lazy container that extends the parent graph with myFeedBackModule; the viewModel below is
     * resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(myFeedBackModule)
    }

    private val viewModel by instance<MyFeedBackViewModel>()

    override val layoutId: Int
        get() = R.layout.activity_feedback_send
    /**
     * Matched in onActivityResult to recognise the image picker's reply.
     */
    private val REQUEST_CODE_SELECT = 10001
    /**
     * Holds the visible label text of the selected category, not its index, because setTextStyle
     * copies view.text here; initData overwrites this default through switchFeedbackType.
     */
    private var feedbackType = "1"
    /**
     * An empty string means no image is attached; otherwise this is a local file path, possibly
     * the compressed copy.
     */
    private var picPath = ""

    override fun initView(savedInstanceState: Bundle?) {
        tool_bar.setTextCenter(getString(R.string.fb_tips))
        tool_bar.tvCenter?.setTextColor(ContextCompat.getColor(context, R.color.colorWhite9))
        tool_bar.tvCenter?.typeface = Typeface.DEFAULT_BOLD

        // Starts at 0; restoring the draft in initData calls setText, which fires afterTextChanged
        // and updates the count.
        tv_words_count.text = Html.fromHtml(getString(R.string.new_feedback_word_count, 0))
        initData()
        initListener()
    }

    fun initListener() {

        et_feedback_content.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                editable: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
                try {
                    // Trace for typing one character at position 800: start=800, before=0,
                    // count=1, so the range 800..801 (the new character) is removed. Deleting
                    // inside the watcher fires the watchers again.
                    if (editable.toString().length > 800) {
                        toast(context.resources.getString(R.string.comment_input_limit, 800))
                        et_feedback_content.text.delete(start + before, start + count)
                    }
                } catch (e: Exception) {
                    KLog.e(e)
                }
            }

            override fun afterTextChanged(editable: Editable) {
                try {
                    var content = editable.toString()
                    // Each edit overwrites the saved draft message, which initData reads back on
                    // the next open.
                    PreferenceUtil.putString("NEW_FEEDBACK_MSG", content, context)
                    tv_words_count.text = Html.fromHtml(getString(R.string.new_feedback_word_count, content.length))
                } catch (e: Exception) {
                    KLog.e(e)
                }
            }

        })
        // The email, phone and QQ watchers below persist their fields the same way under separate
        // keys.
        et_feedback_email.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    PreferenceUtil.putString("NEW_CONTACT_MAIL", s.toString(), context);
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        et_feedback_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    PreferenceUtil.putString("NEW_CONTACT_PHONE", s.toString(), context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        et_feedback_qq.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    PreferenceUtil.putString("NEW_CONTACT_QQ", s.toString(), context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // Tabs map to indices 0 to 3, the same values stored under NEW_FEEDBACK_TYPE.
        tv_recharge.setOnClickListener {
            switchFeedbackType(0)
        }

        tv_operating.setOnClickListener {
            switchFeedbackType(1)
        }

        tv_comic.setOnClickListener {
            switchFeedbackType(2)
        }

        tv_other.setOnClickListener {
            switchFeedbackType(3)
        }
        iv_feedback_img.setOnClickListener {
            showPicDialog()
        }
        iv_cancel.setOnClickListener {
            // Clears both the in-memory path and the saved draft image before redrawing the
            // placeholder.
            picPath = ""
            PreferenceUtil.getEditor(context).remove("NEW_FEEDBACK_PIC").apply()
            setFeedbackImg()
        }
        tv_send.setOnClickListener { v ->
            submitFeedbackAction(v)
        }

    }

    fun initData() {
        // With no saved draft, index 1 (tv_operating) is selected.
        val type = PreferenceUtil.getInt("NEW_FEEDBACK_TYPE", 1, context)
        val msg = PreferenceUtil.getString("NEW_FEEDBACK_MSG", "", context)
        val pic = PreferenceUtil.getString("NEW_FEEDBACK_PIC", "", context)
        val email = PreferenceUtil.getString("NEW_CONTACT_MAIL", "", context)
        val phone = PreferenceUtil.getString("NEW_CONTACT_PHONE", "", context)
        val qq = PreferenceUtil.getString("NEW_CONTACT_QQ", "", context)
        switchFeedbackType(type)
        if (!msg.isNullOrEmpty()) {
            // A draft over 800 characters is cut to its first 799, since substring excludes the
            // end index; for example, 900 saved characters become 799.
            if (msg.length > 800) {
                var sub = msg.substring(0, 799)
                et_feedback_content.setText(sub)
                setEdtTextSelection(et_feedback_content, sub.length)
            } else {
                et_feedback_content.setText(msg)
                setEdtTextSelection(et_feedback_content, msg.length)
            }
        }
        // Assigned before setFeedbackImg so the view matches the restored path; an empty value
        // shows the add-image placeholder.
        picPath = pic
        setFeedbackImg()
        // setText fires each contact watcher, which writes the same value back to preferences.
        et_feedback_email.setText(email)
        et_feedback_phone.setText(phone)
        et_feedback_qq.setText(qq)

        viewModel.mUserSendFeedBackMsg.observe(this, androidx.lifecycle.Observer {
            // Only 0 counts as success; null or any other code shows the failure toast and keeps
            // the draft. Clearing the fields fires their watchers, which store empty strings
            // before the removals below run.
            if (it == null || it != 0) {
                viewModel.toast(R.string.str_feedback_submit_fail)
            } else {
                viewModel.toast(R.string.str_feedback_submit_success)
                switchFeedbackType(1)
                et_feedback_content.clearFocus()
                et_feedback_content.setText("")
                et_feedback_email.clearFocus()
                et_feedback_email.setText("")
                et_feedback_phone.clearFocus()
                et_feedback_phone.setText("")
                et_feedback_qq.clearFocus()
                et_feedback_qq.setText("")
                picPath = ""
                PreferenceUtil.getEditor(context).remove("NEW_FEEDBACK_MSG")
                    .remove("NEW_FEEDBACK_PIC")
                    .remove("NEW_FEEDBACK_TYPE")
                    .remove("NEW_CONTACT_MAIL")
                    .apply()
                setFeedbackImg()
                finish()
            }
        })

        // State 0 does nothing, 1 only dismisses the dialog, and 2 dismisses it and reports
        // failure.
        viewModel.dataLoadView.observe(this, androidx.lifecycle.Observer {
            if (it == null) return@Observer
            when (it) {
                0 -> {
                }
                1 -> cancelProgressDialog()
                2 -> {
                    cancelProgressDialog()
                    viewModel.toast(R.string.str_feedback_submit_fail)
                }
            }
        })

        // The emitted bean carries the form values together with upload credentials. The message
        // is posted only after the file upload succeeds, with imageAuthBean.filepath as the image
        // reference; on failure the dialog is dismissed here.
        viewModel.mUpImageAuthMoreBean.observe(this, androidx.lifecycle.Observer {
            upLoadFile(it.uploadFilePath, it.imageAuthBean, object : OSSService.OssCallback {
                override fun onProgress(currentSize: Float) {

                }

                override fun onFailed() {
                    toast(R.string.str_feedback_submit_fail)
                    context.cancelProgressDialog()
                }

                override fun onSuccess() {
                    viewModel.postSendFeedBackMsg(
                        it.content,
                        it.contact,
                        it.phone,
                        it.qq,
                        it.typeStr,
                        it.imageAuthBean.filepath
                    )
                }
            })
        })
    }

    /**
     * Stores the index, then restyles all four tabs. For 0 to 3 exactly one tab is selected and
     * feedbackType takes its label; any other value leaves every tab unselected and feedbackType
     * unchanged.
     */
    private fun switchFeedbackType(type: Int) {
        PreferenceUtil.putInt("NEW_FEEDBACK_TYPE", type, context)
        setTextStyle(tv_recharge, type == 0)
        setTextStyle(tv_operating, type == 1)
        setTextStyle(tv_comic, type == 2)
        setTextStyle(tv_other, type == 3)
    }

    private fun setTextStyle(view: TextView, selected: Boolean) {
        if (selected) {
            feedbackType = view.text.toString()
            view.setBackgroundResource(R.drawable.shape_feedback_select_bg)
        } else
            view.setBackgroundResource(R.drawable.shape_feedback_unselect_bg)
    }


    /**
     * setSelection throws if the position is past the text. Each failure retries one position
     * lower, and stops without trying 0: a failure at length 1 ends the recursion.
     */
    private fun setEdtTextSelection(edt: EditText, length: Int) {
        try {
            val i = length
            edt.setSelection(i)
        } catch (e: IndexOutOfBoundsException) {
            if (length - 1 > 0) {
                setEdtTextSelection(edt, length - 1)
            }
        }
    }

    private fun setFeedbackImg() {
        if (TextUtils.isEmpty(picPath)) {
            iv_feedback_img.setActualImageResource(R.mipmap.icon_feedback_add_image)
            iv_feedback_img.setBackgroundResource(R.drawable.shape_feedback_send_img_bg)
            iv_cancel.visibility = View.GONE
            val padding = dp2px(8)
            iv_feedback_img.setPadding(padding, padding, padding, padding)
        } else {
            iv_feedback_img.setHttpUrl("file://" + picPath)
            iv_feedback_img.setBackgroundResource(R.color.colorTransparent)
            iv_feedback_img.setPadding(0, 0, 0, 0)
            iv_cancel.visibility = View.VISIBLE
        }
    }

    private fun showPicDialog() {
        // The picker is a shared singleton, so its options are set again before every launch;
        // selectLimit 1 allows one image.
        ImagePicker.getInstance().isMultiMode = true
        ImagePicker.getInstance().isCrop = false
        ImagePicker.getInstance().selectLimit = 1
        val intent = Intent(this, ImageGridActivity::class.java)
        startActivityForResult(intent, REQUEST_CODE_SELECT)
    }


    private fun submitFeedbackAction(view: View) {
        val userInfo = App.INSTANCE.userInfo
        // Without an access token the send click does nothing, not even a toast.
        if (TextUtils.isEmpty(userInfo?.access_token)) {
            return
        }

        var feedbackMsg = et_feedback_content.text.toString().trim()

        if (TextUtils.isEmpty(feedbackMsg)) {
            toast(R.string.new_feedback_tips1)
            return
        }

        var mail = et_feedback_email.text.toString().trim()
        // Email is optional but must pass Utils.isValidEmail when given; phone and QQ are sent
        // unchecked.
        if (!TextUtils.isEmpty(mail) && !Utils.isValidEmail(mail)) {
            toast(R.string.str_feedback_mail_error)
            return
        }
        var phone = et_feedback_phone.text.toString().trim()
        var qq = et_feedback_qq.text.toString().trim()
        Utils.noMultiClick(view)

        showProgressDialog(getString(R.string.str_feedback_submit))
        // With an image the view model handles the upload first; without one the message is posted
        // directly with a null image.
        if (!picPath.isNullOrEmpty()) {
            viewModel.uploadFeedbackImage(feedbackMsg, mail, phone, qq, feedbackType, picPath)
        } else {
            viewModel.postSendFeedBackMsg(feedbackMsg, mail, phone, qq, feedbackType, null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Replies from other requests, or replies without data, are ignored.
        if (REQUEST_CODE_SELECT == requestCode && data != null) {
            if (ImagePicker.RESULT_CODE_ITEMS == resultCode) {
                val images = data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS) as ArrayList<ImageItem>
                if (images == null || images.isEmpty()) {
                    toast(R.string.msg_get_img_error)
                } else {
                    // Only the first selected item is used.
                    picPath = images[0].path
                    if (!TextUtils.isEmpty(picPath)) {
                        try {
                            //压缩图片
                            if (File(picPath).length() / 1024 > 5 * 1024) {
                                val compressPath = picPath.substringBeforeLast(".") + "c.jpg"
                                val bm = BitmapFactory.decodeFile(picPath)
                                Utils.compressAndGenImage(bm, compressPath, 5 * 1024)
                                picPath = compressPath
                            }
                        } catch (e: Throwable) {
                            KLog.e(e)
                        }
                        // The chosen path is saved as a draft so it is restored on the next open.
                        PreferenceUtil.putString("NEW_FEEDBACK_PIC", picPath, context)
                        setFeedbackImg()
                    }
                }
            }
        }
    }

    private fun upLoadFile(uploadFilePath: String, imageAuthBean: ImageAuthBean, callback: OSSService.OssCallback) {

        // Builds temporary OSS credentials from the server-issued token fields, so the upload does
        // not depend on any key held in the app. (Fields named as ImageAuthBean.Token has them.)
        val token = OSSFederationToken(
            imageAuthBean.token.AccessKeyId,
            imageAuthBean.token.AccessKeySecret,
            imageAuthBean.token.SecurityToken,
            imageAuthBean.token.Expiration
        )
        // imageAuthBean supplies the bucket and the remote object key (filepath); uploadFilePath
        // is the local file, and the callback is passed through unchanged.
        val ossParam = CommentParam(imageAuthBean.bucket, token)
        OSSService(ossParam as OSSParam).upLoadFile(imageAuthBean.filepath, uploadFilePath, callback)
    }

    /**
     * The base activity hook is answered with true for this screen.
     */
    override fun isBlackStatusBar(): Boolean {
        return true
    }

}
