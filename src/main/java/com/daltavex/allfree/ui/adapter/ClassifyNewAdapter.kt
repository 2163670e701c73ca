/*
 * Shows a category screen whose header holds four horizontal filter grids and whose body lists
 * comic cards. On every header bind, `setHeaderView` refills the four `ClassifyNewKindAdapter`s
 * from one `ClassifyKindAllBean`. `setSelect` moves the highlight in one of those grids.
 * `setOrderBy` decides what each card's update line shows. `setOnSelectKindListener` must be
 * called before the header is first bound, because the listener is handed to the child adapters
 * only when they are created. Tapping a card opens `ReaderDialogActivity` with the ids of all
 * loaded comics.
 */
package com.daltavex.allfree.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVHeaderFooterAdapter
import com.canyinghao.canrecyclerview.GridLayoutManagerFix
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ClassifyKindAllBean
import com.daltavex.allfree.model.ClassifyNewBean
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.utils.DateHelper

class ClassifyNewAdapter(recyclerView: RecyclerView) : CanRVHeaderFooterAdapter<ClassifyNewBean, ClassifyKindAllBean, Any>(
    recyclerView, R.layout.item_classify_new, R.layout.item_classify_new_header, 0) {
    /**
     * The four child adapters stay null until the first header bind. `kindAdapter1` being null is
     * the signal that none of them exist yet.
     */
    private var kindAdapter1:ClassifyNewKindAdapter? = null
    private var kindAdapter2:ClassifyNewKindAdapter? = null
    private var kindAdapter3:ClassifyNewKindAdapter? = null
    private var kindAdapter4:ClassifyNewKindAdapter? = null
    private var onSelectKindListener:ClassifyNewKindAdapter.OnSelectKindListener? = null
    /**
     * The cover size is converted from dp to pixels once and passed to `setHttpUrl` for every
     * card.
     */
    private val coverWidth = mContext.dp2px(105)
    private val coverHeight = mContext.dp2px(140)
    /**
     * Only the exact value "shoucang" switches cards to the last chapter name. Any other value,
     * including the default "date", shows a relative update time.
     */
    private var orderBy = "date"
    override fun setChildView(helper: CanHolderHelper, position: Int, bean: ClassifyNewBean) {
        helper.getView<SimpleDraweeView>(R.id.iv_img).setHttpUrl(bean.cover_img,coverWidth,coverHeight)
        helper.setText(R.id.tv_title,bean.comic_name)
        if (orderBy == "shoucang") {
            helper.setText(R.id.tv_update,bean.last_chapter_name)
        } else {
            val updateTime = bean.update_time
            // The relative time comes from `DateHelper` and gets a fixed suffix appended.
            helper.setText(R.id.tv_update, DateHelper.getInstance().getRencentTime(updateTime) + "更新")
        }
        // Each click rebuilds the id list from the adapter's current `list` (the loop variable
        // shadows `bean`), so items loaded later are included. The row's position is passed
        // alongside that list.
        helper.convertView.setOnClickListener {
            val list = ArrayList<String>()
            for (bean in this.list) {
                list.add(bean.comic_id)
            }
            ReaderDialogActivity.startActivity(mContext, list, position, "", "category")
        }
    }

    override fun setHeaderView(helper: CanHolderHelper, position: Int, kindAllBean: ClassifyKindAllBean) {
        // The child grids and adapters are built once. Later binds reuse them and only swap their
        // lists.
        if (kindAdapter1 == null) {
            val recycler1 = helper.getView<RecyclerView>(R.id.recycler1)
            val recycler2 = helper.getView<RecyclerView>(R.id.recycler2)
            val recycler3 = helper.getView<RecyclerView>(R.id.recycler3)
            val recycler4 = helper.getView<RecyclerView>(R.id.recycler4)
            recycler1.layoutManager = GridLayoutManagerFix(mContext,6)
            recycler2.layoutManager = GridLayoutManagerFix(mContext,6)
            recycler3.layoutManager = GridLayoutManagerFix(mContext,6)
            // The first three grids use 6 columns and the fourth uses 4.
            recycler4.layoutManager = GridLayoutManagerFix(mContext,4)
            val adapter1 = ClassifyNewKindAdapter(recycler1,1)
            val adapter2 = ClassifyNewKindAdapter(recycler2,2)
            val adapter3 = ClassifyNewKindAdapter(recycler3,3)
            val adapter4 = ClassifyNewKindAdapter(recycler4,4)
            kindAdapter1 = adapter1
            kindAdapter2 = adapter2
            kindAdapter3 = adapter3
            kindAdapter4 = adapter4
            // The fourth grid hides the underline on its selected item and shows it in larger text
            // instead.
            adapter4.setHideLine(true)
            // If no listener was set before this point, these adapters never receive one, since
            // later calls to `setOnSelectKindListener` only update this field.
            onSelectKindListener?.let {
                adapter1.setOnSelectKindListener(it)
                adapter2.setOnSelectKindListener(it)
                adapter3.setOnSelectKindListener(it)
                adapter4.setOnSelectKindListener(it)
            }
            recycler1.adapter = adapter1
            recycler2.adapter = adapter2
            recycler3.adapter = adapter3
            recycler4.adapter = adapter4
        }
        // The `!!` calls are safe here only because the block above has assigned all four adapters
        // whenever `kindAdapter1` was null.
        kindAdapter1!!.list = kindAllBean.list1
        kindAdapter2!!.list = kindAllBean.list2
        kindAdapter3!!.list = kindAllBean.list3
        kindAdapter4!!.list = kindAllBean.list4
    }

    override fun setFooterView(helper: CanHolderHelper?, position: Int, bean: Any?) {}

    fun setOrderBy(orderBy: String) {
        this.orderBy = orderBy
    }

    fun setOnSelectKindListener(onSelectKindListener: ClassifyNewKindAdapter.OnSelectKindListener?) {
        this.onSelectKindListener = onSelectKindListener
    }

    /**
     * `recyclerNum` picks a grid from 1 to 4, matching the number each child adapter was created
     * with. Any other value, or a call made before the header is bound, changes nothing.
     */
    fun setSelect(recyclerNum:Int, selectPosition:Int) {
        when(recyclerNum) {
            1 -> {
                kindAdapter1?.let {
                    it.setSelectPosition(selectPosition)
                    it.notifyDataSetChanged()
                }
            }
            2-> {
                kindAdapter2?.let {
                    it.setSelectPosition(selectPosition)
                    it.notifyDataSetChanged()
                }
            }
            3 -> {
                kindAdapter3?.let {
                    it.setSelectPosition(selectPosition)
                    it.notifyDataSetChanged()
                }
            }
            4 -> {
                kindAdapter4?.let {
                    it.setSelectPosition(selectPosition)
                    it.notifyDataSetChanged()
                }
            }
        }
    }

}
