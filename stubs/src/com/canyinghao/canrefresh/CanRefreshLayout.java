// Stand-in for the canyinghao CanRefresh library (com.canyinghao:canrefresh), which is not on Maven Central.
package com.canyinghao.canrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Pull-to-refresh / pull-to-load-more container. Its children are found by id (app resources,
 * looked up by name): the header {@code can_refresh_header}, the optional footer
 * {@code can_refresh_footer} and the content {@code can_content_view} (without that id, the
 * first other child). The header sits just above the top edge and the footer just below the
 * bottom edge; while the content cannot scroll further, dragging down (up) moves content,
 * header and footer together by the finger distance times the friction. Releasing after at
 * least refresh-ratio times the header (footer) height starts a refresh (load): the header stays
 * in view and {@link OnRefreshListener#onRefresh()} ({@link OnLoadMoreListener#onLoadMore()}) is
 * called; {@link #refreshComplete()} ({@link #loadMoreComplete()}) slides it back. Header and
 * footer views that implement {@link CanRefresh} are told the pull progress and the states.
 */
public class CanRefreshLayout extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private static final int ANIM_DURATION = 250;
    private static final int DEFAULT_TRIGGER_DP = 60;

    private View mHeaderView;
    private View mFooterView;
    private View mContentView;

    private OnRefreshListener mOnRefreshListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    private boolean mRefreshEnabled = true;
    private boolean mLoadMoreEnabled = false;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    private float mFriction = 0.5f;
    private float mRefreshRatio = 1f;

    /** Current offset of the content: above 0 pulled down (header shows), below 0 pulled up. */
    private float mOffset;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;
    /** 1 for a pull down (refresh), -1 for a pull up (load more). */
    private int mDragSign;
    private boolean mPrepared;
    private ValueAnimator mAnimator;

    public CanRefreshLayout(Context context) {
        this(context, null);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CanRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private int idOf(String name) {
        return getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        int headerId = idOf("can_refresh_header");
        int footerId = idOf("can_refresh_footer");
        int contentId = idOf("can_content_view");
        mHeaderView = null;
        mFooterView = null;
        mContentView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int id = child.getId();
            if (id != View.NO_ID && id == headerId) {
                mHeaderView = child;
            } else if (id != View.NO_ID && id == footerId) {
                mFooterView = child;
            } else if (id != View.NO_ID && id == contentId) {
                mContentView = child;
            }
        }
        if (mContentView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != mHeaderView && child != mFooterView) {
                    mContentView = child;
                    break;
                }
            }
        }
        if (mHeaderView instanceof CanRefresh) {
            ((CanRefresh) mHeaderView).setIsHeaderOrFooter(true);
        }
        if (mFooterView instanceof CanRefresh) {
            ((CanRefresh) mFooterView).setIsHeaderOrFooter(false);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        findChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (mHeaderView != null && mHeaderView.getVisibility() != GONE) {
            int h = mHeaderView.getMeasuredHeight();
            mHeaderView.layout(0, -h, width, 0);
        }
        if (mFooterView != null && mFooterView.getVisibility() != GONE) {
            int h = mFooterView.getMeasuredHeight();
            mFooterView.layout(0, height, width, height + h);
        }
        applyOffset();
    }

    // ---- public API ----

    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.mOnRefreshListener = onRefreshListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.mOnLoadMoreListener = onLoadMoreListener;
    }

    /** Whether pulling down refreshes (default true). */
    public void setRefreshEnabled(boolean refreshEnabled) {
        this.mRefreshEnabled = refreshEnabled;
    }

    public boolean isRefreshEnabled() {
        return mRefreshEnabled;
    }

    /** Whether pulling up at the end loads more (default false). */
    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.mLoadMoreEnabled = loadMoreEnabled;
    }

    /** Drag distance to content movement factor (default 0.5). */
    public void setFriction(float friction) {
        if (friction > 0f) {
            this.mFriction = friction;
        }
    }

    /** Part of the header/footer height that must be pulled to trigger (default 1). */
    public void setRefreshRatio(float refreshRatio) {
        if (refreshRatio > 0f) {
            this.mRefreshRatio = refreshRatio;
        }
    }

    /** Colour behind the header (and footer) while they are pulled into view. */
    public void setRefreshBackgroundColor(int color) {
        setBackgroundColor(color);
        if (mHeaderView != null) {
            mHeaderView.setBackgroundColor(color);
        }
        if (mFooterView != null) {
            mFooterView.setBackgroundColor(color);
        }
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows the header and starts a refresh as if the user had pulled. */
    public void autoRefresh() {
        if (!mRefreshEnabled || mRefreshing || mLoadingMore) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
    }

    /** Ends the refresh: the header slides back. */
    public void refreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            if (mHeaderView instanceof CanRefresh) {
                ((CanRefresh) mHeaderView).onComplete();
            }
        }
        if (!mDragging && mOffset > 0f) {
            animateTo(0f);
        }
    }

    /** Ends the load: the footer slides back. */
    public void loadMoreComplete() {
        if (mLoadingMore) {
            mLoadingMore = false;
            if (mFooterView instanceof CanRefresh) {
                ((CanRefresh) mFooterView).onComplete();
            }
        }
        if (!mDragging && mOffset < 0f) {
            animateTo(0f);
        }
    }

    // ---- pulling ----

    private float headerSize() {
        int h = mHeaderView == null ? 0 : mHeaderView.getHeight();
        return h > 0 ? h : DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density;
    }

    private float footerSize() {
        int h = mFooterView == null ? 0 : mFooterView.getHeight();
        return h > 0 ? h : DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density;
    }

    private boolean canContentScrollUp() {
        return mContentView != null && mContentView.canScrollVertically(-1);
    }

    private boolean canContentScrollDown() {
        return mContentView != null && mContentView.canScrollVertically(1);
    }

    private boolean busy() {
        return mRefreshing || mLoadingMore || (mAnimator != null && mAnimator.isRunning());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || mContentView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mLastY = mDownY;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (busy() || ev.getPointerCount() > 1) {
                    return false;
                }
                float dy = ev.getY() - mDownY;
                if (dy > mTouchSlop && mRefreshEnabled && !canContentScrollUp()) {
                    startDrag(ev.getY(), 1);
                    return true;
                }
                if (dy < -mTouchSlop && mLoadMoreEnabled && !canContentScrollDown()) {
                    startDrag(ev.getY(), -1);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void startDrag(float y, int sign) {
        mDragging = true;
        mDragSign = sign;
        mPrepared = false;
        mLastY = y;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mDragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float offset = mOffset + (y - mLastY) * mFriction;
                mLastY = y;
                // Keep to the side the pull started on.
                if (offset * mDragSign < 0f) {
                    offset = 0f;
                }
                setOffset(offset);
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                release();
                return true;
            default:
                return true;
        }
    }

    private void release() {
        if (mOffset > 0f && mOffset >= headerSize() * mRefreshRatio) {
            startRefresh();
        } else if (mOffset < 0f && -mOffset >= footerSize() * mRefreshRatio) {
            startLoadMore();
        } else {
            animateTo(0f);
        }
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mHeaderView instanceof CanRefresh) {
            ((CanRefresh) mHeaderView).onRelease();
        }
        animateTo(headerSize());
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh();
        }
    }

    private void startLoadMore() {
        mLoadingMore = true;
        if (mFooterView instanceof CanRefresh) {
            ((CanRefresh) mFooterView).onRelease();
        }
        animateTo(-footerSize());
        if (mOnLoadMoreListener != null) {
            mOnLoadMoreListener.onLoadMore();
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (mOffset == target) {
            setOffset(target);
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mOffset, target);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(float offset) {
        float old = mOffset;
        mOffset = offset;
        applyOffset();
        if (offset > 0f && mHeaderView instanceof CanRefresh) {
            CanRefresh header = (CanRefresh) mHeaderView;
            if (!mPrepared && mDragging) {
                mPrepared = true;
                header.onPrepare();
            }
            header.onPositionChange(offset / (headerSize() * mRefreshRatio));
        } else if (offset < 0f && mFooterView instanceof CanRefresh) {
            CanRefresh footer = (CanRefresh) mFooterView;
            if (!mPrepared && mDragging) {
                mPrepared = true;
                footer.onPrepare();
            }
            footer.onPositionChange(-offset / (footerSize() * mRefreshRatio));
        }
        if (offset == 0f && old != 0f) {
            if (mHeaderView instanceof CanRefresh) {
                ((CanRefresh) mHeaderView).onReset();
            }
            if (mFooterView instanceof CanRefresh) {
                ((CanRefresh) mFooterView).onReset();
            }
        }
    }

    private void applyOffset() {
        if (mContentView != null) {
            mContentView.setTranslationY(mOffset);
        }
        if (mHeaderView != null) {
            mHeaderView.setTranslationY(mOffset);
        }
        if (mFooterView != null) {
            mFooterView.setTranslationY(mOffset);
        }
    }
}
