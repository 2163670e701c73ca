/*
 * Shows a bottom-anchored dialog that shares a comic, or one of its chapters, to QQ, QQ Zone,
 * WeChat, Moments or Weibo, or copies its link. Construction inflates the layout and places the
 * window. It sets the title, starting a background fetch that adds task progress to it, and builds
 * a single ShareContent. It then attaches a completion listener to the activity's ShareHelper.
 * Each platform row hands that content to the helper, starts the share, logs a click event,
 * dismisses and records a platform name. On completion the listener reports the share under that
 * name and either runs the lottery callback or claims the online task reward.
 */
package com.daltavex.allfree.view.dialog

import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.fastjson.JSON
import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canshare.listener.CanShareListener
import com.canyinghao.canshare.model.OauthInfo
import com.canyinghao.canshare.model.ShareContent
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.base.BaseActivity
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.TaskOnlineBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.ui.main.repository.ComicLotteryRepository
import com.daltavex.allfree.ui.main.viewmodel.ComicLotteryViewModel
import com.daltavex.allfree.utils.MD5Util
import com.daltavex.allfree.utils.UMengHelper
import com.daltavex.allfree.utils.UserTaskNewHelper
import com.daltavex.allfree.view.other.ShareHelper
import com.socks.library.KLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * chapterBean null means a whole-comic share with chapter id "0". isLottery skips the progress
 * fetch and swaps the task reward for the callback set through setLotteryShareSuccess.
 */
class ComicShareDialog(private val activity: BaseActivity, private val comicId: String, val comicName: String, private val chapterBean: ReadBean? = null, private val isLottery: Boolean = false) : BaseAppCompatDialog(activity) {
    /**
     * Nullable, and the row handlers use safe calls, so with no helper a tap only logs and
     * dismisses.
     */
    private var shareView:ShareHelper?=null
    /**
     * Assigned in shareInit during init, before any click handler can read it.
     */
    private lateinit var shareContent: ShareContent
    private val viewModel: ComicLotteryViewModel = ComicLotteryViewModel(ComicLotteryRepository())
    /**
     * Defaults to a no-op, so a lottery share completed without setLotteryShareSuccess does
     * nothing beyond the toast and postShare.
     */
    private var success: () -> Unit = {}
    /**
     * Last platform chosen, read by onComplete. The copy-link row leaves it unchanged, so it stays
     * "qq" until a share row is tapped.
     */
    private var platform: String = "qq"


