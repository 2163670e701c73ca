// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter;

import androidx.recyclerview.widget.GridLayoutManager;

/** Grid span lookup that gives header, footer and group rows the full width and asks the adapter for the rest. */
public class CanSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final CanSpanSize mAdapter;
    private final int mSpanCount;

    public CanSpanSizeLookup(CanSpanSize adapter, int spanCount) {
        this.mAdapter = adapter;
        this.mSpanCount = Math.max(1, spanCount);
    }

    @Override
    public int getSpanSize(int position) {
        if (mAdapter.isHeaderPosition(position) || mAdapter.isFooterPosition(position)
                || mAdapter.isGroupPosition(position)) {
            return mSpanCount;
        }
        int size = mAdapter.getSpanSize(position);
        if (size <= 0) {
            return 1;
        }
        return Math.min(size, mSpanCount);
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        int index = mAdapter.getSpanIndex(position, spanCount);
        if (index < 0) {
            return super.getSpanIndex(position, spanCount);
        }
        return index;
    }
}
