/*
 * Draws a circular progress ring: onDraw strokes a faint full circle and then a yellow arc from
 * the top whose sweep is progress/max of 360 degrees. setMax and setProgress store their values
 * and call invalidate, so the ring is redrawn on the next frame. setProgress clamps against the
 * max in effect at the time of the call.
 */
package com.daltavex.allfree.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress: a faint full circle with an arc over it, starting at 12 o'clock and running
 * clockwise for progress / max of the way round.
 */
public class RoundProgressView extends View {

    private final Paint mBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mMax = 100f;
    private float mProgress;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The stroke is 3 dp converted to pixels, e.g. 6 px at density 2, and both paints share
        // it.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeWidth(stroke);
        mBackPaint.setColor(Color.parseColor("#33FFFFFF"));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(stroke);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setColor(Color.parseColor("#FFD73B"));
    }

    public void setMax(float max) {
        // A zero or negative max becomes 1, so the division in onDraw never has a zero divisor.
        mMax = max > 0 ? max : 1f;
        invalidate();
    }

    public float getMax() {
        return mMax;
    }

    /**
     * Clamped to 0..max.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(mMax, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgressColor(int color) {
        mProgressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by the padding plus half the
        // stroke; otherwise the outer half of the ring would be clipped at the view edges.
        float half = mProgressPaint.getStrokeWidth() / 2f;
        mRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        // Padding and stroke can leave no room, and then nothing is drawn.
        if (mRect.width() <= 0 || mRect.height() <= 0) {
            return;
        }
        canvas.drawArc(mRect, 0, 360, false, mBackPaint);
        // The sweep starts at -90 degrees, which is 12 o'clock; e.g. progress 25 of max 100 sweeps
        // 90 degrees and ends at 3 o'clock.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mProgressPaint);
    }
}
