/*
 * Renders each followed comic as a list row whose look and tap behaviour follow the hosting
 * FocusActivity's isEdit flag and selectMap, both read only while a row is bound. Edit mode shows
 * a checkmark for comics in selectMap and sends taps to onSelect. Otherwise taps go to onClick
 * with the row's position. Every row gets its cover, name, latest chapter and an update hint.
 */
package com.daltavex.allfree.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.FocusBean
import com.daltavex.allfree.ui.mine.FocusActivity

class FocusAdapter(recyclerView: RecyclerView, var context: FocusActivity) : CanRVAdapter<FocusBean>(recyclerView, R.layout.item_comic_focus_activity) {

    var onSelectListener: OnSelectListener? = null

    override fun setItemListener(helper: CanHolderHelper?) {

    }

    override fun setView(helper: CanHolderHelper, position: Int, bean: FocusBean) {

        val ivSelect = helper.getView<ImageView>(R.id.iv_select)
        val rlRoot = helper.getView<LinearLayout>(R.id.rl_root)
        val tvContinue = helper.getView<TextView>(R.id.tv_continue)
        if (context.isEdit) {
            //编辑模式
            ivSelect.visibility = View.VISIBLE
            tvContinue.visibility = View.GONE
            // Selection is keyed by comic_id, so the icon reflects selectMap membership at bind
            // time; a change to the map shows only after the row is bound again.
            if (context.selectMap.containsKey(bean.comic_id)) {
                ivSelect.setImageResource(R.mipmap.icon_24_base_icon_select)
            } else {
                ivSelect.setImageResource(R.mipmap.icon_24_base_icon_unselect)
            }
            rlRoot.setOnClickListener {
                onSelectListener?.onSelect(bean)
            }
        } else {
            //非编辑模式
            ivSelect.visibility = View.GONE
            tvContinue.visibility = View.VISIBLE
            rlRoot.setOnClickListener {
                onSelectListener?.onClick(bean, position)
            }
        }
        helper.getView<SimpleDraweeView>(R.id.iv_icon).setHttpUrl(Utils.getCoverUrlById(bean.comic_id),
                75, 100, true)
        helper.setText(R.id.tv_name, bean.comic_name)
        helper.setText(R.id.tv_update_chapter, "更新至  ${bean.last_chapter_name}")
        // The hint shows only for comics read at least once and updated after that read: read_time
        // 100 with update_time 150 shows it, while read_time 0 hides it whatever update_time is.
        helper.setVisibility(R.id.tv_update_tip,
                if (bean.read_time > 0 && bean.update_time - bean.read_time > 0) View.VISIBLE else View.GONE)
    }

    interface OnSelectListener {
        fun onSelect(bean: FocusBean)

        fun onClick(bean: FocusBean, position: Int)
    }

}
