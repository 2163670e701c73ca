/*
 * Opens a comic reader as a translucent, dialog-style activity that slides up on launch and down
 * on finish. startActivity packs the comic id list, starting position, chapter id and show source
 * into extras, and initView reads them back to fill recommendComicIds, pick the starting page and
 * configure the view pager. When more than one id is present, page changes and onRefreshLimit
 * limit swipe direction at the ends of the list, and getNextComicId cycles through the ids with
 * wrap-around.
 */
package com.daltavex.allfree.ui.reader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.daltavex.allfree.R
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.ui.reader.viewmodel.ReadTimeHelper
import com.daltavex.allfree.utils.screen.AutoLayoutConifg
import com.daltavex.allfree.view.other.CustomViewPager
import com.daltavex.allfree.view.other.SwipeDirection
import com.socks.library.KLog

class ReaderDialogActivity : BaseReaderActivity() {
    override fun isTranslucentActivity(): Boolean {
        return true
    }

    override fun isThemeMain(): Boolean {
        return true
    }

    /**
     * Starts true and can be changed later through setSwipeBack.
     */
    private var isSwipeBack: Boolean = true

    override fun isSwipeBack(): Boolean {
        return isSwipeBack
    }

    override fun setSwipeBack(isSwipeBack: Boolean) {
        this.isSwipeBack = isSwipeBack
    }

    override fun isWhiteStatusBar(): Boolean {
        return true
    }

    override fun getComicShowSource(): String {
        return comic_show_source
    }

    override fun isReadDialogActivity(): Boolean {
        return true
    }

    /**
     * Empty until initView copies it from the launch extras; getComicShowSource returns it.
     */
    var comic_show_source:String = ""

