/*
 * Shows a non-cancelable message dialog whose text is set through setMessage, so the caller must
 * close it with dismiss. The context must be an Activity, because it is cast and used to inflate
 * the layout.
 */
package com.daltavex.allfree.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.canyinghao.candialog.CanAppCompatDialog;
import com.daltavex.allfree.R;

/**
 * 实名认证弹框
 */
public class VerifiedIdCardDialog extends CanAppCompatDialog {
    private Activity activity;

    private TextView tvMsg;

    public VerifiedIdCardDialog(Context context) {
        this(context, R.style.loadingDialog, false);
    }

    public VerifiedIdCardDialog(Context context, int themeResId, boolean flag) {
        super(context, themeResId);
        activity = (Activity) context;
        initView(flag);
    }

    public void initView(boolean flag) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_verified_idcard, null);
        tvMsg = contentView.findViewById(R.id.tv_msg);
        setContentView(contentView);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // With flag true the window never takes key input focus, so key events go to the window
        // beneath it.
        if (flag) {
            Window window = getWindow();
            if (window != null) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * Returns the dialog so the call can be chained with show.
     */
    public VerifiedIdCardDialog setMessage(String str) {
        tvMsg.setText(str);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Any exception thrown while showing is printed instead of reaching the caller.
     */
    @Override
    public void show() {
        try {
            startCircle();
            super.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    private void startCircle() {
    }

}
