/*
 * Edge-swipe dismissal for an activity. attachToActivity moves the window decor's first child into
 * this FrameLayout, and a ViewDragHelper captures that content only when a touch starts on an
 * enabled edge. The drag callbacks hold movement to the one axis of the tracked edge and turn the
 * offset into scrollPercent, which fades the scrim over the uncovered area. On release the content
 * settles either back at 0 or fully off screen, and a stop at the full offset finishes the
 * activity without an exit animation.
 */
package com.daltavex.allfree.base

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.customview.widget.ViewDragHelper

/**
 * Wraps an activity's content so it can be dragged away from the tracked edge; released past
 * [FINISH_THRESHOLD] of its size (or flung) it slides out and the activity finishes.
 */
class SwipeBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        const val EDGE_LEFT = ViewDragHelper.EDGE_LEFT
        const val EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT
        const val EDGE_TOP = ViewDragHelper.EDGE_TOP
        const val EDGE_BOTTOM = ViewDragHelper.EDGE_BOTTOM

        /** Part of the width/height past which a release finishes the activity. */
        private const val FINISH_THRESHOLD = 0.3f
        private const val DEFAULT_SCRIM_COLOR = 0x99000000.toInt()
        private const val MIN_FLING_VELOCITY = 400 // dp per second
    }

    private var activity: Activity? = null
    private var contentView: View? = null
    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, DragCallback())
    private var edgeFlags = EDGE_LEFT
    private var trackingEdge = 0
    private var enableGesture = true
    private var scrimColor = DEFAULT_SCRIM_COLOR
    private var scrollPercent = 0f

    init {
        dragHelper.setEdgeTrackingEnabled(edgeFlags)
        // ViewDragHelper works in px per second, so 400 dp/s becomes 1200 px/s on a density-3
        // screen. Slower releases reach onViewReleased as velocity 0.
        dragHelper.minVelocity = MIN_FLING_VELOCITY * resources.displayMetrics.density
    }

    /** Which edges start a swipe, a combination of the EDGE_* flags. */
    fun setEdgeTrackingEnabled(edgeFlags: Int) {
        this.edgeFlags = edgeFlags
        dragHelper.setEdgeTrackingEnabled(edgeFlags)
    }

    fun setEnableGesture(enable: Boolean) {
        enableGesture = enable
    }

    /** Size in px of the zone along the tracked edge where a swipe may start. */
    fun setEdgeSize(size: Int) {
        dragHelper.edgeSize = size
    }

    /** Colour drawn over the uncovered area, fading out as the content is swiped away. */
    fun setScrimColor(color: Int) {
        scrimColor = color
        invalidate()
    }

    /**
     * Moves the activity's decor content into this layout.
     */
    fun attachToActivity(activity: Activity) {
        this.activity = activity
        val decor = activity.window.decorView as ViewGroup
        // A decor with no child leaves the layout unattached, and contentView stays null, so
        // isSwipeAllowed refuses every gesture.
        val decorChild = decor.getChildAt(0) ?: return
        // A second call finds this layout already in place as the decor child and stops, rather
        // than moving the layout into itself.
        if (decorChild === this) return
        decor.removeView(decorChild)
        addView(decorChild)
        contentView = decorChild
        decor.addView(this)
    }

    private fun isSwipeAllowed(): Boolean {
        if (!enableGesture || contentView == null) return false
        // A host that is not a SwipeBackActivity has no switch, so the gesture is allowed by
        // default.
        return (activity as? SwipeBackActivity)?.isSwipeBack() ?: true
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!isSwipeAllowed()) return false
        return try {
            dragHelper.shouldInterceptTouchEvent(event)
        } catch (e: RuntimeException) {
            false
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isSwipeAllowed()) return super.onTouchEvent(event)
        return try {
            dragHelper.processTouchEvent(event)
            // Claiming every event keeps the move and up events of the gesture coming to this
            // view.
            true
        } catch (e: RuntimeException) {
            false
        }
    }

    override fun computeScroll() {
        // Runs the settle animation started by settleCapturedViewAt one frame at a time until the
        // content rests.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this)
        }
    }

    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        val drawContent = child === contentView
        val ret = super.drawChild(canvas, child, drawingTime)
        // The scrim is drawn only beside the content, and only while the content is dragged or
        // settling, never at rest.
        if (drawContent && scrollPercent > 0f && dragHelper.viewDragState != ViewDragHelper.STATE_IDLE) {
            drawScrim(canvas, child)
        }
        return ret
    }

    private fun drawScrim(canvas: Canvas, child: View) {
        val baseAlpha = (scrimColor ushr 24) and 0xff
        // Example: the default base alpha 0x99 (153) at scrollPercent 0.5 gives (153 *
        // 0.5).toInt() = 76, which is recombined with the unchanged RGB bits.
        val alpha = (baseAlpha * (1 - scrollPercent)).toInt()
        val color = (alpha shl 24) or (scrimColor and 0xffffff)
        canvas.save()
        when {
            // Clips to the strip the content has left behind: for the left edge, from x 0 to the
            // content's current left.
            trackingEdge and EDGE_LEFT != 0 -> canvas.clipRect(0, 0, child.left, height)
            trackingEdge and EDGE_RIGHT != 0 -> canvas.clipRect(child.right, 0, width, height)
            trackingEdge and EDGE_TOP != 0 -> canvas.clipRect(0, 0, width, child.top)
            trackingEdge and EDGE_BOTTOM != 0 -> canvas.clipRect(0, child.bottom, width, height)
        }
        canvas.drawColor(color)
        canvas.restore()
    }

    private fun finishActivity() {
        val act = activity ?: return
        if (!act.isFinishing) {
            act.finish()
            // The content has already slid off, so the default exit transition is suppressed.
            act.overridePendingTransition(0, 0)
        }
    }

    /** A non-translucent window shows the activity below only while translucent (API 30+). */
    private fun setWindowTranslucent(translucent: Boolean) {
        val act = activity ?: return
        if ((act as? SwipeBackActivity)?.isTranslucentActivity() == true) return
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                act.setTranslucent(translucent)
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private inner class DragCallback : ViewDragHelper.Callback() {

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            if (child !== contentView) return false
            // Edges are tried in left, right, top, bottom order. The first enabled edge the
            // pointer touched becomes trackingEdge for the whole drag.
            val edges = intArrayOf(EDGE_LEFT, EDGE_RIGHT, EDGE_TOP, EDGE_BOTTOM)
            for (edge in edges) {
                if (edgeFlags and edge != 0 && dragHelper.isEdgeTouched(edge, pointerId)) {
                    trackingEdge = edge
                    return true
                }
            }
            return false
        }

        /**
         * Any non-zero range lets the helper drag on this axis; the real bounds come from the
         * clamp methods.
         */
        override fun getViewHorizontalDragRange(child: View): Int =
            if (edgeFlags and (EDGE_LEFT or EDGE_RIGHT) != 0) 1 else 0

        override fun getViewVerticalDragRange(child: View): Int =
            if (edgeFlags and (EDGE_TOP or EDGE_BOTTOM) != 0) 1 else 0

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return when {
                // A left-edge swipe moves the content only rightward, from 0 to the layout's
                // width, while the axis not tracked stays pinned at 0.
                trackingEdge and EDGE_LEFT != 0 -> left.coerceIn(0, width)
                trackingEdge and EDGE_RIGHT != 0 -> left.coerceIn(-width, 0)
                else -> 0
            }
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            return when {
                trackingEdge and EDGE_TOP != 0 -> top.coerceIn(0, height)
                trackingEdge and EDGE_BOTTOM != 0 -> top.coerceIn(-height, 0)
                else -> 0
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            scrollPercent = when {
                // Example: a left-edge drag to left 540 on a 1080 px wide layout gives
                // scrollPercent 0.5. The size checks avoid dividing by 0 before layout.
                trackingEdge and (EDGE_LEFT or EDGE_RIGHT) != 0 && width > 0 -> Math.abs(left).toFloat() / width
                trackingEdge and (EDGE_TOP or EDGE_BOTTOM) != 0 && height > 0 -> Math.abs(top).toFloat() / height
                else -> 0f
            }
            invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val w = releasedChild.width
            val h = releasedChild.height
            var left = 0
            var top = 0
            when {
                // Any rightward velocity flings the content out and any leftward velocity returns
                // it. With no velocity the position decides: content 1000 px wide released at left
                // 400 has scrollPercent 0.4, which passes 0.3, so it settles at 1000.
                trackingEdge and EDGE_LEFT != 0 ->
                    left = if (xvel > 0 || (xvel == 0f && scrollPercent > FINISH_THRESHOLD)) w else 0
                trackingEdge and EDGE_RIGHT != 0 ->
                    left = if (xvel < 0 || (xvel == 0f && scrollPercent > FINISH_THRESHOLD)) -w else 0
                trackingEdge and EDGE_TOP != 0 ->
                    top = if (yvel > 0 || (yvel == 0f && scrollPercent > FINISH_THRESHOLD)) h else 0
                trackingEdge and EDGE_BOTTOM != 0 ->
                    top = if (yvel < 0 || (yvel == 0f && scrollPercent > FINISH_THRESHOLD)) -h else 0
            }
            dragHelper.settleCapturedViewAt(left, top)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            when (state) {
                // Turning translucent as the drag begins lets the previous activity show under the
                // moving content.
                ViewDragHelper.STATE_DRAGGING -> setWindowTranslucent(true)
                ViewDragHelper.STATE_IDLE -> {
                    // Settling at the full offset brings scrollPercent to 1 when the content fills
                    // the layout. A stop short of that returns the window to opaque.
                    if (scrollPercent >= 1f) {
                        finishActivity()
                    } else {
                        setWindowTranslucent(false)
                    }
                }
            }
        }
    }
}
