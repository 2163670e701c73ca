/*
 * Shows one comic as a vertical list of scalable pages and keeps the reader's controls, barrages,
 * comment counts, focus state, history and analytics in step with the page on screen. initView
 * reads the arguments, sets up the adapter and layout manager, and subscribes to LiveData from the
 * view model and from App. It then starts initComicData, whose delayed coroutine fills
 * readBeanList, and the list observer copies that list into the adapter. The visible page comes
 * from getScalePosition, and the history, comment and analytics code reads it through
 * getCurrentReadBean. Ad views of the current list and of any replaced lists are destroyed in
 * onDestroyView.
 */
package com.daltavex.allfree.ui.reader

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canguide.CanGuide
import com.canyinghao.canguide.OnCanGuideListener
import com.canyinghao.canrecyclerview.CanLinearLayoutManager
import com.canyinghao.canrecyclerview.CanScaleRecyclerView
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.AddViewUtils
import com.daltavex.allfree.base.BaseFragment
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.staticStatusBarHeight
import com.daltavex.allfree.model.AuthorDetailBean
import com.daltavex.allfree.model.BarrageBean
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.ui.adapter.ReadScaleHFAdapter
import com.daltavex.allfree.ui.comment.helper.CommentHelper
import com.daltavex.allfree.ui.mine.FocusHelper
import com.daltavex.allfree.ui.mine.HistoryHelper
import com.daltavex.allfree.ui.reader.bind.readerpagerFragModel
import com.daltavex.allfree.ui.reader.viewmodel.ReaderPagerFragViewModel
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.utils.screen.AutoLayoutConifg
import com.daltavex.allfree.view.danmu.DanmuBackView
import com.daltavex.allfree.view.dialog.DetailCatalogDialog
import com.socks.library.KLog

