/*
 * A reusable function object that simply dismisses whatever GeneralDialog it receives.
 */
package com.daltavex.allfree.ui.detail

import com.daltavex.allfree.view.dialog.GeneralDialog

internal object DismissGeneralDialog : (GeneralDialog) -> Unit {
    override fun invoke(dialog: GeneralDialog) {
        dialog.dismiss()
    }
}
