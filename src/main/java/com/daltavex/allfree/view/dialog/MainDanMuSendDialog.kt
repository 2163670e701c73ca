/*
 * Shows a bottom-sheet input for sending a danmu comment and hands the typed text to an
 * InputCallback. A TextWatcher enables send only while the text holds more than spaces, removes
 * input past contentSize and updates the word counter. The callback gets the text on every
 * dismissal and on each send, where onContentLoad always comes before doSend. setHint lowers the
 * limit to 20, so it belongs before the user types.
 */
package com.daltavex.allfree.view.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.canyinghao.candialog.CanBottomSheetDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.model.CommentBean
import com.daltavex.allfree.utils.KeyboardUtil

class MainDanMuSendDialog(context: Context) : CanBottomSheetDialog(context, R.style.sheetDialog_Edit_Comment) {

    /**
     * Character limit used by the watcher and the counter: 500 by default, 20 after setHint.
     */
    private var contentSize = 500
    private var inputCallback: InputCallback? = null
    private var currentReplyComment: CommentBean? = null

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_main_danmu_send, null)
        setContentView(dialogView)
        // Clears the bottom sheet container's background so only the layout's own background
        // shows; the !! throws if the dialog has no window.
        window!!.findViewById<View>(R.id.design_bottom_sheet)
                .setBackgroundResource(R.color.colorTransparent)
        val tvSend = findViewById<TextView>(R.id.tv_send)
        // Send starts disabled and only the watcher enables it, once non-blank text is entered.
        tvSend.isEnabled = false
        initListener()
    }

    @SuppressLint("SetTextI18n")
    private fun initListener() {
        // Runs on every dismissal, including cancel, so unsent text still reaches the callback.
        setOnDismissListener {
            if (inputCallback != null) {
                val editText = findViewById<EditText>(R.id.et_content)
                val editable = editText?.text
                inputCallback?.onContentLoad(editable)
            }
        }

        findViewById<EditText>(R.id.et_content)?.addTextChangedListener(object : TextWatcher {

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Only space characters are stripped before the emptiness check, so "   " keeps
                // send disabled while a lone newline enables it.
                if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(s?.replace(" ".toRegex(), ""))) { // 输入框输入了文字
                    findViewById<TextView>(R.id.tv_send)?.setTextColor(
                            ContextCompat.getColor(context, R.color.colorWhite))
                    findViewById<TextView>(R.id.tv_send).setTextColor(getRColor(context.resources, R.color.colorWhite))
                    findViewById<TextView>(R.id.tv_send).isEnabled = true
                } else { // 输入框无文字
                    findViewById<TextView>(R.id.tv_send)?.setTextColor(
                            ContextCompat.getColor(context, R.color.colorBlack9))
                    findViewById<TextView>(R.id.tv_send).setTextColor(getRColor(context.resources, R.color.colorWhite4))
                    findViewById<TextView>(R.id.tv_send).isEnabled = false

                }

                // Removes the characters that went past the limit: with limit 20 and 20
                // characters, typing one more at the end gives start 20, before 0, count 1, so
                // delete(20, 21) drops only the new one.
                if (!TextUtils.isEmpty(s) && s.toString().length > contentSize) {
                    toast(context.resources.getString(R.string.comment_input_limit, contentSize))
                    findViewById<EditText>(R.id.et_content)?.text?.delete(start, start + count - before)
                }
                findViewById<TextView>(R.id.tv_word_count).text = context.getString(
                        R.string.comment_word_count, s.toString().length, contentSize)

            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        findViewById<TextView>(R.id.tv_send)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Checks isEnabled again, so a click on blank text sends nothing; the dialog stays
                // open after sending.
                if (inputCallback != null && findViewById<TextView>(R.id.tv_send).isEnabled) {
                    val editText = findViewById<EditText>(R.id.et_content)
                    val editable = editText?.text
                    // Content is delivered first so the callback already has it when doSend runs.
                    inputCallback?.onContentLoad(editable)
                    inputCallback?.doSend()
                }
            }

        })
    }


    override fun show() {
        super.show()
        // Requests the keyboard 100 ms after the dialog is shown.
        findViewById<EditText>(R.id.et_content).postDelayed({ KeyboardUtil.showKeyboard(findViewById<EditText>(R.id.et_content)) }, 100)
    }

    fun setHint(hint: String) {
        if (!TextUtils.isEmpty(hint)) {
            findViewById<EditText>(R.id.et_content).hint = hint
            // A non-empty hint sets the limit to 20 and resets the counter to 0/20; text already
            // typed is not checked again.
            contentSize = 20
            findViewById<TextView>(R.id.tv_word_count).text = context.getString(
                    R.string.comment_word_count, 0, contentSize)

        }
    }

    fun cleanComment() {
        // Setting empty text fires the watcher, which disables send; the counter is then reset to
        // 0 over the current limit.
        findViewById<EditText>(R.id.et_content).setText("")
        findViewById<TextView>(R.id.tv_word_count).text = context.getString(R.string.comment_word_count, 0, contentSize)
    }

    fun clearInput() = cleanComment()


    fun setInputCallback(inputCallback: InputCallback) {
        this.inputCallback = inputCallback
    }

    interface InputCallback {

        fun onContentLoad(content: CharSequence?)

        fun doSend()

    }


}
