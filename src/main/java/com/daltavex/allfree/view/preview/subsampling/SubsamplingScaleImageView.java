/*
 * Shows one picture decoded on a shared background pool. setImage resets the view and, once a
 * width is known, load reads the picture's size, picks a power-of-two sample and decodes. The
 * bitmap is posted back to the main thread, where a generation number drops the results of
 * superseded loads. Drawing scales the bitmap by a base scale, chosen by the minimum scale type,
 * times the user zoom. It then shifts the bitmap by a translation that zoomBy and drags change and
 * clampTranslation bounds. onMeasure uses the source's size to give a height that matches the
 * width.
 */
package com.daltavex.allfree.view.preview.subsampling;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picture view for large pictures: it decodes the picture off the main thread, sampled down to
 * about the view's width, and draws it by the minimum scale type. With wrap_content height it
 * takes the picture's height for its width. When scaling is on, pinch and double tap zoom (up to
 * 4×) and a drag pans the zoomed picture; a single tap is a click. Load errors go to the image
 * event listener.
 */
public class SubsamplingScaleImageView extends View {

    /** Whole picture visible, centred. */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    /** Picture covers the view, centred. */
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    /** Picture fills the width, top edge at the top (long pages). */
    public static final int SCALE_TYPE_FIT_WIDTH = 3;

    private static final float MAX_SCALE = 4f;
    /**
     * Shared by every instance: at most two pictures decode at once, and the others wait in its
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * Decode results are posted through this to the main thread, where the view's fields are
     * touched.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface OnImageEventListener {
        void onReady();

        void onImageLoaded();

        void onPreviewLoadError(Exception e);

        void onImageLoadError(Exception e);

        void onTileLoadError(Exception e);

        void onPreviewReleased();
    }

    public static class DefaultOnImageEventListener implements OnImageEventListener {
        @Override
        public void onReady() {
        }

        @Override
        public void onImageLoaded() {
        }

        @Override
        public void onPreviewLoadError(Exception e) {
        }

        @Override
        public void onImageLoadError(Exception e) {
        }

        @Override
        public void onTileLoadError(Exception e) {
        }

        @Override
        public void onPreviewReleased() {
        }
    }

    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    private Bitmap mBitmap;
    /**
     * Size of the picture as stored, before sampling; onMeasure uses it for the aspect ratio,
     * while drawing uses the decoded bitmap's size.
     */
    private int mSourceWidth;
    private int mSourceHeight;
    /**
     * Source held back by setImage until the view has a width to sample against.
     */
    private ImageSource mPendingSource;
    /** Bumped on every setImage so a late decode of an older picture is dropped. */
    private int mGeneration;
    private boolean mCanScale = true;
    private int mMinimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    /**
     * Zoom on top of the base scale, kept between 1 and MAX_SCALE.
     */
    private float mUserScale = 1f;
    /**
     * Shift of the picture's centre from the view's centre, in view pixels.
     */
    private float mTransX;
    private float mTransY;
    private OnImageEventListener mListener;

    public SubsamplingScaleImageView(Context context) {
        this(context, null);
    }

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags do not pan an unzoomed picture.
                if (mUserScale <= 1f) {
                    return false;
                }
                mTransX -= distanceX;
                mTransY -= distanceY;
                clampTranslation();
                invalidate();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap goes back to 1 when zoomed, or doubles the zoom at the tap point.
                if (mUserScale > 1f) {
                    mUserScale = 1f;
                    mTransX = 0;
                    mTransY = 0;
                    invalidate();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setOnImageEventListener(OnImageEventListener listener) {
        this.mListener = listener;
    }

    /**
     * Whether the user may zoom and pan; when off, touches are left to the parent and clicks.
     */
    public void setCanScale(boolean canScale) {
        this.mCanScale = canScale;
        if (!canScale) {
            mUserScale = 1f;
            mTransX = 0;
            mTransY = 0;
            invalidate();
        }
    }

    public void setMinimumScaleType(int scaleType) {
        this.mMinimumScaleType = scaleType;
        requestLayout();
        invalidate();
    }

    public void setImage(ImageSource source) {
        mGeneration++;
        mBitmap = null;
        mSourceWidth = 0;
        mSourceHeight = 0;
        mUserScale = 1f;
        mTransX = 0;
        mTransY = 0;
        invalidate();
        if (source == null) {
            return;
        }
        // Without a width there is nothing to sample against; onSizeChanged loads the pending
        // source once the view has been laid out.
        if (getWidth() == 0) {
            mPendingSource = source;
            requestLayout();
        } else {
            load(source, getWidth());
        }
    }

    public void recycle() {
        // Bumping the generation makes any decode still running be dropped when it returns.
        mGeneration++;
        mPendingSource = null;
        mBitmap = null;
        mSourceWidth = 0;
        mSourceHeight = 0;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingSource != null && w > 0) {
            ImageSource source = mPendingSource;
            mPendingSource = null;
            load(source, w);
        }
    }

