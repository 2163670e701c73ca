/*
 * Lays out a vertical RecyclerView list from one scroll offset in pixels, with rows one fixed step
 * apart: the first row's measured height plus the gap. Each layout or scroll scraps all children,
 * and fill rebuilds the visible rows from that offset. Rows that have passed the top padding are
 * pinned at the top and shrunk. Scrolling only moves the offset, clamped to 0..getMaxOffset, and
 * then refills or requests a layout.
 */
package com.daltavex.allfree.view.other;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list whose rows stack up at the top: a row scrolled past the top edge stays there,
 * slightly shrunk, under the rows that follow, so the list looks like a pile of cards being
 * pushed up. space is the gap between rows in pixels.
 */
public class StackLayoutManagerUp extends RecyclerView.LayoutManager {

    private static final float STACK_SCALE = 0.94f;

    private final Context mContext;
    private final int mSpace;
    private int mScrollOffset;
    /**
     * Height of row 0, measured once and used as every row's height when stepping; while it is 0,
     * fill and scrolling do nothing.
     */
    private int mItemHeight;
    private RecyclerView mRecyclerView;

    public StackLayoutManagerUp(Context context, int space) {
        this.mContext = context;
        this.mSpace = space;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        mRecyclerView = null;
    }

    private int getStep() {
        return mItemHeight + mSpace;
    }

    /**
     * Example: 5 rows of 100 px with a 10 px gap give 5 × 110 - 10 = 540 px of content, so a 400
     * px tall area stops at 140; content shorter than the area gives 0.
     */
    private int getMaxOffset() {
        int visible = getHeight() - getPaddingTop() - getPaddingBottom();
        int total = getItemCount() * getStep() - mSpace;
        return Math.max(0, total - visible);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            mScrollOffset = 0;
            return;
        }
        if (mItemHeight == 0) {
            View first = recycler.getViewForPosition(0);
            addView(first);
            measureChildWithMargins(first, 0, 0);
            mItemHeight = getDecoratedMeasuredHeight(first);
            removeAndRecycleView(first, recycler);
        }
        // Clamped again because the item count or view height may have shrunk since the offset was
        // set.
        mScrollOffset = Math.min(mScrollOffset, getMaxOffset());
        fill(recycler);
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        if (mItemHeight <= 0) {
            return;
        }
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        int left = getPaddingLeft();
        int step = getStep();
        // The last row that went past the top stays pinned there under the others.
        int firstVisible = Math.max(0, mScrollOffset / step);
        // Starts one row early so that a passed row is still drawn pinned. Example: with step 110
        // and offset 250, firstVisible is 2; row 1 at top - 140 and row 2 at top - 30 are both
        // pinned and shrunk, and row 3 sits at top + 80 at full size; rows added later draw over
        // earlier ones.
        for (int i = Math.max(0, firstVisible - 1); i < getItemCount(); i++) {
            int y = top + i * step - mScrollOffset;
            if (y > bottom) {
                break;
            }
            boolean stacked = y < top;
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            int childTop = stacked ? top : y;
            layoutDecoratedWithMargins(child, left, childTop, left + width, childTop + height);
            // Unpinned rows are set back to 1, since a reused view may keep the shrunk scale.
            float scale = stacked ? STACK_SCALE : 1f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setPivotY(0);
        }
        // Views scrapped and not re-added go back to the pool.
        for (RecyclerView.ViewHolder holder : new java.util.ArrayList<>(recycler.getScrapList())) {
            // recycleView takes each holder out of the scrap list, which is why the loop reads a
            // copy.
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || mItemHeight <= 0) {
            return 0;
        }
        // Returns the distance actually moved, which is less than dy at an end: offset 130, max
        // 140 and dy 30 move only 10.
        int target = Math.max(0, Math.min(getMaxOffset(), mScrollOffset + dy));
        int consumed = target - mScrollOffset;
        mScrollOffset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        mScrollOffset = Math.max(0, Math.min(getMaxOffset(), position * getStep()));
        requestLayout();
    }

    /**
     * Scrolls smoothly until the row at position is at the top.
     */
    public void smoothScrollToPosition(int position) {
        if (mRecyclerView == null) {
            scrollToPosition(position);
            return;
        }
        // The animation of smoothScrollBy comes back here as calls to scrollVerticallyBy.
        int target = Math.max(0, Math.min(getMaxOffset(), position * getStep()));
        mRecyclerView.smoothScrollBy(0, target - mScrollOffset);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        mRecyclerView = recyclerView;
        smoothScrollToPosition(position);
    }
}
