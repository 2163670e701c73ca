/*
 * Shows a centred gift dialog whose texts and logged events depend on `type` (2 versus any other
 * value) and on whether the inviter's name and head image are present. Tapping iv_get asks
 * ReaderActViewModel for the gift. A non-null result fills the award text and starts getAnimation,
 * while a failure shows a network toast and closes the dialog. The animation swaps rl_content for
 * rl_success or rl_success_money, and only then can the dialog be closed by an outside touch. The
 * success callback runs only from a tap on rl_success_money, which getAnimation reveals only when
 * type is 2.
 */
package com.daltavex.allfree.view.dialog

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.gone
import com.daltavex.allfree.ext.toast
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.ext.visible
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.NewGiftInfoBean
import com.daltavex.allfree.ui.reader.repository.ReaderActRepository
import com.daltavex.allfree.ui.reader.viewmodel.ReaderActViewModel
import com.daltavex.allfree.utils.UMengHelper
import kotlinx.android.synthetic.main.dialog_comic_red_bag.*

/**
 * 新人礼包
 */
class ComicRedBagDialog(
    context: Context,
    private val giftInfoBean: NewGiftInfoBean,
    private val type: Int,
    private val success: () -> Unit
) : BaseAppCompatDialog(context) {

    // Each dialog builds its own view model and repository, and every iv_get tap sends the gift
    // request through it.
    private val viewModel = ReaderActViewModel(ReaderActRepository())

    init {
        // The synthetic view accessors used in initView need this content view, so it must be set
        // before initView() runs.
        setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_comic_red_bag, null))

        // Removing the decor padding and using a transparent background with MATCH_PARENT width
        // lets the inflated layout alone draw the visible card, spanning the screen width.
        window?.apply {
            setGravity(Gravity.CENTER)
            decorView.setPadding(0, 0, 0, 0)
            setBackgroundDrawableResource(R.color.colorTransparent)

            val params = attributes
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes = params
        }

        // Outside touches cannot close the dialog until the reveal animation ends; getAnimation
        // turns this back on, and the back key is ignored throughout.
        setCanceledOnTouchOutside(false)

        initView()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // With no inviter head image, the head view is hidden and the top title view is shown in
        // its place.
        if (giftInfoBean.inviter_uhead.isNotEmpty()) {
            iv_head.setHttpUrl(giftInfoBean.inviter_uhead)
        } else {
            iv_head.gone()
            iv_top_title.visible()
        }
        // Type 2 always uses one fixed text; for any other type the inviter name, when present, is
        // formatted into the invite text.
        if (type == 2) {
            tv_content.text = context.getString(R.string.red_bag_gift_invite_all_money)
        } else {
            if (giftInfoBean.inviter_uname.isNotEmpty()) {
                tv_content.text =
                    context.getString(R.string.red_bag_gift_invite, giftInfoBean.inviter_uname)
            } else {
                tv_content.text = context.getString(R.string.red_bag_gift_invite_all)
            }
        }

        iv_get.setOnClickListener {
            // The success lambda gets a result that may be null, and null leaves the dialog as it
            // is with iv_get still showing. The failure lambda shows a toast and closes the
            // dialog.
            viewModel.getNewUserGift(type, {
                it?.let {

                    if (type == 2) {
                        try {
                            // For type 2, score_num is shown as money through formatDoubleHalfUp.
                            // Any exception is printed and tv_award_money keeps its earlier text,
                            // yet the animation below still runs.
                            tv_award_money.text = Utils.formatDoubleHalfUp(it.score_num.toDouble())
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    } else {
                        tv_award.text = context.getString(R.string.red_bag_get_award, it.score_num)
                    }
                    getAnimation()
                }
            }, {
                toast(R.string.msg_network_error)
                dismiss()
            })
            // The click event is logged as soon as the request is sent, before its result is
            // known. The event name is picked by the same type and inviter-name rules used in
            // show().
            if (type == 2) {
                UMengHelper.getInstance().onEventPopupClick(
                    context,
                    "\u83B7\u5F97\u63D0\u73B0\u989D\u5EA61",
                    ComicRedBagDialog::class.java.name, "\u5F00", "", "", "\u83B7\u5F97\u63D0\u73B0\u989D\u5EA61"
                );
            } else {
                if (giftInfoBean.inviter_uname.isNotEmpty()) {
                    UMengHelper.getInstance().onEventPopupClick(
                        context,
                        "\u6709\u9080\u8BF7\u4EBA\u4FE1\u606F\u7EA2\u5305",
                        ComicRedBagDialog::class.java.name, "\u5F00", "", "", "\u6709\u9080\u8BF7\u4EBA\u4FE1\u606F\u7EA2\u5305"
                    );
                } else {
                    UMengHelper.getInstance().onEventPopupClick(
                        context,
                        "\u840C\u65B0\u7EA2\u5305",
                        ComicRedBagDialog::class.java.name, "\u5F00", "", "", "\u840C\u65B0\u7EA2\u5305"
                    );
                }
            }
        }

        // Tapping the non-money success panel only closes the dialog; the success callback is not
        // called.
        rl_success.setOnClickListener {
            dismiss()
        }

        rl_success_money.setOnClickListener {
            // success runs before dismiss, so the caller acts while the dialog is still showing.
            success()
            UMengHelper.getInstance().onEventPopupClick(
                context,
                "\u83B7\u5F97\u63D0\u73B0\u989D\u5EA62",
                ComicRedBagDialog::class.java.name, "\u7ACB\u5373\u63D0\u73B0", "", "", "\u83B7\u5F97\u63D0\u73B0\u989D\u5EA62"
            );
            dismiss()
        }
    }

    // Logs the view event after super.show(), picking the event name by the same type and
    // inviter-name rules as the click log.
    override fun show() {
        super.show()
        if (type == 2) {
            UMengHelper.getInstance().onPopupViewEvent(
                context,
                "com.daltavex.allfree.view.dialog.ComicRedBagDialog",
                "\u83B7\u5F97\u63D0\u73B0\u989D\u5EA61",
                "\u83B7\u5F97\u63D0\u73B0\u989D\u5EA61",
                "",
                ""
            );
        } else {
            if (giftInfoBean.inviter_uname.isNotEmpty()) {
                UMengHelper.getInstance().onPopupViewEvent(
                    context,
                    "com.daltavex.allfree.view.dialog.ComicRedBagDialog",
                    "\u6709\u9080\u8BF7\u4EBA\u4FE1\u606F\u7EA2\u5305",
                    "\u6709\u9080\u8BF7\u4EBA\u4FE1\u606F\u7EA2\u5305",
                    "",
                    ""
                );
            } else {
                UMengHelper.getInstance().onPopupViewEvent(
                    context,
                    "com.daltavex.allfree.view.dialog.ComicRedBagDialog",
                    "\u840C\u65B0\u7EA2\u5305",
                    "\u840C\u65B0\u7EA2\u5305",
                    "",
                    ""
                );
            }
        }
    }

    override fun onBackPressed() {
        // The back key does not close this dialog
    }

    // Chains a 500 ms Y-axis flip of iv_get with an 800 ms shrink-and-fade of rl_content, 1300 ms
    // in total. When that sequence ends, the matching success panel is made visible and scaled up
    // from 0 to 1 over 800 ms.
    private fun getAnimation() {
        val set = AnimatorSet()
        val scaleAnim = ObjectAnimator.ofFloat(iv_get, "rotationY", 0f, 360f)
        scaleAnim.duration = 500
        val set2 = AnimatorSet()
        val scaleAnimX =
            ObjectAnimator.ofFloat(rl_content, "scaleX", 1f, 0f)
        val scaleAnimY =
            ObjectAnimator.ofFloat(rl_content, "scaleY", 1f, 0f)
        val alphaAnim = ObjectAnimator.ofFloat(rl_content, "alpha", 1f, 0f)
        set2.playTogether(scaleAnimX, scaleAnimY, alphaAnim)
        set2.duration = 800
        // playSequentially starts set2 only after the flip has finished.
        set.playSequentially(scaleAnim, set2)

        val animSet2 = AnimatorSet()
        val successAnimX =
            ObjectAnimator.ofFloat(rl_success, "scaleX", 0f, 1f)
        val successAnimY =
            ObjectAnimator.ofFloat(rl_success, "scaleY", 0f, 1f)
        animSet2.playTogether(successAnimX, successAnimY)
        animSet2.duration = 800
        set.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

            // Fires once the whole sequence ends, and Animator also calls it after a cancel. From
            // here on, an outside touch can close the dialog.
            override fun onAnimationEnd(animation: Animator) {
                if (type == 2) {
                    rl_success_money.visibility = View.VISIBLE
                } else {
                    rl_success.visibility = View.VISIBLE
                }
                animSet2.start()
                setCanceledOnTouchOutside(true)
            }

            override fun onAnimationStart(animation: Animator) {

            }
        })
        set.start()
    }

}
