package com.daltavex.allfree.ui.reader

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.canyinghao.canokhttp.CanOkHttp
import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.facebook.drawee.view.SimpleDraweeView
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.getStatusBarHeight
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.utils.screen.AutoLayoutConifg
import com.daltavex.allfree.view.dialog.ComicDetailAuthorDialog
import com.daltavex.allfree.view.dialog.DetailCatalogDialog
import com.daltavex.allfree.view.other.OmitTextView
import com.socks.library.KLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.reflect.Type

class ReadHeadView(context: Context, attrs: AttributeSet? = null) :
    CanRecyclerViewHeaderFooter(context, attrs) {

    /**
     * Ids of comics whose description was expanded through iv_more; onCompute checks it so that
     * rebinding the same comic shows the full text straight away.
     */
    var comicDesOpenIds: MutableList<String> = ArrayList()

    /**
     * Id of the comic most recently bound; a tag reply only touches the views while its id still
     * equals this, so a slow reply for an earlier comic cannot overwrite a newer one.
     */
    private var boundComicId: String? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_read_head, this)
        // The margins are only adjusted when Utils.isAtLeastLollipop is true; otherwise the
        // layout's own margins stay.
        if (Utils.isAtLeastLollipop()) {
            val llHead = findViewById<LinearLayout>(R.id.ll_head)
            val lp = llHead.layoutParams as RelativeLayout.LayoutParams
            // Inside ReaderDialogActivity the head sits at status bar plus 44dp and a back button
            // is placed at status bar height; elsewhere it sits at status bar plus 58dp and the
            // back button is INVISIBLE, so it still keeps its space.
            if (context is ReaderDialogActivity) {
                lp.topMargin = context.getStatusBarHeight() + dp2px(44)
                val ivBack = findViewById<ImageView>(R.id.iv_back)
                val lpBack = ivBack.layoutParams as RelativeLayout.LayoutParams
                lpBack.topMargin = context.getStatusBarHeight()
                findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        (context as ReaderDialogActivity).onBackPressed()
                    }

                })
            } else {
                lp.topMargin = context.getStatusBarHeight() + dp2px(58)
                val ivBack = findViewById<ImageView>(R.id.iv_back)
                ivBack.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Rebinds every view for one comic; a null bean returns at once and leaves the previous
     * content shown, and readBean and callback are only passed on to the catalog dialog.
     */
    fun setComicBean(
        comicDBean: ComicDBean?,
        readBean: ReadBean,
        callback: DetailCatalogDialog.OnCallBack
    ) {
        if (comicDBean == null)
            return
        boundComicId = comicDBean.comic_id
        // Reset first so that the tail of an earlier long title does not linger when the new title
        // is short.
        findViewById<TextView>(R.id.tv_comic_title_more).visibility = View.GONE
        if (TextUtils.isEmpty(comicDBean.comic_name)) {
            findViewById<TextView>(R.id.tv_comic_title).text = comicDBean.comic_name
        } else {
            // Titles over 12 characters are split: a 15-character name puts characters 0 to 11 in
            // tv_comic_title and the last 3 in tv_comic_title_more.
            if (comicDBean.comic_name!!.length > 12) {
                findViewById<TextView>(R.id.tv_comic_title).text =
                    comicDBean.comic_name!!.substring(0, 12)
                findViewById<TextView>(R.id.tv_comic_title_more).text = comicDBean.comic_name!!.substring(
                        12,
                        comicDBean.comic_name!!.length
                    )
                findViewById<TextView>(R.id.tv_comic_title_more).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_comic_title).text = comicDBean.comic_name
            }
        }
        if (!TextUtils.isEmpty(comicDBean.copyright_type_str)) {
            findViewById<TextView>(R.id.tv_icon_flag).text = comicDBean.copyright_type_str
            findViewById<TextView>(R.id.tv_icon_flag).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_icon_flag).visibility = View.GONE
        }
        var authorName = comicDBean.author_name
        if (!TextUtils.isEmpty(comicDBean.author_name)) {
            // Names longer than 5 characters become the first 5 plus "...", so a 7-character name
            // shows as 8 characters.
            if (comicDBean.author_name!!.length > 5) {
                authorName = comicDBean.author_name!!.substring(0, 5) + "..."
            }
        }
        findViewById<TextView>(R.id.tv_comic_author).text = authorName
        // All three tags start hidden, and each is shown only once it gets content, so tags from a
        // previous bean do not persist.
        findViewById<TextView>(R.id.tv_comic_tag_1).visibility = View.GONE
        findViewById<TextView>(R.id.tv_comic_tag_2).visibility = View.GONE
        findViewById<TextView>(R.id.tv_comic_tag_3).visibility = View.GONE
        //更新tag
        if (!TextUtils.isEmpty(comicDBean.comic_id)) {
            var tmpComicId = comicDBean.comic_id!!
            // The shared map is created lazily; an id mapped to an empty string marks a lookup
            // that found nothing, which is then not fetched again.
            if (Constants.comicTags == null) {
                Constants.comicTags = HashMap()
            }
            if (Constants.comicTags!!.containsKey(tmpComicId)) {
                findViewById<TextView>(R.id.tv_comic_tag_1).text = Constants.comicTags!![tmpComicId]
                findViewById<TextView>(R.id.tv_comic_tag_1).visibility =
                    if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_comic_tag_1).text)) View.GONE else View.VISIBLE
            } else {
                // The GlobalScope coroutine is not tied to this view's lifetime; the boundComicId
                // comparison below is what stops a stale reply from changing the header.
                GlobalScope.launch(Dispatchers.Main) {
                    val responseTags = withContext(Dispatchers.IO) {
                        getComicBookTagByIds(tmpComicId)
                    }
                    // On success the whole returned map is merged, so tags for other ids in the
                    // reply are cached too; otherwise an empty string is cached for this id.
                    if (responseTags?.data != null && responseTags.data!!.containsKey(tmpComicId)) {
                        Constants.comicTags!!.putAll(responseTags.data!!)
                    } else {
                        Constants.comicTags?.put(tmpComicId, "")
                    }
                    if (Constants.comicTags!!.containsKey(tmpComicId) && boundComicId == tmpComicId) {
                        findViewById<TextView>(R.id.tv_comic_tag_1).text =
                            Constants.comicTags!![tmpComicId]
                        findViewById<TextView>(R.id.tv_comic_tag_1).visibility =
                            if (TextUtils.isEmpty(findViewById<TextView>(R.id.tv_comic_tag_1).text)) View.GONE else View.VISIBLE
                    }
                }
            }
        }
        val sb = StringBuffer()
        val sortTypeList = comicDBean.sort_typelist
        if (sortTypeList != null) {
            // Values are counted across all maps in sort_typelist in order, and only the first two
            // are appended with a dot: values A, B, C give "A.B.", trimmed below to "A.B".
            var index = 0
            for (p in sortTypeList) {
                for (tag in p.values) {
                    if (index <= 1) {
                        sb.append("$tag.")
                    }
                    index++
                }
            }
        }
        var tagStr = sb.toString()
        if (!TextUtils.isEmpty(tagStr)) {
            findViewById<TextView>(R.id.tv_comic_tag_2).text =
                tagStr.substring(0, tagStr.length - 1)
            findViewById<TextView>(R.id.tv_comic_tag_2).visibility = View.VISIBLE
        }
        // The collect count is formatted by Utils.getStringByLongNumber and then followed by a
        // fixed suffix.
        findViewById<TextView>(R.id.tv_comic_tag_3).text =
            Utils.getStringByLongNumber(comicDBean.total_collect) + "人追更"
        findViewById<TextView>(R.id.tv_comic_tag_3).visibility = View.VISIBLE


        // The cover is requested at full screen width by 360dp; a missing URL is passed as an
        // empty string.
        findViewById<SimpleDraweeView>(R.id.iv_comic_cover).setHttpUrl(
            comicDBean.cover_img ?: "",
            AutoLayoutConifg.getInstance().screenWidth,
            dp2px(360)
        )

        // tv_dec_complete holds the full text, while the OmitTextView computes a shortened version
        // and reports it through onCompute.
        findViewById<TextView>(R.id.tv_dec_complete).text = comicDBean.comic_desc
        findViewById<OmitTextView>(R.id.tv_dec).setTextAll(comicDBean.comic_desc)
        findViewById<OmitTextView>(R.id.tv_dec).setOnComputeListener(object :
            OmitTextView.OnComputeListener {
            // If this comic was expanded before, the full view replaces the short one; otherwise
            // the more button appears only when lineCount is not 1.
            override fun onCompute(view: OmitTextView?, lineCount: Int, text: CharSequence?) {
                findViewById<OmitTextView>(R.id.tv_dec).text = text
                if (comicDesOpenIds.contains(comicDBean.comic_id)) {
                    findViewById<TextView>(R.id.tv_dec_complete).visibility = View.VISIBLE
                    findViewById<OmitTextView>(R.id.tv_dec).visibility = View.GONE
                    findViewById<TextView>(R.id.iv_more).visibility = View.GONE
                } else {
                    findViewById<TextView>(R.id.iv_more).visibility = if (lineCount == 1) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                }
            }
        })

        // Expanding only goes one way here: the button hides itself and records the id, and
        // nothing in this class collapses the text again.
        findViewById<TextView>(R.id.iv_more).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                findViewById<TextView>(R.id.tv_dec_complete).visibility = View.VISIBLE
                findViewById<OmitTextView>(R.id.tv_dec).visibility = View.GONE
                findViewById<TextView>(R.id.iv_more).visibility = View.GONE
                // The id is added only if it is absent, so the list gets no duplicates from this
                // path.
                if (!TextUtils.isEmpty(comicDBean.comic_id)) {
                    if (!comicDesOpenIds.contains(comicDBean.comic_id)) {
                        comicDesOpenIds.add(comicDBean.comic_id!!)
                    }
                }
            }
        })

        findViewById<TextView>(R.id.tv_comic_chapter_name).text = comicDBean.top_chapter?.chapter_name

        findViewById<TextView>(R.id.tv_comic_author).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // noMultiClick is applied to the tapped view, and the author dialog opens only
                // when comic_id is non-null.
                p0!!.noMultiClick()
                comicDBean.comic_id?.let {
                    ComicDetailAuthorDialog(context, it, comicDBean.author_name).show()
                }
            }

        })

        findViewById<LinearLayout>(R.id.ll_chapter).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                //目录
                readBean.comicBean?.let {
                    DetailCatalogDialog(context,readBean,callback).show()
                }
            }

        })
    }

    /**
     * GETs getcomicranktags with comic_ids set to the given string and returns the parsed
     * envelope, or null when the request or parsing fails.
     */
    suspend fun getComicBookTagByIds(
        comidIds: String
    ): WanResponse<out HashMap<String, String>>? {

        val cok = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getcomicranktags"))
            .add("comic_ids", comidIds).get()

        val result = cok.doNet()
        // Only HTTP 200 bodies are parsed; any other status reaches the final return null.
        if (result.status == 200) {
            val data = result.data
            val objSource: JSONObject = Utils.parseObjectOrNull(data) ?: return null
            // Missing isenc or status keys default to -1, and a status of -1 sends the body to the
            // fallback that clears data.
            var isenc = -1
            if (objSource.containsKey("isenc")) {
                isenc = objSource.getIntValue("isenc")
            }
            var status = -1
            if (objSource.containsKey("status")) {
                status = objSource.getIntValue("status")
            }
            if (status == 0) {
                // For an encrypted payload, a fixed marker substring is removed, the rest is
                // decoded by JNISecurity.jDec and reparsed as JSON, and it replaces data before
                // Gson reads the whole envelope.
                if (isenc >= 1) {
                    val sourceString: String? = objSource.getString("data")
                    // An empty data string with isenc at least 1 skips this block and falls
                    // through to the fallback, which returns the envelope with null data.
                    if (!TextUtils.isEmpty(sourceString)) {
                        val str = try {
                            JNISecurity.jDec(sourceString?.replace("arsadata", ""))
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                            return null
                        }
                        KLog.e(str)
                        objSource["data"] = try {
                            JSON.parse(str)
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                            return null
                        }
                        val json: String = objSource.toJSONString()

                        try {
                            val responseType: Type = object :
                                TypeToken<WanResponse<out HashMap<String, String>?>?>() {}.type
                            return KODE.GSONA.fromJson(json, responseType)
                        } catch (ex: Throwable) {
                            ex.printStackTrace()
                            return null
                        }
                    }
                } else {
                    // An unencrypted body is handed straight to KODE.GSONA without being rebuilt.
                    KLog.e("doResult" + WanResponse::class.java)

                    try {
                        val responseType: Type = object :
                            TypeToken<WanResponse<out HashMap<String, String>?>?>() {}.type
                        return KODE.GSONA.fromJson(data, responseType)
                    } catch (ex: Throwable) {
                        ex.printStackTrace()
                        return null
                    }

                }
            }
            // Reached for a non-zero status or empty encrypted data; data is nulled so that only
            // the envelope fields are parsed, and setComicBean then caches an empty tag.
            objSource["data"] = null
            val json: String = objSource.toJSONString()
            try {
                val responseType: Type = object :
                    TypeToken<WanResponse<out HashMap<String, String>?>?>() {}.type
                return KODE.GSONA.fromJson(json, responseType)
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
        return null
    }

}
