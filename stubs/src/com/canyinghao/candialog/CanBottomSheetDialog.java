// Stand-in for the canyinghao CanDialog library (com.canyinghao:candialog), which is not on Maven Central.
package com.canyinghao.candialog;

import android.content.Context;

/** Themed managed bottom sheet dialog; see {@link BaseBottomSheetDialog}. */
public class CanBottomSheetDialog extends BaseBottomSheetDialog {

    public CanBottomSheetDialog(Context context) {
        super(context);
    }

    public CanBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
