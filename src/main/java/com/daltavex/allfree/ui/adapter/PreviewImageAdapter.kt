/*
 * Pages through a list of image URLs, inflating one preview view per page and loading its URL at a
 * fixed 320 by 480 dp.
 */
package com.daltavex.allfree.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.view.autopager.MyBasePagerAdapter

class PreviewImageAdapter(context: Context, private val objects: List<String>) : MyBasePagerAdapter<String>(context, objects) {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated without a parent and then added to the container by hand.
        val view = LayoutInflater.from(context).inflate(R.layout.item_preview_image, null)
        val image = view.findViewById<SimpleDraweeView>(R.id.image)
        val os = objects[position]
        val pw = dp2px(context, 320)
        val ph = dp2px(context, 480)
        image?.setHttpUrl(os, pw, ph)

        container.addView(view)

        // The page view itself is returned as the key for this position.
        return view
    }

}
