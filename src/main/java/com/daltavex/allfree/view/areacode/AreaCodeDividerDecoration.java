package com.daltavex.allfree.view.areacode;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines between the rows of one group, inset by leftPadding and rightPadding. No line is
 * drawn after the last row of a group (the next row starts a group) or after the last row.
 */
public class AreaCodeDividerDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final int mLeftPadding;
    private final int mRightPadding;
    private final int mHeight;

    public AreaCodeDividerDecoration(Drawable divider, int leftPadding, int rightPadding) {
        this.mDivider = divider;
        this.mLeftPadding = leftPadding;
        this.mRightPadding = rightPadding;
        this.mHeight = divider.getIntrinsicHeight() > 0 ? divider.getIntrinsicHeight() : 1;
    }

    private boolean hasDivider(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (!(adapter instanceof AreaCodeAdapter) || position == RecyclerView.NO_POSITION) {
            return false;
        }
        AreaCodeAdapter codeAdapter = (AreaCodeAdapter) adapter;
        int next = position + 1;
        return next < codeAdapter.getItemCount() && !codeAdapter.getItem(next).isTop;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (hasDivider(parent, parent.getChildAdapterPosition(view))) {
            outRect.bottom = mHeight;
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + mLeftPadding;
        int right = parent.getWidth() - parent.getPaddingRight() - mRightPadding;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, parent.getChildAdapterPosition(child))) {
                continue;
            }
            int top = child.getBottom() + Math.round(child.getTranslationY());
            mDivider.setBounds(left, top, right, top + mHeight);
            mDivider.draw(c);
        }
    }
}
