/*
 * Supplies reader pages to a ViewPager, one fragment per position, with each page's chapter id
 * looked up in mutableMap and the show source taken from the host activity.
 */
package com.daltavex.allfree.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.daltavex.allfree.ui.reader.BaseReaderActivity
import com.daltavex.allfree.ui.reader.ReaderPagerFragment

class ReaderPagerAdapter(private val fm: FragmentManager, private val act: BaseReaderActivity) : FragmentPagerAdapter(fm) {

    /**
     * Maps a position to its chapter id; a missing map or key gives the page an empty chapter id.
     */
    var mutableMap: Map<Int, String>? = null

    override fun getItem(position: Int): Fragment {
        val chapterId  = if (mutableMap!=null && mutableMap!!.containsKey(position)) mutableMap!![position] ?: "" else ""
        // A fragment already registered under the activity's name for this position is reused and
        // its arguments are overwritten, so a changed map reaches it. A fragment without an
        // arguments bundle keeps its old values.
        val existed = fm.findFragmentByTag(act.makeFragmentName(position))
        return existed?.apply {
            arguments?.putString("chapter_id", chapterId)
            arguments?.putString("comic_show_source", act.comicShowSource)
        }?:ReaderPagerFragment.create(position,chapterId, act.comicShowSource)
    }

    override fun getCount(): Int {
        // Paging is effectively unbounded, except in the dialog reader with exactly one mapped
        // chapter, where only position 0 exists.
        return if (act.isReadDialogActivity()&&mutableMap!=null&&mutableMap!!.size==1) 1 else Int.MAX_VALUE
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return position.toString()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
}
