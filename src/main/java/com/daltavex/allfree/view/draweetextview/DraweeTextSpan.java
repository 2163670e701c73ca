package com.daltavex.allfree.view.draweetextview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;

/**
 * A span that shows a picture loaded by Fresco (for example an animated emoji) in text, at a fixed
 * size. It loads only while attached to a DraweeTextView, which attaches and detaches its spans.
 */
public class DraweeTextSpan extends ReplacementSpan {

    private final String mUri;
    private final boolean mAlignBaseline;
    private final Drawable mPlaceHolder;
    private final int mWidth;
    private final int mHeight;
    private final boolean mShowAnimaImmediately;

    private DraweeHolder<GenericDraweeHierarchy> mHolder;
    private View mView;
    private boolean mAttached;

    /**
     * Drawables keep their callback weakly, so the span holds it.
     */
    private final Drawable.Callback mCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(@NonNull Drawable who) {
            if (mView != null) {
                mView.invalidate();
            }
        }

        @Override
        public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            if (mView != null) {
                mView.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
            }
        }

        @Override
        public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            if (mView != null) {
                mView.removeCallbacks(what);
            }
        }
    };

    private DraweeTextSpan(Builder builder) {
        this.mUri = builder.uri;
        this.mAlignBaseline = builder.alignBaseline;
        this.mPlaceHolder = builder.placeHolder;
        this.mWidth = builder.width;
        this.mHeight = builder.height;
        this.mShowAnimaImmediately = builder.showAnimaImmediately;
    }

    /**
     * Starts loading into view; called by DraweeTextView when the span is shown.
     */
    void onAttach(View view) {
        mView = view;
        if (mHolder == null) {
            GenericDraweeHierarchyBuilder hierarchyBuilder = new GenericDraweeHierarchyBuilder(view.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            if (mPlaceHolder != null) {
                hierarchyBuilder.setPlaceholderImage(mPlaceHolder);
            }
            mHolder = DraweeHolder.create(hierarchyBuilder.build(), view.getContext());
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(mUri)
                    .setAutoPlayAnimations(mShowAnimaImmediately)
                    .setOldController(mHolder.getController())
                    .build();
            mHolder.setController(controller);
        }
        Drawable drawable = mHolder.getTopLevelDrawable();
        if (drawable != null) {
            drawable.setBounds(0, 0, mWidth, mHeight);
            drawable.setCallback(mCallback);
        }
        if (!mAttached) {
            mAttached = true;
            mHolder.onAttach();
        }
    }

    /**
     * Releases the picture; called by DraweeTextView when the span is no longer shown.
     */
    void onDetach() {
        if (mHolder != null && mAttached) {
            mAttached = false;
            mHolder.onDetach();
        }
        mView = null;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Make the line tall enough for the picture.
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int textHeight = pfm.descent - pfm.ascent;
            if (mHeight > textHeight) {
                int extra = mHeight - textHeight;
                fm.ascent = pfm.ascent - extra;
                fm.top = Math.min(pfm.top, fm.ascent);
            } else {
                fm.ascent = pfm.ascent;
                fm.top = pfm.top;
            }
            fm.descent = pfm.descent;
            fm.bottom = pfm.bottom;
        }
        return mWidth;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, @NonNull Paint paint) {
        Drawable drawable = mHolder == null ? mPlaceHolder : mHolder.getTopLevelDrawable();
        if (drawable == null) {
            return;
        }
        drawable.setBounds(0, 0, mWidth, mHeight);
        int transY = (mAlignBaseline ? y : bottom) - mHeight;
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    public static class Builder {
        private final String uri;
        private final boolean alignBaseline;
        private Drawable placeHolder;
        private int width = 100;
        private int height = 100;
        private boolean showAnimaImmediately;

        /**
         * @param uri           picture uri
         * @param alignBaseline true puts the picture's bottom on the text baseline, false on the
         *                      line bottom
         */
        public Builder(String uri, boolean alignBaseline) {
            this.uri = uri;
            this.alignBaseline = alignBaseline;
        }

        public Builder setPlaceHolderImage(Drawable placeHolder) {
            this.placeHolder = placeHolder;
            return this;
        }

        /**
         * Size of the picture in pixels.
         */
        public Builder setLayout(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Whether an animated picture starts playing as soon as it is loaded.
         */
        public Builder setShowAnimaImmediately(boolean showAnimaImmediately) {
            this.showAnimaImmediately = showAnimaImmediately;
            return this;
        }

        public DraweeTextSpan build() {
            return new DraweeTextSpan(this);
        }
    }
}
