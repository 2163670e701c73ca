/*
 * Bottom-sheet dialog that loads an author's profile for a comic. It shows the name, avatar, an
 * optional tag, a two-line collapsible summary and a three-column grid of related comics.
 * Construction sets the layout and window, then initView wires the views and initData starts the
 * fetch through ComicAuthorViewModel. Success fills the views via setData, while failure reveals a
 * retry panel that runs initData again.
 */
package com.daltavex.allfree.view.dialog

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.candialog.BaseAppCompatDialog
import com.canyinghao.canrecyclerview.GridLayoutManagerFix
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.AuthorDetailBean
import com.daltavex.allfree.ui.adapter.ComicDetailAuthorAdapter
import com.daltavex.allfree.ui.main.repository.ComicAuthorRepository
import com.daltavex.allfree.ui.main.viewmodel.ComicAuthorViewModel
import com.daltavex.allfree.ui.mine.MyFeedbackActivity
import com.daltavex.allfree.view.other.OmitTextView

/**
 * 漫画详情作者对话框
 */
class ComicDetailAuthorDialog(context: Context, val comicId: String,private val authorName: String?) :
    BaseAppCompatDialog(context) {
    private lateinit var adapter: ComicDetailAuthorAdapter
    private val viewModel =
        ComicAuthorViewModel(
            ComicAuthorRepository()
        )

    init {
        setContentView(
            LayoutInflater.from(context)
                .inflate(R.layout.dialog_comic_detail_author, null)
        )
        // Removes the decor padding and uses a transparent background, so the layout's own shape
        // spans the full width at a fixed 457 dp height.
        window?.run {
            setGravity(Gravity.BOTTOM)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)
            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = context.dp2px(457)
            params.windowAnimations = R.style.DialogAnimation
            attributes = params
        }
        // initView must run before initData because setData later uses the lateinit adapter that
        // initView assigns.
        initView()
        initData()
    }

    private fun initView() {
        findViewById<RecyclerView>(R.id.recycler).apply {
            layoutManager = GridLayoutManagerFix(this@ComicDetailAuthorDialog.context, 3)
            // The adapter is also stored in the field so that setData can push the related comics
            // to it.
            adapter = ComicDetailAuthorAdapter(findViewById<RecyclerView>(R.id.recycler)).apply {
                this@ComicDetailAuthorDialog.adapter = this
            }
        }

        findViewById<TextView>(R.id.iv_more)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Tapping more swaps the truncated summary for the full text in
                    // tv_dec_complete and hides the button. Nothing switches back to the short
                    // form.
                    findViewById<TextView>(R.id.tv_dec_complete).apply {
                        visibility = View.VISIBLE
                    }
                    findViewById<OmitTextView>(R.id.tv_dec).apply {
                        visibility = View.GONE
                    }
                    findViewById<TextView>(R.id.iv_more).apply {
                        visibility = View.GONE
                    }
                }
            })

        findViewById<TextView>(R.id.tv_feed_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                MyFeedbackActivity.startActivity(context)
                dismiss()
            }
        })
        findViewById<TextView>(R.id.tv_try_again).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                initData()
            }
        })
    }

    private fun initData() {
        // A null bean in the success callback changes nothing, so the failure panel keeps its
        // current visibility.
        viewModel.getAuthorList(comicId = comicId,authorName = authorName,{ bean ->
            bean?.let {
                findViewById<LinearLayout>(R.id.ll_fail).gone()
                setData(bean)
            }
        }, {
            findViewById<LinearLayout>(R.id.ll_fail).visible()
        })
    }

    private fun setData(author: AuthorDetailBean) {
        //设置作者名字和头像
        findViewById<TextView>(R.id.tv_name).text = author.name
        findViewById<SimpleDraweeView>(R.id.iv_head).setHttpUrl(author.sculpture)

        //设置Tag
        if (!TextUtils.isEmpty(author.typename)) {
            findViewById<TextView>(R.id.tv_tag).visible()
            findViewById<TextView>(R.id.tv_tag).text = author.typename
        }
        val summary = author.summary
        findViewById<TextView>(R.id.tv_dec_complete).text = summary
        // OmitTextView truncates the summary to 2 lines and reports back through onCompute. Type 1
        // hides the more button; any other type shows it.
        findViewById<OmitTextView>(R.id.tv_dec).setTextAll(summary)
        findViewById<OmitTextView>(R.id.tv_dec).setOmitLine(2)
        findViewById<OmitTextView>(R.id.tv_dec).setOnComputeListener(object : OmitTextView.OnComputeListener{
            override fun onCompute(view: OmitTextView?, type: Int, text: CharSequence?) {
                findViewById<OmitTextView>(R.id.tv_dec).text = text
                findViewById<TextView>(R.id.iv_more).visibility =if (type==1) View.GONE else View.VISIBLE
            }
        })
        //相关作品
        adapter.setList(author.related_comic)
    }
}
