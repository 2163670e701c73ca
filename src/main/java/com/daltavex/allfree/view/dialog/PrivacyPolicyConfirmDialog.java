/*
 * Asks the user to accept the privacy policy in a full-screen dialog that only its two buttons can
 * close. OK stores the agreement through SetConfigBean before calling any listener set for it.
 * Cancel calls its listener without storing anything, and both buttons then dismiss the dialog.
 */
package com.daltavex.allfree.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.canyinghao.candialog.CanAppCompatDialog;
import com.daltavex.allfree.R;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.model.SetConfigBean;

public class PrivacyPolicyConfirmDialog extends CanAppCompatDialog {

    private BaseActivity activity;
    private TextView tvOk;
    private TextView tvCancel;

    private View.OnClickListener onOkClickListener;
    private View.OnClickListener onCancelClickListener;

    public PrivacyPolicyConfirmDialog(Context context) {
        super(context, R.style.privacyDialog);
        // The context must be a BaseActivity, because it is passed to SetConfigBean when the user
        // agrees.
        this.activity = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Neither outside taps nor the back key can close the dialog, so the user has to choose.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dialog_privacy_policy_confirm);
        Window window = getWindow();
        if (window != null) {
            // The window fills the screen with a transparent background, so only what the layout
            // draws is visible.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.drawable.transparent_bg);
        }

        tvOk = findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The agreement is saved before the listener runs, so the listener can already
                // read it.
                SetConfigBean.putAgreePrivacy(activity, true);
                if (null != onOkClickListener) {
                    onOkClickListener.onClick(v);
                }
                dismiss();
            }
        });

        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != onCancelClickListener) {
                    onCancelClickListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }

    /**
     * Left empty, so the back key does nothing while the dialog is up.
     */
    @Override
    public void onBackPressed() {

    }
}
