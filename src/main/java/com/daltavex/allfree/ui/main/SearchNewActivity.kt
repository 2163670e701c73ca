/*
 * Sets up a two-page screen with a search page and a classify page in a ViewPager, linked to a
 * custom tab strip. The optional intent extras "index" and "default_search" choose the starting
 * page and seed the search fragment. The Kodein container extends the parent one without adding
 * bindings. Selecting the second page hides the soft keyboard.
 */
package com.daltavex.allfree.ui.main

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ui.adapter.VPAdapter
import kotlinx.android.synthetic.main.activity_search_new.*
import org.kodein.di.Kodein

class SearchNewActivity : SwipeBackActivity() {

    override val layoutId: Int = R.layout.activity_search_new

    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
    }

    private lateinit var vpAdapter: VPAdapter

    /**
     * Stays empty unless the intent carries "default_search". It is read before the fragments are
     * built because SearchNewFragment takes it as a constructor argument.
     */
    private var default_search = ""

    override fun isBlackStatusBar(): Boolean {
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        iv_back.setOnClickListener { finish() }
        initViewPager()
    }

    private fun initViewPager() {
        var index = 0
        // If the key is missing, index stays 0 and the pager opens on the search page. For
        // example, index=1 opens on the classify page.
        if (intent != null && intent.extras?.containsKey("index") == true) {
            index = intent.extras!!.getInt("index")
        }
        if (intent != null && intent.extras != null && intent.extras!!.containsKey("default_search")) {
            default_search = intent.extras!!.getString("default_search")
        }
        vpAdapter = VPAdapter(supportFragmentManager)
        val titles: Array<String> =
            arrayOf(getString(R.string.search), getString(R.string.classify))

        // The order in which fragments are added must match the titles array: position 0 is search
        // and position 1 is classify, and onPageSelected depends on this.
        val searchNewFragment = SearchNewFragment(default_search)
        val classifyFragment = ClassifyNewFragment()
        vpAdapter.addFragment(searchNewFragment, titles[0])
        vpAdapter.addFragment(classifyFragment, titles[1])
        view_pager.adapter = vpAdapter
        // With only two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // rebuild either one.
        view_pager.offscreenPageLimit = 2
        tab_pager.tabMode = 1
        tab_pager.tabGravity = 1
        tab_pager.setTabMinWidth(dp2px(this, 88))
        tab_pager.setTabMaxWidth(dp2px(this, 90))
        tab_pager.setTabs(
            view_pager,
            titles,
            resources.getRColor(R.color.colorWhiteAlpha6),
            resources.getRColor(R.color.colorWhite),
            18
        )
        tab_pager.setSelectChangeSize(true, 18, 18)
        tab_pager.setShapeSpace(dp2px(this, 28))
        tab_pager.setShapeColor(resources.getRColor(R.color.colorWhite))
        tab_pager.setIndicatorShapeHeight(dp2px(this, 0))
        tab_pager.setShapeRadius(dp2px(this, 1))
        tab_pager.selectIsbold = true
        // The tab strip starts on tab 0, and the pager only moves to index at the end, after the
        // adapter, tabs and listener are in place.
        tab_pager.setTabSelected(0)
        tab_pager.create()
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // The keyboard is hidden only when page 1 is entered; returning to page 0 does not
                // show it again.
                if (position == 1) {
                    Utils.hideSoftInput(this@SearchNewActivity)
                }
            }

        })
        // Setting the starting page last means the requested index is applied to a fully wired
        // pager rather than one with no adapter yet.
        view_pager.currentItem = index
    }

}
