package com.daltavex.allfree.ui.login

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets only digits into the six-digit verification code field and stops at six of them.
 */
class CodeInputFilter : InputFilter {
    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        if (source == null) return null
        val digits = StringBuilder()
        for (i in start until end) {
            if (Character.isDigit(source[i])) digits.append(source[i])
        }
        // Room left once the replaced range is taken out of the current text.
        val keep = CODE_LENGTH - ((dest?.length ?: 0) - (dend - dstart))
        if (keep <= 0) return ""
        val accepted = if (digits.length > keep) digits.substring(0, keep) else digits.toString()
        // null keeps the source unchanged when it was all digits and fits.
        return if (accepted.length == end - start) null else accepted
    }

    companion object {
        const val CODE_LENGTH = 6
    }
}
