package com.daltavex.allfree.view.areacode;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Group headers of the area code list: a band with the group letter above the first row of each
 * group, and the current group's band pinned at the top while scrolling (pushed up by the next
 * one). The pinned group is also marked in the index bar.
 */
public class AreaCodeGroupDecoration extends RecyclerView.ItemDecoration {

    private final int mLeftPadding;
    private final int mHrPadding;
    private final int mTopPadding;
    private final IndexView mIndexView;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mHeaderHeight;

    /**
     * @param leftPadding left inset of the group letter
     * @param hrPadding   horizontal inset of the band
     * @param textBg      band colour
     * @param topPadding  space above and below the letter
     * @param textColor   letter colour
     * @param indexView   index bar that shows the pinned group
     */
    public AreaCodeGroupDecoration(int leftPadding, int hrPadding, int textBg, int topPadding, int textColor,
                                   IndexView indexView) {
        this.mLeftPadding = leftPadding;
        this.mHrPadding = hrPadding;
        this.mTopPadding = topPadding;
        this.mIndexView = indexView;
        mBgPaint.setColor(textBg);
        mTextPaint.setColor(textColor);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13,
                indexView.getResources().getDisplayMetrics()));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        mHeaderHeight = (int) Math.ceil(fm.descent - fm.ascent) + topPadding * 2;
    }

    private AreaCode getItem(RecyclerView parent, int position) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        if (!(adapter instanceof AreaCodeAdapter) || position < 0 || position >= adapter.getItemCount()) {
            return null;
        }
        return ((AreaCodeAdapter) adapter).getItem(position);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        AreaCode item = getItem(parent, parent.getChildAdapterPosition(view));
        if (item != null && item.isTop) {
            outRect.top = mHeaderHeight;
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent, int bottom, String group) {
        int left = parent.getPaddingLeft() + mHrPadding;
        int right = parent.getWidth() - parent.getPaddingRight() - mHrPadding;
        c.drawRect(left, bottom - mHeaderHeight, right, bottom, mBgPaint);
        if (group != null) {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = bottom - mTopPadding - fm.descent;
            c.drawText(group, parent.getPaddingLeft() + mLeftPadding, baseline, mTextPaint);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            AreaCode item = getItem(parent, parent.getChildAdapterPosition(child));
            if (item != null && item.isTop) {
                drawHeader(c, parent, child.getTop() + Math.round(child.getTranslationY()), item.groupName);
            }
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        AreaCode item = getItem(parent, position);
        if (item == null) {
            return;
        }
        int bottom = parent.getPaddingTop() + mHeaderHeight;
        AreaCode next = getItem(parent, position + 1);
        // The next group's band pushes the pinned one up as it arrives.
        if (next != null && next.isTop && first.getBottom() < bottom) {
            bottom = first.getBottom();
        }
        drawHeader(c, parent, bottom, item.groupName);
        mIndexView.setSelectedIndex(item.groupName);
    }
}
