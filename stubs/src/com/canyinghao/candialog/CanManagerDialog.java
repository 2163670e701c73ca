// Stand-in for the canyinghao CanDialog library (com.canyinghao:candialog), which is not on Maven Central.
package com.canyinghao.candialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.canyinghao.candialog.manager.DialogManager;
import com.canyinghao.candialog.manager.DialogManagerInterface;

/** A dialog drawn as a view over the activity that {@link DialogManager} can queue. */
public abstract class CanManagerDialog extends FrameLayout implements DialogManagerInterface {

    public CanManagerDialog(Context context) {
        super(context);
    }

    public CanManagerDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanManagerDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void showManager() {
        DialogManager.showManager(this);
    }
}
