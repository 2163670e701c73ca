package com.daltavex.allfree.view.other;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that shows a text cut to a number of lines (omitLine) with "..." at the end. Give it
 * the whole text with setTextAll; once its width is known it works out the shortened text and
 * reports it to the compute listener (type 1: the text fits and is whole, type 2: it was
 * shortened), which usually sets it. Without a listener the view sets the text itself.
 */
public class OmitTextView extends AppCompatTextView {

    public interface OnComputeListener {
        void onCompute(OmitTextView view, int type, CharSequence text);
    }

    public static final int TYPE_COMPLETE = 1;
    public static final int TYPE_OMIT = 2;

    private CharSequence mTextAll;
    private int mOmitLine;
    private boolean mPending;
    private OnComputeListener mOnComputeListener;

    public OmitTextView(Context context) {
        super(context);
    }

    public OmitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OmitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnComputeListener(OnComputeListener listener) {
        this.mOnComputeListener = listener;
        if (mTextAll != null) {
            requestCompute();
        }
    }

    /**
     * Number of lines to keep; the view's maxLines (or 2) when not set.
     */
    public void setOmitLine(int omitLine) {
        this.mOmitLine = omitLine;
        if (mTextAll != null) {
            requestCompute();
        }
    }

    private int getOmitLine() {
        if (mOmitLine > 0) {
            return mOmitLine;
        }
        int max = Build.VERSION.SDK_INT >= 16 ? getMaxLines() : -1;
        return max > 0 && max < Integer.MAX_VALUE ? max : 2;
    }

    public void setTextAll(CharSequence text) {
        mTextAll = text == null ? "" : text;
        requestCompute();
    }

    private void requestCompute() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width > 0) {
            compute(width);
        } else {
            mPending = true;
            requestLayout();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (mPending && width > 0) {
            mPending = false;
            final int w = width;
            post(new Runnable() {
                @Override
                public void run() {
                    compute(w);
                }
            });
        }
    }

    private void compute(int width) {
        CharSequence text = mTextAll;
        int lines = getOmitLine();
        StaticLayout layout = new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
        CharSequence result;
        int type;
        if (layout.getLineCount() <= lines) {
            result = text;
            type = TYPE_COMPLETE;
        } else {
            int lastStart = layout.getLineStart(lines - 1);
            int lastEnd = layout.getLineEnd(lines - 1);
            CharSequence lastLine = text.subSequence(lastStart, lastEnd);
            // Drop a line break so "..." stays on this line.
            int end = lastLine.length();
            while (end > 0 && (lastLine.charAt(end - 1) == '\n' || lastLine.charAt(end - 1) == '\r')) {
                end--;
            }
            lastLine = lastLine.subSequence(0, end);
            float ellipsisWidth = getPaint().measureText("...");
            CharSequence cut = TextUtils.ellipsize(lastLine, getPaint(), Math.max(0, width - ellipsisWidth),
                    TextUtils.TruncateAt.END);
            // ellipsize adds its own ellipsis only when it cuts; add ours when it did not.
            SpannableStringBuilder builder = new SpannableStringBuilder(text.subSequence(0, lastStart));
            builder.append(cut);
            if (cut.length() == lastLine.length()) {
                builder.append("...");
            }
            result = builder;
            type = TYPE_OMIT;
        }
        if (mOnComputeListener != null) {
            mOnComputeListener.onCompute(this, type, result);
        } else {
            setText(result);
        }
    }
}
