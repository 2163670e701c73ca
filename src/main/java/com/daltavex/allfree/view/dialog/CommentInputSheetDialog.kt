/*
 * Bottom sheet for typing a comment that cannot be dragged away and opens the keyboard shortly
 * after it shows. A TextWatcher enables tv_send only for text that is not empty once spaces are
 * removed, and it cuts input beyond 500 characters. The text reaches the caller only through
 * InputCallback: onContentLoad runs on every dismiss and on each enabled send tap, and doSend
 * follows it for a send.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import com.canyinghao.candialog.CanBottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.utils.KeyboardUtil
import kotlinx.android.synthetic.main.dialog_comment_send.*

class CommentInputSheetDialog(context: Context) :
    CanBottomSheetDialog(context, R.style.sheetDialog_Edit_Comment) {

    // Stays null until setInputCallback is called; while it is null, dismissals and send taps pass
    // nothing out.
    private var inputCallback: InputCallback? = null

    init {
        val view = LayoutInflater.from(context).inflate(
            R.layout.dialog_comment_send,
            null
        )
        setContentView(view)
        // If there is no window, construction fails with a NullPointerException.
        val window = window ?: throw NullPointerException()
        // Clears the background of the material bottom sheet container, so only the layout's own
        // background shows.
        window.findViewById<View>(R.id.design_bottom_sheet).setBackgroundResource(R.color.colorTransparent)
        tv_send.isEnabled = false
        initListener()
        try {
            // Posted so the behaviour is looked up after the view is attached; with isHideable
            // false, a downward drag cannot hide the sheet.
            view.post {
                val bottomSheetBehavior = BottomSheetBehavior.from<View>(
                    findViewById<View>(R.id.design_bottom_sheet)
                        ?: throw NullPointerException()
                )
                bottomSheetBehavior.isHideable = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // onContentLoad hands over the current text, which may be null; doSend follows it only for a
    // send tap.
    interface InputCallback {
        fun onContentLoad(content: CharSequence?)
        fun doSend()
    }

    private fun initListener() {
        setOnDismissListener {
            if (inputCallback != null) {
                val content = et_content?.text
                inputCallback?.onContentLoad(content)
            }
        }
        et_content?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Text made only of spaces counts as empty, but other whitespace such as newlines
                // counts as content.
                if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s?.toString()?.replace(" ", ""))) {
                    // Of each pair of colour calls, the second one is the colour left on tv_send.
                    tv_send?.setTextColor(ContextCompat.getColor(context, R.color.colorBlack9))
                    tv_send.setTextColor(context.resources.getRColor(R.color.colorWhite4))
                    tv_send.isEnabled = false
                } else {
                    tv_send?.setTextColor(ContextCompat.getColor(context, R.color.colorWhite))
                    tv_send.setTextColor(context.resources.getRColor(R.color.colorWhite))
                    tv_send.isEnabled = true
                }

                // Removes the characters just inserted. With 498 characters, pasting 5 at the end
                // gives start 498, before 0 and count 5, so the length is 503 and 498..503 is
                // deleted, leaving 498.
                if (!TextUtils.isEmpty(s) && s.toString().length > 500) {
                    toast(context.resources.getString(R.string.comment_input_limit, 500))
                    et_content?.text?.delete(start, start + count - before)
                }
            }
        })

        tv_send?.setOnClickListener {
            // isEnabled is checked again so that blank text is never sent.
            if (inputCallback == null || !tv_send.isEnabled) {
                return@setOnClickListener
            }
            val content = et_content?.text
            inputCallback?.onContentLoad(content)
            inputCallback?.doSend()
        }
    }

    override fun show() {
        super.show()
        // The keyboard is requested 100 ms after the sheet is shown.
        et_content.postDelayed({ KeyboardUtil.showKeyboard(et_content) }, 100)
    }

    fun changeHint(hint: String) {
        et_content.hint = hint
    }

    // The text is emptied before dismiss, so the dismiss listener hands an empty text to
    // onContentLoad.
    fun clear() {
        et_content.setText("")
        dismiss()
    }

    fun setInputCallback(inputCallback: InputCallback) {
        this.inputCallback = inputCallback
    }
}
