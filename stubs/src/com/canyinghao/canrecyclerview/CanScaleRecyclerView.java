// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * RecyclerViewEmpty whose whole content can be zoomed: pinch to scale (1x to {@link #MAX_SCALE}),
 * double tap to toggle between 1x and {@link #DOUBLE_TAP_SCALE}, drag to pan while zoomed.
 * Drawing is scaled and translated in {@link #dispatchDraw}; touch events are mapped back by the
 * inverse transform before they reach the list and its rows. Taps, double taps, long presses and
 * scale steps are reported to an {@link OnGestureListener}; each report and each zoom gesture can
 * be switched off separately.
 */
public class CanScaleRecyclerView extends RecyclerViewEmpty {

    public static final float MAX_SCALE = 3f;
    public static final float DOUBLE_TAP_SCALE = 2f;

    /** Gesture reports; the return values are the listener's own, the view does not use them. */
    public interface OnGestureListener {
        boolean onScale(ScaleGestureDetector detector);

        boolean onSingleTapConfirmed(MotionEvent e);

        boolean onDoubleTap(MotionEvent e);

        boolean onLongClick(MotionEvent e);
    }

    private float mScale = 1f;
    private float mTranslateX;
    private float mTranslateY;

    private boolean mCanScale = true;
    private boolean mCanDoubleScale = true;
    private boolean mCanScaleListener = true;
    private boolean mCanSingleTapListener = true;
    private boolean mCanDoubleTapListener = true;
    private boolean mCanLongListener = true;

    private boolean mMultiTouch;
    private OnGestureListener mOnGestureListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public CanScaleRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public CanScaleRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CanScaleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (mCanScale) {
                    zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                if (mCanScaleListener && mOnGestureListener != null) {
                    mOnGestureListener.onScale(detector);
                }
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mCanSingleTapListener && mOnGestureListener != null) {
                    return mOnGestureListener.onSingleTapConfirmed(e);
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mCanDoubleScale) {
                    float target = mScale > 1f ? 1f : DOUBLE_TAP_SCALE;
                    zoomTo(target, e.getX(), e.getY());
                }
                if (mCanDoubleTapListener && mOnGestureListener != null) {
                    return mOnGestureListener.onDoubleTap(e);
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mCanLongListener && mOnGestureListener != null) {
                    mOnGestureListener.onLongClick(e);
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (mScale > 1f && !mMultiTouch) {
                    // Horizontal panning of the zoomed content; vertical movement scrolls the list.
                    mTranslateX -= distanceX;
                    clampTranslation();
                    invalidate();
                }
                return false;
            }
        });
    }

    public void setOnGestureListener(OnGestureListener onGestureListener) {
        this.mOnGestureListener = onGestureListener;
    }

    /** Pinch zoom on or off (off also ignores pinches for zooming, the listener still hears them if enabled). */
    public void setCanScale(boolean canScale) {
        this.mCanScale = canScale;
    }

    /** Double-tap zoom on or off. */
    public void setCanDoubleScale(boolean canDoubleScale) {
        this.mCanDoubleScale = canDoubleScale;
    }

    public void setCanScaleListener(boolean canScaleListener) {
        this.mCanScaleListener = canScaleListener;
    }

    public void setCanSingleTapListener(boolean canSingleTapListener) {
        this.mCanSingleTapListener = canSingleTapListener;
    }

    public void setCanDoubleTapListener(boolean canDoubleTapListener) {
        this.mCanDoubleTapListener = canDoubleTapListener;
    }

    public void setCanLongListener(boolean canLongListener) {
        this.mCanLongListener = canLongListener;
    }

    /** Back to 1x with no panning. */
    public void resetSize() {
        mScale = 1f;
        mTranslateX = 0f;
        mTranslateY = 0f;
        invalidate();
    }

    public float getScale() {
        return mScale;
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        // Keep the content point under the focus where it is on screen.
        float contentX = (focusX - mTranslateX) / mScale;
        float contentY = (focusY - mTranslateY) / mScale;
        mScale = newScale;
        mTranslateX = focusX - contentX * mScale;
        mTranslateY = focusY - contentY * mScale;
        clampTranslation();
        invalidate();
    }

    private void clampTranslation() {
        float minX = getWidth() * (1f - mScale);
        float minY = getHeight() * (1f - mScale);
        mTranslateX = Math.min(0f, Math.max(minX, mTranslateX));
        mTranslateY = Math.min(0f, Math.max(minY, mTranslateY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mScale == 1f && mTranslateX == 0f && mTranslateY == 0f) {
            super.dispatchDraw(canvas);
            return;
        }
        canvas.save();
        canvas.translate(mTranslateX, mTranslateY);
        canvas.scale(mScale, mScale);
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mMultiTouch = false;
        }
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);

        if (action == MotionEvent.ACTION_POINTER_DOWN && mCanScale) {
            // A second finger turns the gesture into a pinch: the list stops scrolling.
            mMultiTouch = true;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        if (mMultiTouch) {
            return true;
        }
        if (mScale == 1f && mTranslateX == 0f && mTranslateY == 0f) {
            return super.dispatchTouchEvent(ev);
        }
        MotionEvent mapped = MotionEvent.obtain(ev);
        mapped.offsetLocation(-mTranslateX, -mTranslateY);
        // Scale around the origin: x' = x / scale.
        android.graphics.Matrix inverse = new android.graphics.Matrix();
        inverse.setScale(1f / mScale, 1f / mScale);
        mapped.transform(inverse);
        boolean handled = super.dispatchTouchEvent(mapped);
        mapped.recycle();
        return handled;
    }
}
