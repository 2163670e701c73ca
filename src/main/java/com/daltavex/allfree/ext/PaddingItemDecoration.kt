/*
 * Gives every RecyclerView item the same fixed pixel offsets on all four sides.
 */
package com.daltavex.allfree.ext

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 给每个 item 加上同样的内边距（px）
 */
class PaddingItemDecoration(
    private val top: Int,
    private val bottom: Int,
    private val left: Int = 0,
    private val right: Int = 0
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Offsets of neighbouring items add up: with top 8 and bottom 8, two stacked items sit 16
        // px apart.
        outRect.set(left, top, right, bottom)
    }
}
