package com.daltavex.allfree.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alibaba.fastjson.JSON
import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canokhttp.CanOkHttp
import com.google.gson.reflect.TypeToken
import com.daltavex.JNISecurity
import com.daltavex.allfree.R
import com.daltavex.allfree.api.Api
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.doNet
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.utils.KODE
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.ComicDBean
import com.daltavex.allfree.model.WanResponse
import com.daltavex.allfree.view.other.OmitTextView
import com.socks.library.KLog
import kotlinx.android.synthetic.main.dialog_comic_detail_desc.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 漫画简介
 */
class ComicDetailDescDialog(context: Context, comicBean: ComicDBean) : BaseAppCompatDialog(context) {

    /**
     * Assigned in init before initView runs, because initView reads it to fill every view.
     */
    private val comicDBean: ComicDBean

    /**
     * setContentView must run before initView, since the synthetic view properties used there
     * resolve against the inflated layout.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_comic_detail_desc, null)
        setContentView(view)
        // Zero padding, a transparent background and MATCH_PARENT width let the layout reach both
        // screen edges along the bottom.
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            it.decorView.setPadding(0, 0, 0, 0)
            it.setBackgroundDrawableResource(R.color.colorTransparent)
            val layoutParams = it.attributes
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.windowAnimations = R.style.DialogAnimation
            it.attributes = layoutParams
        }
        comicDBean = comicBean
        initView()
    }

    private fun initView() {

        tv_title.text = comicDBean.comic_name
        tv_author.text = comicDBean.author_name
        if (!TextUtils.isEmpty(comicDBean.copyright_type_str)) {
            tv_icon_flag.text = comicDBean.copyright_type_str
            tv_icon_flag.visibility = View.VISIBLE
        } else {
            tv_icon_flag.visibility = View.GONE
        }
        tv_comic_tag_1.gone()
        tv_comic_tag_2.gone()
        tv_comic_tag_3.gone()
        if (!TextUtils.isEmpty(comicDBean.comic_id)) {
            // Creates the shared tag cache the first time it is needed, so the lookups below can
            // use !!.
            if (Constants.comicTags == null) {
                Constants.comicTags = HashMap<String, String>()
            }
            val id = comicDBean.comic_id!!
            if (Constants.comicTags!!.containsKey(id)) {
                tv_comic_tag_1.text = Constants.comicTags!![id]
                tv_comic_tag_1.visibility = if (TextUtils.isEmpty(tv_comic_tag_1.text)) View.GONE else View.VISIBLE
            } else {
                // Requests the tag on the main dispatcher, while the network call itself runs on
                // IO.
                GlobalScope.launch(Dispatchers.Main) {
                    val homeBean = withContext(Dispatchers.IO) {
                        getComicBookTagByIds(comicDBean.comic_id!!)
                    }
                    // A failed or empty lookup caches an empty string, so the comic is not
                    // requested again and its chip stays hidden.
                    if (homeBean?.data == null || !homeBean.data!!.containsKey(id)) {
                        Constants.comicTags!![id] = ""

                    } else {
                        // Stores every id in the response, not only the current one.
                        Constants.comicTags!!.putAll(homeBean!!.data!!)

                    }
                    if (Constants.comicTags!!.containsKey(id)) {
                        tv_comic_tag_1.text = Constants.comicTags!![id]
                        tv_comic_tag_1.visibility = if (TextUtils.isEmpty(tv_comic_tag_1.text)) View.GONE else View.VISIBLE
                    }
                }

            }
        }
        // Joins only the first two values across all sort_typelist maps, each followed by a dot,
        // and counts every value. For values A, B and C the builder holds "A.B.", and the last dot
        // is trimmed to give "A.B".
        val builder = StringBuffer()
        var sortTypeList = comicDBean.sort_typelist
        var i = 0
        sortTypeList?.forEach {
            it.values.forEach {
                if (i <= 1) {
                    builder.append(it + ".")
                }
                ++i
            }
        }
        val tag = builder.toString()
        if (!TextUtils.isEmpty(tag)) {
            tv_comic_tag_2.text = tag.substring(0, tag.length - 1)
            tv_comic_tag_2.visibility = View.VISIBLE
        }


        // Shows the collect count formatted by Utils, followed by a fixed suffix.
        tv_comic_tag_3.text = "${Utils.getStringByLongNumber(comicDBean.total_collect)}人追更"
        tv_comic_tag_3.visibility = View.VISIBLE

        iv_cover.setHttpUrl(comicDBean.cover_img ?: "")
        // Holds the full description, while tv_dec shows the part returned by OmitTextView's
        // computation.
        tv_dec_complete.setText(comicDBean.comic_desc)
        tv_dec.setTextAll(comicDBean.comic_desc)
        tv_dec.setOnComputeListener(object : OmitTextView.OnComputeListener {
            override fun onCompute(
                tverview: OmitTextView?,
                isOmit: Int,
                visibleContents: CharSequence?
            ) {
                tv_dec.text = visibleContents
                // The expand button is hidden when isOmit is 1 and shown for any other value.
                iv_more.visibility = if (isOmit == 1) View.GONE else View.VISIBLE
            }
        })

        // Swaps the shortened text for the full text and asks for a new layout after 300 ms.
        iv_more.setOnClickListener {
            tv_dec_complete.visibility = View.VISIBLE
            tv_dec.visibility = View.GONE
            iv_more.visibility = View.GONE
            tv_dec_complete.postDelayed(
                { tv_dec_complete.requestLayout() },
                300
            )
        }
        tv_author.setOnClickListener {
            it.noMultiClick()
            var comicId = comicDBean.comic_id
            // The author dialog opens only when the comic has an id.
            if (comicId != null) {
                ComicDetailAuthorDialog(context, comicId, comicDBean.author_name).show()
            }
        }
    }

    /**
     * Fetches tags for the given ids and returns null when the HTTP status is not 200 or the body
     * can't be parsed. An envelope status of 0 with isenc below 1 (or missing, read as -1) is
     * parsed directly. With isenc of 1 or more and non-empty data, the data is decrypted before
     * parsing. Any other case returns the envelope with null data.
     */
    suspend fun getComicBookTagByIds(comidIds: String?): WanResponse<HashMap<String, String>>? {
        val response = CanOkHttp.getInstance()
            .url(Api.getUrlByinterfaceapi("getcomicranktags"))
            .add("comic_ids", comidIds)
            .get()
            .doNet()
        if (response.status == 200) {
            val status = response.status
            if (status!! == 200) {
                val job = Utils.parseObjectOrNull(response.data) ?: return null
                val isenc = if (job.containsKey("isenc")) job.getIntValue("isenc") else -1
                val jobstatus = if (job.containsKey("status")) job.getIntValue("status") else -1
                if (jobstatus == 0) {
                    if (isenc < 1) {
                        KLog.e("doResult" + WanResponse::class.java)
                        try {
                            return KODE.GSONA.fromJson(
                                response.data,
                                object :
                                    TypeToken<WanResponse<HashMap<String, String>>>() {

                                }.type
                            )
                        } catch (e: Throwable) {
                            e.printStackTrace();
                            return null
                        }
                    } else {
                        val dataStr = job.getString("data");
                        if (!TextUtils.isEmpty(dataStr)) {
                            // Removes a fixed marker, decrypts the rest natively and puts the
                            // parsed JSON back as data before serializing the whole envelope
                            // again.
                            var json = dataStr.replace("arsadata", "");
                            json = JNISecurity.jDec(json)
                            KLog.e(json)
                            job["data"] =  JSON.parse(json)
                            try {
                                return KODE.GSONA.fromJson(
                                    job.toJSONString(),
                                    object :
                                        TypeToken<WanResponse<HashMap<String, String>>>() {

                                        }.type
                                )
                            } catch (e: Throwable) {
                                e.printStackTrace();
                                return null
                            }

                        }

                    }
                }
                // Reached when the envelope status is not 0 or encrypted data is empty, so the
                // caller gets status fields but no map.
                job["data"] = null
                try {
                    return KODE.GSONA.fromJson(
                        job.toJSONString(),
                        object :
                            TypeToken<WanResponse<HashMap<String, String>>>() {

                            }.type
                    )
                } catch (e: Throwable) {
                    e.printStackTrace();
                }
            }
        }
        return null
    }
}
