/*
 * Builds a non-cancelable update prompt whose views are inflated in the constructor, so the
 * chained setters can fill the version text, message and buttons before show. Each setter writes
 * straight into one view and returns the dialog. The caller supplies every click behavior,
 * including the close icon's, so nothing dismisses the dialog unless a listener does. show only
 * displays the dialog while the owning activity exists and is not finishing.
 */
package com.daltavex.allfree.view.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.canyinghao.candialog.CanAppCompatDialog;
import com.daltavex.allfree.R;
import com.daltavex.allfree.ext.AppExtKt;
import com.daltavex.allfree.ext.CommonExtKt;
import com.daltavex.allfree.ext.utils.Utils;

/**
 * 软件更新对话框
 */
public class UpdateDialog extends CanAppCompatDialog {

    /**
     * Kept for dp conversion and for the finishing check in show.
     */
    private Activity context;

    private TextView tvVersionNew;
    private TextView tvVersionCurrent;
    private TextView tvMsg;
    private ImageView ivCancel;
    private TextView tvUpdate;
    private TextView tvOther;

    public UpdateDialog(Activity context) {
        super(context, R.style.Transparent);
        this.context = context;
        setOwnerActivity(context);
        initView();
    }

    public void initView() {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.view_update_new, null));
        tvVersionNew = findViewById(R.id.tv_version_new);
        tvVersionCurrent = findViewById(R.id.tv_version_current);
        tvMsg = findViewById(R.id.tv_msg);
        ivCancel = findViewById(R.id.iv_cancel);
        tvUpdate = findViewById(R.id.tv_update);
        tvOther = findViewById(R.id.tv_other);

        TextView tv_wifi_hint = findViewById(R.id.tv_wifi_hint);
        // Html.fromHtml turns the markup in the string resource into styled text; any failure is
        // printed and the hint keeps the text from its layout.
        try {
            tv_wifi_hint.setText(Html.fromHtml(getContext().getString(R.string.update_hint_wifi)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The cast requires the close icon's parent to be a FrameLayout; any other parent type
        // throws ClassCastException here.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivCancel.getLayoutParams();
        if (Utils.INSTANCE.isAtLeastLollipop()) {
            // The close button is pushed below the status bar plus 16dp only when
            // Utils.INSTANCE.isAtLeastLollipop() holds. Its 24dp size is applied either way.
            layoutParams.topMargin = AppExtKt.getStaticStatusBarHeight() + CommonExtKt.dp2px(context, 16);
        }
        layoutParams.width = CommonExtKt.dp2px(context, 24);
        layoutParams.height = CommonExtKt.dp2px(context, 24);
        // Setting the params back on the view is what makes the changed margin and size take
        // effect.
        ivCancel.setLayoutParams(layoutParams);

        // Back presses and outside taps cannot close it, so the caller's listeners are the only
        // way to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * GONE also frees the icon's space, unlike INVISIBLE.
     */
    public UpdateDialog setImageCancelVisibility(boolean b) {
        ivCancel.setVisibility(b ? View.VISIBLE : View.GONE);
        return this;
    }

    public UpdateDialog setImageCancelListener(View.OnClickListener listener) {
        ivCancel.setOnClickListener(listener);
        return this;
    }

    public UpdateDialog setMessage(CharSequence message) {
        tvMsg.setText(message);
        return this;
    }

    /**
     * version1 fills the new-version line and version2 fills the current-version line, each
     * through its own format string resource.
     */
    public UpdateDialog setVersion(String version1, String version2) {
        tvVersionNew.setText(getContext().getString(R.string.update_new_version, version1));
        tvVersionCurrent.setText(getContext().getString(R.string.update_current_version, version2));
        return this;
    }


    public UpdateDialog setNegativeButtonText(int resId) {
        tvOther.setText(resId);
        return this;
    }

    /**
     * Takes a color resource id, not a color value; the id is resolved through Resources.getColor.
     */
    public UpdateDialog setNegativeButtonTextColor(int resId) {
        tvOther.setTextColor(getContext().getResources().getColor(resId));
        return this;
    }

    public UpdateDialog setNegativeButtonListener(View.OnClickListener listener) {
        tvOther.setOnClickListener(listener);
        return this;
    }

    /**
     * The overloads differ only in taking the label as text or as a string resource id.
     */
    public UpdateDialog setNegativeButton(CharSequence charSequence, View.OnClickListener listener) {
        tvOther.setText(charSequence);
        tvOther.setOnClickListener(listener);
        return this;
    }


    public UpdateDialog setNegativeButton(int charSequence, View.OnClickListener listener) {
        tvOther.setText(charSequence);
        tvOther.setOnClickListener(listener);
        return this;
    }


    /**
     * The positive button is tvUpdate; tapping it closes nothing unless the listener does so.
     */
    public UpdateDialog setPositiveButton(CharSequence charSequence, View.OnClickListener listener) {
        tvUpdate.setText(charSequence);
        tvUpdate.setOnClickListener(listener);
        return this;
    }


    public UpdateDialog setPositiveButton(int charSequence, View.OnClickListener listener) {
        tvUpdate.setText(charSequence);
        tvUpdate.setOnClickListener(listener);
        return this;
    }


    /**
     * Showing a dialog on a finishing activity can fail because its window is going away; in that
     * case the call is skipped without any message.
     */
    @Override
    public void show() {
        if (context != null) {
            if (!context.isFinishing()) {
                super.show();
            }
        }

    }
}
