// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Horizontal dividers: space (and colour) below each row but the last. */
public class HorizontalDividerItemDecoration extends FlexibleDividerDecoration {

    protected HorizontalDividerItemDecoration(Builder builder) {
        super(builder);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || count == 0) {
            return;
        }
        boolean lastRow;
        if (mNewStyle) {
            lastRow = spanGroupIndex(parent, position) == spanGroupIndex(parent, count - 1);
        } else {
            lastRow = position == count - 1;
        }
        outRect.bottom = lastRow ? 0 : mSize;
    }

    public static class Builder extends FlexibleDividerDecoration.Builder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