    private void load(final ImageSource source, final int viewWidth) {
        // Captured on the main thread; the posted result compares it with the field later.
        final int generation = mGeneration;
        final Context context = getContext().getApplicationContext();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Exception error = null;
                int width = 0;
                int height = 0;
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    // The stream is opened twice because the first pass, which reads only the
                    // size, consumes it.
                    try (InputStream in = context.getContentResolver().openInputStream(source.getUri())) {
                        BitmapFactory.decodeStream(in, null, bounds);
                    }
                    width = bounds.outWidth;
                    height = bounds.outHeight;
                    if (width <= 0 || height <= 0) {
                        throw new IllegalStateException("Cannot read picture size: " + source.getUri());
                    }
                    // Keep about the view's width, and stay below what a canvas can draw.
                    int maxSide = source.getTile() ? 8192 : 4096;
                    long maxPixels = source.getTile() ? 24L * 1024 * 1024 : 12L * 1024 * 1024;
                    int sample = 1;
                    // Doubles the sample until half the width would fall below the view width and
                    // both size limits hold. Example: a 4000 × 3000 picture with tiling in a 1080
                    // px view gets 2, since 4000 / 2 ≥ 1080; then 4000 / 4 < 1080, the longest
                    // side of 2000 is ≤ 8192, and 2000 × 1500 pixels is under the limit, so it
                    // decodes at 2000 × 1500.
                    while (width / (sample * 2) >= viewWidth
                            || Math.max(width, height) / sample > maxSide
                            || (long) (width / sample) * (height / sample) > maxPixels) {
                        sample *= 2;
                    }
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = sample;
                    try (InputStream in = context.getContentResolver().openInputStream(source.getUri())) {
                        bitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                    if (bitmap == null) {
                        throw new IllegalStateException("Cannot decode picture: " + source.getUri());
                    }
                } catch (Exception e) {
                    error = e;
                } catch (OutOfMemoryError e) {
                    error = new RuntimeException(e);
                }
                final Bitmap result = bitmap;
                final Exception failure = error;
                final int sourceWidth = width;
                final int sourceHeight = height;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A newer setImage or recycle has happened since this load began, so the
                        // result is discarded.
                        if (generation != mGeneration) {
                            return;
                        }
                        if (failure != null) {
                            if (mListener != null) {
                                mListener.onImageLoadError(failure);
                            }
                            return;
                        }
                        mBitmap = result;
                        mSourceWidth = sourceWidth;
                        mSourceHeight = sourceHeight;
                        // Layout is requested again because the source size now sets the height.
                        requestLayout();
                        invalidate();
                        if (mListener != null) {
                            mListener.onReady();
                            mListener.onImageLoaded();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mSourceWidth > 0 && mSourceHeight > 0 && widthMode == MeasureSpec.EXACTLY
                && heightMode != MeasureSpec.EXACTLY) {
            // The height follows the width in the source's ratio, computed in long to avoid
            // overflow; example: a width of 1080 and a 4000 × 3000 source give 810, or less under
            // AT_MOST.
            int wanted = (int) ((long) width * mSourceHeight / mSourceWidth);
            height = heightMode == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
        } else if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = getSuggestedMinimumHeight();
        }
        if (widthMode == MeasureSpec.UNSPECIFIED) {
            width = Math.max(getSuggestedMinimumWidth(), mSourceWidth);
        }
        setMeasuredDimension(width, height);
    }

    private float getBaseScale() {
        if (mBitmap == null) {
            return 1f;
        }
        // These scales map the decoded bitmap, not the source size, onto the view.
        float sx = getWidth() / (float) mBitmap.getWidth();
        float sy = getHeight() / (float) mBitmap.getHeight();
        switch (mMinimumScaleType) {
            case SCALE_TYPE_CENTER_CROP:
                return Math.max(sx, sy);
            case SCALE_TYPE_FIT_WIDTH:
                return sx;
            case SCALE_TYPE_CENTER_INSIDE:
            default:
                return Math.min(sx, sy);
        }
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (mBitmap == null) {
            return;
        }
        float newScale = Math.max(1f, Math.min(MAX_SCALE, mUserScale * factor));
        // The factor actually applied after clamping, so the translation below moves by what the
        // scale did; example: at 3×, a factor of 2 is held to 4×, applying 4/3.
        float applied = newScale / mUserScale;
        // Turns the top-aligned position into the centred form used once zoomed: with mTransY =
        // (drawnHeight - viewHeight) / 2, the centred formula in onDraw gives dy = 0, so zooming
        // starts from what is shown.
        if (mMinimumScaleType == SCALE_TYPE_FIT_WIDTH && mUserScale == 1f) {
            // At scale one the page is drawn from its top edge, not centred.
            mTransY = (mBitmap.getHeight() * getBaseScale() - getHeight()) / 2f;
        }
        // Keep the point under the fingers in place.
        float cx = getWidth() / 2f + mTransX;
        float cy = getHeight() / 2f + mTransY;
        // Scaling about the picture's centre moves a point at distance d from it to d × applied,
        // so shifting by d × (1 - applied) keeps that point under the fingers; example: a focus
        // 100 px right of centre with applied 2 moves mTransX by -100.
        mTransX += (focusX - cx) * (1 - applied);
        mTransY += (focusY - cy) * (1 - applied);
        mUserScale = newScale;
        // Back at scale one, the picture returns to its resting place.
        if (mUserScale == 1f) {
            mTransX = 0;
            mTransY = 0;
        }
        clampTranslation();
        invalidate();
    }

    private void clampTranslation() {
        if (mBitmap == null) {
            return;
        }
        float scale = getBaseScale() * mUserScale;
        float drawnWidth = mBitmap.getWidth() * scale;
        float drawnHeight = mBitmap.getHeight() * scale;
        // The picture may move at most half its overflow each way, so its edges never come inside
        // the view; on an axis where it is smaller than the view, the shift is 0 and it stays
        // centred.
        float maxX = Math.max(0, (drawnWidth - getWidth()) / 2f);
        float maxY = Math.max(0, (drawnHeight - getHeight()) / 2f);
        mTransX = Math.max(-maxX, Math.min(maxX, mTransX));
        mTransY = Math.max(-maxY, Math.min(maxY, mTransY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = mBitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float scale = getBaseScale() * mUserScale;
        float drawnWidth = bitmap.getWidth() * scale;
        float drawnHeight = bitmap.getHeight() * scale;
        // Centres the drawn picture and then adds the user's shift; the matrix scales first, so
        // the shift is in view pixels.
        float dx = (getWidth() - drawnWidth) / 2f + mTransX;
        float dy;
        // Fit width at zoom 1 draws from the top edge and ignores mTransY.
        if (mMinimumScaleType == SCALE_TYPE_FIT_WIDTH && mUserScale == 1f) {
            dy = 0;
        } else {
            dy = (getHeight() - drawnHeight) / 2f + mTransY;
        }
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, mMatrix, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With zoom off or nothing loaded, touches get plain View handling, which covers clicks.
        if (!mCanScale || mBitmap == null) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        boolean handled = mGestureDetector.onTouchEvent(event);
        // While zoomed, a scrolling parent must not take the pan.
        if (mUserScale > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Touches pass on to View handling when neither detector took them.
        return handled || mScaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
