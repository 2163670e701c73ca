// Stand-in for the canyinghao CanAdapter library (com.canyinghao:canadapter), which is not on Maven Central.
package com.canyinghao.canadapter.much;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.canyinghao.canadapter.CanHolderHelper;
import com.canyinghao.canadapter.CanRViewHolder;
import com.canyinghao.canadapter.CanSpanSize;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over groups ({@link MuchBean}) of mixed items ({@link MuchItemBean}): every item is
 * one row, inflated from and typed by its own {@code layoutId}. {@link #setList} copies the
 * group list; the groups' item lists are read live, so changes show after a notify call.
 * {@link #setView} gets the group index, the index in that group, the view type and the item.
 */
public abstract class CanRVMuchAdapter<T extends MuchItemBean> extends RecyclerView.Adapter<CanRViewHolder>
        implements CanSpanSize {

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected List<MuchBean<T>> mList = new ArrayList<>();

    /** For each adapter row: {group, index in group}; rebuilt by getItemCount. */
    private int[][] mPositions;

    public CanRVMuchAdapter(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        this.mContext = recyclerView.getContext();
    }

    protected abstract void setView(CanHolderHelper helper, int group, int position, int viewType, MuchItemBean bean);

    public void setList(List<? extends MuchBean<T>> list) {
        mList = new ArrayList<>();
        if (list != null) {
            mList.addAll(list);
        }
        resetStatus();
        notifyDataSetChanged();
    }

    public List<MuchBean<T>> getList() {
        return mList;
    }

    /** Forgets the row table, so the next count or lookup works it out again from the groups. */
    public void resetStatus() {
        mPositions = null;
    }

    private List<T> itemsOf(int group) {
        MuchBean<T> bean = mList.get(group);
        return bean == null ? null : bean.list;
    }

    private int[][] positions() {
        int count = 0;
        for (int g = 0; g < mList.size(); g++) {
            List<T> items = itemsOf(g);
            count += items == null ? 0 : items.size();
        }
        int[][] table = mPositions;
        if (table != null && table.length == count) {
            return table;
        }
        table = new int[count][];
        int p = 0;
        for (int g = 0; g < mList.size(); g++) {
            List<T> items = itemsOf(g);
            int size = items == null ? 0 : items.size();
            for (int i = 0; i < size; i++) {
                table[p++] = new int[]{g, i};
            }
        }
        mPositions = table;
        return table;
    }

    /** The item at adapter position {@code position}, or null when out of range. */
    public T getItem(int position) {
        int[][] table = positions();
        if (position < 0 || position >= table.length) {
            return null;
        }
        return itemsOf(table[position][0]).get(table[position][1]);
    }

    @Override
    public int getItemCount() {
        mPositions = null;
        return positions().length;
    }

    @Override
    public int getItemViewType(int position) {
        T item = getItem(position);
        return item == null ? 0 : item.layoutId;
    }

    @Override
    public CanRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new CanRViewHolder(mRecyclerView, view).setViewType(viewType);
    }

    @Override
    public void onBindViewHolder(CanRViewHolder holder, int position) {
        CanHolderHelper helper = holder.getCanHolderHelper();
        helper.setPosition(position);
        int[][] table = positions();
        if (position < 0 || position >= table.length) {
            return;
        }
        int group = table[position][0];
        int index = table[position][1];
        T item = itemsOf(group).get(index);
        setView(helper, group, index, item == null ? 0 : item.layoutId, item);
    }

    @Override
    public boolean isHeaderPosition(int position) {
        return false;
    }

    @Override
    public boolean isFooterPosition(int position) {
        return false;
    }

    @Override
    public boolean isGroupPosition(int position) {
        return false;
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        // Worked out by the grid from the span sizes.
        return -1;
    }

    @Override
    public int getSpanSize(int position) {
        T item = getItem(position);
        return item == null || item.spanSize <= 0 ? 1 : item.spanSize;
    }
}
