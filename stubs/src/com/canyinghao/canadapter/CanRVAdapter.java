// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout RecyclerView adapter over a list of beans. Subclasses bind one row in
 * {@link #setView} and register child click views once per row in {@link #setItemListener}.
 * The adapter keeps its own mutable list: {@link #setList} copies the given items, and
 * {@link #getList} returns the live list (changes to it show after a notify call).
 */
public abstract class CanRVAdapter<T> extends RecyclerView.Adapter<CanRViewHolder>
        implements CanHolderHelper.ListenerOwner {

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected int mItemLayoutId;
    protected List<T> mList = new ArrayList<>();
    protected CanOnItemListener mOnItemListener;

    public CanRVAdapter(RecyclerView recyclerView, int itemLayoutId) {
        this.mRecyclerView = recyclerView;
        this.mContext = recyclerView.getContext();
        this.mItemLayoutId = itemLayoutId;
    }

    /** Binds {@code bean}, the item at {@code position}, to the row. */
    protected abstract void setView(CanHolderHelper helper, int position, T bean);

    /** Called once per created row; register child click views here. */
    protected abstract void setItemListener(CanHolderHelper helper);

    @Override
    public CanRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mItemLayoutId, parent, false);
        CanRViewHolder holder = new CanRViewHolder(mRecyclerView, view).setViewType(viewType);
        holder.getCanHolderHelper().setListenerOwner(this);
        setItemListener(holder.getCanHolderHelper());
        return holder;
    }

    @Override
    public void onBindViewHolder(CanRViewHolder holder, int position) {
        CanHolderHelper helper = holder.getCanHolderHelper();
        helper.setListenerOwner(this);
        helper.setPosition(position);
        setView(helper, position, mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    /** Replaces the items with a copy of {@code list} (null means none). */
    public void setList(List<T> list) {
        mList = new ArrayList<>();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The adapter's own list; changes show after a notify call. */
    public List<T> getList() {
        return mList;
    }

    /** A new list holding the current items. */
    public List<T> getCopyList() {
        return new ArrayList<>(mList);
    }

    /** Appends {@code list} (null or empty does nothing). */
    public void addMoreList(List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = mList.size();
        mList.addAll(list);
        notifyItemRangeInserted(start, list.size());
    }

    /** Removes the first item equal to {@code bean}, if any. */
    public void removeItem(T bean) {
        int index = mList.indexOf(bean);
        if (index < 0) {
            return;
        }
        mList.remove(index);
        notifyItemRemoved(index);
        // Rows after the removed one keep their old bound position until rebound.
        notifyItemRangeChanged(index, mList.size() - index);
    }

    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void setOnItemListener(CanOnItemListener onItemListener) {
        this.mOnItemListener = onItemListener;
    }

    @Override
    public CanOnItemListener getOnItemListener() {
        return mOnItemListener;
    }
}
