/*
 * Draws a toggle whose look follows mProgress, 0 for off and 1 for on: the track colour is blended
 * between the two colours by it, and the knob's centre slides between the track's round ends.
 * setChecked changes mProgress, animating over 200 ms when attached to a window and jumping
 * otherwise. Toggling on tap comes from CompoundButton's own click handling.
 */
package com.daltavex.allfree.view.other;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round knob that slides across when toggled.
 * Tapping toggles it; listeners are the usual CompoundButton ones.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mOnColor = Color.parseColor("#FFD73B");
    private int mOffColor = Color.parseColor("#DDDDDD");
    private int mThumbColor = Color.WHITE;
    /** 0: knob on the left (off), 1: on the right (on). */
    private float mProgress;
    private ValueAnimator mAnimator;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(null);
        setBackground(null);
        setClickable(true);
        // Set here because setChecked ran inside the super constructor before the fields existed
        // and left mProgress at 0.
        mProgress = isChecked() ? 1f : 0f;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(dp(46) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(dp(26) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public void setChecked(boolean checked) {
        // Read before the super call, after which isChecked already equals checked.
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (!changed) {
            return;
        }
        // Also called from the CompoundButton constructor, before the fields are set up.
        if (mPaint == null) {
            return;
        }
        float target = checked ? 1f : 0f;
        // Cancelled so an old animation stops writing mProgress; the new one starts from the
        // knob's current position, so a quick second toggle turns the knob back from midway.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Without a window nothing is drawn, so the knob jumps straight to its end state.
        if (!isAttachedToWindow()) {
            mProgress = target;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Interpolates each ARGB channel on its own; example: a channel going from 100 to 200 at
     * fraction 0.25 gives 125.
     */
    private static int blend(int from, int to, float fraction) {
        int a = (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * fraction);
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction);
        return Color.argb(a, r, g, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        if (right <= left || height <= 0) {
            return;
        }
        float radius = height / 2f;
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blend(mOffColor, mOnColor, mProgress));
        if (!isEnabled()) {
            // Halves only the track's alpha; the setColor for the knob below sets a new alpha, so
            // the knob keeps its own.
            mPaint.setAlpha(128);
        }
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        float inset = dp(2);
        float thumbRadius = radius - inset;
        // The knob's centre moves between the centres of the track's round ends; at the default 46
        // × 26 dp size the radius is 13 dp, the knob radius 11 dp, and the knob travels 20 dp.
        float startX = left + radius;
        float endX = right - radius;
        float cx = startX + (endX - startX) * mProgress;
        mPaint.setColor(mThumbColor);
        canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
    }
}
