/*
 * Shows a comic's chapters as a four-column grid in a dialog pinned to the bottom of the screen,
 * marks each chapter as read or downloaded, and returns the tapped chapter through OnCallBack. The
 * constructor sets up the window, the list, the sort toggle and the batch-download button, then
 * calls initData. initData reads history on the IO dispatcher and, back on the main thread, merges
 * it and the download records into the chapter beans before handing them to the adapter. show adds
 * a banner ad and dismiss destroys it. Batch download asks AdvUpHelper for an ad first: with none
 * it opens DetailDownLoadActivity at once, otherwise it asks the user to watch a video.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.candialog.CanAppCompatDialog
import com.canyinghao.canrecyclerview.GridLayoutManagerFix
import com.canyinghao.canrecyclerview.HorizontalDividerItemDecoration
import com.canyinghao.canrecyclerview.VerticalDividerItemDecoration
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.NewBannerHelper
import com.daltavex.allfree.adsdk.toutiao.TTVideoAdvHelper
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.putObjectExt
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.model.ChapterBean
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.ReadHistoryBean
import com.daltavex.allfree.ui.adapter.DetailsCatalogDialogAdapter
import com.daltavex.allfree.ui.detail.DetailDownLoadActivity
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.view.progress.ProgressLoadingView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the adapter's item click listener, so chapter taps arrive in onClick. callBack may be
 * null, in which case a tap only closes the dialog.
 */
class DetailCatalogDialog(val act: Context, var readBean: ReadBean, callBack: OnCallBack?) : CanAppCompatDialog(act, R.style.verificationDialog), DetailsCatalogDialogAdapter.OnItemClickListener {

    private var mCallBack: OnCallBack? = null
    /**
     * Set once in init from readBean.comicBean. The dialog cannot be built without it.
     */
    private var comicBean: ComicDBean
    private var adapter: DetailsCatalogDialogAdapter? = null
    /**
     * Index in chapters of the chapter that readBean points at. It stays 0 when no chapter
     * matches, so the list then opens at the top.
     */
    private var readPosition = 0
    /**
     * False means the original chapter order, true means reversed. Only the ll_sort click toggles
     * it.
     */
    var isDesc = false

    init {
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            // Clearing the decor padding, together with the MATCH_PARENT width, lets the sheet
            // reach both screen edges.
            window.decorView.setPadding(0, 0, 0, 0)
            // 设置窗口背景色透明
            window.setBackgroundDrawableResource(com.daltavex.allfree.R.color.colorTransparent)
            // The attributes are copied, edited and assigned back. Only the assignment applies
            // them to the window.
            val lp = window.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = com.daltavex.allfree.R.style.DialogAnimation
            window.attributes = lp
        }

        // Throws when the ReadBean carries no comic.
        comicBean = readBean.comicBean ?: throw NullPointerException()
        mCallBack = callBack
        setContentView(com.daltavex.allfree.R.layout.dialog_details_catalog)//与布局绑定
        // The loading indicator stays visible until initData's callback hides it.
        findViewById<ProgressLoadingView>(R.id.loadingView).visibility = View.VISIBLE
        findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(true, false, "")

        setCancelable(true)
        setCanceledOnTouchOutside(true)

        findViewById<RecyclerView>(com.daltavex.allfree.R.id.can_content_view).layoutManager = GridLayoutManagerFix(context, 4)
        // Color.alpha(0) is 0, a fully transparent colour, so both decorations act only as 10dp
        // gaps between cells.
        val verticalDecoration = VerticalDividerItemDecoration.Builder(context)
                .color(Color.alpha(0))
                .size(dp2px(context, 10))
                .newStyle()
                .build()
        val horizontalDecoration = HorizontalDividerItemDecoration.Builder(context)
                .color(Color.alpha(0))
                .size(dp2px(context, 10))
                .newStyle()
                .build()

        findViewById<RecyclerView>(com.daltavex.allfree.R.id.can_content_view).addItemDecoration(verticalDecoration)
        findViewById<RecyclerView>(com.daltavex.allfree.R.id.can_content_view).addItemDecoration(horizontalDecoration)
        adapter = DetailsCatalogDialogAdapter(findViewById(com.daltavex.allfree.R.id.can_content_view), this)
        adapter?.onClickListener = this
        findViewById<RecyclerView>(com.daltavex.allfree.R.id.can_content_view).adapter = adapter

