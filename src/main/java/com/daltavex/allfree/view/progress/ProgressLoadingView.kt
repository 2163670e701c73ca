/*
 * Shows one of three states over its content, built from the view_progress_loading layout: a
 * running frame animation while loading, an error panel with a try-again button, or an empty panel
 * with an image and a message. setProgress drives the state by toggling fl_progress, iv_loading,
 * btn_try_again and btn_goto_recommend, starting or stopping the animation and choosing the
 * message. Text stored through setMessage is only read by that call, so it must be stored before
 * setProgress runs. The set...EmptyPic presets restyle the panel's image and text, but a later
 * setProgress(false, ...) sets its own image and text again, so presets have to be applied after
 * it.
 */
package com.daltavex.allfree.view.progress

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.dp2px

/***************************************************************************************************
 * 描述：		ProgressLoadingView
 *
 * 进度加载视图：加载中、错误、空数据三种状态
 *
 **************************************************************************************************/
class ProgressLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(
        context,
        attrs,
        defStyleAttr) {
    /**
     * Set only when the loading drawable turns out to be an AnimationDrawable; while it stays
     * null, startAnimation and stopAnimation do nothing and isStop returns true.
     */
    private var animationDrawable: AnimationDrawable? = null
    /**
     * Mirrors the isProgress argument of the last setProgress call and is false until the first
     * call.
     */
    private var isProgress = false
    /**
     * Fallback text for the plain empty state when setProgress gets an empty message; while it is
     * null the msg_no_data_available string is used instead.
     */
    private var mDifinitionMsg: String? = null
    /**
     * Once non-null, this replaces the text of the plain empty state (neither loading nor error),
     * whatever message setProgress receives.
     */
    private var mDifinitionSpanMsg: SpannableStringBuilder? = null
    private var isCustomEmptyPic = false
    /**
     * Runs after the field initializers above, so the animationDrawable that initView assigns is
     * not overwritten afterwards.
     */
    init {
        initView()
    }
    /**
     * 描述：		初始化视图
     * 属性:       方法
     *
     ***********************************************************************************************/
    private fun initView() {
        //  获取loading动画
        val loading = ContextCompat.getDrawable(context, R.drawable.anime_loading_empty)
        //  加载布局(view_progress_loading)
        LayoutInflater.from(context).inflate(R.layout.view_progress_loading, this)
        val fl = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        fl.gravity = Gravity.CENTER
        try {
            //  绑定loading
            val iv: SimpleDraweeView = findViewById(R.id.iv_loading)
            // The loading drawable is installed as the drawee placeholder, so it shows without any
            // image request; CENTER_INSIDE keeps it at its own size or smaller.
            iv.hierarchy?.setPlaceholderImage(loading, ScalingUtils.ScaleType.CENTER_INSIDE)
            // Only an AnimationDrawable can be started; any other drawable type is shown static
            // and leaves animationDrawable null, while a match starts animating as soon as the
            // view is built.
            if (loading is AnimationDrawable) {
                this.animationDrawable = loading
                animationDrawable?.start()
            }
        } catch (e: Throwable) {
            // Any exception from the lookup or the placeholder setup is only printed, so
            // construction still finishes, possibly without an animation reference.
            e.printStackTrace()
        }
    }
    /**
     * 描述：		开始加载动画
     * 属性:       方法
     *
     **********************************************************************************************/
    fun startAnimation() {
        // Starts the frames again on the stored drawable and does nothing when none was found.
        animationDrawable?.let {
            animationDrawable?.start()
        }
    }
    /**
     *
     * 描述：		停止加载动画
     * 属性:       方法
     *
     **********************************************************************************************/
    fun stopAnimation() {
        // Stopping leaves the drawable on its current frame; setProgress also hides iv_loading in
        // the same non-loading branch.
        animationDrawable?.let {
            animationDrawable?.stop()
        }
    }
    /**
     * 描述：		运行动画是否停止
     * 属性:      方法
     * 返    回：      没有动画或动画未运行时为 true
     *
     **********************************************************************************************/
    fun isStop(): Boolean {
        // True both when no animation exists and when it is not running, so setProgress calls
        // startAnimation only when needed, and with no animation that call does nothing.
        return animationDrawable == null || animationDrawable?.isRunning != true
    }
    /**
     * 描述：		设置进度暂时地隐藏
     * 属性:      方法
     *
     **********************************************************************************************/
    fun setProgressTemporaryHide() {
        // Hides every panel but leaves isProgress and the animation untouched; iv_loading becomes
        // INVISIBLE rather than GONE, so it keeps its space in the layout.
        findViewById<LinearLayout>(R.id.fl_progress).visibility = View.GONE
        //  隐藏加载视图(iv_loading)
        findViewById<SimpleDraweeView>(R.id.iv_loading).visibility = View.INVISIBLE

        findViewById<AppCompatButton>(R.id.btn_try_again).visibility = View.GONE

        findViewById<AppCompatButton>(R.id.btn_goto_recommend).visibility = View.GONE
    }
    /**
     * 描述：		设置进度
     * 属性:       方法
     * 参    数：      [isProgress, isError, strId]（进程，错误，信息字符串Id）
     *
     **********************************************************************************************/
    fun setProgress(isProgress: Boolean, isError: Boolean, strId: Int) {
        // Resolves the string resource and delegates to the CharSequence overload; an unknown id
        // throws Resources.NotFoundException before any view changes.
        setProgress(isProgress, isError, resources.getString(strId))
    }
    /**
     * 描述：		设置进度
     * 属性:       方法
     * 参    数：      [isProgress是否显示进度, isError是否错误, message进度信息]
     *
     **********************************************************************************************/
    fun setProgress(isProgress: Boolean, isError: Boolean, message: CharSequence) {
        //  显示的信息
        var msg = message
        // Stored before branching, so isProgress() reports the requested state even though the
        // panels below are switched by separate lookups.
        this.isProgress = isProgress
        //  如为 进度加载
        if (isProgress) {
            //  判断动画是否运行
            if (isStop()) {
                //  开始动画
                startAnimation()
            }
            //  将进度视图隐藏(fl_progress)
            findViewById<LinearLayout>(R.id.fl_progress).visibility = View.GONE
            //  显示加载视图(iv_loading)
            findViewById<SimpleDraweeView>(R.id.iv_loading).visibility = View.VISIBLE
            //  将 错误重试按钮 隐藏
            findViewById<AppCompatButton>(R.id.btn_try_again).visibility = View.GONE
            //  将 点击推荐按钮 隐藏
            findViewById<AppCompatButton>(R.id.btn_goto_recommend).visibility = View.GONE
        }
        //  如不为 进度加载
        else {
            //  停止动画
            stopAnimation()
            //  显示进度视图(fl_progress)
            findViewById<LinearLayout>(R.id.fl_progress).visibility = View.VISIBLE
            //  隐藏加载视图(iv_loading)
            findViewById<SimpleDraweeView>(R.id.iv_loading).visibility = View.GONE
            //  将 点击推荐按钮 隐藏
            findViewById<AppCompatButton>(R.id.btn_goto_recommend).visibility = View.GONE
            //  如为错误，将 错误重试按钮 显示
            if (isError) {
                //  设置暂无数据图片
                findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.pic_empty_wushuju)
                // Both branches force the image into a dp2px(150) by dp2px(110) box through its
                // existing layout params; if the view has no params yet, nothing is resized.
                findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
                findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
                // The visible try-again button is the only record of the error state, because
                // isError reads this visibility back.
                findViewById<AppCompatButton>(R.id.btn_try_again).visibility = View.VISIBLE
            } else {
                //  设置无明细图片
                findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.icon_af_empty_wumingxi)
                findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
                findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
                //  隐藏 错误重试 按钮
                findViewById<AppCompatButton>(R.id.btn_try_again).visibility = View.GONE
            }
        }

        //  如加载信息为空，按状态设置默认信息
        if (TextUtils.isEmpty(msg)) {
            // The fallback order is loading text, then network error, then mDifinitionMsg, then
            // the generic no-data string; for example, setProgress(false, true, "") shows
            // msg_network_error even after setMessage("x").
            if (isProgress) {
                msg = resources.getString(R.string.msg_trying_loading)
            } else if (isError) {
                msg = resources.getString(R.string.msg_network_error)
            } else if (mDifinitionMsg == null) {
                msg = resources.getString(R.string.msg_no_data_available)
            } else {
                // Cannot be null here, because the previous branch already handled the null case.
                msg = mDifinitionMsg!!
            }
        }

        // The spannable from setMessage only wins in the plain empty state; for example, once one
        // is stored, setProgress(false, false, "abc") shows the spannable and not "abc", while
        // setProgress(true, false, "abc") shows "abc".
        if (null == mDifinitionSpanMsg || isProgress || isError) {
            findViewById<TextView>(R.id.tv_loading).text = msg
        } else {
            //  自定义富文本信息：多行居中显示
            findViewById<TextView>(R.id.tv_loading).setSingleLine(false)
            // The multi-line, centered style with 5 extra pixels of line spacing stays on
            // tv_loading for later messages, since no path here resets it.
            findViewById<TextView>(R.id.tv_loading).gravity = Gravity.CENTER
            findViewById<TextView>(R.id.tv_loading).setLineSpacing(5F, 1f)
            findViewById<TextView>(R.id.tv_loading).text = mDifinitionSpanMsg
        }
    }
    /***********************************************************************************************
     * 描述：		设置一个空的图片
     * 属性:       方法
     * 参    数：      [res] 图片ID
     *
     **********************************************************************************************/
    fun setEmptyPic(res: Int) {
        //  设置空的图片
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(res)
    }
    /**
     * 描述：		设置信息
     * 属性:      方法
     * 参    数：      [message] 信息
     *
     **********************************************************************************************/
    fun setMessage(message: String) {
        // Storing it does not change the visible text; it only takes effect on the next
        // setProgress call in the empty state with an empty message.
        mDifinitionMsg = message
    }

    fun setMessage(message: SpannableStringBuilder) {
        // Takes priority in the empty state from the next setProgress call on; because the
        // parameter is non-null, this method cannot reset it to null.
        mDifinitionSpanMsg = message
    }

    //  设置错误重试按钮的点击事件
    fun setOnTryAgainOnClickListener(clickListener: OnClickListener) {
        // Replaces any earlier listener; only setProgress shows the button, and only in its error
        // branch.
        findViewById<AppCompatButton>(R.id.btn_try_again).setOnClickListener(clickListener)
    }
    /***********************************************************************************************
     * 描述：		是否为进度
     * 属性:       方法
     * 返    回：      是否为进度
     *
     **********************************************************************************************/
    fun isProgress(): Boolean {
        // Returns the flag from the last setProgress call, not the visibility of iv_loading, so
        // setProgressTemporaryHide does not change the result.
        return isProgress
    }
    /***********************************************************************************************
     * 描述：		判断是否加载错误
     * 属性:      方法
     * 返    回：      错误重试按钮是否可见
     *
     **********************************************************************************************/
    fun isError(): Boolean {
        // Derived from the button rather than a stored flag, so setProgressTemporaryHide or any
        // later setProgress that is not an error makes this false.
        return findViewById<AppCompatButton>(R.id.btn_try_again).visibility == View.VISIBLE
    }
    /***********************************************************************************************
     * 描述：	根据id获取信息框
     * 属性:    方法
     * 返    回：      信息框
     **********************************************************************************************/
    fun gettv_loading(): TextView {
        return findViewById<TextView>(R.id.tv_loading)
    }
    fun getbtn_try_again(): TextView {
        // Returns the AppCompatButton typed as its TextView superclass.
        return findViewById<AppCompatButton>(R.id.btn_try_again)
    }
    /***********************************************************************************************
     * 描述：		设置
     * 属性:       方法
     * 参    数：      [customEmptyPic]:自定义空白图片
     *
     **********************************************************************************************/
    fun setCustomEmptyPic(customEmptyPic: Boolean) {
        isCustomEmptyPic = customEmptyPic
    }
    /***********************************************************************************************
     * 描述：		图片视图
     * 属性:      方法
     * 返    回：      返回  图片View
     *
     **********************************************************************************************/
    fun getIvProgress(): ImageView {
        // getIvProgress, getSDVProgress and getProgressImage all return the same iv_progress view,
        // typed either as ImageView or as SimpleDraweeView.
        return findViewById(R.id.iv_progress)
    }
    /***********************************************************************************************
     * 描述：		图片视图2
     * 属性:      方法
     * 返    回：	图片(SimpleDraweeView)
     *
     **********************************************************************************************/
    fun getSDVProgress(): SimpleDraweeView {
        return findViewById(R.id.iv_progress)
    }
    fun getProgressImage(): ImageView {
        return findViewById(R.id.iv_progress)
    }
    /**
     * 描述：		保险箱明细暂无数据
     * 属性:            方法
     *
     **********************************************************************************************/
    fun setCoinDetailsEmptyPic() {
        // Unlike the other presets, this one leaves the image size unchanged and uses 14sp text.
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.icon_af_empty_wumingxi)
        findViewById<TextView>(R.id.tv_loading).setTextSize(14F)
        findViewById<TextView>(R.id.tv_loading).text = context.getString(R.string.safe_box_empty)
    }
    /***********************************************************************************************
     * 描述：		账户明细无数据
     * 属性:            方法
     *
     **********************************************************************************************/
    fun setAccountRecordEmptyPic() {
        // Changes only the image, its size and the text; which panel is visible still comes from
        // setProgress.
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.icon_af_empty_wumingxi)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
        findViewById<TextView>(R.id.tv_loading).setTextSize(12F)
        findViewById<TextView>(R.id.tv_loading).text = context.getString(R.string.take_cash_account_record)
    }
    /***********************************************************************************************
     * 描述：		反馈页面无数据
     * 属性:            方法
     *
     **********************************************************************************************/
    fun setFeedbackEmptyPic() {
        // Uses the same image and size as setAccountRecordEmptyPic; only the string differs.
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.icon_af_empty_wumingxi)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
        findViewById<TextView>(R.id.tv_loading).setTextSize(12F)
        findViewById<TextView>(R.id.tv_loading).text = context.getString(R.string.fb_no_feedback)
    }
    /***********************************************************************************************
     * 描述：		评论空页面
     * 属性:            方法
     * 参    数：      [isList] 区分评论列表空与评论回复列表空, [isOnlySetPic] 只设置图片不设置文案
     *
     **********************************************************************************************/
    fun setCommentEmptyPic(isList: Boolean = false, isOnlySetPic: Boolean = false) {
        // With the defaults (false, false) the reply string is shown, while isOnlySetPic set to
        // true keeps whatever text and size tv_loading already has.
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.icon_af_empty_huifu)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
        if (!isOnlySetPic) {
            findViewById<TextView>(R.id.tv_loading).setTextSize(12F)
            findViewById<TextView>(R.id.tv_loading).text = context.getString(if (isList) R.string.comment_list_empty_comment
                                                                             else {
                                                                                R.string.comment_reply_empty_comment
                                                                             })
        }
    }
    /***********************************************************************************************
     * 描述：		福利空列表
     * 属性:            方法
     *
     **********************************************************************************************/
     fun setWelfareEmptyPic() {
        // Uses its own image, pic_circle_empty, together with 14sp text.
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.pic_circle_empty)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(150)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(110)
        findViewById<TextView>(R.id.tv_loading).setTextSize(14F)
        findViewById<TextView>(R.id.tv_loading).text = context.getString(R.string.welfare_empty_tips)
    }
    /***********************************************************************************************
     * 描述：		阅读历史为空页面
     * 属性:            方法
     *
     **********************************************************************************************/
     fun setReadHistoryEmptyPic() {
        // Shares this image with setFocusEmptyPic and setDownloadEmptyPic, which differ in their
        // text and, for focus, in the extra button.
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.pic_empty_yuedu)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
        findViewById<TextView>(R.id.tv_loading).setTextSize(12F)
        findViewById<TextView>(R.id.tv_loading).text = context.getString(R.string.read_comic_history_empty)
    }
    /***********************************************************************************************
     * 描述：		追漫为空页面
     * 属性:            方法
     * 函数列表（方法）
     *      [1]  追漫空列表展示
     *
     **********************************************************************************************/
     fun setFocusEmptyPic(clickListener: OnClickListener) {
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.pic_empty_yuedu)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
        findViewById<TextView>(R.id.tv_loading).setTextSize(12F)
        findViewById<TextView>(R.id.tv_loading).text = context.getString(R.string.comic_catch_up_empty)
        // The only preset that changes visibility; setProgress hides btn_goto_recommend in both
        // branches, so calling setProgress afterwards removes this button again.
        findViewById<AppCompatButton>(R.id.btn_goto_recommend).visibility = View.VISIBLE
        findViewById<AppCompatButton>(R.id.btn_goto_recommend).setOnClickListener(clickListener)
    }
    /***********************************************************************************************
     * 描述：		下载列表为空页面
     * 属性:            方法
     * 函数列表（方法）
     *      [1]  下载列表空列表展示
     *
     **********************************************************************************************/
     fun setDownloadEmptyPic() {
        // Shows no button itself, but a button left visible by setFocusEmptyPic stays visible
        // until setProgress or setProgressTemporaryHide hides it.
        findViewById<SimpleDraweeView>(R.id.iv_progress).setActualImageResource(R.mipmap.pic_empty_yuedu)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.height = dp2px(110)
        findViewById<SimpleDraweeView>(R.id.iv_progress).layoutParams?.width = dp2px(150)
        findViewById<TextView>(R.id.tv_loading).setTextSize(12F)
        findViewById<TextView>(R.id.tv_loading).text = context.getString(R.string.comic_download_empty)
     }
}
