package com.daltavex.allfree.view.areacode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical bar of group letters beside the area code list. Touching or sliding over it reports
 * the letter under the finger; the current letter is drawn highlighted.
 */
public class IndexView extends View {

    public interface OnSelectedListener {
        void onSelected(String index);
    }

    private final List<String> mIndexList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectedListener mOnSelectedListener;
    private String mSelected;
    private int mTextColor = Color.parseColor("#666666");
    private int mSelectedColor = Color.parseColor("#FFD73B");

    public IndexView(Context context) {
        this(context, null);
    }

    public IndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setIndexList(List<String> indexList) {
        mIndexList.clear();
        if (indexList != null) {
            mIndexList.addAll(indexList);
        }
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.mOnSelectedListener = listener;
    }

    /**
     * Highlights a letter without reporting it.
     */
    public void setSelectedIndex(String index) {
        if (index == null ? mSelected != null : !index.equals(mSelected)) {
            mSelected = index;
            invalidate();
        }
    }

    private float getItemHeight() {
        int count = mIndexList.size();
        if (count == 0) {
            return 0;
        }
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) count;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return;
        }
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < mIndexList.size(); i++) {
            String index = mIndexList.get(i);
            mPaint.setColor(index.equals(mSelected) ? mSelectedColor : mTextColor);
            float centerY = getPaddingTop() + itemHeight * i + itemHeight / 2f;
            canvas.drawText(index, x, centerY - (fm.ascent + fm.descent) / 2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = getItemHeight();
        if (itemHeight <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int i = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                i = Math.max(0, Math.min(mIndexList.size() - 1, i));
                String index = mIndexList.get(i);
                if (!index.equals(mSelected) || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mSelected = index;
                    invalidate();
                    if (mOnSelectedListener != null) {
                        mOnSelectedListener.onSelected(index);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