        findViewById<LinearLayout>(com.daltavex.allfree.R.id.ll_sort).setOnClickListener {
            // Taps are ignored while the comic has no chapters, so the colours and isDesc never
            // change over an empty list.
            if(comicBean.chapters.isNullOrEmpty()){
                return@setOnClickListener
            }
            if(isDesc) {
                isDesc = false
                // The FFD73B colour marks whichever order is active and the other label is dimmed.
                findViewById<TextView>(R.id.tv_asc).setTextColor(context.resources.getRColor(R.color.color_FFD73B))
                findViewById<TextView>(R.id.tv_desc).setTextColor(context.resources.getRColor(R.color.colorWhite4))
                UMengHelper.getInstance().onEventPopupClick(context, "漫画功能页-目录", "com.daltavex.allfree.view.dialog.DetailCatalogDialog", "正序", null, null, "")
            }
            else{
                isDesc = true
                findViewById<TextView>(R.id.tv_asc).setTextColor(context.resources.getRColor(R.color.colorWhite4))
                findViewById<TextView>(R.id.tv_desc).setTextColor(context.resources.getRColor(R.color.color_FFD73B))
                UMengHelper.getInstance().onEventPopupClick(context, "漫画功能页-目录", "com.daltavex.allfree.view.dialog.DetailCatalogDialog", "倒序", null, null, "")
            }
            // Reverses the adapter's list in place instead of sorting it, so two taps restore the
            // original order. Each bean keeps its read and download flags as it moves.
            adapter?.list?.reverse()
            adapter?.notifyDataSetChanged()
        }

