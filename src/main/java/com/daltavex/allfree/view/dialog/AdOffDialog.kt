/*
 * Builds and shows a prompt about claiming ad-free time in three preset flows: offering a video to
 * earn it, confirming the reward, and showing the remaining ad-free time. Each chainable setter
 * makes its widget visible, sets its text and returns the dialog, so the show methods can chain
 * setters and end with showManager. Confirm clicks dismiss the dialog before running the caller's
 * callback. The remaining-time flow observes App.INSTANCE.millisUtilAdOff to keep its text current
 * and unregisters when the text view detaches.
 */
package com.daltavex.allfree.view.dialog

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.canyinghao.candialog.CanBaseDialog
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.utils.UMengHelper
import kotlinx.android.synthetic.main.dialog_ad_off.view.*

/**
 * 是否领取免广告时间提示
 *
 */
class AdOffDialog(context: Activity) : CanBaseDialog(context) {

    // The widget references used by the setters come from the dialog_ad_off layout inflated here.
    override fun onCrate() {
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_ad_off, null))
        setCancelable(true)
        initView()
    }


    // This default cancel behaviour only dismisses; showViewAdSelectDialog replaces it with a
    // listener that also logs the click.
    private fun initView() {
        tv_cancel.setOnClickListener { dismiss() }
    }

    fun setLeftRightMarginOver(leftRightMargin: Int): AdOffDialog {
        setLeftRightMargin(leftRightMargin)
        return this
    }

    fun setCenterTitle(title: CharSequence): AdOffDialog {
        tv_title.visibility = View.VISIBLE
        tv_title.text = title
        return this
    }

    fun setSubtextOne(text: CharSequence): AdOffDialog {
        tv_subtext_1.visibility = View.VISIBLE
        tv_subtext_1.text = text
        return this
    }

    fun setCancelBtn(text: CharSequence): AdOffDialog {
        tv_cancel.visibility = View.VISIBLE
        tv_cancel.text = text
        return this
    }

    // Shows the divider as well, so the cancel and confirm buttons appear side by side.
    fun setConfirmBtn(text: CharSequence, clickListener: ((View) -> Unit) = {}): AdOffDialog {
        view_line.visibility = View.VISIBLE
        tv_confirm.visibility = View.VISIBLE
        tv_confirm.text = text
        tv_confirm.setOnClickListener {
            dismiss()
            clickListener.invoke(it)
        }
        return this
    }

    // Hides the cancel button and divider, leaving confirm as the only action.
    fun setConfirmBtnOnly(text: CharSequence, clickListener: ((View) -> Unit) = {}): AdOffDialog {
        tv_cancel.visibility = View.GONE
        view_line.visibility = View.GONE
        tv_confirm.visibility = View.VISIBLE
        tv_confirm.text = text
        tv_confirm.setOnClickListener {
            dismiss()
            clickListener.invoke(it)
        }
        return this
    }

    /**
     * 是否观看视频领取免广告
     */
    fun showViewAdSelectDialog(get: () -> Unit) {
        // A 38 dp margin is converted to pixels before it is passed on.
        setLeftRightMarginOver(context.dp2px(38))
                .setCenterTitle(context.getString(R.string.task_video_ad_title))
                .setSubtextOne(context.getString(R.string.task_video_ad_content))
                .setCancelBtn(context.getString(R.string.task_video_ad_cancel))
                .setConfirmBtn(context.getString(R.string.task_video_ad_get)) {
                    get.invoke()
                    UMengHelper.getInstance().onEventPopupClick(context, "免广告领取弹窗", "com.daltavex.allfree.view.dialog.AdOffDialog", "领取", "", "", "免广告领取弹窗")
                }
                .showManager()
        // Set after showManager, this listener overrides the one from initView so the "give up
        // reward" click is logged before the dialog dismisses.
        tv_cancel.setOnClickListener {
            UMengHelper.getInstance().onEventPopupClick(context, "免广告领取弹窗", "com.daltavex.allfree.view.dialog.AdOffDialog", "放弃奖励", "", "", "免广告领取弹窗")
            dismiss()
        }
    }

    /**
     * 观看成功提示
     */
    fun showViewAdGetDialog() {
        setLeftRightMarginOver(context.dp2px(38))
                .setCenterTitle(context.getString(R.string.task_video_ad_get_title))
                .setSubtextOne(context.getString(R.string.task_video_ad_get_content))
                .setConfirmBtnOnly(context.getString(R.string.task_video_ad_get_ok)) { dismiss() }
                .showManager()
    }

    /**
     * 已经是免广告状态，提示免广告剩余时间
     */
    fun showViewAdTimeDialog(lifecycleOwner: LifecycleOwner) {
        setLeftRightMarginOver(context.dp2px(38))
                .setCenterTitle(context.getString(R.string.task_video_ad_time_title))
                .setSubtextOne(context.getString(R.string.task_video_ad_time_content, App.INSTANCE.millisUtilAdOff.value?.run {
                    // When the LiveData has no value yet, run is skipped and null is passed to the
                    // format instead of a time string.
                    DateHelper.getInstance().getTimeString20(this)
                }))
                .setConfirmBtnOnly(context.getString(R.string.task_video_ad_get_ok)) { dismiss() }
                .showManager()

        // Tied to lifecycleOwner and removed once the dialog leaves the window.
        val observer = Observer<Long> {
            // Each new millisecond value re-formats the same string resource, so the text follows
            // updates while the dialog is open.
            tv_subtext_1.text = mContext.getString(R.string.task_video_ad_time_content, DateHelper.getInstance().getTimeString20(it))
        }
        App.INSTANCE.millisUtilAdOff.observe(lifecycleOwner, observer)
        // The observer is bound to lifecycleOwner, which can outlive the dialog; removing it on
        // detach stops updates to a discarded view.
        tv_subtext_1.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}

            override fun onViewDetachedFromWindow(v: View) {
                App.INSTANCE.millisUtilAdOff.removeObserver(observer)
                // The listener removes itself so the cleanup runs only once.
                v.removeOnAttachStateChangeListener(this)
            }
        })
    }

}
