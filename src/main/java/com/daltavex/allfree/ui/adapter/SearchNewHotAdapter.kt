/*
 * Shows hot-search comics, each with a cover, a title and up to two tags. Tapping a row opens the
 * dialog reader with the ids of the whole list and the tapped position.
 */
package com.daltavex.allfree.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.HotSearchBean
import com.daltavex.allfree.ui.reader.ReaderDialogActivity

class SearchNewHotAdapter(recyclerView: RecyclerView) : CanRVAdapter<HotSearchBean>(recyclerView,R.layout.item_search_new_hot) {

    /**
     * Cover size is converted from 56 by 73 dp once, at construction, and passed to every image
     * load.
     */
    private val coverWidth: Int
    private val coverHeight: Int

    init {
        coverWidth = mContext.dp2px(56)
        coverHeight = mContext.dp2px(73)
    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: HotSearchBean) {

        val imgCover: SimpleDraweeView = helper.getView(R.id.img_cover)
        imgCover.setHttpUrl(bean.cover_img,coverWidth, coverHeight)
        helper.setText(R.id.tv_title,bean.comic_name)

        val list = bean.sort_typelist
        // Only the first two tags are used, and tv_tag2 is set only when a second tag exists.
        if (list.isNotEmpty()){
            helper.setText(R.id.tv_tag1,list[0])
        }
        if (list.size>1){
            helper.setText(R.id.tv_tag2,list[1])
        }
        helper.convertView.setOnClickListener {
            // The id list is rebuilt from the adapter's current list at tap time, so the captured
            // position indexes the same order as the rows.
            val comicIdList = arrayListOf<String>()
            this.getList().forEach { it ->
                comicIdList.add(it.comic_id)
            }
            ReaderDialogActivity.startActivity(mContext,comicIdList,position,"","search")
        }
    }

    override fun setItemListener(helper: CanHolderHelper) {
    }
}
