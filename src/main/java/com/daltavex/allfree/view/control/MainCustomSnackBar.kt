/*
 * Shows one banner at a time in three variants, each with its own tip text, icon and button label.
 * The banner slides in from the left and hides after four seconds through a posted runnable. Calls
 * to show made while a banner is up wait in a queue, and the slide-out animation's end handler
 * resets the position and starts the next entry. Touches pause the auto-hide, a leftward drag
 * moves the banner and can dismiss it, and button clicks go to the listener along with the current
 * type.
 */
package com.daltavex.allfree.view.control

import android.app.Activity
import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.daltavex.allfree.R
import kotlinx.android.synthetic.main.view_main_snack_bar.view.*
import java.util.concurrent.ConcurrentLinkedQueue

class MainCustomSnackBar : RelativeLayout {

    private lateinit var mContext: Context
    private var mSnackListener: OnSnackListener? = null

    /**
     * Milliseconds the banner stays up after it appears, after a button click, and after a release
     * that does not dismiss it.
     */
    private val delayTime: Long = 4000
    private var timeCount: CountDownTimer? = null

    /**
     * Stays true from play until the slide-out ends, so show queues instead of replacing a visible
     * banner.
     */
    private var isPlaying = false
    /**
     * Set only for a banner taken from the queue, so that its entry is removed once it has been
     * hidden.
     */
    private var mFromQueue = false


    private var mCurrentType = Type.FOLLOW



    enum class Type {
        FOLLOW,
        PUSH,
        WELFARE    //任务
    }

