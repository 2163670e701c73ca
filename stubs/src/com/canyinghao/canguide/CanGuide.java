// Stand-in for the canyinghao CanGuide library (com.canyinghao:canguide), which is not on Maven Central.
package com.canyinghao.canguide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A one-time guide overlay: the layout given to the {@link Builder} is laid over the whole
 * activity window and a tap anywhere dismisses it. Each use key is shown once: showing it records
 * the key in the "can_guide" SharedPreferences, and later {@link Builder#show()} calls with that
 * key show nothing and return null.
 */
public class CanGuide extends FrameLayout {

    private static final String PREFS = "can_guide";

    private final Activity mActivity;
    private final String mUseKey;
    private OnCanGuideListener mListener;
    private boolean mShowing;

    protected CanGuide(Activity activity, String useKey) {
        super(activity);
        this.mActivity = activity;
        this.mUseKey = useKey;
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public boolean isShowing() {
        return mShowing;
    }

    /** Whether the guide for {@code useKey} has been shown before. */
    public static boolean hasShown(Context context, String useKey) {
        return prefs(context).getBoolean(useKey, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void attach() {
        ViewGroup root = (ViewGroup) mActivity.getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mShowing = true;
        prefs(mActivity).edit().putBoolean(mUseKey, true).apply();
        if (mListener != null) {
            mListener.onShow(this);
        }
    }

    /** Takes the guide off screen. */
    public void dismiss() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (mListener != null) {
            mListener.onDismiss(this);
        }
    }

    public static class Builder {

        private final Activity mActivity;
        private final String mUseKey;
        private int mLayoutId;
        private boolean mIsStatusBarHeight;
        private OnCanGuideListener mListener;

        public Builder(Activity activity, String useKey) {
            this.mActivity = activity;
            this.mUseKey = useKey;
        }

        public Builder setLayoutId(int layoutId) {
            this.mLayoutId = layoutId;
            return this;
        }

        /** True pads the guide's top by the status bar height, so it starts below the status bar. */
        public Builder setIsStatusBarHeight(boolean isStatusBarHeight) {
            this.mIsStatusBarHeight = isStatusBarHeight;
            return this;
        }

        public Builder setOnCanGuideListener(OnCanGuideListener listener) {
            this.mListener = listener;
            return this;
        }

        /** Shows the guide unless its key was shown before (then returns null). */
        public CanGuide show() {
            if (mActivity == null || mActivity.isFinishing() || mLayoutId == 0
                    || hasShown(mActivity, mUseKey)) {
                return null;
            }
            CanGuide guide = new CanGuide(mActivity, mUseKey);
            guide.mListener = mListener;
            LayoutInflater.from(mActivity).inflate(mLayoutId, guide, true);
            if (mIsStatusBarHeight) {
                guide.setPadding(0, statusBarHeight(mActivity), 0, 0);
            }
            guide.attach();
            return guide;
        }

        private static int statusBarHeight(Context context) {
            int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        }
    }
}
