/*
 * Binds WelfareCenterDayBean items to item_welfare_center_day rows in a RecyclerViewEmpty; both
 * overrides have empty bodies, so each row shows the inflated layout unchanged and sets no
 * listener.
 */
package com.daltavex.allfree.ui.adapter

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.canyinghao.canrecyclerview.RecyclerViewEmpty
import com.daltavex.allfree.R
import com.daltavex.allfree.model.WelfareCenterDayBean

class WelfareCenterDayAdapter(mRecyclerView: RecyclerViewEmpty) :
    CanRVAdapter<WelfareCenterDayBean>(mRecyclerView, R.layout.item_welfare_center_day) {
    override fun setItemListener(helper: CanHolderHelper?) {

    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: WelfareCenterDayBean) {

    }
}
