/*
 * Supplies a ViewPager with fragments and titles held in two parallel lists. addFragment,
 * updateData and removeAll keep the lists in step. getItem and getCount read the fragment list,
 * and getPageTitle reads the title list at the same positions.
 */
package com.daltavex.allfree.ui.adapter

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.daltavex.allfree.base.BaseFragment

import kotlin.TypeCastException

class VPAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {
    private var mFragments: MutableList<BaseFragment> = ArrayList()
    private var mFragmentTitles: MutableList<String> = ArrayList()

    fun addFragment(fragment: BaseFragment, title: String) {
        mFragments.add(fragment)
        mFragmentTitles.add(title)
    }

    /**
     * A position outside 0 until count yields null, which becomes a TypeCastException; with 3
     * fragments, position 3 throws.
     */
    override fun getItem(position: Int): BaseFragment {
        val fragment: BaseFragment? = if (position < 0 || count <= position) {
            null
        } else {
            mFragments[position]
        }
        if (fragment == null) {
            throw TypeCastException("null cannot be cast to non-null type com.daltavex.allfree.base.BaseFragment")
        }
        return fragment
    }

    override fun getCount(): Int {
        return mFragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return mFragmentTitles[position]
    }

    /**
     * Takes both lists by reference, so later changes the caller makes to them also reach the
     * pager.
     */
    fun updateData(fragments: MutableList<BaseFragment>, strings: MutableList<String>) {
        mFragments = fragments
        mFragmentTitles = strings
        notifyDataSetChanged()
    }

    /**
     * Removes each held fragment from the FragmentManager in its own committed transaction, then
     * clears both lists and refreshes the pager.
     */
    fun removeAll() {
        val size = mFragments.size
        for (i in 0 until size) {
            val fragment = mFragments[i]
            if (fragment != null) {
                fm.beginTransaction().remove(fragment).commit()
            }
        }
        mFragments.clear()
        mFragmentTitles.clear()
        notifyDataSetChanged()
    }
}
