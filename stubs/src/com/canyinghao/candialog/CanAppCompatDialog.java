// Stand-in for the canyinghao CanDialog library (com.canyinghao:candialog), which is not on Maven Central.
package com.canyinghao.candialog;

import android.content.Context;

/** Themed managed AppCompat dialog; see {@link BaseAppCompatDialog} for the queueing. */
public class CanAppCompatDialog extends BaseAppCompatDialog {

    public CanAppCompatDialog(Context context) {
        super(context);
    }

    public CanAppCompatDialog(Context context, int theme) {
        super(context, theme);
    }
}
