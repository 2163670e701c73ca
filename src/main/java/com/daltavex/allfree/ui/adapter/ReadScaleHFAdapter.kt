/*
 * Shows one chapter of a comic as a vertical RecyclerView list of page images, plus header, footer
 * and two kinds of ad rows chosen by each ReadBean's type. setChildView binds a page: it starts or
 * stops its danmu overlay from the fragment's barrageMap, then questImage loads the picture.
 * Fresco loads from the local path or the URL. Once the size is known, update scales the row to
 * the screen width plus navigationBarHeight. Very tall or very wide pages go to resize, which
 * shows them in a SubsamplingScaleImageView. The ReadBean is shared state: its w, h, isResize,
 * isLocalFail and path fields are written during loading and steer later binds of the same page.
 */
package com.daltavex.allfree.ui.adapter

import android.graphics.drawable.Animatable
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.canyinghao.canadapter.CanHolderHelper
import com.canyinghao.canadapter.CanRVHeaderFooterAdapter
import com.canyinghao.canadapter.CanRViewHolder
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.listener.BaseRequestListener
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.gdt.GdtNativeHelper
import com.daltavex.allfree.adsdk.toutiao.AddViewUtils
import com.daltavex.allfree.adsdk.toutiao.FeedCallBack
import com.daltavex.allfree.adsdk.toutiao.TTVideoAdvHelper
import com.daltavex.allfree.api.CodeException
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.SdkTypeBean
import com.daltavex.allfree.ui.mine.MyFeedbackActivity
import com.daltavex.allfree.ui.reader.BaseReaderActivity
import com.daltavex.allfree.ui.reader.ReadFooterView
import com.daltavex.allfree.ui.reader.ReadHeadView
import com.daltavex.allfree.ui.reader.ReaderPagerFragment
import com.daltavex.allfree.utils.PreferenceUtil
import com.daltavex.allfree.view.danmu.DanmuBackView
import com.daltavex.allfree.view.dialog.AdOffDialog
import com.daltavex.allfree.view.dialog.DetailCatalogDialog
import com.daltavex.allfree.view.preview.subsampling.ImageSource
import com.daltavex.allfree.view.preview.subsampling.SubsamplingScaleImageView
import com.socks.library.KLog
import java.io.File

