/*
 * Shows the signed-in user's profile and lets them change avatar, sex and birthday in place, open
 * the nickname and signature editors, and copy the id. The Kodein-supplied view model fetches data
 * and sends updates, and the activity renders everything from mUserInfo through setInfo whenever
 * the app-wide user LiveData or fetched data changes. Before each update request, isUpdateType
 * records which field is pending so the userInfoSet observer knows what to write back into
 * mUserInfo and republish. For avatars, chooseImage prepares saveFile and the cropping picker,
 * onActivityResult compresses large results off the main thread, and setAvatar uploads the file.
 */
package com.daltavex.allfree.ui.mine

import android.Manifest
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import androidx.lifecycle.Observer

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.copyToClipboard
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.permission.request
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.UserDataBean
import com.daltavex.allfree.model.UserExtraValueBean
import com.daltavex.allfree.ui.mine.bind.userInfoEditActModule
import com.daltavex.allfree.ui.mine.viewmodel.UserInfoEditActViewModel
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.view.dialog.BirthdayPickerDialog
import com.daltavex.allfree.view.dialog.GenderChoseDialog
import com.daltavex.allfree.view.imagepicker.ImageGridActivity
import com.daltavex.allfree.view.imagepicker.ImagePicker

import java.io.File
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_user_info_edit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class UserInfoEditActivity : SwipeBackActivity() {

    override val layoutId = R.layout.activity_user_info_edit

    /**
     * Resolved lazily from the kodein container declared at the bottom, which imports
     * userInfoEditActModule on top of the parent container.
     */
    val viewModel: UserInfoEditActViewModel by instance()

    /**
     * Taken from App.INSTANCE.getUserInfo() in initView; every successful update mutates this
     * object and reassigns it to App.INSTANCE.dataUserBean, which triggers setInfo.
     */
    var mUserInfo: UserBean? = null

    /**
     * Built on the first birthday tap and reused on every later tap.
     */
    private var mBirthdayDialog: BirthdayPickerDialog? = null

    /**
     * Only a RESULT_OK result with a request code of FROM_IMAGE_GRID or 69 is handled, and only
     * while saveFile is set, since the picker writes the cropped image into that file.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // 69 is the request code of the crop screen
            if (requestCode == FROM_IMAGE_GRID || requestCode == 69) {

                saveFile?.let {
                    picPath = it.absolutePath

                    try {
                        // Integer division in KiB: 1,600,000 bytes gives 1562 > 1024 and is
                        // compressed, while 1,049,599 bytes gives exactly 1024 and is uploaded
                        // unchanged.
                        if (saveFile!!.length() / 1024 > 1024) {

                            // Writes the compressed copy beside the original, so "123.jpg" becomes
                            // "123c.jpg".
                            val outPath = picPath.replace(".jpg", "c.jpg")
                            showProgressDialog()
                            // Decoding and compression run in the background; an empty string from
                            // the async block means failure and keeps the original path.
                            GlobalScope.launch {
                                val result = async {
                                    try {
                                        val bitmap = BitmapFactory.decodeFile(picPath)
                                        Utils.compressAndGenImage(bitmap, outPath, 1024)
                                    } catch (e: Throwable) {
                                        e.printStackTrace()
                                        ""
                                    }
                                }
                                withContext(Dispatchers.Main) {
                                    // Both await calls return the same already-completed result;
                                    // the UI updates stay on the main dispatcher.
                                    picPath = if (result.await() == "") {
                                        picPath
                                    } else {
                                        result.await()
                                    }

                                    cancelProgressDialog()

                                    setAvatar(picPath)
                                }
                            }

                        } else {
                            setAvatar(picPath)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        setAvatar(picPath)
                    }
                }
            }
        }
    }

    private var mUserData: UserDataBean? = null

    /**
     * Picked birthday in milliseconds, copied into mUserInfo.ubirthday only after the server
     * reports success.
     */
    var mBirthday: Long = 0

    /**
     * Zodiac values returned by the picker, applied to mUserInfo together with mBirthday on
     * success.
     */
    var extraValueBean: UserExtraValueBean? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        initListener()
        toolbar.setTextCenter(getString(R.string.mine_edit_user_info))
        toolbar.setTitleTextColor(getRColor(resources, R.color.colorWhite9))

        toolbar.tvCenter?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

        loadingView.visibility = View.VISIBLE
        loadingView.setProgress(true, false, "")
        // Retry shows progress again and refetches after 500 ms, skipping the fetch if the context
        // is gone by then.
        loadingView.setOnTryAgainOnClickListener(View.OnClickListener {

            loadingView.setProgress(true, false, "")
            loadingView.postDelayed({
                if (context != null)
                    viewModel.getUserdata()
            }, 500)

        })

        // Must be read before the observers are registered, because setInfo renders from this
        // object.
        mUserInfo = App.INSTANCE.getUserInfo()

        viewModel.getUserdata()

        // Renders from mUserInfo rather than the emitted value, so it relies on updates
        // reassigning that same object.
        App.INSTANCE.dataUserBean.observe(this, Observer {
            setInfo()
        })

        // Only the two zodiac fields are taken from the fetched data; all other displayed fields
        // still come from mUserInfo.
        viewModel.userDataBean.observe(this, Observer {

            mUserInfo?.zodiacs = it.zodiacs
            mUserInfo?.chinese_zodiacs = it.chinese_zodiacs
            setInfo()
        })

        // 0 shows progress, 1 and 4 hide the view, 2 calls setProgress(false, true, ...) with the
        // view left visible, and any other value is ignored.
        viewModel.dataLoadView.observe(this, Observer {
            when (it) {
                0 -> {
                    loadingView.setProgress(true, false, "")
                }

                1 -> {
                    loadingView.visibility = View.GONE
                    loadingView.setProgress(false, false, "")
                }

                2 -> {
                    loadingView.setProgress(false, true, "")
                }

                4 -> {
                    loadingView.visibility = View.GONE
                    loadingView.setProgress(false, false, "")
                }
            }
        })

        // The progress dialog is dismissed for every result, but only status 0 (success) and 1
        // (failure) change anything else.
        viewModel.userInfoSet.observe(this, Observer {

            cancelProgressDialog()

            when (it.status) {
                0 -> {
                    // 0: sex, 1: avatar, otherwise birthday
                    when (isUpdateType) {
                        0 -> {
                            mUserInfo?.usex = mSex
                            App.INSTANCE.dataUserBean.value = mUserInfo
                            viewModel.toast(R.string.update_user_info_success)
                        }

                        1 -> {
                            // A null URL is parsed as an empty string so the cache clear still
                            // runs.
                            val uri = Uri.parse(it.data ?: "")

                            Utils.clearDraweeCache(uri)

                            // The millisecond suffix makes the stored URL differ after each
                            // upload, even when the server returns the same path.
                            it.data?.let { url ->
                                mUserInfo?.uhead = url + "?${System.currentTimeMillis()}"
                            }

                            App.INSTANCE.dataUserBean.value = mUserInfo
                            viewModel.toast(R.string.update_user_info_success)
                        }

                        else -> {

                            mUserInfo?.ubirthday = mBirthday
                            mUserInfo?.chinese_zodiacs = extraValueBean?.chinese_zodiacs
                            mUserInfo?.zodiacs = extraValueBean?.zodiacs
                            App.INSTANCE.dataUserBean.value = mUserInfo
                            viewModel.toast(R.string.update_user_info_success)
                        }
                    }
                }

                1 -> {
                    // Falls back to a generic failure message when the server sends none.
                    if (TextUtils.isEmpty(it?.message)) {
                        viewModel.toast(R.string.update_user_info_failed)

                    } else {
                        viewModel.toast(it.message)
                    }
                }
            }
        })
    }

    private fun initListener() {
        ll_avatar.setOnClickListener {

            chooseImage()
        }

        ll_nickname.setOnClickListener {
            startActivity(Intent(this, UserNickNameEditActivity::class.java))

            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        ll_signed.setOnClickListener {
            startActivity(Intent(this, UserSignedEditActivity::class.java))

            overridePendingTransition(
                R.anim.activity_switch_push_left_in,
                R.anim.activity_switch_push_left_out
            )
        }

        // The dialog preselects mSex; isUpdateType is set to 0 before the request so its result is
        // treated as a sex update.
        ll_sex.setOnClickListener {
            GenderChoseDialog(context, mSex)
                    .setOnItemClickListener(object : GenderChoseDialog.ResultCallBack {
                        override fun result(sex: Int) {
                            showProgressDialog()
                            isUpdateType = 0
                            mSex = sex
                            viewModel.setUserInfo("sex", mSex.toString())
                        }
                    })
                    .show()

        }

        ll_birthday.setOnClickListener {
            showBirthdayDialog(object : BirthdayPickerDialog.OnDatePickedListener {
                override fun onDatePickCompleted(
                    year: Int,
                    month: Int,
                    day: Int,
                    date: String?,
                    displayText: String?,
                    extraValue: UserExtraValueBean?
                ) {
                    // A result of -1 marks an unparseable date and is rejected below; it can never
                    // pass the future-date check first.
                    val time = BirthdayPickerDialog.getLongFromyyyyMMdd(date)

                    if (time > System.currentTimeMillis()) {
                        this@UserInfoEditActivity.toast(getString(R.string.mine_birthday_hint))
                        return
                    }
                    // Milliseconds to seconds for the request, e.g. 900000000000 becomes
                    // 900000000.
                    val ubirthdaly = time / 1000
                    if (time != -1L) {
                        try {
                            // The label changes before the server answers; setInfo rewrites it
                            // from mUserInfo on the next refresh.
                            tv_birthday.text = displayText

                            mBirthday = time
                            extraValueBean = extraValue
                            isUpdateType = 2
                            viewModel.setUserInfo("birthday", "$ubirthdaly", extraValue)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        this@UserInfoEditActivity.toast(R.string.msg_modify_filed_try_later)
                    }
                }
            })
        }

        tv_id.setOnClickListener {
            // Copies an empty string when no user or uid is loaded.
            context.copyToClipboard("text", mUserInfo?.uid ?: "")
            toast(R.string.msg_copy_success)
        }

    }

    /**
     * Renders every field from mUserInfo, so a null user yields empty texts, age from 0 and the
     * unselected sex label.
     */
    private fun setInfo() {
        iv_avatar.setHttpUrl(mUserInfo?.uhead ?: "", 40, 40, true)

        tv_nickname.text = mUserInfo?.uname

        if (TextUtils.isEmpty(mUserInfo?.usign)) {
            tv_signed.text = "这个家伙很懒，什么都没留下"
        } else {
            tv_signed.text = mUserInfo?.usign
        }

        tv_id.text = this@UserInfoEditActivity.getString(R.string.mine_id, "${mUserInfo?.uid}")
        val age =
            DateHelper.getAgeFromBirthTime(mUserInfo?.ubirthday ?: 0L)

        // Builds "age·zodiac·chinese zodiac", adding each separator only when its part is
        // non-empty, e.g. "25·X" when only zodiacs is set.
        val sb = StringBuilder()
        sb.append(age)

        if (!TextUtils.isEmpty(mUserInfo?.zodiacs)) {
            sb.append("·")
            sb.append(mUserInfo?.zodiacs)
        }

        if (!TextUtils.isEmpty(mUserInfo?.chinese_zodiacs)) {
            sb.append("·")
            sb.append(mUserInfo?.chinese_zodiacs)
        }

        tv_birthday.text = sb

        // Keeps mSex in step with the stored value so the sex dialog preselects it; -1 means
        // unset.
        mSex = mUserInfo?.usex ?: -1

        // Codes 1, 2 and 3 map to fixed labels; anything else, including null, shows the prompt to
        // choose.
        when (mUserInfo?.usex) {
            1 -> {
                tv_sex.text = "男"
            }

            2 -> {
                tv_sex.text = "女"
            }

            3 -> {
                tv_sex.text = "保密"
            }

            else -> {
                tv_sex.text = "请选择"
            }
        }
    }

    private fun chooseImage() {

        // Storage permission is required before the picker starts; a rationale request is retried
        // immediately without an explanation.
        request(Manifest.permission.WRITE_EXTERNAL_STORAGE) {

            onGranted {

                saveFileAssignment()

                // The old file is removed and a new empty one created so the cropper writes into a
                // fresh file that setAvatar can check by length.
                saveFile?.let { file ->
                    if (file.exists()) {
                        file.delete()
                    }

                    try {
                        file.createNewFile()

                        val imagePicker = ImagePicker.getInstance()
                        imagePicker.setMultiMode(false)
                        imagePicker.setCrop(true)
                        imagePicker.setShowCamera(true)

                        // Focus area and output size are the same 360 dp square converted to
                        // pixels.
                        imagePicker.setFocusWidth(dp2px(this@UserInfoEditActivity, 360))
                        imagePicker.setFocusHeight(dp2px(this@UserInfoEditActivity, 360))
                        imagePicker.setOutPutX(dp2px(this@UserInfoEditActivity, 360))
                        imagePicker.setOutPutY(dp2px(this@UserInfoEditActivity, 360))

                        imagePicker.cropSaveFile = file

                        Intent(this@UserInfoEditActivity, ImageGridActivity::class.java).let {
                            startActivityForResult(it, FROM_IMAGE_GRID)
                        }
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        toast(R.string.msg_modify_filed_try_later)
                    }
                }
            }

            onDenied {
                toast(getString(R.string.pic_permission_was_denied))
            }

            onShowRationale { request ->
                request.retry()
            }

            onNeverAskAgain {
                toast(getString(R.string.pic_permission_was_denied))
            }
        }
    }

    /**
     * Shared between chooseImage and onActivityResult; a new timestamp-named file is assigned on
     * each pick.
     */
    var saveFile: File? = null

    fun saveFileAssignment() {

        // Prefers the external cache directory, using internal cache when it is null or when
        // building the File throws.
        saveFile = try {
            File(
                context.externalCacheDir ?: context.cacheDir,
                "${System.currentTimeMillis()}.jpg"
            )
        } catch (e: Throwable) {
            e.printStackTrace()

            File(
                context.cacheDir,
                "${System.currentTimeMillis()}.jpg"
            )
        }
    }

    /**
     * Request code passed to the image grid and matched in onActivityResult.
     */
    val FROM_IMAGE_GRID = 101

    var picPath = ""
    var mSex: Int = -1

    /**
     * An empty path does nothing; a missing or zero-length file shows the crop-failed toast
     * instead of uploading.
     */
    fun setAvatar(picPath: String) {

        if (picPath.isNotEmpty()) {
            val file = File(picPath)
            if (file.exists() && file.length() > 0) {
                upLoadAvatar(picPath)
            } else {
                toast(R.string.cut_image_failed)
            }
        }
    }

    /**
     * isUpdateType is set before the request so the userInfoSet observer stores the returned URL
     * as the avatar.
     */
    private fun upLoadAvatar(picPath: String) {
        isUpdateType = 1
        showProgressDialog()
        viewModel.upHeadimg(picPath)
    }

    /**
     * Holds one value only, so each result is interpreted according to the update started most
     * recently.
     */
    var isUpdateType = 0

    /**
     * The listener is bound only when the dialog is first built; later calls reshow the same
     * dialog with that first listener.
     */
    fun showBirthdayDialog(listener: BirthdayPickerDialog.OnDatePickedListener) {

        if (mBirthdayDialog == null) {

            // Initial wheel position comes from the stored birthday, or a fixed default when no
            // user is loaded.
            val birthday = if (mUserInfo != null) {

                DateHelper.getInstance().getTimeString6(mUserInfo!!.ubirthday)
            } else {
                "1998年1月1日"
            }

            mBirthdayDialog = BirthdayPickerDialog.Builder(context, listener)
                .textConfirm(getString(R.string.btn_sure)) //text of confirm button
                .textCancel(getString(R.string.btn_cancel)) // text of cancel button
                .btnTextSize(16)// button text size
                .colorCancel(resources.getColor(R.color.colorWhite6))// color of cancel button
                .colorConfirm(resources.getColor(R.color.colorWhite))// color of confirm button
                .minYear(Calendar.getInstance().get(Calendar.YEAR) + 1 - 100) // min year in loop
                .maxYear(Calendar.getInstance().get(Calendar.YEAR) + 1) // max year in loop
                .dateChose(birthday) // date chose when init popwindow
                .build()

            mBirthdayDialog?.setCancelable(false)

            mBirthdayDialog?.setCanceledOnTouchOutside(true)
            mBirthdayDialog?.show()
        } else {
            // Resets the bottom sheet to collapsed before reshowing, so it does not reopen in its
            // previous state.
            val bottomSheetBehavior: BottomSheetBehavior<*> =
                BottomSheetBehavior.from(mBirthdayDialog?.contentView?.parent as View)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            mBirthdayDialog?.show()
        }
    }

    /**
     * Built lazily on first access, so viewModel resolution waits until it is first used.
     */
    override val kodein = Kodein.lazy {
        extend(parentKodein)
        import(userInfoEditActModule)
    }

    override fun isBlackStatusBar() = true

}
