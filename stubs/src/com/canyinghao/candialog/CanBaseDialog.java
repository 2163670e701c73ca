// Stand-in for the canyinghao CanDialog library (com.canyinghao:candialog), which is not on Maven Central.
package com.canyinghao.candialog;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.canyinghao.candialog.manager.DialogManager;

/**
 * A dialog built as a view: {@link #show()} lays it over the whole activity window (a dimmed
 * backdrop with the content centred), {@link #dismiss()} takes it away. Subclasses build their
 * content in {@link #onCrate()}, which runs in the constructor, so the content views can be
 * looked up right after construction. While cancelable (the default), a tap on the backdrop or
 * the back key dismisses it. {@link #setLeftRightMargin(int)} sets the content's side margins.
 */
public abstract class CanBaseDialog extends CanManagerDialog {

    private static final int BACKDROP_COLOR = 0x99000000;
    private static final int DEFAULT_MARGIN_DP = 30;

    protected Activity mContext;

    private final FrameLayout mContentContainer;
    private boolean mCancelable = true;
    private boolean mShowing;

    public CanBaseDialog(Activity context) {
        this(context, null);
    }

    public CanBaseDialog(Activity context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanBaseDialog(Activity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        setBackgroundColor(BACKDROP_COLOR);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCancelable) {
                    dismiss();
                }
            }
        });

        mContentContainer = new FrameLayout(context);
        // Clickable so that taps on the content do not reach the backdrop.
        mContentContainer.setClickable(true);
        int margin = (int) (DEFAULT_MARGIN_DP * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = margin;
        params.rightMargin = margin;
        addView(mContentContainer, params);

        onCrate();
    }

    /** Builds the content, normally with {@link #setContentView(View)}; runs in the constructor. */
    protected abstract void onCrate();

    public void setContentView(View view) {
        mContentContainer.removeAllViews();
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            int height = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
            mContentContainer.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
    }

    /** Left and right margin of the content, in pixels. */
    public CanBaseDialog setLeftRightMargin(int leftRightMargin) {
        LayoutParams params = (LayoutParams) mContentContainer.getLayoutParams();
        params.leftMargin = leftRightMargin;
        params.rightMargin = leftRightMargin;
        mContentContainer.setLayoutParams(params);
        return this;
    }

    /** Whether a backdrop tap or the back key dismisses the dialog (default true). */
    public void setCancelable(boolean cancelable) {
        this.mCancelable = cancelable;
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void show() {
        if (mShowing || mContext == null || mContext.isFinishing()) {
            return;
        }
        ViewGroup root = (ViewGroup) mContext.getWindow().getDecorView();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mShowing = true;
        bringToFront();
        requestFocus();
    }

    @Override
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        mShowing = false;
        DialogManager.onDismiss(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mShowing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP && mCancelable) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
