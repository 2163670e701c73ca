// Stand-in for the canyinghao CanRecyclerView library (com.canyinghao:canrecyclerview), which is not on Maven Central.
package com.canyinghao.canrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView with an empty view: the view given to {@link #setEmptyView} is made visible while
 * there is no adapter or the adapter has no items, and gone otherwise. It is re-checked on every
 * adapter change notification.
 */
public class RecyclerViewEmpty extends RecyclerView {

    private View mEmptyView;
    private Adapter<?> mObservedAdapter;

    private final AdapterDataObserver mObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewEmpty(Context context) {
        super(context);
    }

    public RecyclerViewEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmpty(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterAdapterDataObserver(mObserver);
        }
        super.setAdapter(adapter);
        mObservedAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
        checkIfEmpty();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /** True while there is no adapter or it has no items. */
    protected boolean isAdapterEmpty() {
        Adapter<?> adapter = getAdapter();
        return adapter == null || adapter.getItemCount() == 0;
    }

    protected void checkIfEmpty() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(isAdapterEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
