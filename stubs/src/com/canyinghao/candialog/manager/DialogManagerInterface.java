// Stand-in for the canyinghao CanDialog library (com.canyinghao:candialog), which is not on Maven Central.
package com.canyinghao.candialog.manager;

import android.content.Context;

/** A dialog that {@link DialogManager} can queue: shown one at a time, in the order asked for. */
public interface DialogManagerInterface {

    /** Shows the dialog now if no managed dialog is showing, else after the ones before it. */
    void showManager();

    void show();

    void dismiss();

    boolean isShowing();

    Context getContext();
}
