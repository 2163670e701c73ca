package com.daltavex.allfree.view.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.canyinghao.candialog.BaseAppCompatDialog
import com.daltavex.allfree.ext.view.OnUpdateImageView
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.view.preview.ImageUpdateView

/**
 * Own "big screen" ad shown as a dialog: the ad picture (widthRatio of the screen wide, height
 * from the picture) with a close button under it. A tap on the picture opens the ad link.
 */
open class AdvSelfDialog @JvmOverloads constructor(
    context: Context,
    private val advBean: OpenAdvBean,
    widthRatio: Float = 0.8f
) : BaseAppCompatDialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val metrics = context.resources.displayMetrics
        fun dp(value: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics).toInt()
        val width = (metrics.widthPixels * widthRatio).toInt()

        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL

        val image = ImageUpdateView(context)
        image.aspectRatio = 0.75f
        root.addView(image, LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT))
        image.setHttpUrl(advBean.image_url ?: "", width, width, object : OnUpdateImageView {
            override fun update(width: Int, height: Int, isSuccess: Boolean) {
                if (isSuccess) {
                    image.update(width, height)
                }
            }
        })
        image.setOnClickListener {
            val url = advBean.sourceurl
            if (!TextUtils.isEmpty(url)) {
                WebActivity.startActivity(context, url)
            }
            dismiss()
        }

        val close = TextView(context)
        close.text = "×"
        close.gravity = Gravity.CENTER
        close.setTextColor(Color.WHITE)
        close.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
        close.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(dp(1.5f), Color.WHITE)
        }
        val closeParams = LinearLayout.LayoutParams(dp(32f), dp(32f))
        closeParams.topMargin = dp(20f)
        root.addView(close, closeParams)
        close.setOnClickListener { dismiss() }

        setContentView(root)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }
}
