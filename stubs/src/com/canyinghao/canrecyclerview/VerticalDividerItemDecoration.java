// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical dividers: space (and colour) to the right of each item but the last. In the new style,
 * for a grid, the space between columns is shared out so that all columns keep the same width.
 */
public class VerticalDividerItemDecoration extends FlexibleDividerDecoration {

    protected VerticalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || count == 0) {
            return;
        }
        if (mNewStyle) {
            int spanCount = spanCount(parent);
            int column = spanIndex(parent, position);
            // column c of n gets c*size/n on the left and size-(c+1)*size/n on the right.
            outRect.left = column * mSize / spanCount;
            outRect.right = mSize - (column + 1) * mSize / spanCount;
        } else {
            outRect.right = position == count - 1 ? 0 : mSize;
        }
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(this);
        }
    }
}
