// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** View holder of the Can adapters: one {@link CanHolderHelper} per item view, plus the view type it was made for. */
public class CanRViewHolder extends RecyclerView.ViewHolder {

    private final CanHolderHelper mHolderHelper;
    private int mViewType;

    public CanRViewHolder(RecyclerView recyclerView, View itemView) {
        super(itemView);
        mHolderHelper = new CanHolderHelper(recyclerView, itemView);
    }

    public CanHolderHelper getCanHolderHelper() {
        return mHolderHelper;
    }

    public int getViewType() {
        return mViewType;
    }

    public CanRViewHolder setViewType(int viewType) {
        this.mViewType = viewType;
        return this;
    }
}