import kotlinx.android.synthetic.main.fragment_reader_pager.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class ReaderPagerFragment : BaseFragment(), DetailCatalogDialog.OnCallBack {

    companion object {

        /**
         * Only position, chapter_id and comic_show_source go into the arguments, so the "comic_id"
         * that initView reads is empty here; the comic id then comes from the activity when
         * position is not -1.
         */
        fun create(position: Int, chapterId: String = "", comic_show_source: String = "recommend"): ReaderPagerFragment {
            val fragment = ReaderPagerFragment()
            fragment.arguments = Bundle()
            fragment.arguments?.putInt("position", position)
            fragment.arguments?.putString("chapter_id", chapterId)
            fragment.arguments?.putString("comic_show_source", comic_show_source)
            return fragment
        }

    }

    /**
     * Set in initView and replaced in refreshComicData; it is the key for focus lookups, analytics
     * events, comment counts and the intent filtering below.
     */
    lateinit var comic_id: String
    lateinit var chapter_id: String
    var position = 0
    lateinit var comic_show_source: String
    override val layoutId: Int = R.layout.fragment_reader_pager
    /**
     * Lazily extends the parent container with readerpagerFragModel, and viewModel below is
     * resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(readerpagerFragModel)
    }
    val viewModel: ReaderPagerFragViewModel by instance()
    lateinit var act: BaseReaderActivity
    /**
     * onLoadMore returns at once while this is true and sets it before requesting the bottom data,
     * so only one load-more request is started per reset.
     */
    var loadmore = false
    lateinit var commentHelper: CommentHelper
    /**
     * Gates tapping to toggle the menu, history saving when hidden, the read analytics event and
     * per-chapter comment counts; onResult sets it back to false.
     */
    var isReading = false
    var totalDy = 0
    /**
     * Starts from the global default, or empty when that is null, and is replaced by a random hot
     * comic name once hotList arrives.
     */
    var default_search: String = Constants.default_search ?: ""

    lateinit var scaleAdapter: ReadScaleHFAdapter
    lateinit var linearLayoutManager: CanLinearLayoutManager


    /**
     * setUserVisibleHint, getScalePosition and notifyAdapter return early until this is set,
     * because the views and lateinit fields only exist after initView.
     */
    var isInit = false

    override fun initView(savedInstanceState: Bundle?) {
        isInit = true
        comic_id = arguments?.getString("comic_id") ?: ""
        chapter_id = arguments?.getString("chapter_id") ?: ""
        // Missing arguments or a missing key both give -1, which means the comic id is not taken
        // from the activity.
        position = arguments?.getInt("position", -1) ?: -1
        comic_show_source = arguments?.getString("comic_show_source") ?: ""
        act = activity as BaseReaderActivity
        commentHelper = CommentHelper()
        scaleAdapter = ReadScaleHFAdapter(can_content_view, this)
        can_content_view.adapter = scaleAdapter
        linearLayoutManager = CanLinearLayoutManager(context)
        // Lays out an extra screen width beyond the visible area, so neighbouring pages are
        // prepared before they scroll in.
        linearLayoutManager.setExtraLayoutSpace(AutoLayoutConifg.getInstance().screenWidth)

        if (position > -1) {
            comic_id = act.getCurrentComicId(position) ?: ""
        }

        // The show event is sent once per visible period; setUserVisibleHint clears the flag when
        // the page is hidden.
        if (userVisibleHint) {
            if (!isSendUmengShow) {
                UMengHelper.getInstance().onComicShowEvent(context, comic_show_source, comic_id)
                isSendUmengShow = true
            }
        }

        refresh_layout.setOnRefreshListener(InitViewRefreshListener(this))
        // Pull-to-refresh, with a header reading "pull down to view history", is enabled only when
        // the host is ReaderActivity; load-more by pulling is always off.
        refresh_layout.setRefreshEnabled(context is ReaderActivity)
        refresh_layout.setLoadMoreEnabled(false)
        refresh_layout.setRefreshBackgroundColor(Color.parseColor("#0A0A0F"))
        can_refresh_header.setTopShow(staticStatusBarHeight)
        can_refresh_header.setTvRefreshStr("下拉查看历史")
        can_refresh_header.setRefreshingStr("")


        // The progress spinner stays until comicDBean emits, and that observer then hides it.
        loading_view.setProgress(true, false, "")

        can_content_view.layoutManager = linearLayoutManager
        can_content_view.setCanDoubleScale(false)
        viewModel.comicDBean.observe(this, Observer {
            KLog.e("android:comic_id" + it?.comic_id)
            loading_view.setProgress(false, false, "")
            loading_view.visibility = View.GONE

            // The first guide is shown only for the position value 9999.
            if (position == 9999) {
                showGuideReader1()
            }
            // The share count is shown only when it is positive; otherwise it keeps the zero set
            // at the end of initView.
            if ((it?.share_count ?: 0L) > 0L) {
                mcv_control.setShareCount(it!!.share_count)
            }

        })


        this@ReaderPagerFragment.viewModel.readBeanList.observe(this@ReaderPagerFragment, Observer { itemList ->
            KLog.e("android:position" + position)
            // A null list, as set by refreshComicData, leaves the old pages in the adapter, but
            // both refresh indicators are completed in either case.
            if (itemList != null) {
                scaleAdapter.childList.clear()
                scaleAdapter.childList.addAll(itemList)
                scaleAdapter.notifyDataSetChangedSafely()
            }
            refresh_layout.refreshComplete()
            refresh_layout.loadMoreComplete()
        })


        // dataLoadView is handled by a separate observer class that is given the view model and
        // this fragment.
        viewModel.dataLoadView.observe(this, InitViewObserver<Int>(viewModel, this))
        viewModel.readBarrageList.observe(this, Observer { data ->
            if (data != null)
                // Barrages are merged, not replaced, so the barrages of earlier chapters stay in
                // the map; the adapter is redrawn even when the data is null.
                barrageMap.putAll(data)
            scaleAdapter.notifyDataSetChangedSafely()
        })
        viewModel.hotList.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                // Math.random() is in [0, 1), so the index stays in range: with 5 names and 0.93,
                // 0.93 × 5 = 4.65 truncates to 4.
                val pos = (Math.random() * it.size).toInt()
                default_search = it[pos].comic_name
                mcv_control.setDefaultSearch(default_search)
            }
        })
        App.INSTANCE.isAdOff.observe(this, Observer {
            scaleAdapter.notifyDataSetChangedSafely()
            // Each change redraws the pages, but the control view's ad is hidden only when ads are
            // switched off (true).
            if (it) {
                mcv_control.hideAdv()
            }
        })

        App.INSTANCE.dataIntent.observe(this, Observer {
            try {
                when {
                    it?.action == "ACTION_UPDATE_FOCUS" -> when {
                        it.hasExtra("comic_id") -> {
                            val comicIds = it.getStringExtra("comic_id")
                            if (!TextUtils.isEmpty(comicIds)) {
                                // The ids come as one comma-separated string: "12,34" with act
                                // "delete" and this comic "34" calls updateFocusStatus(false), and
                                // an unmatched id changes nothing.
                                val ids = comicIds.split(",")
                                if (it.hasExtra("act")) {
                                    val action = it.getStringExtra("act")
                                    if ("delete" == action) {
                                        ids.forEach {
                                            if (it == this.comic_id) {
                                                updateFocusStatus(false)
                                            }
                                        }
                                    } else if ("add" == action) {
                                        ids.forEach {
                                            if (it == this.comic_id) {
                                                updateFocusStatus(true)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    it?.action == "ACTION_SWITCH_DAY_NIGHT_MODE" ->
                        mcv_control.setDayNightMode()
                    // The barrage switch is applied only when the intent carries "isOpen".
                    it?.action == "ACTION_UPDATE_DM_STATUS" ->{
                        if(it.hasExtra("isOpen")){
                            val isOpen = it.getBooleanExtra("isOpen", false)
                            mcv_control.setDanmuStatus(isOpen)
                        }
                    }
                    it?.action == "ACTION_SWITCH_COMMENT_SHOW_STATUS" ->
                        scaleAdapter.notifyDataSetChangedSafely()
                }
            } catch (e: Throwable) {
                // Any exception thrown while handling an app-wide intent is printed and dropped,
                // so one bad intent does not break later ones.
                e.printStackTrace()
            }
        })
        App.INSTANCE.dataUserBean.observe(this, Observer {
            mcv_control.updateUserHead()
        })
        initListener()

        // The counts start at zero until real values arrive; the focus lookup reports
        // asynchronously, and any non-null result counts as focused.
        mcv_control.setShareCountZero()
        mcv_control.setCommentCountZero()
        focusHelper.findFocus(comic_id) {
            updateFocusStatus(it != null)
        }
        // The early return also skips getHotData, so such a fragment loads neither comic data nor
        // hot names here.
        if (position > -1) {
            // fragments before the first index of a multi-comic reader load later
            if (act.isMoreFragment() && this.position < act.first_index) {
                return
            }
        }
        initComicData()

        viewModel.getHotData()
    }

    /**
     * The old pages are kept aside before the list is cleared, so onDestroyView still releases
     * their ad views. The adapter keeps showing them until the new list arrives.
     */
    fun refreshComicData(comicId: String) {
        this.comic_id = comicId
        viewModel.readBeanList.value?.let { discardedReadBeans.addAll(it) }
        viewModel.readBeanList.value = null
        // Reloading only sets readBeanList later, so the adapter keeps the old pages until then.
        initComicData()
    }

    /**
     * Grows with every refreshComicData call and is emptied only in onDestroyView.
     */
    private val discardedReadBeans = ArrayList<ReadBean>()

    private fun initComicData() {
        // Runs on the main thread and waits 50 ms before InitComicDataCoroutine is invoked with
        // this fragment.
        GlobalScope.launch(Dispatchers.Main) {
            delay(50)
            InitComicDataCoroutine(this@ReaderPagerFragment)()
        }
    }

    var isFocus = false
    var isInItGuideReader12 = false
    var isInItGuideReader3 = false
    override fun onResume() {
        super.onResume()
        // Each resume sets the focus lookup key back to "comic_id".
        findFocusId = "comic_id"
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    private fun initListener() {
        loading_view.setOnTryAgainOnClickListener(View.OnClickListener {

            // In ReaderActivity with no comic id yet, retry asks the activity to reset its data,
            // because there is no comic to reload; otherwise the same comic is loaded again.
            if (act is ReaderActivity && TextUtils.isEmpty(this@ReaderPagerFragment.comic_id)) {
                loading_view.setProgress(true, false, "")
                (act as ReaderActivity).resetData()
            } else {
                loading_view.setProgress(true, false, "")
                initComicData()
            }
        })
        can_content_view.setOnGestureListener(object : CanScaleRecyclerView.OnGestureListener {
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                if (isReading) {
                    if (can_content_view.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        // With idle time 1000 ms and a tap at 1200 ms the gap is 200 ms, so the
                        // tap is ignored; the menu toggles only once reading has started and the
                        // list is idle.
                        if (System.currentTimeMillis() - act.getIdleTime() > 300) //避免刚滑动结束就进入
                            mcv_control.showHideMenu()
                    }
                }
                // Single taps are always reported as consumed, even when they do nothing.
                return true
            }

            // Double tap, long press and scale all return false, so none of them is consumed here;
            // double scaling is also turned off in initView.
            override fun onDoubleTap(e: MotionEvent): Boolean {
                return false
            }

            override fun onLongClick(e: MotionEvent): Boolean {
                return false
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                return false
            }

        })
        // Scroll tracking and the control view's callbacks are delegated to separate classes that
        // are given this fragment.
        can_content_view.addOnScrollListener(ReaderScrollListener(this))

        mcv_control.setOnControlListener(ReaderControlListener(this))
    }

    fun danmuRefresh() {

        val childCount = can_content_view.childCount
        // The range includes childCount itself; getChildAt returns null for that index, and the
        // null check skips it.
        for (i in 0..childCount) {
            val child = can_content_view.getChildAt(i)
            if (child != null) {
                val danmuView = child.findViewById<DanmuBackView>(R.id.danmu_view)
                if (danmuView != null) {
                    val position = linearLayoutManager.getPosition(child)
                    val item = this.scaleAdapter.getItem(position)

                    // Keys are chapter id plus the one-based page: chapter "88" at itemPosition 0
                    // gives "88_1", the same form as the keys in barrageMap.
                    val chapter_pos_key = item.chapter_id + "_" + (item.itemPosition + 1)
                    if (barrageMap.containsKey(chapter_pos_key)) {

                        val barrageBean = barrageMap[chapter_pos_key]
                        if (barrageBean?.data != null && barrageBean.data!!.isNotEmpty()) {

                            // A list of a different size is added to the view, one of the same
                            // size replaces the view's list, and either way playback starts.
                            if (danmuView.danmu_list.size != barrageBean.data!!.size) {
                                danmuView.addDanmuList(barrageBean.data)
                                danmuView.start()
                            } else {
                                danmuView.setDanmuList(barrageBean.data)
                                danmuView.start()
                            }
                        } else {
                            // A page with no barrages, or an empty list, only stops a running view
                            // and never starts it.
                            if (danmuView.isRunning) {
                                danmuView.stop()
                            }
                        }
                    } else {
                        if (danmuView.isRunning) {
                            danmuView.stop()
                        }
                    }

                }
            }
        }
    }

    fun onLoadMore(bean: ReadBean?) {
        if (loadmore)
            return

        // A null bean returns without setting loadmore, so a later call with a real bean still
        // loads.
        if (bean == null) {
            return
        }

        loadmore = true

        // The page that triggered the load is saved as history both through the helper and through
        // the view model before the bottom request.
        historyHelper.saveHistoryLocalAndNet(bean.chapterBean, bean.itemPosition, true)
        viewModel.saveHistoryToLocal(bean, true)
        viewModel.questBottom(bean)
    }

    // 当前观看的SET 防止多次请求
    var barrageChapterList = HashSet<String>()
    /**
     * Keyed as chapterId_page; filled from readBarrageList and read by danmuRefresh.
     */
    var barrageMap: MutableMap<String, BarrageBean> = ArrayMap()
    fun getBarrage(comicId: String, chapterId: String, size: Int) {
        // The chapter is marked before the request, so each chapter is requested at most once for
        // the fragment's life, even if that request fails.
        if (barrageChapterList.contains(chapterId))
            return

        barrageChapterList.add(chapterId)
        viewModel.getBarrage(comicId, chapterId, size)
    }


    /**
     * Ad views held by the pages of the current and earlier lists are destroyed together with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // The control view is reached through a null-tolerant call because the synthetic view
        // reference may already be null here.
        mcv_control?.onDestroy()
        val list = viewModel.readBeanList.value
        list?.forEach {
            AddViewUtils.destroy(it.adList)
        }
        discardedReadBeans.forEach {
            AddViewUtils.destroy(it.adList)
        }
        // Clearing means a later view of this fragment does not destroy the same ad views again.
        discardedReadBeans.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    val historyHelper = HistoryHelper()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Visibility changes before initView are ignored, because the views and helpers are not
        // ready.
        if (!isInit) {
            return
        }

        // Leaving while reading saves the page in the middle of the screen as history; pages
        // without a chapterBean are skipped and errors are swallowed.
        if (!isVisibleToUser && isReading) {
            try {
                val currentReadBean = getCurrentReadBean()
                currentReadBean?.apply {
                    if (chapterBean != null) {
                        historyHelper.saveHistoryLocalAndNet(chapterBean, itemPosition, true)
                        viewModel.saveHistoryToLocal(currentReadBean, true)
                    }
                }
            } catch (e: Throwable) {
            }
        }

        // Each time the page becomes visible the show event is sent, plus the read event when
        // reading; hiding clears both flags, so the next visible period reports again.
        if (isVisibleToUser) {
            if (isReading) {
                UMengHelper.getInstance().onComicShowEvent(context, comic_show_source, comic_id)
                UMengHelper.getInstance().onComicReadEvent(context, comic_show_source, comic_id)
                isSendUmengShow = true
                isSendUmengRead = true
            } else {
                UMengHelper.getInstance().onComicShowEvent(context, comic_show_source, comic_id)
                isSendUmengShow = true
            }
        } else {
            isSendUmengShow = false
            isSendUmengRead = false
        }
    }

    override fun getClassName(): String {
        // getInt never returns null, so the check only covers missing arguments, which give 0; the
        // position field is overwritten too, and position 3 yields the base name plus "3".
        position = if (arguments?.getInt("position") == null) 0 else arguments?.getInt("position")!!
        return super.getClassName() + position
    }

    /**
     * The integer alpha is passed on as a float to each visible barrage view; pages without a
     * barrage view are skipped.
     */
    fun changeDanmuAlpha(alpha: Int) {

        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
        // Each visible page is looked up by its adapter position: with the extra layout space the
        // layout manager also keeps pages above the first visible one as children, so a child index
        // is not the position minus the first visible position.
        for (index in firstVisibleItemPosition..lastVisibleItemPosition) {
            val child = linearLayoutManager.findViewByPosition(index)
            if (child != null) {
                val danmuView = child.findViewById<DanmuBackView>(R.id.danmu_view)
                danmuView?.changeAlpha(alpha.toFloat())
            }
        }
    }

    /**
     * Same visible-position walk as changeDanmuAlpha, passing the speed unchanged.
     */
    fun changeDanmuSpeed(speed: Int) {
        val firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
        for (index in firstVisibleItemPosition..lastVisibleItemPosition) {
            val child = linearLayoutManager.findViewByPosition(index)
            if (child != null) {
                val danmuView = child.findViewById<DanmuBackView>(R.id.danmu_view)
                danmuView?.changeSpeed(speed)
            }
        }
    }

    fun showGuideReader1() {
        // The flag allows only one showing per fragment instance, and dismissing it chains into
        // the second guide.
        if (isInItGuideReader12)
            return

        isInItGuideReader12 = true
        var animationDrawable: AnimationDrawable? = null
        CanGuide.Builder(context as Activity, "READ_GUIDE_1")
                .setIsStatusBarHeight(false)
                .setLayoutId(R.layout.guide_reader_1)
                .setOnCanGuideListener(object : OnCanGuideListener {
                    override fun onShow(dialog: CanGuide?) {
                        if (dialog == null) {
                            return
                        }
                        try {
                            // The animation is set as the placeholder of iv_anime and started only
                            // when the drawable really is an AnimationDrawable; any failure leaves
                            // the guide without animation.
                            val animeDrawable = ContextCompat.getDrawable(context!!, R.drawable.anime_guide_reader_1)
                            val iv_anime = dialog.findViewById<SimpleDraweeView>(R.id.iv_anime)
                            iv_anime.hierarchy?.setPlaceholderImage(animeDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
                            if (animeDrawable is AnimationDrawable) {
                                animationDrawable = animeDrawable
                                animationDrawable?.start()
                            }
                        } catch (e: Throwable) {
                        }
                    }

                    // The running animation is stopped before the next guide opens.
                    override fun onDismiss(dialog: CanGuide) {
                        animationDrawable?.stop()
                        showGuideReader2()
                    }
                }).show()
    }

    /**
     * Has no flag of its own; in this file it is reached only when the first guide is dismissed.
     */
    fun showGuideReader2() {
        var animationDrawable: AnimationDrawable? = null
        CanGuide.Builder(context as Activity, "READ_GUIDE_2")
                .setIsStatusBarHeight(false)
                .setLayoutId(R.layout.guide_reader_2)
                .setOnCanGuideListener(object : OnCanGuideListener {
                    override fun onShow(dialog: CanGuide?) {
                        if (dialog == null) {
                            return
                        }
                        try {
                            val animeDrawable = ContextCompat.getDrawable(context!!, R.drawable.anime_guide_reader_2)
                            val iv_anime = dialog.findViewById<SimpleDraweeView>(R.id.iv_anime)
                            iv_anime.hierarchy?.setPlaceholderImage(animeDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
                            if (animeDrawable is AnimationDrawable) {
                                animationDrawable = animeDrawable
                                animationDrawable?.start()
                            }
                        } catch (e: Throwable) {
                        }
                    }

                    override fun onDismiss(dialog: CanGuide) {
                        animationDrawable?.stop()
                    }
                }).show()
    }

    fun showGuideReader3() {
        // Uses its own flag, independent of the first two guides, so it too shows at most once per
        // fragment instance.
        if (isInItGuideReader3)
            return

        isInItGuideReader3 = true
        var animationDrawable: AnimationDrawable? = null
        CanGuide.Builder(context as Activity, "READ_GUIDE_3")
                .setIsStatusBarHeight(false)
                .setLayoutId(R.layout.guide_reader_3)
                .setOnCanGuideListener(object : OnCanGuideListener {
                    override fun onShow(dialog: CanGuide?) {
                        if (dialog == null) {
                            return
                        }
                        try {
                            val animeDrawable = ContextCompat.getDrawable(context!!, R.drawable.anime_guide_reader_3)
                            val iv_anime = dialog.findViewById<SimpleDraweeView>(R.id.iv_anime)
                            iv_anime.hierarchy?.setPlaceholderImage(animeDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
                            if (animeDrawable is AnimationDrawable) {
                                animationDrawable = animeDrawable
                                animationDrawable?.start()
                            }
                        } catch (e: Throwable) {
                        }
                    }

                    override fun onDismiss(dialog: CanGuide) {
                        animationDrawable?.stop()
                    }
                }).show()
    }

    fun getRecyclerView(): CanScaleRecyclerView = can_content_view

    fun getComicBean() = viewModel.comicDBean.value
    /**
     * JvmName renames this getter because a property named currentReadBean would otherwise compile
     * to the same JVM getCurrentReadBean() signature as the function below.
     */
    val currentReadBean: ReadBean? @JvmName("currentReadBeanValue") get() = getCurrentReadBean()
    fun getCurrentReadBean(): ReadBean? {
        val scalePosition = getScalePosition()
        // A negative position, from an uninitialised fragment, a missing view or an empty list,
        // gives null instead of an adapter lookup.
        if (scalePosition < 0) {
            return null
        }
        return scaleAdapter.getItem(scalePosition)
    }

    // Adapter position of the item crossing the vertical middle of the screen
    fun getScalePosition(): Int {
        if (!isInit) {
            return -1
        }
        if (can_content_view == null) {
            return -1
        }
        // With one visible item that item is returned. Otherwise the first item whose top to
        // bottom range holds half the display height wins: at height 2000 the centre is 1000, an
        // item at y = -300 with height 800 misses, and the next at y = 500 with height 1200
        // matches. If nothing matches, 0 is returned.
        var scalePosition = 0
        val manager = can_content_view.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = manager.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = manager.findLastVisibleItemPosition()
        // On an empty list both visible positions are -1, so -1 is returned.
        if (lastVisibleItemPosition == firstVisibleItemPosition) {
            scalePosition = firstVisibleItemPosition
        } else {
            val centerY = resources.displayMetrics.heightPixels / 2
            for (index in firstVisibleItemPosition..lastVisibleItemPosition) {
                val itemView = manager.findViewByPosition(index)!!
                val top = itemView.y
                val bottom = itemView.height + top
                if (centerY >= top && centerY <= bottom) {
                    return index
                }
            }
        }
        return scalePosition
    }

    fun onHomepageClickEvent(elementText: String) {
        try {
            val chapter_name: String? = getCurrentReadBean()?.chapter_name
            val chapter_id: String? = getCurrentReadBean()?.chapter_id
            val comic_name: String? = getComicBean()?.comic_name
            val author_name: String? = getComicBean()?.author_name
            // A string template turns a missing comic bean into the text "null" rather than a null
            // value.
            val copyright_type: String = "${getComicBean()?.copyright_type_str}"
            UMengHelper.getInstance().onHomepageClickEvent(
                context,
                view,
                elementText,
                comic_id, comic_name, author_name, copyright_type, chapter_id, chapter_name
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Holds the chapter whose count was last requested; "0" stands for the count of the comic as a
     * whole.
     */
    private var lastSetChapter = ""
    fun setCommentCount() {
        if (isReading) {
            val currentReadBean = getCurrentReadBean()
            // Asking again for the same chapter does nothing, so scrolling within one chapter
            // fetches no new counts.
            if (lastSetChapter == currentReadBean?.chapter_id) {
                return
            }
            if (currentReadBean == null) {
                setComicCommentCount(0.toString())
            } else {
                // A page without a chapter id falls back to "0", the comic-wide count.
                setComicCommentCount(currentReadBean.chapter_id ?: 0.toString())
            }
        } else {
            if (lastSetChapter != 0.toString()) {
                setComicCommentCount(0.toString())
            }
        }
    }

    /**
     * Caches only positive counts, so a chapter that returned zero or null is fetched again the
     * next time it is asked for.
     */
    var commentCountMap = HashMap<String, Long>()
    private fun setComicCommentCount(chapterId: String) {
        // Recorded before the asynchronous fetch, so repeated calls for this chapter stop early
        // even while the request is still running.
        lastSetChapter = chapterId
        if (commentCountMap.containsKey(chapterId)) {
            mcv_control.setCommentCount(commentCountMap[chapterId] ?: 0L)
        } else {
            commentHelper.getCommentCount(comic_id, chapterId, {

                // Zero or null shows zero without caching, and errors are ignored by the empty
                // callback.
                if ((it ?: 0L) > 0L) {
                    commentCountMap[chapterId] = it ?: 0L
                    mcv_control.setCommentCount(it!!)
                } else {
                    mcv_control.setCommentCountZero()
                }
            }, { })
        }
    }

    var isSendUmengShow = false
    var isSendUmengRead = false

    fun notifyAdapter() {
        // Calls made before initView are dropped because scaleAdapter is not yet set.
        if (!isInit) return
        scaleAdapter.notifyDataSetChangedSafely()
    }

    var findFocusId = "comic_id"
    var toAuthorDetail = false
    val focusHelper = FocusHelper()

    /**
     * The state is kept even when the control view is already gone.
     */
    fun updateFocusStatus(focus: Boolean) {
        isFocus = focus
        mcv_control?.updateFocusStatus(isFocus)
    }

    var authorDetailBean = AuthorDetailBean()

    override fun onResult(bean: ChapterBean) {
        // An empty chapter id keeps the current chapter, but the list still scrolls to the top and
        // reading is reset, so taps do not toggle the menu until reading starts again.
        if (!TextUtils.isEmpty(bean.chapter_id)) {
            chapter_id = bean.chapter_id!!
            viewModel.switchChapter(chapter_id)
        }
        linearLayoutManager.scrollToPositionWithOffset(0, 0)
        totalDy = 0
        isReading = false
    }
}
