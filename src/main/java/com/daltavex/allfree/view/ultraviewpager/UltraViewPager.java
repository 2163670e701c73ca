/*
 * Wraps a ViewPager in a RelativeLayout and adds looping, timed paging and a vertical mode. In
 * loop mode the caller's adapter is wrapped, so the pager sees the real pages repeated LOOP_REPEAT
 * times and starts in the middle. getCurrentItem and setCurrentItem translate between those
 * positions and real page indices. Auto scroll is a Runnable posted on a main-thread handler; a
 * flag keeps at most one post pending, and attach, detach and touch events start or stop it.
 * Vertical mode swaps touch coordinates and moves the pages with a page transformer.
 */
package com.daltavex.allfree.view.ultraviewpager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager for banners and notice bars: a ViewPager that can page vertically, loop endlessly
 * (infinite loop) and move on by itself every few seconds (auto scroll). Touching it pauses the
 * auto scroll until the finger lifts.
 */
public class UltraViewPager extends RelativeLayout {

    public enum ScrollMode {
        HORIZONTAL, VERTICAL
    }

    /** Repeats of the real pages in loop mode; the pager starts in the middle. */
    private static final int LOOP_REPEAT = 400;

    private final InnerViewPager mViewPager;
    /**
     * The handler uses the main looper, so the auto scroll task runs on the UI thread, where the
     * pager may be changed.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PagerAdapter mAdapter;
    /**
     * This is non-null only while the loop wrapper is installed, and the index translations below
     * test for it.
     */
    private LoopPagerAdapter mLoopAdapter;
    private boolean mInfiniteLoop;
    private int mAutoScrollInterval;
    /**
     * True while a post of mAutoScrollTask is pending, so repeated start calls cannot queue it
     * twice.
     */
    private boolean mAutoScrollRunning;