class ReadScaleHFAdapter(recyclerView: RecyclerView, fragment: ReaderPagerFragment) :
    CanRVHeaderFooterAdapter<ReadBean, ReadBean, ReadBean>(
        recyclerView,
        R.layout.item_read_scale,
        0,
        0
    ) {
    /**
     * Used as both the width and the height of the Fresco ResizeOptions, so decoding is bounded by
     * a square of this size.
     */
    private val picWidth = Utils.getPicWidth()
    /**
     * Placeholder row height for pages whose real size is still unknown (bean.w <= 0).
     */
    private val dp_600=App.INSTANCE.dp2px(600)
    /**
     * mContext must be a BaseReaderActivity, or this cast throws when the adapter is built.
     */
    private val context: BaseReaderActivity = mContext as BaseReaderActivity
    val fragment:ReaderPagerFragment
    init {
        this.fragment= fragment
    }
    /**
     * Added to the screen width in update and in onFinalImageSet, so rows come out wider than the
     * screen by this amount; it stays 0 until a caller sets it.
     */
    var navigationBarHeight: Int = 0

    /**
     * Danmu plays only when this fragment is the page the activity shows (act.currentIndex equals
     * fragment.position). The key joins the chapter id and the 1-based page, e.g. chapter_id 12
     * with itemPosition 0 gives "12_1". A missing key, or a null or empty list, stops a running
     * overlay.
     */
    override fun setChildView(helper: CanHolderHelper, position: Int, bean: ReadBean) {
        var danmu = helper.getView<View>(R.id.danmu_view)
        var danmu_view = danmu as DanmuBackView
        if(fragment.act.currentIndex==fragment.position) {
            val key = "${bean.chapter_id}_${(bean.itemPosition + 1)}"
            if (fragment.barrageMap.containsKey(key)) {
                var mBean = fragment.barrageMap[key]
                if (mBean?.data == null || mBean?.data!!.isEmpty()) {
                    if (danmu_view.isRunning()) {
                        danmu_view.stop()
                    }
                } else {
                    // A list whose size differs from the one on the view goes through
                    // addDanmuList; one of the same size replaces it with setDanmuList. Playback
                    // starts in both cases.
                    if (danmu_view.danmu_list.size != mBean?.data!!.size) {
                        danmu_view.addDanmuList(mBean?.data!!)
                        danmu_view.start()
                    } else {
                        danmu_view.setDanmuList(mBean?.data!!)
                        danmu_view.start()
                    }
                }
            } else {
                if (danmu_view.isRunning()) {
                    danmu_view.stop()
                }
            }
        }else{
            if (danmu_view.isRunning()) {
                danmu_view.stop()
            }
        }
        questImage(helper,bean,false,position)
        // Clearing path makes questImage take the URL branch, and isAgain = true lets its failure
        // handler show a toast.
        helper.getView<View>(R.id.tv_try_again).setOnClickListener {
            bean.path = ""
            questImage(helper, bean, true,position)
        }
        // Opens the feedback screen; the text built above, with comic, chapter, URL and last
        // error, is not passed on.
        helper.getView<View>(R.id.tv_report).setOnClickListener {
            StringBuilder()
                .append(
                    mContext.getString(
                        R.string.read_load_error_report, bean.comicBean?.comic_name, bean.chapter_name
                    )
                )
                .append(" url:").append(bean.url)
                .append(" error:").append(bean.errorMsg)
                .toString()
            MyFeedbackActivity.startActivity(mContext)
        }
    }

    /**
     * Resets the row to its loading state (fail panel hidden, index number shown), then shows the
     * page either in the scalable big view or in the Fresco drawee. The drawee's listeners can
     * later switch to the big view.
     */
    private fun questImage(helper:CanHolderHelper,bean:ReadBean,isAgain:Boolean,position: Int) {
        helper.setVisibility(R.id.ll_fail, View.GONE)
        helper.setVisibility(R.id.tv_index, View.VISIBLE)
        helper.setVisibility(R.id.image, View.VISIBLE)
        helper.setText(R.id.tv_index, "${(bean.itemPosition + 1)}")
        val simpleDraweeView = helper.getView(R.id.image) as SimpleDraweeView
        val imageBig = helper.getView(R.id.image_big) as SubsamplingScaleImageView
        imageBig.setCanScale(false)
        // For a page not yet measured, the drawee, the index text and the fail panel get a
        // placeholder size. E.g. a 1080 px wide screen with dp_600 = 1800 px and
        // navigationBarHeight 0 gives rows of 1080 x 1800.
        if (bean.w <= 0){
            var mWidth=mContext.resources.displayMetrics.widthPixels
            update(simpleDraweeView, mWidth, dp_600)
            var mTvIndex=helper.getTextView(R.id.tv_index)
            update(mTvIndex, mWidth,dp_600)
            update(helper.getView(R.id.ll_fail), mWidth, dp_600)
        }
        // A page already marked isResize skips Fresco and goes straight to the scalable view.
        if (bean.isResize) {
            imageBig.visibility = View.VISIBLE
            simpleDraweeView.visibility = View.GONE
            helper.setVisibility(R.id.tv_index, View.GONE)
            resize(imageBig,bean)
        } else {
            imageBig.visibility = View.GONE
            simpleDraweeView.visibility = View.VISIBLE
            val request: ImageRequest
            if (isAgain || bean.isLocalFail || TextUtils.isEmpty(bean.path)) {
                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(bean.url))
                    .setLocalThumbnailPreviewsEnabled(false)
                    .setProgressiveRenderingEnabled(false)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setForceStaticImage(true).build())//只是第一帧
                    .setResizeOptions(
                        ResizeOptions(picWidth,picWidth)
                    )
                    .setRequestListener(getRequestListener(bean))
                    .build()
            } else {
                KLog.e(bean.path)
                request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + bean.path))
                    .setLocalThumbnailPreviewsEnabled(false)
                    .setProgressiveRenderingEnabled(false)
                    .setCacheChoice(ImageRequest.CacheChoice.SMALL)
                    .setImageDecodeOptions(ImageDecodeOptions.newBuilder().setForceStaticImage(true).build())//只是第一帧
                    .setResizeOptions(
                        ResizeOptions(picWidth,picWidth)
                    )
                    .setRequestListener(getRequestListener(bean))
                    .build()
            }
            // Passing the old controller lets Fresco reuse it when a recycled row is rebound.
            val mDraweeController = Fresco.newDraweeControllerBuilder()
                .setAutoPlayAnimations(false)
                .setImageRequest(request)
                .setOldController(simpleDraweeView.controller)
                .setControllerListener(object : BaseControllerListener<ImageInfo>() {
                    override fun onFinalImageSet(
                        id: String?,
                        imageInfo: ImageInfo?,
                        animatable: Animatable?
                    ) {
                        super.onFinalImageSet(id, imageInfo, animatable)
                        // A null ImageInfo, or a finishing activity, leaves the row unchanged.
                        if (imageInfo == null) return
                        if (context.isActFinishing()) {
                            return
                        }
                        // Asks the fragment for barrage data for this chapter; chapter_id must not
                        // be null here or the !! throws.
                        fragment.getBarrage(bean.comicId,bean.chapter_id!!,bean.size)
                                // The row is sized from the image's aspect ratio. E.g. an 800 x
                                // 2400 image on a 1080 px screen with navigationBarHeight 0 gives
                                // bean.w 1080 and bean.h 3240. Storing w also stops the
                                // placeholder sizing on later binds.
                                var mH = imageInfo.height.toFloat() / imageInfo.width
                            bean.w=navigationBarHeight+mContext.resources.displayMetrics.widthPixels
                            bean.h=(mH*bean.w).toInt()
                                update(simpleDraweeView, bean.w, bean.h)
                                helper.setVisibility(R.id.tv_index, View.GONE)
                                helper.setVisibility(R.id.danmu_view, View.VISIBLE)
                                var mH1 = bean.h.toFloat() / bean.w
                                // Ratios above 4 or below 0.2 hand the page to the scalable view.
                                // 800 x 2400 (ratio 3) stays in the drawee; 800 x 4000 (ratio 5)
                                // switches. A page already marked isResize keeps the drawee
                                // visible here instead.
                                if (mH1 > 4||mH1<0.2f) {
                                    if (!bean.isResize){
                                        imageBig.visibility = View.VISIBLE
                                        simpleDraweeView.visibility = View.GONE
                                        resize(imageBig,bean)
                                    }else{
                                        imageBig.visibility = View.GONE
                                        simpleDraweeView.visibility = View.VISIBLE
                                    }
                                } else {
                                    imageBig.visibility = View.GONE
                                    simpleDraweeView.visibility = View.VISIBLE
                                }
                    }

                    // isLocalFail is set first, even if the activity is finishing, so the next
                    // load of this bean uses the URL and not the local file.
                    override fun onFailure(id: String?, throwable: Throwable?) {
                        bean.isLocalFail = true
                        if (throwable != null) {
                            bean.errorMsg = throwable.message
                        }
                        if (context.isActFinishing()) {
                            return
                        }
                        if (throwable is CodeException) {
                            KLog.e("code:${throwable.code}")
                        }else if(throwable is IllegalArgumentException){
                            //图片格式无法识别，删除缓存
                            if("unknown image format"==throwable.message) {
                                KLog.e("unknown image format")
                                try {
                                    Utils.clearDraweeCache(Uri.parse(bean.url))
                                    Utils.clearDiskDraweeCache(Uri.parse(bean.url))
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        helper.setVisibility(R.id.tv_index, View.GONE)
                        helper.setVisibility(R.id.ll_fail, View.VISIBLE)
                        // The toast appears only for failures of a user-started retry, not of
                        // normal binds.
                        if (isAgain) {
                            context.toast(R.string.load_image_fail)
                        }
                    }
                })
                .build()
            simpleDraweeView.controller = mDraweeController
        }
    }

    /**
     * Marks the bean so later binds go straight to this view. Like questImage, it takes the image
     * from the disk cache looked up by URL when the local file failed or no path exists, and from
     * bean.path otherwise.
     */
    fun resize(imageBig:SubsamplingScaleImageView,bean: ReadBean) {
        bean.isResize=true
        imageBig.setMinimumScaleType(3)
        var url = bean.url
        if (bean.isLocalFail || TextUtils.isEmpty(bean.path)) {
            // The lookup runs asynchronously; a null or missing file leaves the big view empty.
            context.getReaderActViewModel()
                .getFileFromDiskCacheAsync(url) { file: File? ->
                        if (file != null && file.exists()) {
                            // On a load or tile error the listener is removed before reloading
                            // with tiling off, so a second error cannot start the same retry
                            // again.
                            imageBig.setOnImageEventListener(object :
                                SubsamplingScaleImageView.DefaultOnImageEventListener() {
                                override fun onImageLoadError(e: Exception) {
                                    KLog.e(e.toString())
                                    imageBig.setOnImageEventListener(null)
                                    imageBig.setImage(
                                        ImageSource.uri(file.getAbsolutePath()).tilingDisabled()
                                    )
                                }

                                override fun onTileLoadError(e: Exception) {
                                    KLog.e(e.toString())
                                    imageBig.setOnImageEventListener(null)
                                    imageBig.setImage(
                                        ImageSource.uri(file.getAbsolutePath()).tilingDisabled()
                                    )
                                }
                            })
                            imageBig.setImage(ImageSource.uri(file.getAbsolutePath()))
                        }
                }
        } else {
            // Unlike the cache branch, this branch reads the file directly, and nothing is shown
            // if the file is absent.
            val file = File(bean.path)
            if (file.exists()) {
                imageBig.setOnImageEventListener(object :
                    SubsamplingScaleImageView.DefaultOnImageEventListener() {
                    override fun onImageLoadError(e: Exception) {
                        KLog.e(e.toString())
                        imageBig.setOnImageEventListener(null)
                        imageBig.setImage(
                            ImageSource.uri(file.getAbsolutePath()).tilingDisabled()
                        )
                    }

                    override fun onTileLoadError(e: Exception) {
                        KLog.e(e.toString())
                        imageBig.setOnImageEventListener(null)
                        imageBig.setImage(
                            ImageSource.uri(file.getAbsolutePath()).tilingDisabled()
                        )
                    }
                })
                imageBig.setImage(ImageSource.uri(file.getAbsolutePath()))
            }
        }
    }

    /**
     * Only the ratio of the given size is used: the width is always the screen width plus
     * navigationBarHeight, and the height follows the ratio. E.g. 800 x 2400 on a 1080 px screen
     * gives 1080 x 3240. A zero width or height returns early, which avoids a division by zero.
     */
    fun update(v: View, imageInfoWidth: Int, imageInfoHeight: Int) {
        if (imageInfoHeight == 0 || imageInfoWidth == 0) {
            return
        }
        val params = v.layoutParams
        var w=navigationBarHeight+mContext.resources.displayMetrics.widthPixels
        params.height =
            (w * (imageInfoHeight.toFloat() / imageInfoWidth)).toInt()
        params.width = w
        v.layoutParams = params
    }

    /**
     * Attached to every Fresco request built here; requiresExtraMap returning true asks the
     * pipeline to supply producer extra maps to these callbacks.
     */
    private fun getRequestListener(bean: ReadBean): BaseRequestListener {
        return object : BaseRequestListener() {
            override fun onProducerFinishWithSuccess(
                requestId: String?,
                producerName: String?,
                extraMap: Map<String?, String?>?
            ) {
                super.onProducerFinishWithSuccess(requestId, producerName, extraMap)
            }

            override fun onProducerFinishWithFailure(
                requestId: String?,
                producerName: String?,
                t: Throwable?,
                extraMap: Map<String?, String?>?
            ) {
                super.onProducerFinishWithFailure(requestId, producerName, t, extraMap)
            }

            override fun requiresExtraMap(requestId: String?): Boolean {
                return true
            }

        }
    }

    /**
     * Drops header and footer beads before the base class clears its items.
     */
    override fun clear() {
        header = null
        footer = null
        super.clear()
    }

    /**
     * Values 1 and 2 from the base class are kept; any other position takes its type from the
     * bean, so a page bean with type 30 becomes an ad row.
     */
    override fun getItemViewType(position: Int): Int {
        var type = super.getItemViewType(position)
        if (type != 1 && type != 2) {
            var bean: ReadBean? = getChildItem(position)
            if (bean != null) {
                type = bean.type
            }
        }
        return type
    }

    /**
     * Types 10, 20, 30 and 40 inflate the reader header, reader footer, native ad and text ad
     * layouts; every other type falls back to the base class and its item_read_scale page layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CanRViewHolder {

        if (viewType == 10) {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_read_header, parent, false)
            return CanRViewHolder(mRecyclerView, view).setViewType(viewType)
        } else if (viewType == 20) {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_read_footer, parent, false)
            return CanRViewHolder(mRecyclerView, view).setViewType(viewType)
        } else if (viewType == 30) {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_read_ad, parent, false)
            return CanRViewHolder(mRecyclerView, view).setViewType(viewType)
        } else if (viewType == 40) {
            val view = LayoutInflater.from(mContext)
                .inflate(R.layout.item_read_ad_text, parent, false)
            return CanRViewHolder(mRecyclerView, view).setViewType(viewType)
        } else {
            return super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(viewHolder: CanRViewHolder, position: Int) {
        // The helper's position is updated first so a reused holder reports its new row.
        viewHolder.canHolderHelper.setPosition(position)
        val viewType = viewHolder.viewType
        if (viewType == 10) {
            val readHeadView = viewHolder.itemView.findViewById<ReadHeadView>(R.id.read_head_view)
            var bean =getChildItem(position)
            // fragment must implement DetailCatalogDialog.OnCallBack, or this cast throws.
            readHeadView.setComicBean(bean.comicBean,bean, fragment as DetailCatalogDialog.OnCallBack)
        } else if (viewType == 20) {
            val readFooterView =
                viewHolder.itemView.findViewById<ReadFooterView>(R.id.read_foot_view)
            val comicBean = getChildItem(position)
            readFooterView.setComicBean(comicBean, fragment)
            // The footer's comment area follows the stored preference on every bind.
            if (PreferenceUtil.isCommentShow()) {
                readFooterView.setCommentViewVisibility(View.VISIBLE)
            } else {
                readFooterView.setCommentViewVisibility(View.GONE)
            }
        } else if (viewType == 30) {
            val fl_ad = viewHolder.itemView.findViewById<ViewGroup>(R.id.fl_ad)
            // While ads are switched off the container is hidden and the method returns before any
            // ad request.
            if (App.INSTANCE.isAdOff.value == true) {
                fl_ad.visibility = View.GONE
                return
            }else{
                fl_ad.visibility = View.VISIBLE
            }
            var bean =getChildItem(position)
            addAdv(bean, fl_ad)
        } else if (viewType == 40) {
            val btn1 = viewHolder.itemView.findViewById<ViewGroup>(R.id.ll_ad)
            if (App.INSTANCE.isAdOff.value == true) {
                btn1.visibility = View.GONE
                return
            }else{
                btn1.visibility = View.VISIBLE
            }
            val bean = getChildItem(position)
            // A click plays a rewarded video; when it completes, getVideoAdOff switches ads off.
            btn1.setOnClickListener { v ->
                v.noMultiClick()
                TTVideoAdvHelper.getInstance().setVideo(context,
                    bean.openAdvBean,
                    "",
                    object : TTVideoAdvHelper.OnTVAdvListener {
                        override fun onVideoComplete() {
                            getVideoAdOff()
                        }
                    }, 0, 54)
            }
        } else {
            super.onBindViewHolder(viewHolder, position)
        }
    }

    /**
     * Stores a deadline 600000 ms after now under SAVE_AD_OFF_TIME, starts the app-wide ad-off
     * period of the same length, and shows the dialog that confirms it.
     */
    fun getVideoAdOff() {
        PreferenceUtil.putLong(
            "SAVE_AD_OFF_TIME", System.currentTimeMillis() + 600000L, context
        )
        App.INSTANCE.startVideoAdOff(600000L)
        val mDialog = AdOffDialog(context)
        mDialog.showViewAdGetDialog()
    }

    /**
     * 安全刷新
     */
    fun notifyDataSetChangedSafely() {
        // RecyclerView throws if notified while it computes a layout, so in that case the refresh
        // is posted to run after the current pass.
        if (mRecyclerView != null && mRecyclerView.isComputingLayout()) {
            mRecyclerView.post(Runnable { notifyDataSetChanged() })
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * Requests a native ad at most once per bean. adList gets whatever list the callback returns,
     * so any non-null list, even an empty one, blocks later requests, while a null result lets the
     * next bind try again. Only the first entry is added to the container.
     */
    fun addAdv(readBean: ReadBean, fl_ad: ViewGroup) {
        if (readBean.openAdvBean == null) {
            return
        }
        if (readBean.adList != null) {
            return
        }
        GdtNativeHelper.setGDTFeedAdv(context, object : FeedCallBack() {
            override fun onCallBack(list: List<Any>?, sdkTypeBean: SdkTypeBean?) {
                readBean.adList = list
                if (list != null && list.isNotEmpty()) {
                    AddViewUtils.addView(context, list[0], fl_ad, readBean.openAdvBean)
                }
            }
        }, readBean.openAdvBean, 0)
    }

    override fun setHeaderView(helper: CanHolderHelper, position: Int, bean: ReadBean) {

    }

    override fun setFooterView(helper: CanHolderHelper, position: Int, bean: ReadBean) {

    }
}
