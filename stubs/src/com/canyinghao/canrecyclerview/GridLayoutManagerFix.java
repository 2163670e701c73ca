// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager that survives RecyclerView's "Inconsistency detected" IndexOutOfBoundsException
 * (data changed without a matching notify call): the layout pass is dropped and logged.
 */
public class GridLayoutManagerFix extends GridLayoutManager {

    public GridLayoutManagerFix(Context context, int spanCount) {
        super(context, spanCount);
    }

    public GridLayoutManagerFix(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public GridLayoutManagerFix(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.w("GridLayoutManagerFix", "layout skipped: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
