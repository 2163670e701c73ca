// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Per-row view helper: caches child view lookups of one item view and offers chainable setters.
 * Child views registered with {@link #setItemChildClickListener(int)} report clicks, with the
 * position last given to {@link #setPosition(int)}, to the owning adapter's {@link CanOnItemListener}.
 */
public class CanHolderHelper {

    /** Supplies the listener at click time, so a listener set after binding still gets the clicks. */
    interface ListenerOwner {
        CanOnItemListener getOnItemListener();
    }

    private final SparseArray<View> mViews = new SparseArray<>();
    private final ViewGroup mParent;
    private final View mConvertView;
    private int mPosition = -1;
    private ListenerOwner mListenerOwner;

    public CanHolderHelper(ViewGroup parent, View convertView) {
        this.mParent = parent;
        this.mConvertView = convertView;
    }

    void setListenerOwner(ListenerOwner owner) {
        this.mListenerOwner = owner;
    }

    public ViewGroup getParent() {
        return mParent;
    }

    public void setPosition(int position) {
        this.mPosition = position;
    }

    public int getPosition() {
        return mPosition;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            if (view != null) {
                mViews.put(viewId, view);
            }
        }
        return (T) view;
    }

    public TextView getTextView(int viewId) {
        return getView(viewId);
    }

    public ImageView getImageView(int viewId) {
        return getView(viewId);
    }

    public CanHolderHelper setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setText(text);
        }
        return this;
    }

    public CanHolderHelper setVisibility(int viewId, int visibility) {
        View view = getView(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
        return this;
    }

    public CanHolderHelper setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTextColor(color);
        }
        return this;
    }

    public CanHolderHelper setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        if (view != null) {
            view.setTextColor(ContextCompat.getColor(view.getContext(), colorRes));
        }
        return this;
    }

    public CanHolderHelper setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        if (view != null) {
            view.setImageResource(resId);
        }
        return this;
    }

    /** Makes a click on child {@code viewId} call {@link CanOnItemListener#onItemChildClick}. */
    public void setItemChildClickListener(int viewId) {
        View view = getView(viewId);
        if (view == null) {
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CanOnItemListener listener = mListenerOwner == null ? null : mListenerOwner.getOnItemListener();
                if (listener != null) {
                    listener.onItemChildClick(v, mPosition);
                }
            }
        });
    }
}
