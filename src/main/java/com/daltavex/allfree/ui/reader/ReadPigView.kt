/*
 * Shows a floating reading-reward widget made of a circular progress ring with a maximum of 30, a
 * pig image that plays a frame animation, and a "+N" label that floats up and fades. setProgress
 * animates the ring over one second from the last stored value. A touch listener lets the pig
 * container be dragged up and down within a band. A short touch that barely moves counts as a
 * click, which opens ReadRewardDialog on the top activity.
 */
package com.daltavex.allfree.ui.reader

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.utils.screen.AutoLayoutConifg
import com.daltavex.allfree.view.dialog.ReadRewardDialog

import kotlinx.android.synthetic.main.view_read_pig.view.*

class ReadPigView : FrameLayout {

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.view_read_pig, this)
        round_process.setMax(30f)
        tv_num.visibility = View.GONE
        initView()
        drawable = ContextCompat.getDrawable(context, R.drawable.anime_pig) as AnimationDrawable
    }

    private val topY = dp2px(92)
    private val drawable: AnimationDrawable
    private var animator: ValueAnimator? = null
    private var progress = 0f
    private var oldOffsetX = 0f
    private var oldOffsetY = 0f
    private var startTime = 0L
    private var dragState = 0

    fun setProgress(progress: Float) {
        // 0 and 1 are set at once with no animation, and any running animation is cancelled so it
        // cannot overwrite them afterwards.
        if (progress == 0f || progress == 1f) {
            animator?.cancel()
            this.progress = progress
            round_process.setProgress(progress)
        } else {
            if (animator != null && animator!!.isRunning) {
                animator?.cancel()
            }
            // Starts from the last stored target, not from the value on screen; for example, going
            // from 5 to 8 sweeps over 1000 ms.
            animator = ValueAnimator.ofFloat(this.progress, progress).setDuration(1000)
            animator?.addUpdateListener { value ->
                val animatedValue = value.animatedValue as Float
                round_process.setProgress(animatedValue)
            }
            animator?.start()
            // The target is stored right away, so a call made before the animation ends starts
            // from this value.
            this.progress = progress
        }
    }

    fun showAnime(u_rr_points : Int = 0) {
        // Returns while the animation is playing, so repeated calls neither restart it nor replay
        // the label.
        if (drawable.isRunning) {
            return
        }
        iv_pig.setImageDrawable(drawable)
        drawable.start()

        tv_num.text = "+" + u_rr_points
        tv_num.alpha = 1f
        tv_num.visibility = View.VISIBLE
        // Resets the label so each run starts in the same place, then rises 30dp while fading to
        // transparent.
        tv_num.translationY = 0f
        tv_num.animate().translationY(-(dp2px(30).toFloat())).alpha(0f).setDuration(1000).start()

        // After one second, matching the label animation, it stops the frames and shows a static
        // image.
        iv_pig.postDelayed({
            drawable.stop()
            iv_pig.setImageResource(R.mipmap.icon_pig_11)
        }, 1000)
    }

    fun initView() {
        fl_pig.setOnClickListener {
            App.INSTANCE.appCallBack.getTopActivity()?.let {
                ReadRewardDialog(it ).show()
            }
        }
        fl_pig.setOnTouchListener(object : OnTouchListener {

            var lastX = 0f
            var lastY = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                val action = event.action
                val eventX = event.x
                val eventY = event.y
                if (action == MotionEvent.ACTION_DOWN) {
                    lastX = eventX
                    lastY = eventY
                    // dragState 0 means no drag is in progress, so the start position is recorded
                    // only when a gesture begins.
                    if (dragState == 0) {
                        oldOffsetX = fl_pig.x
                        oldOffsetY = fl_pig.y
                    }
                    startTime = System.currentTimeMillis()
                } else if (action == MotionEvent.ACTION_MOVE) {
                    dragState = 1
                    val offsetX = fl_pig.x + (eventX - lastX)
                    val offsetY = fl_pig.y + (eventY - lastY)
                    // Only the vertical position changes, and only while it stays more than topY
                    // away from both the top and bottom screen edges.
                    if (offsetY > topY && offsetY < AutoLayoutConifg.getInstance().getScreenHeight() - topY - fl_pig.getHeight())
                        fl_pig.y = offsetY
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    val currX = fl_pig.getX()
                    val currY = fl_pig.getY()
                    fl_pig.setAlpha(1f)
                    dragState = 0
                    val endTime = System.currentTimeMillis()
                    // Uses the sum of x and y movement; for example, 20 + 25 = 45 px within 300 ms
                    // counts as a click.
                    if (Math.abs(oldOffsetX - currX) + Math.abs(oldOffsetY - currY) < 50
                        && endTime - startTime < 500) {   //位置偏移量小于50且时间小于500毫秒则认为是点击，否则为拖动
                        fl_pig.performClick()
                    }
                }
                // Returns true to consume every event, so the click listener fires only through
                // performClick.
                return true
            }
        })
    }
}
