// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Linear layout manager that lays out extra pixels beyond the visible area on both ends
 * ({@link #setExtraLayoutSpace}), so rows just off screen are created and bound ahead of time.
 */
public class CanLinearLayoutManager extends LinearLayoutManagerFix {

    private int mExtraLayoutSpace = -1;

    public CanLinearLayoutManager(Context context) {
        super(context);
    }

    /** Extra pixels to lay out beyond each end; 0 or less restores the default. */
    public void setExtraLayoutSpace(int extraLayoutSpace) {
        this.mExtraLayoutSpace = extraLayoutSpace;
    }

    @Override
    protected void calculateExtraLayoutSpace(RecyclerView.State state, int[] extraLayoutSpace) {
        if (mExtraLayoutSpace > 0) {
            extraLayoutSpace[0] = mExtraLayoutSpace;
            extraLayoutSpace[1] = mExtraLayoutSpace;
        } else {
            super.calculateExtraLayoutSpace(state, extraLayoutSpace);
        }
    }
}