    companion object {
        fun startActivity(
            context: Context?,
            comicIds: ArrayList<String>?,
            postion: Int,
            chapterId: String = "",
            comic_show_source: String = ""
        ) {
            // A null or empty id list returns silently, so nothing is launched.
            if (comicIds == null || comicIds.size == 0) {
                return
            }

            val bundle = Bundle()
            bundle.putStringArrayList("comic_ids", comicIds)
            bundle.putInt("postion", postion)
            bundle.putString("chapter_id", chapterId)
            bundle.putString("comic_show_source", comic_show_source)

            if (context != null) {
                val intent = Intent(context, ReaderDialogActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
            // Only an Activity can override its transition, so other contexts launch without the
            // slide-up animation.
            if (context is Activity) {
                context.overridePendingTransition(R.anim.activity_switch_push_up_in, R.anim.activity_switch_push_up_out)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Edge size is set to the full screen height, which widens the area where the back-swipe
        // gesture can start.
        mSwipeBackLayout!!.setEdgeTrackingEnabled(4)
        mSwipeBackLayout!!.run {
            setEnableGesture(true)
            setEdgeSize(AutoLayoutConifg.getInstance().getScreenHeight())
            setScrimColor(resources.getColor(R.color.colorBlack4_50))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // A remaining countdown of zero or less marks the session as over time before any page
        // loads.
        if (ReadTimeHelper.INSTANCE.countDownTime <= 0) {
            isOverTime = true
        }
        // one-day countdown ticking every second
        timer = TimeCount(86400000L, 1000, this)
        var index = FIRST_INDEX
        var chapter_id: String? = ""
        if (intent.extras != null) {
            if (intent.extras!!.containsKey("comic_ids")) {
                val ids = intent.extras!!.getStringArrayList("comic_ids")
                if (ids != null) {
                    recommendComicIds.addAll(ids)
                }

            }
            // The starting page is the position shifted by FIRST_INDEX, so postion 2 gives
            // FIRST_INDEX + 2.
            if (intent.extras!!.containsKey("postion")) {
                index += intent.extras!!.getInt("postion")
            }
            if (intent.extras!!.containsKey("chapter_id")) {
                chapter_id = intent.extras!!.getString("chapter_id")
            }
            if (intent.extras!!.containsKey("comic_show_source")) {
                comic_show_source = intent.extras!!.getString("comic_show_source")?:""
            }
        }
        // A chapter id is tied to the page index where it should open; with a single comic the
        // pager's current item is never set below, so it stays at 0 and the key must be 0.
        if (!TextUtils.isEmpty(chapter_id)) {
            if (recommendComicIds.size == 1) {
                index = 0
            }
            adapter.mutableMap = mutableMapOf(index to chapter_id!!)
        }
        // Keeps one page on each side of the current one alive.
        findViewById<CustomViewPager>(R.id.view_pager).offscreenPageLimit = 1
        findViewById<CustomViewPager>(R.id.view_pager).adapter = adapter as PagerAdapter?
        findViewById<CustomViewPager>(R.id.view_pager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only acts when there are several comics; a single comic never reaches this branch.
            override fun onPageSelected(position: Int) {
                if (recommendComicIds.size > 1) {
                    currentIndex = position
                    val fragment = adapter.getItem(currentIndex) as ReaderPagerFragment?
                    fragment?.notifyAdapter()
                    val readBean: ReadBean? = fragment?.currentReadBean
                    // Reports the newly visible comic's current read state when the user switches
                    // pages.
                    readTimeHelper.changeTabPostRead(readBean)
                    fragment?.let {
                        if (it.isReading) {
                            showPig()
                        } else {
                            hidePig()
                        }
                    }

                    // Three-way swipe limit: with 3 ids, currentIndex first_index allows only
                    // right, first_index + 1 allows all, and first_index + 2 allows only left.
                    if (currentIndex > first_index && currentIndex < first_index + recommendComicIds.size - 1) {
                        findViewById<CustomViewPager>(R.id.view_pager).setAllowedSwipeDirection(
                            SwipeDirection.all
                        )
                    } else if (currentIndex <= first_index) {
                        findViewById<CustomViewPager>(R.id.view_pager).setAllowedSwipeDirection(
                            SwipeDirection.right
                        )
                    } else if (currentIndex >= first_index + recommendComicIds.size - 1) {
                        findViewById<CustomViewPager>(R.id.view_pager).setAllowedSwipeDirection(
                            SwipeDirection.left
                        )
                    }
                    // The neighbours are refreshed too, because offscreenPageLimit 1 keeps them
                    // loaded next to the selected page.
                    val befound = adapter.getItem(currentIndex - 1) as ReaderPagerFragment?
                    befound?.notifyAdapter()
                    val afterFound = adapter.getItem(currentIndex + 1) as ReaderPagerFragment?
                    afterFound?.notifyAdapter()
                }
            }
        })
        // Initial limit uses only two cases, index above first_index or not; the full three-way
        // rule applies from the first page change on.
        if (recommendComicIds.size > 1) {
            findViewById<CustomViewPager>(R.id.view_pager).setAllowedSwipeDirection(
                if (index > first_index) SwipeDirection.all else SwipeDirection.right
            )
            findViewById<CustomViewPager>(R.id.view_pager).currentItem = index
        }
        // Cleared only after the pager and listener are fully set up.
        isFrist = false
    }

    /**
     * Reapplies the same three-way swipe limit as onPageSelected using the stored currentIndex,
     * without needing a page change.
     */
    override fun onRefreshLimit() {
        if (recommendComicIds.size > 1) {
            if (currentIndex > first_index && currentIndex < first_index + recommendComicIds.size - 1) {
                findViewById<CustomViewPager>(R.id.view_pager).setAllowedSwipeDirection(
                    SwipeDirection.all
                )
            } else if (currentIndex <= first_index) {
                findViewById<CustomViewPager>(R.id.view_pager).setAllowedSwipeDirection(
                    SwipeDirection.right
                )
            } else if (currentIndex >= first_index + recommendComicIds.size - 1) {
                findViewById<CustomViewPager>(R.id.view_pager).setAllowedSwipeDirection(
                    SwipeDirection.left
                )
            }
        }
    }

    override fun getNextComicId(): String {
        if (recommendComicIds.size > 1) {
            // Adding size * 10000 keeps the dividend non-negative, because Kotlin's % takes the
            // sign of the dividend. With 3 ids and realIndex 2, (2 + 1 + 30000) % 3 = 0, so the
            // last comic wraps to the first.
            val index = (realIndex + 1 + recommendComicIds.size * 10000) % recommendComicIds.size
            val nextId = recommendComicIds[index]
            KLog.e("android:$nextId      getRealIndex():$realIndex")
            return nextId
        }
        // An empty string is returned when there is no other comic to move to.
        return ""
    }

    override fun finish() {
        super.finish()
        // The down animations mirror the push-up pair used at launch.
        overridePendingTransition(
            R.anim.activity_switch_push_down_in,
            R.anim.activity_switch_push_down_out
        )
    }
}
