/*
 * Provides a RecyclerView footer that switches between a loading spinner and an end-of-list panel
 * with a back-to-top button. setNoMore toggles these views and enables or disables loading through
 * the base class's setLoadEnable. The top button does nothing until setBack2TopListener is given
 * the list.
 */
package com.daltavex.allfree.view.other

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.canyinghao.canrecyclerview.CanRecyclerViewHeaderFooter
import com.daltavex.allfree.R

class MainFooterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : CanRecyclerViewHeaderFooter(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_main_footer, this)

        findViewById<TextView>(R.id.tv_help).setOnClickListener {


        }
        findViewById<TextView>(R.id.tv_about).setOnClickListener {


        }
    }


    fun setBack2TopListener(recycler: RecyclerView) {
        findViewById<ImageView>(R.id.iv_2top).setOnClickListener {
            // Scrolls smoothly to adapter position 0 instead of jumping there.
            recycler.smoothScrollToPosition(0)

        }
    }


    fun setNoMore(isNoMore: Boolean) {

        // True shows the end panel and the top button, hides the spinner and turns loading off;
        // false reverses all four.
        if (isNoMore) {
            findViewById<ImageView>(R.id.iv_2top).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_content).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.pb).visibility = View.GONE
            setLoadEnable(false)

        } else {
            findViewById<ImageView>(R.id.iv_2top).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_content).visibility = View.GONE
            findViewById<ProgressBar>(R.id.pb).visibility = View.VISIBLE
            setLoadEnable(true)
        }

    }

}
