/*
 * Builds one reusable dialog from the dialog_custom layout: a title, up to two subtitle and
 * subtext pairs, a cancel button and a confirm button. onCrate inflates the layout and wires the
 * cancel button, so the chainable setters below can only be used after that, because they look up
 * views in it. Each setter makes its view visible, fills it and returns the dialog. The show
 * methods chain those setters for one withdrawal, reading or video-ad prompt, call showManager
 * and, for most prompts, log view and click events through UMengHelper.
 */
package com.daltavex.allfree.view.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.canyinghao.candialog.CanBaseDialog
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ui.mine.WelfareCenterActivity
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.utils.DateHelper
import com.daltavex.allfree.utils.FaceConversionUtil
import com.daltavex.allfree.utils.UMengHelper

/**
 *Description:自定义dialog
 */
class CustomDialog(context: Activity) : CanBaseDialog(context) {

  /**
   * Inflates with a null parent and sets the content view before initView, because initView and
   * every setter find their views inside this layout.
   */
  override fun onCrate() {
    val view = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null)
    setContentView(view)
    setCancelable(true)
    initView()
  }

  private fun initView(){
    // The cancel button only closes the dialog; no callback is attached to it.
    findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
      dismiss()
    }
  }

  /**
   * Wraps the base setLeftRightMargin so the call returns CustomDialog and a chain can continue
   * with the setters below.
   */
  fun setLeftRightMarginOver(leftRightMargin: Int): CustomDialog {
    setLeftRightMargin(leftRightMargin)
    return this
  }

  fun setCenterTitle(title: CharSequence): CustomDialog {
    findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_title).text = title
    return this
  }

  fun setSubtitleOne(title: CharSequence): CustomDialog {
    findViewById<TextView>(R.id.tv_subtitle_1).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_subtitle_1).text = title
    return this
  }

  fun setSubtextOne(text: CharSequence): CustomDialog {
    findViewById<TextView>(R.id.tv_subtext_1).visibility = View.VISIBLE
    // LinkMovementMethod lets clickable spans in the parsed text respond to taps, and the fully
    // transparent highlight colour set below stops a tapped link from being tinted.
    findViewById<TextView>(R.id.tv_subtext_1).movementMethod = LinkMovementMethod.getInstance()
    findViewById<TextView>(R.id.tv_subtext_1).text =
      FaceConversionUtil.parseFaq(text.toString(), false){}
    findViewById<TextView>(R.id.tv_subtext_1).highlightColor = Color.parseColor("#00000000")
    return this
  }

  fun setSubtitleTwo(title: CharSequence): CustomDialog {
    findViewById<TextView>(R.id.tv_subtitle_2).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_subtitle_2).text = title
    return this
  }

  fun setSubtextTwo(text: CharSequence): CustomDialog {
    findViewById<TextView>(R.id.tv_subtext_2).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_subtext_2).movementMethod = LinkMovementMethod.getInstance()
    findViewById<TextView>(R.id.tv_subtext_2).text =
      FaceConversionUtil.parseFaq(text.toString(), false){}
    findViewById<TextView>(R.id.tv_subtext_2).highlightColor = Color.parseColor("#00000000")
    return this
  }

  fun setCancelBtn(text: CharSequence): CustomDialog {
    findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_cancel).text = text
    return this
  }

  /**
   * The listener defaults to an empty lambda. Clicking dismisses the dialog first and then runs
   * the listener with the clicked view.
   */
  fun setConfirmBtn(text: CharSequence, clickListener: (View) -> Unit = {}): CustomDialog {
    findViewById<View>(R.id.view_line).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_confirm).text = text
    findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
      dismiss()
      clickListener(it)
    }
    return this
  }

  /**
   * Same as setConfirmBtn, but it hides the cancel button and the divider line so the confirm
   * button stands alone.
   */
  fun setConfirmBtnOnly(text: CharSequence, clickListener: (View) -> Unit = {}): CustomDialog {
    findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
    findViewById<View>(R.id.view_line).visibility = View.GONE
    findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
    findViewById<TextView>(R.id.tv_confirm).text = text
    findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
      dismiss()
      clickListener(it)
    }
    return this
  }

  fun showIntegralOverTimeDialog() {
    setLeftRightMarginOver(context.dp2px(38))
    setCenterTitle(context.getString(R.string.take_cash_score_desc))
    // With a null or empty score_expire_faq list the subtitle and subtext stay as the layout left
    // them. Otherwise only the first entry is used.
    if ((Constants.score_expire_faq?.size ?: 0) > 0) {
      setSubtitleOne(Constants.score_expire_faq!![0].question)
      setSubtextOne(Constants.score_expire_faq!![0].answer)
    }
    setCancelBtn(context.getString(R.string.btn_ok))
    showManager()
  }

  fun showQuotaDescriptionDialog() {
    setLeftRightMarginOver(context.dp2px(38))
    setCenterTitle(context.getString(R.string.take_cash_limit_desc))
    // Shows as many FAQ pairs as the list has, up to two. A list of size 1 fills only pair one,
    // and a list of size 3 fills both pairs and ignores its third entry.
    if ((Constants.withdraw_limit_faq?.size ?: 0) > 0) {
      setSubtitleOne(Constants.withdraw_limit_faq!![0].question)
      setSubtextOne(Constants.withdraw_limit_faq!![0].answer)
    }
    if ((Constants.withdraw_limit_faq?.size ?: 0) > 1) {
      setSubtitleTwo(Constants.withdraw_limit_faq!![1].question)
      setSubtextTwo(Constants.withdraw_limit_faq!![1].answer)
    }
    setCancelBtn(context.getString(R.string.btn_ok))
    showManager()
  }

  fun showNeedQuotaDialog() {
    setLeftRightMarginOver(context.dp2px(38))
      .setCenterTitle(context.getString(R.string.take_cash_limit_title))
      .setCancelBtn(context.getString(R.string.btn_cancel))
      .setConfirmBtn(
        context.getString(R.string.take_cash_limit_tips)
      ) {
        // This confirm action shows a toast and logs the click; it does not start another screen.
        context.toast( "跳转邀请好友页面")

        UMengHelper.getInstance().onEventPopupClick(
          context,
          "提现额度不足",
          CustomDialog::class.java.name,
          "获取额度",
          null,
          null,
          "提现额度不足"
        )
      }
      .showManager()

    // The view event is logged each time this method runs, after showManager, whether or not the
    // user clicks anything.
    UMengHelper.getInstance().onPopupViewEvent(
      context,
      CustomDialog::class.java.name,
      "获取额度",
      "提现额度不足",
      null,
      null
    )
  }

  fun showNeedIntegralDialog() {
    setLeftRightMarginOver(context.dp2px(38))
      .setCenterTitle(context.getString(R.string.take_cash_score_title))
      .setCancelBtn(context.getString(R.string.btn_cancel))
      .setConfirmBtn(
        context.getString(R.string.take_cash_score_tips)
      ) {
        // Confirm opens WelfareCenterActivity from the dialog's context and then logs the click.
        context.startActivity(
          Intent(
            context,
            WelfareCenterActivity::class.java
          )
        )
        UMengHelper.getInstance().onEventPopupClick(
          context, "积分不足",
          CustomDialog::class.java.name,
          "获取积分",
          null,
          null,
          context.getString(R.string.take_cash_score_title)
        )
      }
      .showManager()

    UMengHelper.getInstance().onPopupViewEvent(
      context,
      CustomDialog::class.java.name,
      "积分不足",
      context.getString(R.string.take_cash_score_title),
      null,
      null
    )
  }

  fun showReadTimeDialog(minute: Long) {
    findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
      context.startActivity(Intent(context, ReaderActivity::class.java))
    }

    // minute is passed as the format argument of take_cash_minute_desc, and the same string is
    // used for the title and both analytics events.
    setLeftRightMarginOver(context.dp2px(38))
      .setCenterTitle(context.getString(R.string.take_cash_minute_desc, minute))
      .setCancelBtn(context.getString(R.string.btn_cancel))
      .setConfirmBtn(context.getString(R.string.take_cash_2_read)) {
        // The comic ID list stays empty if readerActivity or its recommendComicIds is null. Any
        // exception while starting ReaderDialogActivity is printed and swallowed, so the click
        // event below is still logged.
        try {
          val comicIdList = ArrayList<String>()
          App.INSTANCE.appCallBack.readerActivity?.let { readerActivity ->
            readerActivity.recommendComicIds?.forEach {
              comicIdList.add(it)
            }
          }
          ReaderDialogActivity.startActivity(mContext, comicIdList, 0, "", "")
        } catch (e: Exception) {
          e.printStackTrace()
        }
        UMengHelper.getInstance().onEventPopupClick(
          context, "新用户提现-阅读时长提示",
          CustomDialog::class.java.name,
          "去阅读",
          null,
          null,
          context.getString(R.string.take_cash_minute_desc, minute)
        )
      }
      .showManager()

    UMengHelper.getInstance().onPopupViewEvent(
      context,
      CustomDialog::class.java.name,
      "新用户提现-阅读时长提示",
      context.getString(R.string.take_cash_minute_desc, minute),
      null,
      null
    )
  }

  /**
   * get is run only when the confirm button is tapped, after the dialog has already dismissed
   * itself. Cancel only closes the dialog.
   */
  fun showViewAdSelectDialog(get:()->(Unit)) {
    findViewById<TextView>(R.id.tv_subtitle_1).gravity = Gravity.CENTER
    setLeftRightMarginOver(context.dp2px(38))
      .setCenterTitle(context.getString(R.string.task_video_ad_title))
      .setSubtextOne(context.getString(R.string.task_video_ad_content))
      .setCancelBtn(context.getString(R.string.task_video_ad_cancel))
      .setConfirmBtn(context.getString(R.string.task_video_ad_get)) {
        get()
      }
      .showManager()
  }

  /**
   * Shows one message with a single confirm button and no analytics events.
   */
  fun showViewAdGetDialog() {
    setLeftRightMarginOver(context.dp2px(38))
      .setCenterTitle(context.getString(R.string.task_video_ad_get_title))
      .setSubtextOne(context.getString(R.string.task_video_ad_get_content))
      .setConfirmBtnOnly(context.getString(R.string.task_video_ad_get_ok)) {
        dismiss()
      }
      .showManager()
  }

  /**
   * The subtext shows the time formatted by getTimeString20 from the current millisUtilAdOff
   * value. If that value is null, null is passed as the format argument. The observer below then
   * keeps the text in step with later values.
   */
  fun showViewAdTimeDialog(lifecycleOwner: LifecycleOwner) {
    setLeftRightMarginOver(context.dp2px(38))
      .setCenterTitle(context.getString(R.string.task_video_ad_time_title))
      .setSubtextOne(
        context.getString(R.string.task_video_ad_time_content,
          App.INSTANCE.millisUtilAdOff.value?.let { DateHelper.getInstance().getTimeString20(it) }))
      .setConfirmBtnOnly(context.getString(R.string.task_video_ad_get_ok)) {
        dismiss()
      }
      .showManager()

    // 随剩余时间刷新文案
    val observer = Observer<Long> {
      // Rewrites only tv_subtext_1, using the same string resource and formatter as the initial
      // text, each time millisUtilAdOff emits while lifecycleOwner is active.
      findViewById<TextView>(R.id.tv_subtext_1).text =
        mContext.getString(
          R.string.task_video_ad_time_content, DateHelper.getInstance().getTimeString20(it))
    }
    // Observing through lifecycleOwner stops updates once that owner is destroyed. The detach
    // listener also removes the observer when the dialog's view leaves the window, even if the
    // owner lives on.
    App.INSTANCE.millisUtilAdOff.observe(lifecycleOwner, observer)
    findViewById<TextView>(R.id.tv_subtext_1).addOnAttachStateChangeListener(
      object : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
          // Removes the observer, then the listener removes itself, so this cleanup runs at most
          // once for this registration.
          App.INSTANCE.millisUtilAdOff.removeObserver(observer)
          v.removeOnAttachStateChangeListener(this)
        }
      })
  }
}
