// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the divider decorations: a divider {@code size} pixels thick in {@code color} between
 * rows (horizontal) or columns (vertical). In the default style every item but the last gets the
 * divider after it. In the new style ({@link Builder#newStyle()}) a grid is taken into account:
 * horizontal dividers go between grid rows only, and vertical spacing is spread so that every
 * column keeps the same width, with no divider after the last column.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    protected final int mColor;
    protected final int mSize;
    protected final boolean mNewStyle;
    private final Paint mPaint = new Paint();

    protected FlexibleDividerDecoration(Builder<?> builder) {
        this.mColor = builder.mColor;
        this.mSize = builder.mSize;
        this.mNewStyle = builder.mNewStyle;
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    protected static int spanCount(RecyclerView parent) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            return ((GridLayoutManager) lm).getSpanCount();
        }
        return 1;
    }

    protected static int spanIndex(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            return glm.getSpanSizeLookup().getSpanIndex(position, glm.getSpanCount());
        }
        return 0;
    }

    protected static int spanGroupIndex(RecyclerView parent, int position) {
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            return glm.getSpanSizeLookup().getSpanGroupIndex(position, glm.getSpanCount());
        }
        return position;
    }

    /** Fills the rectangle (parent coordinates) in the divider colour; transparent or empty ones are skipped. */
    protected void drawRect(Canvas c, int left, int top, int right, int bottom) {
        if (mSize <= 0 || (mColor >>> 24) == 0 || right <= left || bottom <= top) {
            return;
        }
        c.drawRect(left, top, right, bottom, mPaint);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Rect offsets = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            offsets.setEmpty();
            getItemOffsets(offsets, child, parent, state);
            int l = child.getLeft() + (int) child.getTranslationX();
            int t = child.getTop() + (int) child.getTranslationY();
            int r = child.getRight() + (int) child.getTranslationX();
            int b = child.getBottom() + (int) child.getTranslationY();
            drawRect(c, l - offsets.left, t - offsets.top, r + offsets.right, t);
            drawRect(c, l - offsets.left, b, r + offsets.right, b + offsets.bottom);
            drawRect(c, l - offsets.left, t, l, b);
            drawRect(c, r, t, r + offsets.right, b);
        }
    }

    /** Common builder; the concrete builders return themselves from every setter. */
    @SuppressWarnings("unchecked")
    public abstract static class Builder<T extends Builder<T>> {

        protected final Context mContext;
        protected int mColor = 0xFFDDDDDD;
        protected int mSize = 1;
        protected boolean mNewStyle;

        protected Builder(Context context) {
            this.mContext = context;
        }

        /** Divider colour (ARGB). */
        public T color(int color) {
            this.mColor = color;
            return (T) this;
        }

        /** Divider thickness in pixels. */
        public T size(int size) {
            this.mSize = size;
            return (T) this;
        }

        /** Grid-aware spacing, see the class comment. */
        public T newStyle() {
            this.mNewStyle = true;
            return (T) this;
        }
    }
}
