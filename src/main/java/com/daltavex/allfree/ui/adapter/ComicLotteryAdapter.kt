/*
 * Binds each lottery entry's name and optional icon resource into a simple list row.
 */
package com.daltavex.allfree.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.model.ComicLotteryBean

class ComicLotteryAdapter(recyclerView: RecyclerView) : CanRVAdapter<ComicLotteryBean>(recyclerView,R.layout.item_comic_lottery) {
    override fun setView(helper: CanHolderHelper, position: Int, bean: ComicLotteryBean) {
        helper.setText(R.id.tv_name, bean.name)
        // An iconId of 0 means no icon, and the image view is cleared.
        if (bean.iconId != 0) {
            helper.setImageResource(R.id.iv_img, bean.iconId)
        } else {
            helper.setImageResource(R.id.iv_img, 0)
        }
    }

    override fun setItemListener(helper: CanHolderHelper?) {}
}