    init {
        // Must run first: initView and shareInit both call findViewById on this layout.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_share_comic,null))
        //将dialog置于底部
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val lp  = it.attributes
            // Zero decor padding together with MATCH_PARENT width lets the dialog span the full
            // screen width at the bottom.
            it.decorView.setPadding(0,0,0,0)
            it.setBackgroundDrawableResource(R.color.colorTransparent)
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = R.style.DialogAnimation
            it.attributes = lp
        }
        initView()
        shareInit()
        // Precondition: activity.shareView must be non-null, because setShareView dereferences it
        // with !!.
        setShareView(activity.shareView)
    }

    private fun initView(){
        val title: TextView = findViewById(R.id.tv_title)
        title.text=context.getString(R.string.share_comic_title_d, comicName)
        // For lottery dialogs or logged-out users the static title from the previous line stays.
        if(!isLottery && App.INSTANCE.userInfo !== null)
            // The request runs on IO and the title update on Main, because views may only be
            // touched on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                val res = withContext(Dispatchers.IO) {
                    getOnlineTask()
                }
                // A null response, data or share object leaves the static title in place.
                val share = res?.data?.share ?: return@launch
                // Clamps the shown count to the total: used 5 of 3 shows 3, and used 1 of 3 shows
                // 1.
                val number = if(share.used_number >= share.total_number) share.total_number else share.used_number
                val title: TextView = findViewById(R.id.tv_title)
                title.text=context.getString(R.string.share_comic_title_n, comicName, number)
            }

        val cancel: TextView = findViewById(R.id.tv_cancel)
        cancel.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        } )
    }

    override fun show() {
        super.show()
        // Logs a popup-view analytics event only after the dialog is actually shown.
        UMengHelper.getInstance().onPopupViewEvent(context,this::class.java.name,"漫画分享","漫画分享","","")
    }

    /**
     * Returns this so it can be chained after the constructor; onComplete only calls the stored
     * lambda when isLottery is true.
     */
    fun setLotteryShareSuccess(success: () ->Unit): ComicShareDialog {
        this.success = success
        return this
    }

    fun setShareView(shareView: ShareHelper?){
        this.shareView=shareView
        // Replaces whatever listener the shared helper had, so the most recently built dialog
        // receives completion callbacks.
        this.shareView!!.setShareListener(object : CanShareListener(){
            // Runs the toast, then either the lottery callback or the online task reward, then
            // reports the share with comicId and the last recorded platform.
            override fun onComplete(shareType: Int, oauthInfo: OauthInfo?) {
                toast(R.string.share_success)
                if(isLottery) success.invoke() else UserTaskNewHelper.getInstance().receiveOnlineTask(2, activity, null)
                viewModel.postShare(comicId, platform)
            }

            // Cancel, error and missing-login callbacks do nothing, since the dialog is already
            // dismissed.
            override fun onCancel() {

            }

            override fun onError() {

            }

            override fun onWeiXinLogin(code: String?) {

            }

            override fun onNoInstall(type: Int, hint: String?) {
                super.onNoInstall(type, hint)
            }


        })
    }


    ///初始化分享
    private fun shareInit(){
        shareContent = ShareContent()
        if(chapterBean == null) {
            // Template placeholders are swapped for names. If a template is null, the title or
            // content becomes null.
            shareContent.title = Constants.comic_share_title?.replace("{comic_name}", comicName)
            shareContent.content = Constants.comic_share_content?.replace("{comic_name}", comicName)
        } else {
            // A null chapter name becomes an empty string in both the title and the content.
            shareContent.title = Constants.chapter_share_title?.replace("{comic_name}", comicName)?.replace("{chapter_name}", chapterBean.chapter_name?:"")
            shareContent.content = Constants.chapter_share_content?.replace("{chapter_name}", chapterBean.chapter_name?:"")
        }

        shareContent.mShareImageBitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
        // An empty or null base URL gives an empty link, which also disables copy-link. Otherwise
        // the query is appended with "&" if the base already has '?', and with "?" if it does not.
        val url = if(!TextUtils.isEmpty(Constants.comic_share_url)) {
            val comicShareUrl = Constants.comic_share_url!!
            // Chapter shares assert a non-null chapter_id.
            val chapterId = if (chapterBean != null) chapterBean.chapter_id!! else "0"
            // Hashes the same comic and chapter pair that goes into the query, followed by a fixed
            // suffix. For example, comic 12 with no chapter hashes "comic_id=12&chapter_id=0" plus
            // that suffix.
            val shareToken = MD5Util.makeMD5("comic_id=$comicId&chapter_id=${chapterId}SHARE_TOKEN_SALT")
            val json = comicShareUrl + (if(comicShareUrl.contains('?')) "&" else "?") + "share_token=$shareToken&comic_id=$comicId&chapter_id=${chapterId}"
            json
        }else ""
        shareContent.URL = url
        shareContent.imageUrl = Constants.app_log_url ?: ""

        val llShareQQ: LinearLayout = findViewById(R.id.ll_share_qq)
        llShareQQ.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Every share row pushes the same shareContent before calling its platform method.
                shareView?.setShareContent(shareContent)
                shareView?.qqShare()
                UMengHelper.getInstance().onEventPopupClick(context,"漫画分享",this@ComicShareDialog::class.java.name,"QQ","","","漫画分享")
                dismiss()
                // QQ and QQ Zone both report "qq".
                platform = "qq"
            }
        })


        val llShareKJ: LinearLayout = findViewById(R.id.ll_share_qqkj)
        llShareKJ.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                shareView?.setShareContent(shareContent)
                shareView?.qqZoneShare()
                UMengHelper.getInstance().onEventPopupClick(context,"漫画分享",this@ComicShareDialog::class.java.name,"QQ空间","","","漫画分享")
                dismiss()
                platform = "qq"
            }
        })


        val llShareWX: LinearLayout = findViewById(R.id.ll_share_wx)
        llShareWX.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                shareView?.setShareContent(shareContent)
                shareView?.weiChatShare()
                UMengHelper.getInstance().onEventPopupClick(context,"漫画分享",this@ComicShareDialog::class.java.name,"微信","","","漫画分享")
                dismiss()
                // WeChat and Moments both report "weixin".
                platform = "weixin"
            }
        })


        val llSharePYQ: LinearLayout = findViewById(R.id.ll_share_pyq)
        llSharePYQ.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                shareView?.setShareContent(shareContent)
                shareView?.weiChatTimeLineShare()
                UMengHelper.getInstance().onEventPopupClick(context,"漫画分享",this@ComicShareDialog::class.java.name,"朋友圈","","","漫画分享")
                dismiss()
                platform = "weixin"
            }
        })


        val llShareWB: LinearLayout = findViewById(R.id.ll_share_wb)
        llShareWB.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                shareView?.setShareContent(shareContent)
                shareView?.sinaShare()
                UMengHelper.getInstance().onEventPopupClick(context,"漫画分享",this@ComicShareDialog::class.java.name,"微博","","","漫画分享")
                dismiss()
                platform = "sina"
            }
        })


        val llShareLJ: LinearLayout = findViewById(R.id.ll_share_lj)
        llShareLJ.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Copying never goes through the helper, so it triggers no completion callback, no
                // reward and no postShare.
                if(!TextUtils.isEmpty(shareContent.URL)) {
                    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Places promotional text followed by the share URL on the clipboard.
                    cmb.setText("这里不光能免费看《${comicName}》，竟然还能赚钱？戳链接查看详情>>${shareContent.URL}")
                    this@ComicShareDialog.toast(R.string.share_copy_success)
                }
                UMengHelper.getInstance().onEventPopupClick(context,"漫画分享",this@ComicShareDialog::class.java.name,"复制链接","","","漫画分享")
                dismiss()
            }
        })
    }

    suspend fun getOnlineTask(): WanResponse<TaskOnlineBean>? {
        // Returns null with no request when no user is logged in or the interface API is unset.
        if (App.INSTANCE.userInfo == null) return null
        if (Api.interfaceapi == null) return null

        // Parses a response body into the task bean, null when it can't be read
        fun parse(json: String?): WanResponse<TaskOnlineBean>? = try {
            KODE.GSONA.fromJson<WanResponse<TaskOnlineBean>>(json, object : TypeToken<WanResponse<TaskOnlineBean>>() {}.type)
        } catch (ex: Throwable) {
            ex.printStackTrace()
            null
        }

        // Sends an authenticated GET to the "rewards_list" endpoint; doNet suspends until the
        // response arrives.
        val resultResponse = CanOkHttp
                .getInstance()
                .url(Api.getUrlByinterfaceapi("rewards_list"))
                .addHeader("access-token", App.INSTANCE.userInfo!!.access_token)
                .get().doNet()

        // A non-200 HTTP status or a body that is not a JSON object yields null.
        if (resultResponse.status != 200) {
            return null
        }
        val jsonObject = Utils.parseObjectOrNull(resultResponse.data) ?: return null
        // A missing isenc or status field becomes -1, which sends the response to the fallback
        // path at the end.
        val isenc = if (jsonObject.containsKey("isenc")) {
            jsonObject.getIntValue("isenc")
        } else {
            -1
        }
        val status = if (jsonObject.containsKey("status")) {
            jsonObject.getIntValue("status")
        } else {
            -1
        }
        if (status == 0) {
            // Unencrypted bodies, with isenc missing or below 1, are parsed as received.
            if (isenc < 1) {
                KLog.e("doResult" + WanResponse::class.java)
                return parse(resultResponse.data)
            }
            val jsonStr = jsonObject.getString("data")
            if (!TextUtils.isEmpty(jsonStr)) {
                // Strips the marker, decodes the remainder natively, and puts the parsed JSON back
                // into data before parsing the whole object.
                val jstr = JNISecurity.jDec(jsonStr.replace("arsadata", ""))
                KLog.e(jstr)
                jsonObject["data"] = JSON.parse(jstr)
                return parse(jsonObject.toJSONString())
            }
        }
        // Reached for any nonzero status, or for encrypted data that is empty. Data is nulled so
        // the caller receives a response without data, and initView keeps its static title.
        jsonObject["data"] = null
        return parse(jsonObject.toJSONString())
    }
}