    /**
     * Pending types in arrival order; duplicates are kept.
     */
    private var queue = ConcurrentLinkedQueue<Type>()

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }


    private fun initView(context: Context) {
        mContext = context
        val view = LayoutInflater.from(mContext).inflate(R.layout.view_main_snack_bar, this, true)


        mAnimSlideOutLeft = AnimationUtils.loadAnimation(context, R.anim.anima_snack_leave_from_left)
        mAnimSlideInLeft = AnimationUtils.loadAnimation(context, R.anim.anima_snack_entry_from_left)

        initRunnable()

        // A click restarts the four-second countdown instead of hiding the banner.
        view.ll_btn.setOnClickListener {
            removeCallbacks(runnable)
            postDelayed(runnable, delayTime)
            mSnackListener?.onClickBtn(it, mCurrentType)
        }

        mAnimSlideOutLeft?.setAnimationListener(object : Animation.AnimationListener {


            override fun onAnimationRepeat(animation: Animation?) {
            }

            // Runs after a dismiss from either the timer or a swipe: restores the horizontal
            // position, frees the banner and starts the next queued entry, if any.
            override fun onAnimationEnd(animation: Animation?) {
                isAnimationPlaying = false
                timeCount?.cancel()
                pointXLast = -1f
                pointXLast = 0f
                x = 0f

                isPlaying = false
                // remove drops the first equal element, and playQueue peeked the head, so the
                // removed entry is the one just shown.
                if (mFromQueue) queue.remove(mCurrentType)
                mFromQueue = false
                playQueue()
            }

            override fun onAnimationStart(animation: Animation?) {
                isAnimationPlaying = true
            }
        })
    }


    fun show(type: Type) {
        if (isPlaying) {
            queue.add(type)
        } else {
            play(type)
        }


    }

    /**
     * Acts only while a follow banner is visible; play enables the button again for the next
     * banner.
     */
    fun setFollowed() {
        if (mCurrentType == Type.FOLLOW && visibility == View.VISIBLE) {
            ll_btn.isEnabled = false
            iv_icon.setImageResource(R.mipmap.icon_af_snack_follow_selected)
        }
    }

    /**
     * Follow-up work, including the next queued banner, happens in the slide-out listener set in
     * initView.
     */
    fun dismiss() {
        startAnimation(mAnimSlideOutLeft)
        visibility = View.GONE
    }


    private var mAnimSlideOutLeft: Animation? = null
    private var mAnimSlideInLeft: Animation? = null

    private var runnable: Runnable? = null

    private fun initRunnable() {
        runnable = Runnable {
            dismiss()
        }
    }

    /**
     * peek keeps the entry in the queue until its slide-out ends.
     */
    private fun playQueue() {
        if (queue.size > 0) {
            val type = queue.peek()
            mFromQueue = true
            play(type)
        }
    }

    /**
     * Callers must make sure no banner is showing; show and the queue check this through
     * isPlaying.
     */
    private fun play(type: Type) {
        ll_btn.isEnabled = true
        isPlaying = true
        mCurrentType = type

        when (type) {
            Type.FOLLOW -> {//关注
                tv_tips.text = mContext.getString(R.string.main_snack_follow)
                iv_icon.visibility = View.VISIBLE
                iv_icon_top.visibility = View.GONE
                iv_icon.setImageResource(R.mipmap.icon_af_snack_follow)
                tv_text.text = mContext.getString(R.string.main_snack_follow_btn)
            }
            Type.PUSH -> {//推送
                tv_tips.text = mContext.getString(R.string.main_snack_push)
                iv_icon.visibility = View.GONE
                iv_icon_top.visibility = View.GONE
                tv_text.text = mContext.getString(R.string.main_snack_push_btn)
            }
            // The tip starts at 4, and a five-second timer ticking once a second rewrites it; an
            // existing timer is restarted rather than replaced.
            Type.WELFARE -> {//任务
                tv_tips.text = mContext.getString(
                    R.string.main_snack_tips_welfare,
                    4
                )
                iv_icon.visibility = View.GONE
                iv_icon_top.visibility = View.VISIBLE
                tv_text.text = mContext.getString(R.string.main_snack_tips_welfare_btn)

                timeCount?.apply {
                    cancel()
                    start()
                } ?: run {
                    timeCount = getCountDownTimer(5000)
                    timeCount?.start()
                }
            }


        }

        visibility = View.VISIBLE
        startAnimation(mAnimSlideInLeft)
        postDelayed(runnable, delayTime)
    }

    private var isAnimationPlaying = false
    private var isMoveInX: Boolean = false
    private var pointXLast = 0f
    private var pointX = 0f

    private var downX: Int = 0
    private var downY: Int = 0
    private var moveX: Int = 0
    private var moveY: Int = 0

    /**
     * Returns true for every event so that this view receives the whole gesture; events that
     * arrive during an animation are swallowed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isAnimationPlaying) {
            return true
        }

        when (event.action) {
            MotionEvent.ACTION_DOWN -> { //按下

                requestDisallowInterceptTouchEvent(false)

                isMoveInX = false

                // With -1, the first move must put the banner at least one pixel left before it
                // follows the finger.
                pointXLast = -1f
                pointX = 0f
                downX = event.x.toInt()
                downY = event.y.toInt()
                moveX = 0
                moveY = 0


                removeCallbacks(runnable)
            }
            MotionEvent.ACTION_MOVE -> { //拖动

                moveX = event.x.toInt()
                moveY = event.y.toInt()

                requestDisallowInterceptTouchEvent(true)
                // With x at 0, downX 100 and event.x 80, pointX is -20.
                pointX = x + (event.x) - downX

                val xNum: Float = Math.abs(pointX)
                val yNum: Float = Math.abs(moveY - downY).toFloat()

                isMoveInX = xNum > yNum

                // only follow the finger while it keeps moving to the left
                if (pointX <= 0 && pointXLast >= pointX) {
                    x = pointX
                    pointXLast = pointX
                }
            }

            MotionEvent.ACTION_UP -> {

                requestDisallowInterceptTouchEvent(false)
                cancel()
            }

            MotionEvent.ACTION_CANCEL -> {
                requestDisallowInterceptTouchEvent(false)
                cancel()
            }
        }

        return true


    }


    /**
     * A horizontal drag that ended more than five pixels left dismisses the banner; otherwise the
     * auto-hide is posted again, and a gesture that was not horizontal also eases the banner back
     * to its start within 100 ms.
     */
    private fun cancel() {

        if (isMoveInX) {
            if (pointXLast < -5) {
                dismiss()
            } else {
                postDelayed(runnable, delayTime)
            }
        } else {
            animate().translationX(0f).setDuration(100).start()
            postDelayed(runnable, delayTime)
        }
    }

    fun setOnSnackListener(listener: OnSnackListener?) {
        mSnackListener = listener
    }


    interface OnSnackListener {
        fun onClickBtn(v: View, type: Type)
    }


    /**
     * Writes the remaining whole seconds into the tip on each one-second tick; with 3999 ms left
     * it shows 3. Ticks are skipped once the hosting activity is finishing.
     */
    private fun getCountDownTimer(millisInFuture: Long): CountDownTimer {
        return object : CountDownTimer(
            millisInFuture, 1000
        ) {
            override fun onTick(millisUntilFinished: Long) {
                if (mContext is Activity) {
                    val activity = mContext as Activity
                    if (activity.isFinishing) {
                        return
                    }
                }
                tv_tips.text = mContext.getString(
                    R.string.main_snack_tips_welfare,
                    millisUntilFinished / 1000
                )
            }

            override fun onFinish() {
                if (mContext is Activity) {
                    val activity = mContext as Activity
                    if (activity.isFinishing) {
                        return
                    }
                }
                cancel()
            }
        }
    }


}