        //批量下载：有广告时先弹窗提示观看视频，否则直接进入下载页
        findViewById<LinearLayout>(com.daltavex.allfree.R.id.ll_download).setOnClickListener {
            UMengHelper.getInstance().onEventPopupClick(context, "漫画功能页-目录", "com.daltavex.allfree.view.dialog.DetailCatalogDialog", "批量下载", null, null, "")
            // A null response means no ad applies, and the download page opens straight away.
            AdvUpHelper.getInstance().getSDKDetailAdvDown(object: AdvUpHelper.AdvCallBack{
                override fun onResponseAdvCallBack(obj: Any?) {
                    if(obj == null){
                        // Passes the comic id, the comic name (empty when there is no comic) and
                        // the current chapter id. putObjectExt can return null, which is why the
                        // extras are added only when the bundle is non-null.
                        val bundle = Bundle().putObjectExt("comic_id", readBean.comicId)
                                .putObjectExt("comic_name", readBean.comicBean?.comic_name ?: "")
                                .putObjectExt("read_chapter_id", readBean.chapter_id)
                        val intent = Intent(context, DetailDownLoadActivity::class.java)
                        if (bundle != null) {
                            intent.putExtras(bundle)
                        }
                        context.startActivity(intent)
                        // Closes this dialog once the download screen has been started.
                        dismiss()
                    }
                    else{
                        // An ad applies, so a prompt asks the user to watch a video before
                        // downloading.
                        GeneralDialog(context)
                                .setSureBtnClickListener {
                                    // Publishes the comic to the shared App.INSTANCE.mComicBean
                                    // value before the ad flow begins.
                                    App.INSTANCE.mComicBean.value = readBean.comicBean
                                    try {
                                        // Requests the ad again. An OpenAdvBean plays a video, and
                                        // the download page opens only from onVideoComplete. Any
                                        // other result opens the page directly.
                                        AdvUpHelper.getInstance().getSDKDetailAdvDown(object: AdvUpHelper.AdvCallBack{
                                            override fun onResponseAdvCallBack(obj: Any?) {
                                                if(obj is OpenAdvBean){
                                                    TTVideoAdvHelper.getInstance().setVideo(act as BaseActivity, obj, readBean.comicId, object : TTVideoAdvHelper.OnTVAdvListener {
                                                        override fun onVideoComplete() {
                                                            val bundle = Bundle().putObjectExt("comic_id", readBean.comicId)
                                                                    .putObjectExt("comic_name", readBean.comicBean?.comic_name ?: "")
                                                                    .putObjectExt("read_chapter_id", readBean.chapter_id)
                                                            val intent = Intent(context, DetailDownLoadActivity::class.java)
                                                            if (bundle != null) {
                                                                intent.putExtras(bundle)
                                                            }
                                                            context.startActivity(intent)
                                                            dismiss()
                                                        }
                                                    }, 0, 54)
                                                }
                                                else{
                                                    val bundle = Bundle().putObjectExt("comic_id", readBean.comicId)
                                                            .putObjectExt("comic_name", readBean.comicBean?.comic_name ?: "")
                                                            .putObjectExt("read_chapter_id", readBean.chapter_id)
                                                    val intent = Intent(context, DetailDownLoadActivity::class.java)
                                                    if (bundle != null) {
                                                        intent.putExtras(bundle)
                                                    }
                                                    context.startActivity(intent)
                                                    dismiss()
                                                }
                                            }

                                        })
                                        UMengHelper.getInstance().onEventPopupClick(context, "批量下载-观看广告提示", "com.daltavex.allfree.view.dialog.GeneralDialog",
                                                "立即下载", null, null, "观看视频即可免费下载全本漫画")
                                    }catch (throwable: Throwable){
                                        throwable.printStackTrace()
                                    }
                                    it.dismiss()
                                }
                                .setCancelBtnClickListener {
                                    it.dismiss()
                                }
                                .setMsgMode()
                                .setSureText("立即下载").setSureTextColor(context.resources.getRColor(R.color.colorWhite))
                                .setCancelText("取消").setCancelTextColor(context.resources.getRColor(R.color.colorWhite6))
                                .setDialogMsg(Html.fromHtml(context.resources.getString(R.string.detail_comic_download_desc))).show()
                        // Logs that the watch-video prompt was shown. The click event is logged
                        // separately inside the confirm handler.
                        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.GeneralDialog", "批量下载-观看广告提示",
                                "观看视频即可免费下载全本漫画", "", "")
                    }
                }

            })
        }

        // Runs last because initData needs the adapter and the views set up above.
        initData()
    }

    /**
     * Fills the header labels at once, then fills the list asynchronously. Nothing is shown in the
     * grid until the history callback runs.
     */
    private fun initData() {
        val bean = comicBean
        // Throws when the ReadBean has no chapter id.
        adapter?.setReadChapterId(readBean.chapter_id ?: throw NullPointerException())
        // The chapter count comes from the comic bean, so it is set before any history loads. A
        // null chapters list throws here.
        findViewById<TextView>(R.id.tv_total).text = "共" + (bean.chapters?.size ?: throw NullPointerException()) + "话可免费畅读"
        findViewById<TextView>(R.id.tv_type).text = if (bean.serialize_type == 1) "连载中" else "已完结"
        // A null comic_id throws before any database work starts.
        getAllReadHistoryByComicId(bean.comic_id!!, {
            val readBeans = it
            var index = 0
            // Every bean is reset first so flags from an earlier opening do not carry over. A
            // chapter counts as read when any history row shares its id, and read_pages comes from
            // the last matching row. For example, with three chapters and history only for the
            // second, only the second ends with is_read true.
            bean.chapters!!.forEach { chapterBean ->
                chapterBean.is_read = false
                chapterBean.read_pages = 0
                readBeans.forEach { readBean ->
                    if (readBean.chapter_id == chapterBean.chapter_id){
                        chapterBean.is_read=true
                        chapterBean.read_pages= readBean.read_page
                    }
                }
            }
            // Download rows load synchronously here, on the main thread, unlike the history rows.
            val downloadBeans = KODE.DBA.downloadItemDao().loadByComicId(bean.comic_id!!)
            // urls becomes the last matching download's urls, or an empty string when the chapter
            // was never downloaded.
            bean.chapters!!.forEach { chapterBean ->
                chapterBean.urls=""
                downloadBeans.forEach { download ->
                    if(download.chapter_id==chapterBean.chapter_id){
                        chapterBean.urls = download.urls
                    }
                }
                // For example, if readBean's chapter is the third bean, index is 2 at that point,
                // so readPosition becomes 2 and the grid scrolls there.
                if(readBean.chapter_id==chapterBean.chapter_id){
                    readPosition = index
                }
                index++
            }
            findViewById<ProgressLoadingView>(R.id.loadingView).visibility = View.GONE
            findViewById<ProgressLoadingView>(R.id.loadingView).setProgress(false, false, "")
            // The list is assigned only after both merges, so the adapter receives the final
            // flags.
            adapter?.list = bean.chapters!!
            findViewById<RecyclerView>(com.daltavex.allfree.R.id.can_content_view).scrollToPosition(readPosition)
        })
    }

    /**
     * The job runs on GlobalScope, so closing the dialog does not cancel it. The query runs on IO
     * and the callback always runs on Main.
     */
    private fun getAllReadHistoryByComicId(comic_id: String, callback: (List<ReadHistoryBean>) -> Unit) {
        GlobalScope.launch {
            val readBeans = withContext(Dispatchers.IO) {
                KODE.DBA.readHistoryDao().loadAllByComicId(comic_id)
            }
            withContext(Dispatchers.Main) {
                callback(readBeans)
            }
        }
    }

    /**
     * Closes first, then forwards the chapter. A null bean only closes the dialog.
     */
    override fun onClick(bean: ChapterBean?) {
        dismiss()
        bean?.let { mCallBack?.onResult(it) }
    }

    /**
     * Created on the first ad response and reused on later shows. dismiss destroys the banner but
     * keeps this reference.
     */
    var bannerHelper : NewBannerHelper?=null
    /**
     * Fills fr_ad only when the response is an OpenAdvBean. Any other response leaves the slot
     * empty.
     */
    fun addAdv(){
        AdvUpHelper.getInstance().getSDKDetailAdvUp(object: AdvUpHelper.AdvCallBack{
            override fun onResponseAdvCallBack(obj: Any?) {
                if (obj != null && obj is OpenAdvBean) {
                    if (bannerHelper == null) {
                        bannerHelper = NewBannerHelper.getInstance()
                    }
                    bannerHelper?.setBanner(act, obj, findViewById<FrameLayout>(com.daltavex.allfree.R.id.fr_ad))
                }
            }

        })
    }

    /**
     * Requests a banner and logs the popup view each time the dialog is shown, not only the first
     * time.
     */
    override fun show() {
        super.show()
        addAdv()
        UMengHelper.getInstance().onPopupViewEvent(context, "com.daltavex.allfree.view.dialog.DetailCatalogDialog", "漫画功能页-目录", "", "", "")
    }

    /**
     * Every close path in this class goes through here, so each one releases the banner.
     */
    override fun dismiss() {
        super.dismiss()
        bannerHelper?.destroy()
    }

    /**
     * Receives the chapter the user tapped, after the dialog has already been dismissed.
     */
    interface OnCallBack {
        fun onResult(bean: ChapterBean)
    }
}
