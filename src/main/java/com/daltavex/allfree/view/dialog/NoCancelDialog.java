/*
 * Shows a loading dialog with a spinning circle and a message. The constructor inflates the
 * layout. The back key can cancel the dialog but taps outside cannot, and forceUse makes the
 * window non-focusable. show starts the spin before showing the dialog, and dismiss stops the spin
 * and drops the animation.
 */
package com.daltavex.allfree.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.canyinghao.candialog.CanAppCompatDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltavex.allfree.R;

public class NoCancelDialog extends CanAppCompatDialog {

    private SimpleDraweeView mIvLoadingCircle;
    private TextView tvMsg;

    private RotateAnimation mRotateAnimation;
    private Activity activity;

    public NoCancelDialog(Context context) {
        this(context, R.style.loadingDialog, false);
    }

    public NoCancelDialog(Context context, int theme, boolean forceUse) {
        super(context, theme);
        // The context must be an Activity; any other Context fails this cast.
        activity = (Activity) context;
        initView(forceUse);
    }

    public void initView(boolean forceUse) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_no_cancel, null);
        tvMsg = view.findViewById(R.id.tv_msg);
        mIvLoadingCircle = view.findViewById(R.id.iv_loading_circle);
        setContentView(view);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // FLAG_NOT_FOCUSABLE keeps the dialog window from taking input focus.
        if (forceUse) {
            Window window = getWindow();
            if (null != window) {
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            }
        }
    }

    /**
     * One full turn every 900 ms around the image centre, repeating until dismiss clears it.
     */
    private void startCircle() {
        mRotateAnimation = new RotateAnimation(0f, 360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        mRotateAnimation.setDuration(900);
        mIvLoadingCircle.startAnimation(mRotateAnimation);
    }

    public NoCancelDialog setMessage(String msg) {
        tvMsg.setText(msg);
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mIvLoadingCircle.clearAnimation();
        mRotateAnimation = null;
    }

    /**
     * Any Throwable from starting the spin or from showing is printed instead of thrown, so
     * callers never see a failure here.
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
}
