/*
 * Keeps one pixel offset for a wheel of text rows, where row i sits in the middle when the offset
 * is i × row height. Drags move the offset directly, while flings, taps and releases start an
 * OverScroller animation that ends on a row. computeScroll copies the scroller's position into the
 * offset frame by frame. When the offset rests exactly on a row other than the last one recorded,
 * the listener gets its index; setDataList and setInitPosition record the index without telling
 * it. onDraw shrinks and fades each row by its distance from the middle.
 */
package com.daltavex.allfree.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker: a column of texts that scrolls and flings, always coming to rest with one
 * item in the middle band. The middle item is drawn dark and larger, the others fade out towards
 * the edges. When the wheel settles on a new item the loop listener is told its index.
 */
public class LoopView extends View {

    /**
     * Number of rows the measured height holds; it also sets how far from the middle onDraw draws.
     */
    private static final int VISIBLE_COUNT = 7;

    private final List<String> mDataList = new ArrayList<>();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private LoopScrollListener mLoopListener;

    private float mTextSize;
    private int mItemHeight;
    /** Scroll position in pixels; item i is centred at i * mItemHeight. */
    private int mOffset;
    /**
     * Index last reported to the listener or recorded silently; -1 until there is data.
     */
    private int mSelected = -1;
    private int mCenterColor = Color.parseColor("#313131");
    private int mOuterColor = Color.parseColor("#AFAFAF");

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 17, getResources().getDisplayMetrics());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(Color.parseColor("#E5E5E5"));
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        // The row height is 2.2 times the text size; setTextSize recomputes it the same way.
        mItemHeight = (int) (mTextSize * 2.2f);
        mScroller = new OverScroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, which raises the offset and
                // brings later items toward the middle.
                mOffset = clamp(mOffset + (int) distanceY);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a downward fling must lower the offset; the fling
                // runs only to learn where it would stop.
                mScroller.fling(0, mOffset, 0, (int) -velocityY, 0, 0, 0, getMaxOffset());
                // Land exactly on an item: run the same distance, ending on the nearest one.
                int end = snap(mScroller.getFinalY());
                // The duration is a third of the distance in ms, kept within 250 to 800: 90 px
                // gives 250, 900 px gives 300, and 3000 px gives 800.
                int duration = Math.max(250, Math.min(800, Math.abs(end - mOffset) / 3));
                mScroller.forceFinished(true);
                mScroller.startScroll(0, mOffset, 0, end - mOffset, duration);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap above or below the middle moves that item into the middle.
                float dy = e.getY() - getHeight() / 2f;
                // Example: with 80 px rows, a tap 170 px below the middle is 2.125 rows, rounded
                // to 2, so the offset moves 160 px.
                int steps = Math.round(dy / mItemHeight);
                smoothScrollTo(snap(mOffset + steps * mItemHeight));
                return true;
            }
        });
    }

    public void setDataList(List<String> list) {
        mDataList.clear();
        if (list != null) {
            mDataList.addAll(list);
        }
        // A shorter list may leave the old offset past the end; mSelected is updated without
        // calling the listener.
        mOffset = clamp(mOffset);
        mSelected = getCurrentIndex();
        requestLayout();
        invalidate();
    }

    /**
     * Puts the item at position in the middle without telling the listener.
     */
    public void setInitPosition(int position) {
        mScroller.forceFinished(true);
        mOffset = clamp(position * mItemHeight);
        mSelected = getCurrentIndex();
        invalidate();
    }

    public void setLoopListener(LoopScrollListener listener) {
        this.mLoopListener = listener;
    }

    public void setTextSize(float sp) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
        int index = getCurrentIndex();
        mItemHeight = (int) (mTextSize * 2.2f);
        // Keeps the same item in the middle by rebuilding the offset from its index with the new
        // row height; the -1 of an empty list becomes 0.
        mOffset = clamp(Math.max(0, index) * mItemHeight);
        requestLayout();
        invalidate();
    }

    private int getMaxOffset() {
        return Math.max(0, (mDataList.size() - 1) * mItemHeight);
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(getMaxOffset(), offset));
    }

    private int snap(int offset) {
        // Rounds to the nearest row; example: with 80 px rows, 130 becomes 160 and 110 becomes 80.
        return clamp(Math.round(offset / (float) mItemHeight) * mItemHeight);
    }

    private int getCurrentIndex() {
        if (mDataList.isEmpty()) {
            return -1;
        }
        return Math.max(0, Math.min(mDataList.size() - 1, Math.round(mOffset / (float) mItemHeight)));
    }

    private void smoothScrollTo(int target) {
        mScroller.forceFinished(true);
        mScroller.startScroll(0, mOffset, 0, target - mOffset, 250);
        postInvalidateOnAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(mItemHeight * VISIBLE_COUNT + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDataList.isEmpty()) {
            return false;
        }
        // Keeps a scrolling parent from taking the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Runs after the detector, so a fling or tap that started a scroll on this up event is not
        // overridden; only a drag released without one snaps to the nearest row.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            smoothScrollTo(snap(mOffset));
        }
        if (action == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void computeScroll() {
        // Called during drawing; each step of the scroller moves the offset and asks for another
        // frame, and once the scroller is done the selection is checked.
        if (mScroller.computeScrollOffset()) {
            mOffset = clamp(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            notifySelectedIfChanged();
        }
    }

    private void notifySelectedIfChanged() {
        // Reports only when resting exactly on a row, so in-between frames are never announced;
        // mSelected keeps the same index from being sent twice.
        if (mOffset % mItemHeight != 0) {
            return;
        }
        int index = getCurrentIndex();
        if (index >= 0 && index != mSelected) {
            mSelected = index;
            if (mLoopListener != null) {
                mLoopListener.onItemSelect(index);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDataList.isEmpty()) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = mItemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), centerY - half, getWidth() - getPaddingRight(), centerY - half, mLinePaint);
        canvas.drawLine(getPaddingLeft(), centerY + half, getWidth() - getPaddingRight(), centerY + half, mLinePaint);

        // Covers rows up to four away from the one at offset / row height; the distance test below
        // drops any row farther than maxDistance, which is 4 rows with VISIBLE_COUNT 7.
        int first = Math.max(0, (mOffset / mItemHeight) - VISIBLE_COUNT / 2 - 1);
        int last = Math.min(mDataList.size() - 1, (mOffset / mItemHeight) + VISIBLE_COUNT / 2 + 1);
        float maxDistance = (VISIBLE_COUNT / 2f + 0.5f) * mItemHeight;
        for (int i = first; i <= last; i++) {
            float itemCenter = centerY + i * mItemHeight - mOffset;
            float distance = Math.abs(itemCenter - centerY);
            if (distance > maxDistance) {
                continue;
            }
            // fraction falls from 1 in the middle to 0 at maxDistance; example: a row two rows
            // away has fraction 0.5, so its text is 0.9 times the size with alpha 127; alpha never
            // drops below 0.2 × 255.
            float fraction = 1f - distance / maxDistance;
            boolean isCenter = distance < half;
            mTextPaint.setColor(isCenter ? mCenterColor : mOuterColor);
            mTextPaint.setAlpha((int) (255 * Math.max(0.2f, fraction)));
            mTextPaint.setTextSize(mTextSize * (isCenter ? 1.1f : 0.8f + 0.2f * fraction));
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // ascent is negative, so this puts the middle of the glyphs on itemCenter.
            float baseline = itemCenter - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mDataList.get(i), centerX, baseline, mTextPaint);
        }
    }
}
