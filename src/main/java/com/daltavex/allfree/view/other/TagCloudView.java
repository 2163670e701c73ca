/*
 * Flows text tags into lines. Each added text gets a rounded TextView child and an entry in mTags,
 * and its index there is its click position. onMeasure and onLayout walk the visible children in
 * the same order with the same spacing: the first counts lines and sizes, the second places them.
 * A line breaks when the next tag would pass the right edge.
 */
package com.daltavex.allfree.view.other;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out left to right and wrapped onto new lines, like words in a paragraph. A tap on a
 * tag is reported with its text and position.
 */
public class TagCloudView extends ViewGroup {

    public interface OnTagClickListener {
        void onTagClick(String tag, int position);
    }

    /**
     * Texts in the order added, matching the child views one to one; an index here is the position
     * reported on click.
     */
    private final List<String> mTags = new ArrayList<>();
    private OnTagClickListener mOnTagClickListener;
    private int mHorizontalSpacing;
    private int mVerticalSpacing;

    public TagCloudView(Context context) {
        this(context, null);
    }

    public TagCloudView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagCloudView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHorizontalSpacing = dp(10);
        mVerticalSpacing = dp(10);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.mOnTagClickListener = listener;
    }

    /**
     * Appends tags. With removeDuplicate a tag already shown is not added again.
     */
    public void addTags(List<String> tags, boolean removeDuplicate) {
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            // Empty or null texts are skipped; because mTags grows inside the loop,
            // removeDuplicate also drops repeats within the same list.
            if (TextUtils.isEmpty(tag) || (removeDuplicate && mTags.contains(tag))) {
                continue;
            }
            addTagView(tag);
        }
        requestLayout();
    }

    public void addTag(String tag) {
        List<String> one = new ArrayList<>();
        one.add(tag);
        addTags(one, false);
    }

    /**
     * Removes every tag.
     */
    public void clear() {
        mTags.clear();
        removeAllViews();
    }

    private void addTagView(final String tag) {
        // The position is fixed when the tag is added; clear empties the list, so numbering
        // restarts at 0.
        final int position = mTags.size();
        mTags.add(tag);
        TextView view = new TextView(getContext());
        view.setText(tag);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        view.setTextColor(Color.parseColor("#666666"));
        view.setPadding(dp(12), dp(5), dp(12), dp(5));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#F2F2F2"));
        bg.setCornerRadius(dp(14));
        view.setBackground(bg);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(tag, position);
                }
            }
        });
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each tag is measured no wider than a line, so an over-long tag is cut with an
            // ellipsis instead of overflowing.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Wraps when the tag plus one spacing does not fit; the first tag on a line is always
            // placed. Example: with line width 300, spacing 10 and tags of 120, 120 and 100, the
            // line grows to 120 and then 250; 250 + 10 + 100 = 360 > 300 starts a new line, adding
            // the first line's height plus 10 to height.
            if (lineWidth > 0 && lineWidth + mHorizontalSpacing + w > maxWidth) {
                height += lineHeight + mVerticalSpacing;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = w;
                lineHeight = h;
            } else {
                lineWidth += (lineWidth > 0 ? mHorizontalSpacing : 0) + w;
                lineHeight = Math.max(lineHeight, h);
            }
        }
        height += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        // EXACTLY keeps the given width, AT_MOST takes the widest line plus padding capped by the
        // spec, and UNSPECIFIED takes the widest line plus padding.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : Math.min(usedWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // x already includes the spacing after the previous tag, so x + w > maxRight is the
            // onMeasure test lineWidth + spacing + w > maxWidth, giving the same breaks at the
            // measured width.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mVerticalSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mHorizontalSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}
