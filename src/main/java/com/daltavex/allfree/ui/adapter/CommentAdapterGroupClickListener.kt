/*
 * No-op click listener that setGroupView assigns to collapsed group rows.
 */
package com.daltavex.allfree.ui.adapter

import android.view.View

internal object CommentAdapterGroupClickListener : View.OnClickListener {

    override fun onClick(v: View) {
    }
}
