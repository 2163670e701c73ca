// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A header or footer view for a RecyclerView that lives outside the adapter. Place it in the
 * layout over the RecyclerView (in the same parent or any other view of the same window) and call
 * {@link #attachTo(RecyclerView, boolean)}: an item decoration then reserves this view's height
 * above the first row (header) or below the last row (footer), and the view is moved to that
 * space as the list scrolls. It is shown while that space is on screen and made invisible
 * otherwise (a view set to GONE by the app is left alone).
 * <p>
 * As a footer it also drives "load more": when the list is scrolled down so that the footer
 * comes into view while loading is enabled ({@link #setLoadEnable}) and no load is running,
 * {@link OnLoadMoreListener#onLoadMore()} is called once; {@link #loadMoreComplete()} ends
 * that load so the next one can start.
 */
public class CanRecyclerViewHeaderFooter extends FrameLayout {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private RecyclerView mRecyclerView;
    private boolean mIsHeader;
    private boolean mLoadEnable = true;
    private boolean mIsLoading;
    private OnLoadMoreListener mLoadMoreListener;

    private final int[] mTmpLocation = new int[2];

    /** Keeps this view on its row after every layout, data change or item animation frame. */
    private final ViewTreeObserver.OnPreDrawListener mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            follow();
            return true;
        }
    };

    private int mLastHeight = -1;

    private final RecyclerView.ItemDecoration mDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            int space = getVisibility() == View.GONE ? 0 : getHeight();
            if (mIsHeader && position == 0) {
                outRect.top = space;
            } else if (!mIsHeader && position == state.getItemCount() - 1) {
                outRect.bottom = space;
            }
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            boolean inView = follow();
            if (!mIsHeader && inView && dy > 0) {
                maybeLoadMore();
            }
        }
    };

    public CanRecyclerViewHeaderFooter(Context context) {
        super(context);
    }

    public CanRecyclerViewHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanRecyclerViewHeaderFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new height changes the space reserved in the list.
        if (mRecyclerView != null && h != mLastHeight) {
            mLastHeight = h;
            final RecyclerView rv = mRecyclerView;
            rv.post(new Runnable() {
                @Override
                public void run() {
                    if (!rv.isComputingLayout()) {
                        rv.invalidateItemDecorations();
                    }
                }
            });
        }
    }

    /** Binds this view to {@code recyclerView} as its header ({@code isHeader}) or footer. */
    public void attachTo(RecyclerView recyclerView, boolean isHeader) {
        if (mRecyclerView != null) {
            mRecyclerView.removeItemDecoration(mDecoration);
            mRecyclerView.removeOnScrollListener(mScrollListener);
        }
        mRecyclerView = recyclerView;
        mIsHeader = isHeader;
        if (recyclerView == null) {
            return;
        }
        recyclerView.addItemDecoration(mDecoration);
        recyclerView.addOnScrollListener(mScrollListener);
        follow();
    }

    /**
     * Moves this view onto the reserved space of the first/last row; returns whether that row
     * is on screen.
     */
    private boolean follow() {
        RecyclerView rv = mRecyclerView;
        if (rv == null) {
            return false;
        }
        RecyclerView.Adapter<?> adapter = rv.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        View anchor = null;
        if (count > 0) {
            int target = mIsHeader ? 0 : count - 1;
            for (int i = 0; i < rv.getChildCount(); i++) {
                View child = rv.getChildAt(i);
                if (rv.getChildAdapterPosition(child) == target) {
                    anchor = child;
                    break;
                }
            }
        }
        if (anchor == null) {
            setShown(false);
            return false;
        }
        rv.getLocationInWindow(mTmpLocation);
        int rvTop = mTmpLocation[1];
        float desiredTop = mIsHeader
                ? rvTop + anchor.getTop() + anchor.getTranslationY() - getHeight()
                : rvTop + anchor.getBottom() + anchor.getTranslationY();
        getLocationInWindow(mTmpLocation);
        float layoutTop = mTmpLocation[1] - getTranslationY();
        setTranslationY(desiredTop - layoutTop);
        setShown(true);
        return true;
    }

    private void setShown(boolean shown) {
        if (getVisibility() == View.GONE) {
            return;
        }
        setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
    }

    private void maybeLoadMore() {
        if (mLoadEnable && !mIsLoading && mLoadMoreListener != null) {
            mIsLoading = true;
            mLoadMoreListener.onLoadMore();
        }
    }

    /** Ends the running load, so scrolling to the footer can start the next one. */
    public void loadMoreComplete() {
        mIsLoading = false;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.mLoadMoreListener = loadMoreListener;
    }

    /** Whether reaching the footer starts a load (default true). */
    public void setLoadEnable(boolean loadEnable) {
        this.mLoadEnable = loadEnable;
    }

    public boolean isLoadEnable() {
        return mLoadEnable;
    }
}
