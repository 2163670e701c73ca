// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter;

/** Span information an adapter gives to {@link CanSpanSizeLookup} for grid layouts. */
public interface CanSpanSize {

    boolean isHeaderPosition(int position);

    boolean isFooterPosition(int position);

    boolean isGroupPosition(int position);

    /** Column of the item at {@code position} in a grid of {@code spanCount} columns. */
    int getSpanIndex(int position, int spanCount);

    /** Columns taken by the item at {@code position}; header, footer and group rows take the whole row. */
    int getSpanSize(int position);
}
