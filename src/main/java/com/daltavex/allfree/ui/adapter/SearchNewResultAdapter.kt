/*
 * Shows search results as cards with a cover, the latest chapter name and a title. The first
 * case-insensitive match of SearchNewFragment's text in the title is highlighted. Tapping a card
 * opens the dialog reader with the ids of all results, in list order, and the tapped position.
 */
package com.daltavex.allfree.ui.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ClassifyNewBean
import com.daltavex.allfree.ui.main.SearchNewFragment
import com.daltavex.allfree.ui.reader.ReaderDialogActivity

class SearchNewResultAdapter(recyclerView: RecyclerView, private val fragment: SearchNewFragment) : CanRVAdapter<ClassifyNewBean>(recyclerView, R.layout.item_search_new_result) {

    /**
     * A fixed cover size of 105 by 140 dp is converted to pixels once in init and passed with the
     * URL to each image load.
     */
    private val coverWidth: Int
    private val coverHeight: Int

    init {
        coverWidth = mContext.dp2px(105)
        coverHeight = mContext.dp2px(140)
    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: ClassifyNewBean) {
        val imgCover: SimpleDraweeView = helper.getView(R.id.img_cover)
        imgCover.setHttpUrl(bean.cover_img,coverWidth, coverHeight)

        // The latest chapter name is shown as given, and the highlighted title is set below.
        helper.setText(R.id.tv_update,bean.last_chapter_name)

        // The text is read on each bind; null or empty text skips highlighting and shows the plain
        // name.
        val editText = fragment.getEtInput()

        val  paint = SpannableStringBuilder(bean.comic_name)
        if (!TextUtils.isEmpty(editText)&&!TextUtils.isEmpty(bean.comic_name)){
            // The key is not trimmed, so any spaces in it must also match spaces in the title.
            val lowKey = editText!!.toLowerCase()

            val lowStr = bean.comic_name!!.toLowerCase()
            if (lowStr.contains(lowKey)){
                // For example, the title "Blue Sky" and the text "sky" lowercase to "blue sky",
                // which gives start 5, so both spans cover 5..8. Only the first occurrence is
                // marked.
                val start = lowStr.indexOf(lowKey)
                paint.setSpan(ForegroundColorSpan(Color.parseColor("#FFD73B")), start, start+lowKey.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                paint.setSpan(StyleSpan(Typeface.BOLD),start,start+lowKey.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                helper.setText(R.id.tv_title,paint)
            }else{
                // Every branch shows the same builder; only a match adds spans to it.
                helper.setText(R.id.tv_title,paint)
            }

        }else{
            helper.setText(R.id.tv_title,paint)
        }

        // The listener is replaced on each bind and keeps this row's position. The id list is
        // built at tap time from the adapter's current list, so positions line up with the rows.
        helper.convertView.setOnClickListener {
            val comicIdList = arrayListOf<String>()
            this.getList().forEach { it ->
                comicIdList.add(it.comic_id)
            }
            // The empty string and "search" are passed unchanged as the last two arguments.
            ReaderDialogActivity.startActivity(mContext,comicIdList,position,"","search")
        }

    }

    override fun setItemListener(helper: CanHolderHelper?) {

    }



}
