/*
 * Shows one row of selectable category labels and tracks a single selected position. A tap records
 * the new position, tells the listener, redraws the whole list and logs an analytics event with
 * the label's name and this grid's number.
 */
package com.daltavex.allfree.ui.adapter

import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.model.ClassifyKindBean
import com.daltavex.allfree.utils.UMengHelper

/**
 * `recyclerNum` identifies which grid this adapter serves. It is passed back in the selection
 * callback and in the analytics event.
 */
class ClassifyNewKindAdapter(recyclerView: RecyclerView,private var recyclerNum:Int) : CanRVAdapter<ClassifyKindBean>(recyclerView,R.layout.item_classify_kind) {
    /**
     * The first item starts out selected.
     */
    private var selectPosition = 0
    private var onSelectKindListener:OnSelectKindListener? = null
    private var hideLine = false
    override fun setView(helper: CanHolderHelper?, position: Int, bean: ClassifyKindBean?) {
        val tvName = helper!!.getView<TextView>(R.id.tv_name)
        val line = helper.getView<View>(R.id.line)
        tvName.text = bean!!.name
        // A selected item gets white text. With `hideLine`, it shows no underline and its text is
        // set to 16dp; otherwise its underline is shown. Unselected items are dimmed to 14dp with
        // no underline.
        if (position == selectPosition) {
            if (hideLine){
                line.visibility = View.INVISIBLE
                tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16f)
            }else {
                line.visibility = View.VISIBLE
            }
            tvName.setTextColor(mContext.resources.getColor(R.color.colorWhite))
        } else {
            line.visibility = View.INVISIBLE
            tvName.setTextColor(mContext.resources.getColor(R.color.colorWhiteAlpha6))
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14f)
        }
        helper.convertView.setOnClickListener {
            it.noMultiClick()
            // The listener is called before `selectPosition` changes, so it receives the new
            // position as an argument while this adapter still holds the old one.
            onSelectKindListener?.onSelectKind(bean,recyclerNum,position)
            selectPosition = position
            notifyDataSetChanged()
            UMengHelper.getInstance().onTypeClickEvent(mContext,bean.name,recyclerNum.toString())
        }

    }

    fun setOnSelectKindListener(onSelectKindListener: OnSelectKindListener?) {
        this.onSelectKindListener = onSelectKindListener
    }

    /**
     * Setting the position does not redraw anything by itself. Callers such as
     * `ClassifyNewAdapter.setSelect` call `notifyDataSetChanged` afterwards.
     */
    fun setSelectPosition(selectPosition: Int) {
        this.selectPosition = selectPosition
    }

    fun setHideLine(hideLine: Boolean) {
        this.hideLine = hideLine
    }

    override fun setItemListener(helper: CanHolderHelper?) {}
    interface OnSelectKindListener {
        fun onSelectKind(bean:ClassifyKindBean?,recyclerNum:Int, selectPosition:Int)
    }
}
