/*
 * Shows related comics as cover cards with a title and last chapter name. Tapping a card opens
 * `ReaderDialogActivity` with the ids of every listed comic and the tapped row's position.
 */
package com.daltavex.allfree.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.RelatedComicBean
import com.daltavex.allfree.ui.reader.ReaderDialogActivity

class ComicDetailAuthorAdapter(recyclerView: RecyclerView) : CanRVAdapter<RelatedComicBean>(recyclerView,R.layout.item_comic_detail_author) {
    private val coverWidth = mContext.dp2px(105)
    private val coverHeight = mContext.dp2px(140)
    /**
     * The cover size is computed once in pixels and reused for every bound row.
     */
    override fun setView(helper: CanHolderHelper, position: Int, bean: RelatedComicBean) {
        helper.getView<SimpleDraweeView>(R.id.iv_img).setHttpUrl(bean.comic_cover_34, coverWidth, coverHeight)
        helper.setText(R.id.tv_title, bean.cartoon_name)
        helper.setText(R.id.tv_hot, bean.last_chapter_name)
        helper.convertView.setOnClickListener {
            val list = ArrayList<String>()
            // The id list is built when the user taps, not when the row is bound, so it reflects
            // the adapter's list at that moment.
            for (bean in this.list) {
                list.add(bean.cartoon_id)
            }
            // Both trailing arguments are empty strings here, whereas the category screen passes
            // "category".
            ReaderDialogActivity.startActivity(mContext, list, position, "", "")
        }

    }

    override fun setItemListener(helper: CanHolderHelper?) {
    }
}
