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
 * Adapter with an optional header row, the child rows and an optional footer row.
 * The header row is present while its layout id is not 0 and a header bean is set
 * ({@link #setHeader}); the footer likewise. View types: {@link #TYPE_HEADER} (1),
 * {@link #TYPE_FOOTER} (2) and {@link #TYPE_CHILD} (0); any type other than 1 and 2 is
 * inflated from the child layout. Positions passed to {@link #getItem}, {@link #getChildItem}
 * and {@link #getItemViewType} are adapter positions; {@link #setChildView} gets the index in
 * the child list.
 */
public abstract class CanRVHeaderFooterAdapter<C, H, F> extends RecyclerView.Adapter<CanRViewHolder>
        implements CanSpanSize {

    public static final int TYPE_CHILD = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;

    protected Context mContext;
    protected RecyclerView mRecyclerView;
    protected int mChildLayoutId;
    protected int mHeaderLayoutId;
    protected int mFooterLayoutId;
    protected H header;
    protected F footer;
    protected List<C> mChildList = new ArrayList<>();

    public CanRVHeaderFooterAdapter(RecyclerView recyclerView, int childLayoutId, int headerLayoutId, int footerLayoutId) {
        this.mRecyclerView = recyclerView;
        this.mContext = recyclerView.getContext();
        this.mChildLayoutId = childLayoutId;
        this.mHeaderLayoutId = headerLayoutId;
        this.mFooterLayoutId = footerLayoutId;
    }

    protected abstract void setChildView(CanHolderHelper helper, int position, C bean);

    protected abstract void setHeaderView(CanHolderHelper helper, int position, H bean);

    protected abstract void setFooterView(CanHolderHelper helper, int position, F bean);

    // ---- header / footer ----

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
        notifyDataSetChanged();
    }

    public F getFooter() {
        return footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
        notifyDataSetChanged();
    }

    protected boolean hasHeader() {
        return mHeaderLayoutId != 0 && header != null;
    }

    protected boolean hasFooter() {
        return mFooterLayoutId != 0 && footer != null;
    }

    protected int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    protected int getFooterCount() {
        return hasFooter() ? 1 : 0;
    }

    protected int getChildCount() {
        return mChildList.size();
    }

    // ---- children ----

    /** Replaces the children with a copy of {@code list} (null means none). */
    public void setList(List<C> list) {
        mChildList = new ArrayList<>();
        if (list != null) {
            mChildList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** The adapter's own child list; changes show after a notify call. */
    public List<C> getList() {
        return mChildList;
    }

    /** Same list as {@link #getList()}. */
    public List<C> getChildList() {
        return mChildList;
    }

    public List<C> getCopyList() {
        return new ArrayList<>(mChildList);
    }

    public void addMoreList(List<C> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        mChildList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        mChildList.clear();
        notifyDataSetChanged();
    }

    /** The child at adapter position {@code position}, or null for a header/footer or out-of-range position. */
    public C getChildItem(int position) {
        int index = position - getHeaderCount();
        if (index < 0 || index >= mChildList.size()) {
            return null;
        }
        return mChildList.get(index);
    }

    /** Same as {@link #getChildItem(int)}. */
    public C getItem(int position) {
        return getChildItem(position);
    }

    // ---- RecyclerView.Adapter ----

    @Override
    public int getItemCount() {
        return getHeaderCount() + mChildList.size() + getFooterCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        }
        if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_CHILD;
    }

    @Override
    public CanRViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        if (viewType == TYPE_HEADER) {
            layoutId = mHeaderLayoutId;
        } else if (viewType == TYPE_FOOTER) {
            layoutId = mFooterLayoutId;
        } else {
            layoutId = mChildLayoutId;
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new CanRViewHolder(mRecyclerView, view).setViewType(viewType);
    }

    @Override
    public void onBindViewHolder(CanRViewHolder holder, int position) {
        CanHolderHelper helper = holder.getCanHolderHelper();
        helper.setPosition(position);
        if (isHeaderPosition(position)) {
            setHeaderView(helper, position, header);
        } else if (isFooterPosition(position)) {
            setFooterView(helper, position, footer);
        } else {
            int index = position - getHeaderCount();
            setChildView(helper, index, mChildList.get(index));
        }
    }

    // ---- CanSpanSize ----

    @Override
    public boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    @Override
    public boolean isFooterPosition(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    @Override
    public boolean isGroupPosition(int position) {
        return false;
    }

    @Override
    public int getSpanIndex(int position, int spanCount) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return 0;
        }
        return (position - getHeaderCount()) % Math.max(1, spanCount);
    }

    @Override
    public int getSpanSize(int position) {
        return 1;
    }
}
