/*
 * Lets the user edit their nickname and save it. The current name is read from
 * App.INSTANCE.userInfo, and a text watcher keeps the trimmed, length-capped value in nickname.
 * The watcher also enables Save only when that value is non-empty and differs from the stored
 * name. Save sends the value through the view model, and the userInfoSet observer handles the
 * result. Success updates the local bean, publishes it to dataUserBean and closes the screen,
 * while failure shows a toast.
 */
package com.daltavex.allfree.ui.mine

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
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

import kotlinx.android.synthetic.main.activity_user_nickname_edt.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class UserNickNameEditActivity : SwipeBackActivity() {
    override val kodein: Kodein by Kodein.lazy {

        extend(parentKodein)

        import(userInfoEditActModule)
    }

    override fun isBlackStatusBar(): Boolean = true

    override val layoutId = R.layout.activity_user_nickname_edt

    var nickname = ""

    var mUserInfo: UserBean? = null

    private val viewModel: UserInfoEditActViewModel by instance()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Listeners are attached before the initial setText, so the watcher runs on the loaded
        // name. It sets nickname to that name and leaves Save disabled, because the two are equal.
        initListener()

        toolbar.setTextCenter(R.string.mine_my_nickname)

        toolbar.setTitleTextColor(resources.getRColor(R.color.colorWhite9))

        toolbar.titleTextView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)

        toolbar.tv_right?.text = getString(R.string.mine_save)
        toolbar.tv_right?.visibility = View.VISIBLE
        toolbar.tv_right?.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_user_info_edit_save_text))
        toolbar.tv_right?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)


        mUserInfo = App.INSTANCE.userInfo

        et_user_nickname.setText(mUserInfo?.uname)
        // Puts the cursor at the end of the name, or at 0 when there is no user info.
        et_user_nickname.setSelection(mUserInfo?.uname?.length ?: 0)
        showKeyBoard(et_user_nickname, 500)

        // Reject a typed space
        et_user_nickname.filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                // Only a typed or pasted source equal to a single space is dropped. Text with
                // spaces among other characters still passes, and the watcher's trim removes only
                // leading and trailing spaces.
                if (" " == source) {
                    return ""
                }
                return null
            }
        })

        viewModel.userInfoSet.observe(this, Observer {
            // The dialog is dismissed for every status, but a status other than 0 or 1 does
            // nothing else.
            cancelProgressDialog()
            when (it.status) {
                0 -> {
                    // Uses nickname as it is when the response arrives, not when Save was tapped.
                    mUserInfo?.uname = nickname

                    et_user_nickname.setText(nickname)

                    et_user_nickname.setSelection(nickname.length)

                    App.INSTANCE.dataUserBean.value = mUserInfo

                    viewModel.toast(R.string.update_user_info_success)

                    finish()
                }
                1 -> {
                    if (TextUtils.isEmpty(it.message)) {
                        viewModel.toast(R.string.update_user_info_failed)
                    } else {
                        viewModel.toast(it.message)
                    }
                }
            }
        })
    }

    private fun initListener() {
        toolbar.tv_right?.setOnClickListener {
            showProgressDialog()
            viewModel.setUserInfo("nickname", nickname)
        }


        et_user_nickname.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                nickname = et_user_nickname.text.toString().trim()

                // With stored name "Tom", typing "Tom " trims to "Tom", so Save stays disabled.
                toolbar.tv_right?.isEnabled = nickname.length > 0 && nickname != mUserInfo?.uname

                // The length test uses the trimmed text, but the cut is applied to the raw text.
                // The setText re-enters this watcher once: 16 characters become 15, and the second
                // pass recomputes nickname without cutting again.
                if (nickname.length > 15) {
                    et_user_nickname.setText(et_user_nickname.text.subSequence(0, 15).toString())
                    et_user_nickname.requestFocus()
                    et_user_nickname.setSelection(et_user_nickname.text.length)
                }

                // The counter shows the trimmed length, so surrounding spaces are not counted.
                tv_text_length.text = "${nickname.length}/15"
            }
        })
    }
}
