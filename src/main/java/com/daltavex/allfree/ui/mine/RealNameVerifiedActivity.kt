/*
 * Shows the real-name verification screen, opened through the companion helper, which passes an
 * optional status bean as a serializable extra under the key "bean". The Kodein graph extends the
 * parent graph with the screen's own module, and the view model is resolved from it. On setup the
 * screen sets the toolbar title and builds a tappable agreement line. A bottom sheet is built from
 * a chooser layout and kept in a field, so the cancel button can dismiss it and clear the field.
 */
package com.daltavex.allfree.ui.mine

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.canyinghao.candialog.BaseBottomSheetDialog
import com.daltavex.allfree.R
import com.daltavex.allfree.base.SwipeBackActivity
import com.daltavex.allfree.model.ImageAuthIdCardBean
import com.daltavex.allfree.model.UserBean
import com.daltavex.allfree.model.UserIdCardParBean
import com.daltavex.allfree.model.UserIdCardStatusBean
import com.daltavex.allfree.ui.mine.bind.realNameVerifiedActModel
import com.daltavex.allfree.ui.mine.viewmodel.RealNameVerifiedActViewModel
import com.daltavex.allfree.ui.webview.WebActivity
import com.daltavex.allfree.view.dialog.VerifiedIdCardDialog

import java.io.File

import kotlinx.android.synthetic.main.activity_real_name_verified.*

import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class RealNameVerifiedActivity : SwipeBackActivity() {

    companion object {
        /**
         * A null bean leaves the bundle empty, and a null context turns the whole call into a
         * no-op, so no screen starts.
         */
        fun startActivity(context: Context?, userIdCardStatusBean: UserIdCardStatusBean?) {
            val bundle = Bundle()
            if (userIdCardStatusBean != null) {
                bundle.putSerializable("bean", userIdCardStatusBean)
            }
            context?.apply {
                val intent = Intent(context, RealNameVerifiedActivity::class.java)
                intent.putExtras(bundle)
                context.startActivity(intent)
            }
        }
    }

    private var imageAuthIdCardBean: ImageAuthIdCardBean? = null
    private var userBean: UserBean? = null
    private var userIdCardParBean: UserIdCardParBean? = null
    private var saveFile: File? = null
    private var image_back: String? = null
    private var image_face: String? = null
    var isIdCardFront = false
    var verifiedIdCardLoading: VerifiedIdCardDialog? = null
    var bottomSheet: BaseBottomSheetDialog? = null
    private var isUpLoading = false
    private var isreqUpToken = false
    override val layoutId = R.layout.activity_real_name_verified
    /**
     * The graph is built on first access, and with silent override disabled any binding that
     * replaces a parent binding must be marked as an override explicitly.
     */
    override val kodein: Kodein = Kodein.lazy(allowSilentOverride = false) {
        extend(parentKodein)
        import(realNameVerifiedActModel)
    }

    private lateinit var userIdCardStatusBean: UserIdCardStatusBean

    /**
     * Delegated to the Kodein graph, so the first read of this property is what builds the graph.
     */
    val viewModel: RealNameVerifiedActViewModel by instance()

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        toolbar.setTextCenter("实名认证")
        initAgreement()

        shl_user_id_card_front.setOnClickListener {

        }

        shl_user_id_card_reverse.setOnClickListener {

        }
    }


    private fun initAgreement() {
        val ss = SpannableString("已阅读并同意《用户协议》及《用户隐私政策》")
        val span1 = ForegroundColorSpan(Color.parseColor("#6491D9"))
        val span2 = ForegroundColorSpan(Color.parseColor("#6491D9"))
        // Characters 6 to 11 are the first bracketed title (end index 12 is exclusive). The range
        // from 13 to the end covers the second title, so character 12, the joining word, stays
        // plain and not clickable.
        ss.setSpan(span1, 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(span2, 13, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Clickable spans only receive taps because LinkMovementMethod is set on the TextView
        // below.
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                WebActivity.startActivity(getContext(), "")
            }

            // Not calling super skips the default link colour and underline, so the
            // ForegroundColorSpan colour shows with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 6, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        ss.setSpan(object : ClickableSpan() {
            override fun onClick(view: View) {
                WebActivity.startActivity(getContext(), "")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }, 13, ss.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        tv_privacy.movementMethod = LinkMovementMethod.getInstance()
        // An alpha of 00 makes the tap highlight fully transparent.
        tv_privacy.highlightColor = Color.parseColor("#00969696")
        tv_privacy.text = ss
    }

    private fun showBottomSheet() {
        val view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_user_verified_selector_id_card, null)
        view.findViewById<TextView>(R.id.tv_camera).setOnClickListener {
        }
        view.findViewById<TextView>(R.id.tv_photo).setOnClickListener {
        }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { closeBottomSheet() }
        // A new dialog is made on every call and kept in the field so closeBottomSheet can dismiss
        // it.
        bottomSheet = BaseBottomSheetDialog(getContext())
        bottomSheet?.setContentView(view)
        try {
            // After setContentView the inflated view sits inside the dialog's container. If it has
            // no parent, the cast throws, and the error is only logged, so the sheet still shows.
            val parent = view.parent as ViewGroup
            parent.setBackgroundResource(R.color.colorTransparent)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        bottomSheet?.show()
    }

    private fun closeBottomSheet() {
        // Safe-call plus nulling makes repeated closes harmless and keeps a dismissed dialog from
        // being reused.
        bottomSheet?.dismiss()
        bottomSheet = null
    }

    private val FROM_CHOOSE_IMAGE = 101
    private val FROM_CAMERA_IMAGE = 201
}
