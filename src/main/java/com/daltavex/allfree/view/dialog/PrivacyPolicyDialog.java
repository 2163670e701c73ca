/*
 * Shows a full-screen, non-cancelable consent dialog whose text links open the privacy policy and
 * user agreement pages in WebActivity. Pressing Ok stores the agreement through SetConfigBean,
 * runs the caller's Ok listener and closes. Pressing Cancel hands both caller listeners to a
 * PrivacyPolicyConfirmDialog, shows it and closes this one. The listeners are read at click time,
 * so the setters only need to run before the user taps a button. The context must be a
 * BaseActivity, because it is cast and later used to store the choice and start pages.
 */
package com.daltavex.allfree.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.canyinghao.candialog.CanAppCompatDialog;
import com.daltavex.allfree.R;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.constants.Constants;
import com.daltavex.allfree.model.SetConfigBean;
import com.daltavex.allfree.ui.webview.WebActivity;

/**
 * 隐私政策弹窗
 */
public class PrivacyPolicyDialog extends CanAppCompatDialog {

    private TextView tvPrivacy;
    private TextView tvOk, tvCancel;

    private View.OnClickListener onOkClickListener, onCancelClickListener;
    private BaseActivity activity;

    public PrivacyPolicyDialog(Context context) {
        super(context, R.style.privacyDialog);
        this.activity = (BaseActivity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Together with the empty onBackPressed, these settings leave the two buttons as the only
        // way out of the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        setContentView(R.layout.dialog_privacy_policy);
        Window window = this.getWindow();
        if (null != window) {
            // MATCH_PARENT in both directions with a transparent background makes the window cover
            // the screen and show only what the layout draws.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setBackgroundDrawableResource(R.drawable.transparent_bg);
        }
        tvOk = findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The agreement is saved before the caller's listener runs, so that listener can
                // already rely on the stored flag.
                SetConfigBean.putAgreePrivacy(activity, true);
                if (onOkClickListener != null) {
                    onOkClickListener.onClick(view);
                }
                dismiss();
            }
        });

        tvPrivacy = findViewById(R.id.tv_privacy);

        // The offsets below index into this literal: 《隐私政策》 spans 4 to 10 and 《用户协议》 spans 10 to
        // 16 (its length), so changing the text means changing every offset.
        SpannableString spannableString = new SpannableString("点击查看《隐私政策》《用户协议》");

        //设置部分文字色
        ForegroundColorSpan registSpan = new ForegroundColorSpan(Color.parseColor("#6491D9"));
        ForegroundColorSpan userSpan = new ForegroundColorSpan(Color.parseColor("#6491D9"));
        spannableString.setSpan(registSpan, 10, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(userSpan, 4, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // This span covers 《用户协议》 and opens the user agreement URL; an empty URL makes the tap do
        // nothing.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!TextUtils.isEmpty(Constants.INSTANCE.getUser_agreement())) {
                    WebActivity.Companion.startActivity(activity, Constants.INSTANCE.getUser_agreement(), 0);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turning off the underline leaves the link marked only by the color span.
                ds.setUnderlineText(false);
            }
        }, 10, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // This span covers 《隐私政策》 and opens the getUser_ysxy URL, again only when that URL is
        // non-empty.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (!TextUtils.isEmpty(Constants.INSTANCE.getUser_ysxy())) {
                    WebActivity.Companion.startActivity(activity, Constants.INSTANCE.getUser_ysxy(), 0);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 4, 10, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        //设置部分隐私，用户协议为可点击字体
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        //设置高亮色为透明色，避免点击后出现背景色
        tvPrivacy.setHighlightColor(Color.parseColor("#00969696"));
        tvPrivacy.setText(spannableString);

        tvCancel = findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the same listeners lets the confirm dialog report to the caller; this
                // dialog itself stores no choice on the Cancel path.
                PrivacyPolicyConfirmDialog confirmDialog = new PrivacyPolicyConfirmDialog(activity);
                confirmDialog.setOnOkClickListener(onOkClickListener);
                confirmDialog.setOnCancelClickListener(onCancelClickListener);
                confirmDialog.showManager();
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        //屏蔽物理返回键
    }

    /**
     * Read when Ok is tapped, and forwarded to the confirm dialog when Cancel is tapped.
     */
    public void setOnOkClickListener(View.OnClickListener onOkClickListener) {
        this.onOkClickListener = onOkClickListener;
    }

    /**
     * This listener is never invoked here; it is only forwarded to the confirm dialog on Cancel.
     */
    public void setOnCancelClickListener(View.OnClickListener onCancelClickListener) {
        this.onCancelClickListener = onCancelClickListener;
    }
}
