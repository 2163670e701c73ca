// Stand-in for the canyinghao CanDialog library (com.canyinghao:candialog), which is not on Maven Central.
package com.canyinghao.candialog;

import android.content.Context;
import android.view.View;

import com.canyinghao.candialog.manager.DialogManager;
import com.canyinghao.candialog.manager.DialogManagerInterface;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Material bottom sheet dialog that can be queued by {@link DialogManager}
 * ({@link #showManager()}); its dismissal lets the next queued dialog show.
 */
public class BaseBottomSheetDialog extends BottomSheetDialog implements DialogManagerInterface {

    public BaseBottomSheetDialog(Context context) {
        super(context);
    }

    public BaseBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The views of these dialogs are looked up and used at once, so the lookup is declared
     * non-null (AppCompat marks it nullable); a missing id still gives null at run time.
     */
    @androidx.annotation.NonNull
    @Override
    public <T extends View> T findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void showManager() {
        DialogManager.showManager(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // With dismiss animation the sheet slides away first and dismiss() runs again at the end.
        if (!isShowing()) {
            DialogManager.onDismiss(this);
        }
    }
}