    private final Runnable mAutoScrollTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first so the startAutoScroll call at the end can post the next
            // step.
            mAutoScrollRunning = false;
            PagerAdapter adapter = mViewPager.getAdapter();
            if (adapter == null || mAutoScrollInterval <= 0) {
                return;
            }
            int count = adapter.getCount();
            if (count > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                // Past the last position, a looping pager jumps without animation to the middle
                // position, which is a multiple of the real count and so shows page 0 again. A
                // plain pager animates back to position 0.
                if (next >= count) {
                    mViewPager.setCurrentItem(mInfiniteLoop ? count / 2 : 0, !mInfiniteLoop);
                } else {
                    mViewPager.setCurrentItem(next, true);
                }
            }
            // The task reposts itself, so paging repeats every interval until stopAutoScroll
            // removes it.
            startAutoScroll();
        }
    };

    public UltraViewPager(Context context) {
        this(context, null);
    }

    public UltraViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UltraViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mViewPager = new InnerViewPager(context);
        // This gives the inner pager an id, which Android needs to save and restore a view's
        // state.
        mViewPager.setId(View.generateViewId());
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.mAdapter = adapter;
        applyAdapter();
    }

    private void applyAdapter() {
        if (mLoopAdapter != null) {
            // The old wrapper is unregistered from the caller's adapter before it is dropped, so
            // it stops forwarding change notifications.
            mLoopAdapter.release();
        }
        if (mAdapter == null) {
            mLoopAdapter = null;
            mViewPager.setAdapter(null);
            return;
        }
        // Looping needs at least two pages; a single page or an empty adapter is set on the pager
        // directly.
        if (mInfiniteLoop && mAdapter.getCount() > 1) {
            mLoopAdapter = new LoopPagerAdapter(mAdapter);
            mViewPager.setAdapter(mLoopAdapter);
            // With 3 real pages the wrapper reports 1200, so the pager starts at 600. That is a
            // multiple of 3, shows real page 0, and leaves 600 positions of room in each
            // direction.
            mViewPager.setCurrentItem(mLoopAdapter.getCount() / 2 - (mLoopAdapter.getCount() / 2) % mAdapter.getCount(), false);
        } else {
            mLoopAdapter = null;
            mViewPager.setAdapter(mAdapter);
        }
    }

    public void setScrollMode(ScrollMode mode) {
        mViewPager.setVertical(mode == ScrollMode.VERTICAL);
    }

    public void setInfiniteLoop(boolean infiniteLoop) {
        // Only a real change rebuilds the adapter, and in loop mode the rebuild also resets the
        // position.
        if (this.mInfiniteLoop != infiniteLoop) {
            this.mInfiniteLoop = infiniteLoop;
            applyAdapter();
        }
    }

    /**
     * This pager draws no page indicator, so there is nothing to hide.
     */
    public void disableIndicator() {
    }

    /**
     * Moves to the next page every intervalInMillis milliseconds.
     */
    public void setAutoScroll(int intervalInMillis) {
        mAutoScrollInterval = intervalInMillis;
        // Stopping first removes any pending post and clears the flag, so the new interval starts
        // counting at once. A value of 0 or less leaves auto scroll stopped.
        stopAutoScroll();
        startAutoScroll();
    }

    public void disableAutoScroll() {
        mAutoScrollInterval = 0;
        stopAutoScroll();
    }

    public int getCurrentItem() {
        int item = mViewPager.getCurrentItem();
        // Maps a loop position back to a real index, e.g. position 601 with 3 pages gives 1.
        return mLoopAdapter != null && mAdapter.getCount() > 0 ? item % mAdapter.getCount() : item;
    }

    public void setCurrentItem(int item) {
        if (mLoopAdapter != null && mAdapter.getCount() > 0) {
            // Rounds the current position down to the start of its group of real pages, e.g. 602
            // with 3 pages gives 600. Item 1 then goes to 601, so the pager moves only among
            // nearby positions.
            int base = mViewPager.getCurrentItem() - mViewPager.getCurrentItem() % mAdapter.getCount();
            mViewPager.setCurrentItem(base + item, true);
        } else {
            mViewPager.setCurrentItem(item, true);
        }
    }

    private void startAutoScroll() {
        // The view must be attached to a window. onAttachedToWindow calls this method again, so a
        // setAutoScroll made before attachment starts later.
        if (mAutoScrollInterval > 0 && !mAutoScrollRunning && isAttachedToWindow()) {
            mAutoScrollRunning = true;
            mHandler.postDelayed(mAutoScrollTask, mAutoScrollInterval);
        }
    }

    private void stopAutoScroll() {
        mAutoScrollRunning = false;
        mHandler.removeCallbacks(mAutoScrollTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoScroll();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        // A touch down pauses paging while the user drags; up or cancel restarts the timer with a
        // full interval.
        if (action == MotionEvent.ACTION_DOWN) {
            stopAutoScroll();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startAutoScroll();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Shows the wrapped adapter's pages over and over.
     */
    private static class LoopPagerAdapter extends PagerAdapter {
        private final PagerAdapter mInner;

        /**
         * Forwards change notifications from the wrapped adapter, so the pager refreshes and reads
         * the repeated count again.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        LoopPagerAdapter(PagerAdapter inner) {
            this.mInner = inner;
            inner.registerDataSetObserver(mObserver);
        }

        private void release() {
            mInner.unregisterDataSetObserver(mObserver);
        }

        private int real(int position) {
            int count = mInner.getCount();
            // Maps each repeated position onto its real page and returns 0 for an empty adapter.
            return count == 0 ? 0 : position % count;
        }

        @Override
        public int getCount() {
            int count = mInner.getCount();
            // Fewer than two pages are not repeated.
            return count > 1 ? count * LOOP_REPEAT : count;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return mInner.instantiateItem(container, real(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mInner.destroyItem(container, real(position), object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return mInner.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            mInner.startUpdate(container);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            mInner.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager recreate every page on a data change, because the same
            // real page appears under many positions.
            return POSITION_NONE;
        }
    }

    /**
     * ViewPager that, in vertical mode, turns vertical drags into page changes and lays its pages
     * out from top to bottom.
     */
    private static class InnerViewPager extends ViewPager {
        private boolean mVertical;

        InnerViewPager(Context context) {
            super(context);
        }

        void setVertical(boolean vertical) {
            if (mVertical == vertical) {
                return;
            }
            mVertical = vertical;
            if (vertical) {
                // The pager's edge glow is drawn for horizontal scrolling, so it is turned off in
                // vertical mode.
                setOverScrollMode(OVER_SCROLL_NEVER);
                setPageTransformer(false, new PageTransformer() {
                    @Override
                    public void transformPage(@NonNull View page, float position) {
                        // ViewPager places each page one width to the side per unit of position.
                        // translationX cancels that offset, and translationY moves the page by the
                        // same number of heights; e.g. position -1 puts the page one height above.
                        page.setTranslationX(page.getWidth() * -position);
                        page.setTranslationY(position * page.getHeight());
                    }
                });
            } else {
                setPageTransformer(false, null);
            }
        }

        /**
         * Maps y to x and x to y, scaled by the view's size, so a vertical drag looks horizontal
         * to ViewPager. E.g. in a 300x600 view, (100, 300) becomes (150, 200), and a second swap
         * gives back (100, 300).
         */
        private MotionEvent swapXY(MotionEvent ev) {
            float width = getWidth();
            float height = getHeight();
            if (width > 0 && height > 0) {
                float newX = ev.getY() / height * width;
                float newY = ev.getX() / width * height;
                ev.setLocation(newX, newY);
            }
            return ev;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!mVertical) {
                return super.onInterceptTouchEvent(ev);
            }
            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
            // The event is changed in place, so it is swapped back before the parent's dispatch
            // uses it again.
            swapXY(ev);
            return intercepted;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return super.onTouchEvent(mVertical ? swapXY(ev) : ev);
        }
    }
}
