/*
 * Lists comic names that match the search text held by SearchNewFragment and highlights the first
 * case-insensitive occurrence of that text. Tapping a row opens the dialog reader with the ids of
 * every listed comic, in row order, and the tapped position.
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
import com.daltavex.allfree.R
import com.daltavex.allfree.model.ClassifyNewBean
import com.daltavex.allfree.ui.main.SearchNewFragment
import com.daltavex.allfree.ui.reader.ReaderDialogActivity

class SearchNewKeyAdapter(recyclerView: RecyclerView, private val fragment: SearchNewFragment) : CanRVAdapter<ClassifyNewBean>(recyclerView, R.layout.item_search_new_key) {

    override fun setView(helper: CanHolderHelper, position: Int, bean: ClassifyNewBean) {


        // The fragment text is read on each bind and may be null. TextUtils.isEmpty treats null as
        // empty, so the !! below is reached only when text is present.
        val editText = fragment.getEtInput()

        val  paint = SpannableStringBuilder(bean.comic_name)
        if (!TextUtils.isEmpty(editText)&&!TextUtils.isEmpty(bean.comic_name)){
            // The key is used as returned, without trimming, so any spaces in it must also appear
            // in the name.
            val lowKey = editText!!.toLowerCase()

            val lowStr = bean.comic_name!!.toLowerCase()
            if (lowStr.contains(lowKey)){
                // For example, the name "Star Road" and the text "road" give start 5 and a bold,
                // fixed-color span over 5..9. Only the first occurrence is marked.
                val start = lowStr.indexOf(lowKey)
                paint.setSpan(ForegroundColorSpan(Color.parseColor("#FFD73B")), start, start+lowKey.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                paint.setSpan(StyleSpan(Typeface.BOLD),start,start+lowKey.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                // Every branch shows the same builder, which carries spans only when a match was
                // found.
                helper.setText(R.id.tv_key_result,paint)
            }else{
                helper.setText(R.id.tv_key_result,paint)
            }

        }else{
            helper.setText(R.id.tv_key_result,paint)
        }
        // The listener is set again on each bind and captures this row's position. The id list is
        // built at tap time from the adapter's current list.
        helper.convertView.setOnClickListener {
            val comicIdList = arrayListOf<String>()
            this.getList().forEach { it ->
                comicIdList.add(it.comic_id)
            }
            ReaderDialogActivity.startActivity(mContext,comicIdList,position,"","search")
        }

    }

    override fun setItemListener(helper: CanHolderHelper?) {
    }


}
