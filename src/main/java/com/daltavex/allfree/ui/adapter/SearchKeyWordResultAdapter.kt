/*
 * Lists comic name suggestions for the text typed in inputView. In each name, the first
 * case-insensitive match of the trimmed input is shown bold and in the primary color.
 */
package com.daltavex.allfree.ui.adapter

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.model.SearchComicBean.Data

class SearchKeyWordResultAdapter(mRecyclerView: RecyclerView, var inputView: EditText, itemLayoutId: Int = R.layout.item_search_keyword_result) : CanRVAdapter<Data>(mRecyclerView, itemLayoutId) {

    override fun setView(helper: CanHolderHelper?, position: Int, bean: Data?) {

        if (null==bean){
            return
        }
        val spanStr = SpannableString(bean.comic_name)

        // The key is read from the field on every bind, so a row's highlight changes only when
        // that row is bound again after the input changes.
        val key = (inputView.text.toString()).trim()
        if (!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(bean.comic_name)){
            val lowKey = key.toLowerCase()

            val lowStr = bean.comic_name!!.toLowerCase()
            if (lowStr.contains(lowKey)){
                // Lowercasing both sides makes the match case-insensitive. For example, the name
                // "Dark Moon" and the key "moon" give start 5 and a span over 5..9, and only this
                // first occurrence is marked.
                val start = lowStr.indexOf(lowKey)
                    spanStr.setSpan(ForegroundColorSpan(mContext.resources.getColor(R.color.colorPrimary)), start, start+lowKey.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spanStr.setSpan(StyleSpan(Typeface.BOLD),start,start+lowKey.length,Spannable.SPAN_INCLUSIVE_INCLUSIVE)

                    helper?.setText(R.id.tv_result,spanStr)
            }else{
                // With no match, an empty key or an empty name, the plain name is shown without
                // spans.
                helper?.setText(R.id.tv_result,bean.comic_name)
            }

        }else{
            helper?.setText(R.id.tv_result,bean.comic_name)
        }
    }

    /**
     * Taps anywhere on ly_result are reported through the child-click callback.
     */
    override fun setItemListener(helper: CanHolderHelper?) {
        helper?.setItemChildClickListener(R.id.ly_result)
    }
}
