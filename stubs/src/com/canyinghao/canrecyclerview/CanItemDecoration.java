// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Blank space at the start of the list (header: above the first row) or at its end (footer:
 * below the last row), {@link #setHeight} pixels high.
 */
public class CanItemDecoration extends RecyclerView.ItemDecoration {

    private boolean mIsHeader = true;
    private int mHeight;

    public CanItemDecoration() {
    }

    public CanItemDecoration setIsHeader(boolean isHeader) {
        this.mIsHeader = isHeader;
        return this;
    }

    public CanItemDecoration setHeight(int height) {
        this.mHeight = height;
        return this;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        if (mIsHeader && position == 0) {
            outRect.top = mHeight;
        } else if (!mIsHeader && position == state.getItemCount() - 1) {
            outRect.bottom = mHeight;
        }
    }
}
