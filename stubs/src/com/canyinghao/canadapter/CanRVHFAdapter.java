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
 * Grouped adapter: an optional header row, then for each group a group row followed by that
 * group's children, then an optional footer row. {@link #setList(List, List)} takes the group
 * beans and, at the same index, each group's child list. The outer lists are copied, the inner
 * child lists are kept by reference, so adding to or removing from a child list shows after a
 * notify call. Row positions are worked out from the lists on every call, so no cached state
 * goes stale; {@link #resetStatus()} drops the position table built for the last count.
 * The header/footer row is present while its layout id is not 0 and its bean is set.
 */
public abstract class CanRVHFAdapter<C, G, H, F> extends RecyclerView.Adapter<CanRViewHolder>
        implements CanSpanSize {

    public static final int TYPE_CHILD = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_GROUP = 3;

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected int mChildLayoutId;
    protected int mGroupLayoutId;
    protected int mHeaderLayoutId;
    protected int mFooterLayoutId;
    protected H header;
    protected F footer;
    protected List<G> mGroupList = new ArrayList<>();
    protected List<List<C>> mChildList = new ArrayList<>();

    /** For each adapter row: {group, index in group (-1 for the group row)}; rebuilt by getItemCount. */
    private int[][] mPositions;

    public CanRVHFAdapter(RecyclerView recyclerView, int childLayoutId, int groupLayoutId,
                          int headerLayoutId, int footerLayoutId) {
        this.mRecyclerView = recyclerView;
        this.mContext = recyclerView.getContext();
        this.mChildLayoutId = childLayoutId;
        this.mGroupLayoutId = groupLayoutId;
        this.mHeaderLayoutId = headerLayoutId;
        this.mFooterLayoutId = footerLayoutId;
    }

    protected abstract void setChildView(CanHolderHelper helper, int group, int position, C bean);

    protected abstract void setGroupView(CanHolderHelper helper, int group, int position, G bean);

    protected abstract void setHeaderView(CanHolderHelper helper, int position, H bean);

    protected abstract void setFooterView(CanHolderHelper helper, int position, F bean);

    // ---- data ----

    public void setList(List<G> groupList, List<List<C>> childList) {
        mGroupList = new ArrayList<>();
        if (groupList != null) {
            mGroupList.addAll(groupList);
        }
        mChildList = new ArrayList<>();
        if (childList != null) {
            mChildList.addAll(childList);
        }
        resetStatus();
        notifyDataSetChanged();
    }

    public List<G> getGroupList() {
        return mGroupList;
    }

    /** The adapter's child lists (one per group); changes show after a notify call. */
    public List<List<C>> getChildList() {
        return mChildList;
    }

    /** Forgets the row table, so the next count or lookup works it out again from the lists. */
    public void resetStatus() {
        mPositions = null;
    }

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
        resetStatus();
        notifyDataSetChanged();
    }

    public F getFooter() {
        return footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
        resetStatus();
        notifyDataSetChanged();
    }

    protected boolean hasHeader() {
        return mHeaderLayoutId != 0 && header != null;
    }

    protected boolean hasFooter() {
        return mFooterLayoutId != 0 && footer != null;
    }

    private List<C> childrenOf(int group) {
        if (group < 0 || group >= mChildList.size()) {
            return null;
        }
        return mChildList.get(group);
    }

    private int[][] positions() {
        int headerCount = hasHeader() ? 1 : 0;
        int count = headerCount;
        for (int g = 0; g < mGroupList.size(); g++) {
            List<C> children = childrenOf(g);
            count += 1 + (children == null ? 0 : children.size());
        }
        count += hasFooter() ? 1 : 0;
        int[][] table = mPositions;
        if (table != null && table.length == count) {
            return table;
        }
        table = new int[count][];
        int p = 0;
        if (headerCount == 1) {
            table[p++] = new int[]{-1, TYPE_HEADER};
        }
        for (int g = 0; g < mGroupList.size(); g++) {
            table[p++] = new int[]{g, -1};
            List<C> children = childrenOf(g);
            int size = children == null ? 0 : children.size();
            for (int i = 0; i < size; i++) {
                table[p++] = new int[]{g, i};
            }
        }
        if (p < count) {
            table[p] = new int[]{-1, TYPE_FOOTER};
        }
        mPositions = table;
        return table;
    }

    private int[] entry(int position) {
        int[][] table = positions();
        if (position < 0 || position >= table.length) {
            return null;
        }
        return table[position];
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        // Rebuilt from the lists each time: a child list changed in place changes the count.
        mPositions = null;
        return positions().length;
    }

    @Override
    public int getItemViewType(int position) {
        int[] e = entry(position);
        if (e == null) {
            return TYPE_CHILD;
        }
        if (e[0] == -1) {
            return e[1];
        }
        return e[1] == -1 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public CanRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        switch (viewType) {
            case TYPE_HEADER:
                layoutId = mHeaderLayoutId;
                break;
            case TYPE_FOOTER:
                layoutId = mFooterLayoutId;
                break;
            case TYPE_GROUP:
                layoutId = mGroupLayoutId;
                break;
            default:
                layoutId = mChildLayoutId;
                break;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new CanRViewHolder(mRecyclerView, view).setViewType(viewType);
    }

    @Override
    public void onBindViewHolder(CanRViewHolder holder, int position) {
        CanHolderHelper helper = holder.getCanHolderHelper();
        helper.setPosition(position);
        int[] e = entry(position);
        if (e == null) {
            return;
        }
        if (e[0] == -1) {
            if (e[1] == TYPE_HEADER) {
                setHeaderView(helper, position, header);
            } else {
                setFooterView(helper, position, footer);
            }
        } else if (e[1] == -1) {
            setGroupView(helper, e[0], position, mGroupList.get(e[0]));
        } else {
            setChildView(helper, e[0], e[1], childrenOf(e[0]).get(e[1]));
        }
    }

    // ---- CanSpanSize ----

    @Override
    public boolean isHeaderPosition(int position) {
        int[] e = entry(position);
        return e != null && e[0] == -1 && e[1] == TYPE_HEADER;
    }

    @Override
    public boolean isFooterPosition(int position) {
        int[] e = entry(position);
        return e != null && e[0] == -1 && e[1] == TYPE_FOOTER;
    }

    @Override
    public boolean isGroupPosition(int position) {
        int[] e = entry(position);
        return e != null && e[0] >= 0 && e[1] == -1;
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        int[] e = entry(position);
        if (e == null || e[0] == -1 || e[1] == -1) {
            return 0;
        }
        return e[1] % Math.max(1, spanCount);
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
