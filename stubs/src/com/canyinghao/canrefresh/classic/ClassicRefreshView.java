// Stand-in for the canyinghao CanRefresh library (com.canyinghao:canrefresh), which is not on Maven Central.
package com.canyinghao.canrefresh.classic;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.canyinghao.canrefresh.CanRefresh;

/**
 * Plain text header/footer for {@link com.canyinghao.canrefresh.CanRefreshLayout}: a small
 * spinner and a label that reads the pull text while pulling, the release text once far enough,
 * the refreshing text while refreshing and the complete text when done. Built in code, it needs
 * no resources. {@link #setTopShow(int)} adds space above the label (for example the status bar
 * height when the list runs under it).
 */
public class ClassicRefreshView extends LinearLayout implements CanRefresh {

    private final ProgressBar mProgress;
    private final TextView mText;
    private final int mBasePadding;

    private boolean mIsHeader = true;
    private String mPullStr = "下拉刷新";
    private String mPullUpStr = "上拉加载更多";
    private String mReleaseStr = "释放立即刷新";
    private String mReleaseUpStr = "释放立即加载";
    private String mRefreshingStr = "正在刷新...";
    private String mLoadingStr = "正在加载...";
    private String mCompleteStr = "刷新完成";
    private int mTopShow;
    /** Set from onComplete until the next onReset/onPrepare: the label keeps the complete text. */
    private boolean mCompleted;

    public ClassicRefreshView(Context context) {
        this(context, null);
    }

    public ClassicRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassicRefreshView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        mBasePadding = (int) (16 * density);
        setMinimumHeight((int) (56 * density));
        setPadding(0, mBasePadding, 0, mBasePadding);

        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        int size = (int) (18 * density);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = (int) (8 * density);
        mProgress.setVisibility(GONE);
        addView(mProgress, progressParams);

        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mText.setTextColor(Color.GRAY);
        addView(mText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        showIdle();
    }

    /** Extra space above the label, in pixels. */
    public void setTopShow(int topShow) {
        this.mTopShow = Math.max(0, topShow);
        setPadding(getPaddingLeft(), mBasePadding + mTopShow, getPaddingRight(), mBasePadding);
    }

    /** Label shown while pulling. */
    public void setTvRefreshStr(String str) {
        this.mPullStr = str == null ? "" : str;
        showIdle();
    }

    /** Label shown while refreshing (empty shows only the spinner). */
    public void setRefreshingStr(String str) {
        this.mRefreshingStr = str == null ? "" : str;
    }

    public TextView getTextView() {
        return mText;
    }

    private void showIdle() {
        mProgress.setVisibility(GONE);
        mText.setText(mIsHeader ? mPullStr : mPullUpStr);
        mText.setVisibility(mText.getText().length() == 0 ? GONE : VISIBLE);
    }

    private void showText(String text) {
        mText.setText(text);
        mText.setVisibility(text.length() == 0 ? GONE : VISIBLE);
    }

    @Override
    public void onReset() {
        mCompleted = false;
        showIdle();
    }

    @Override
    public void onPrepare() {
        mCompleted = false;
        showIdle();
    }

    @Override
    public void onRelease() {
        mProgress.setVisibility(VISIBLE);
        showText(mIsHeader ? mRefreshingStr : mLoadingStr);
    }

    @Override
    public void onComplete() {
        mCompleted = true;
        mProgress.setVisibility(GONE);
        showText(mIsHeader ? mCompleteStr : "");
    }

    @Override
    public void onPositionChange(float currentPercent) {
        if (mCompleted || mProgress.getVisibility() == View.VISIBLE) {
            return;
        }
        if (currentPercent >= 1f) {
            showText(mIsHeader ? mReleaseStr : mReleaseUpStr);
        } else {
            showText(mIsHeader ? mPullStr : mPullUpStr);
        }
    }

    @Override
    public void setIsHeaderOrFooter(boolean isHeader) {
        this.mIsHeader = isHeader;
        showIdle();
    }
}
