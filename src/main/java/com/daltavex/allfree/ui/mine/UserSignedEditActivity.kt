/*
 * Lets the user edit their personal signature, pre-filled from the app-wide user info, and save
 * it. Each edit stores the trimmed text in mSigned, enables save only for a real change, cuts the
 * text to 30 characters and updates a counter. Tapping save shows a progress dialog and sends
 * mSigned through the view model under the key "signature". The userInfoSet result closes the
 * dialog: status 0 writes the signature into the shared user object, republishes it and finishes,
 * and status 1 shows the returned message or a default failure toast.
 */
package com.daltavex.allfree.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.ui.mine.bind.userInfoEditActModule
import com.daltavex.allfree.ui.mine.viewmodel.UserInfoEditActViewModel
import com.daltavex.allfree.view.toolbar.MyToolBar
import kotlinx.android.synthetic.main.activity_user_signed_edit.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

/**
 * 个人中心 - 个人中心 - 编辑个人信息 - 修改个性签名
 */
class UserSignedEditActivity : SwipeBackActivity() {
    override val layoutId: Int
        get() = R.layout.activity_user_signed_edit
    /**
     * The view model below is resolved from this container, which adds userInfoEditActModule to
     * the parent bindings.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(userInfoEditActModule)
    }
    var mUserInfo: UserBean? = null
    private val viewModel: UserInfoEditActViewModel by instance()
    /**
     * Trimmed text of the field, rewritten by the text watcher and sent on save.
     */
    var mSigned = ""
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        initListener()
        //标题
        toolbar.setTextCenter(R.string.mine_my_signed)
        toolbar.setTitleTextColor(resources.getRColor(R.color.colorWhite9))
        toolbar.titleTextView?.textSize = 18f

        //右上角保存按钮
        toolbar.tv_right?.text = getString(R.string.mine_save)
        toolbar.tv_right?.visibility = View.VISIBLE
        toolbar.tv_right?.setTextColor(
            ContextCompat.getColorStateList(
                context,
                R.color.selector_user_info_edit_save_text
            )
        )
        toolbar.tv_right?.textSize = 14f

        mUserInfo = App.INSTANCE.userInfo
        // The watcher is already attached, so this fires onTextChanged; with no stored signature
        // the single space trims to empty and save stays disabled.
        et_user_signed.setText(mUserInfo?.usign ?: " ")
        et_user_signed.setSelection(mUserInfo?.usign?.length ?: 0)

        showKeyBoard(et_user_signed, 500)

        // 拦截单独输入的空格
        et_user_signed.filters = arrayOf(object : InputFilter {
            override fun filter(
                source: CharSequence,
                start: Int,
                end: Int,
                dest: Spanned,
                dstart: Int,
                dend: Int
            ): CharSequence? {
                // Only an insertion that is exactly one space is dropped, as when typing a space;
                // pasted text containing spaces passes because its source differs.
                if (" " == source) {
                    return ""
                }
                return null
            }
        })

        viewModel.userInfoSet.observe(this, Observer { result ->
            cancelProgressDialog()
            when (result.status) {
                0 -> {
                    mUserInfo?.usign = mSigned
                    et_user_signed.setText(mSigned)
                    et_user_signed.setSelection(mSigned.length)
                    App.INSTANCE.dataUserBean.value = mUserInfo
                    viewModel.toast(R.string.update_user_info_success)
                    finish()
                }
                1 -> {
                    if (TextUtils.isEmpty(result.message)) viewModel.toast(R.string.update_user_info_failed)
                    else viewModel.toast(result.message)
                }
            }
        })
    }

    private fun initListener() {
        //保存
        toolbar.tv_right?.setOnClickListener {
            showProgressDialog()
            viewModel.setUserInfo("signature", mSigned)
        }
        et_user_signed.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                mSigned = et_user_signed.text.toString().trim()
                // For example, with stored "hi", typing "hi " trims to "hi", so save stays
                // disabled.
                toolbar.tv_right?.isEnabled = (mSigned.isNotEmpty() && mSigned != mUserInfo?.usign)

                if (mSigned.length > 30) {
                    // This cut keeps the first 30 raw characters and re-enters this callback,
                    // which reassigns mSigned, so the counter below shows the shortened length.
                    et_user_signed.setText(et_user_signed.text.subSequence(0, 30).toString())
                    et_user_signed.requestFocus()
                    et_user_signed.setSelection(et_user_signed.text.length)
                }
                tv_text_length.setText(mSigned.length.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })
    }

    override fun isBlackStatusBar(): Boolean {
        return true
    }
}
