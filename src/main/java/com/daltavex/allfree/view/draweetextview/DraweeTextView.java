package com.daltavex.allfree.view.draweetextview;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that can show DraweeTextSpan pictures: it attaches the spans of its text while it is
 * in a window, so their pictures load and animate, and detaches them otherwise.
 */
public class DraweeTextView extends AppCompatTextView {

    private DraweeTextSpan[] mSpans;
    private boolean mIsAttached;

    public DraweeTextView(Context context) {
        super(context);
    }

    public DraweeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Called from the TextView constructor too, before the fields exist.
        boolean attached = mIsAttached;
        if (attached) {
            detachSpans();
        }
        super.setText(text, type);
        CharSequence current = getText();
        if (current instanceof Spanned) {
            mSpans = ((Spanned) current).getSpans(0, current.length(), DraweeTextSpan.class);
        } else {
            mSpans = null;
        }
        if (attached) {
            attachSpans();
        }
    }

    private void attachSpans() {
        if (mSpans != null) {
            for (DraweeTextSpan span : mSpans) {
                span.onAttach(this);
            }
        }
    }

    private void detachSpans() {
        if (mSpans != null) {
            for (DraweeTextSpan span : mSpans) {
                span.onDetach();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
        attachSpans();
    }

    @Override
    protected void onDetachedFromWindow() {
        mIsAttached = false;
        detachSpans();
        super.onDetachedFromWindow();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        detachSpans();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        if (mIsAttached) {
            attachSpans();
        }
    }
}
