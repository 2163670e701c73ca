/*
 * Shows each saved search string in tv_history as one row of a CanRVAdapter list.
 */
package com.daltavex.allfree.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R

class SearchHistoryAdapter(mRecyclerView: RecyclerView, itemLayoutId: Int =R.layout.item_search_history) : CanRVAdapter<String>(mRecyclerView, itemLayoutId) {


    override fun setView(helper: CanHolderHelper?, position: Int, bean: String?) {
        helper?.setText(R.id.tv_history,bean)

    }

    /**
     * The delete icon and the history text both report clicks through the adapter's child-click
     * callback, where they are told apart by view id.
     */
    override fun setItemListener(helper: CanHolderHelper?) {
        helper?.setItemChildClickListener(R.id.iv_delete)
        helper?.setItemChildClickListener(R.id.tv_history)
    }
}
