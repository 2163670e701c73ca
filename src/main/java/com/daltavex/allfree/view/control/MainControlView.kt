/*
 * A RelativeLayout overlay for a reading screen that inflates a controls layout with top, bottom,
 * left and right panels, a danmu shortcut, a banner ad slot and a day/night toggle. Construction
 * loads eight slide animations, asks for banner ad settings, sizes the top bars for the status bar
 * and wires click listeners that forward to an OnControlListener. The visibility of ll_right_view
 * is the open/closed flag for the menu: showHideMenu, show and hide read it to decide whether to
 * open the menu, rearrange an open one, or close it. The host activity type (ReaderActivity,
 * ReaderDialogActivity or any other) decides which top bar is used. Each close calls showAdv,
 * which may load a banner asynchronously and reveals it only if the menu is still closed when the
 * result arrives.
 */
package com.daltavex.allfree.view.control

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.view.SimpleDraweeView
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.adsdk.toutiao.FeedCallBack
import com.daltavex.allfree.adsdk.toutiao.NewBannerHelper
import com.daltavex.allfree.constants.Constants
import com.daltavex.allfree.ext.dp2px
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.getStatusBarHeight
import com.daltavex.allfree.ext.noMultiClick
import com.daltavex.allfree.ext.view.setHttpUrl
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.OpenAdvBean
import com.daltavex.allfree.model.ReadBean
import com.daltavex.allfree.model.SdkTypeBean
import com.daltavex.allfree.ui.reader.ReaderActivity
import com.daltavex.allfree.ui.reader.ReaderDialogActivity
import com.daltavex.allfree.ui.reader.viewmodel.ReadTimeHelper
import com.daltavex.allfree.utils.AdvUpHelper
import com.daltavex.allfree.utils.PreferenceUtil
import com.daltavex.allfree.view.danmu.DanmuBackView
import com.daltavex.allfree.view.dialog.MainDanMuSendDialog

/**
 * Every method below looks views up with findViewById on each call, so the inflated layout in
 * initView must exist before any of them runs.
 */
class MainControlView : RelativeLayout {
	//底部菜单动画
	private lateinit var mAnimSlideOutBottom: Animation
	/**
	 * One Animation instance can be started on two views at once, as showMenu and show do with
	 * ll_bottom_view and view_shadow_bottom, so those views share one timeline.
	 */
	private lateinit var mAnimSlideInBottom: Animation
	//上部菜单动画
	private lateinit var mAnimSlideOutTop: Animation
	private lateinit var mAnimSlideInTop: Animation
	//左侧菜单动画
	private lateinit var mAnimSlideOutLeft: Animation
	private lateinit var mAnimSlideInLeft: Animation
	//右侧菜单动画
	private lateinit var mAnimSlideOutRight: Animation
	private lateinit var mAnimSlideInRight: Animation
	//日夜间模式动画播放所需
	private var animationDrawable: AnimationDrawable? = null
	/**
	 * Loaded once in initView and reused by setDayNightMode, playDay and playNight.
	 */
	private var drawableDay: Drawable? = null
	private var drawableNight: Drawable? = null
	//广告
	var bannerHelper: NewBannerHelper? = null
	/**
	 * Filled asynchronously by addAdv; while it is null, showAdv requests no banner.
	 */
	var openAdvBean: OpenAdvBean? = null
	/**
	 * Set true once a banner callback reports a non-null sdkType; after that, showAdv only reveals
	 * ll_ad and sends no new request.
	 */
	var isHasAd: Boolean = false
	/**
	 * Last text reported by a send dialog through onContentLoad; doSend passes it on. It lives on
	 * the view, so it keeps its value until the next onContentLoad.
	 */
	private var content: CharSequence? = null
	private lateinit var mContext: Context
	/**
	 * Every forward uses ?., so taps before setOnControlListener reach no listener, though side
	 * effects such as the day-mode preference write still happen.
	 */
	private var mControlListener: OnControlListener? = null

	/**
	 * All three constructors end in initView, so layout inflation and wiring happen whichever one
	 * the framework uses.
	 */
	constructor(context: Context) : super(context) {
		initView(context)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initView(context)
	}

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		initView(context)
	}

	/**
	 * Order matters: inflation comes first because every later lookup needs the layout, and addAdv
	 * is called early so openAdvBean may already be set by the first close.
	 */
	private fun initView(context: Context) {
		mContext = context
		LayoutInflater.from(mContext).inflate(R.layout.view_main_controller, this, true)
		//动画加载
		mAnimSlideOutBottom = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_bottom)
		mAnimSlideInBottom = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_bottom)
		mAnimSlideOutTop = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_top)
		mAnimSlideInTop = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_top)
		mAnimSlideOutLeft = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_left)
		mAnimSlideInLeft = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_left)
		mAnimSlideOutRight = AnimationUtils.loadAnimation(context, R.anim.option_leave_from_right)
		mAnimSlideInRight = AnimationUtils.loadAnimation(context, R.anim.option_entry_from_right)

		// Starts the asynchronous fetch of banner settings; showAdv uses the result later.
		addAdv()

		// Each top bar's height is the status bar height plus 44dp, and its top padding equals the
		// status bar height so its content sits below the bar. For example, a 72px status bar and
		// 44dp = 132px at 3x density give a 204px bar with 72px padding.
		if (Utils.isAtLeastLollipop()) {
			findViewById<LinearLayout>(R.id.ll_top_view).layoutParams.height = context.getStatusBarHeight() + dp2px(44)
			findViewById<LinearLayout>(R.id.ll_top_view).setPadding(dp2px(16), context.getStatusBarHeight(), dp2px(16), 0)
			findViewById<LinearLayout>(R.id.ll_top_back).layoutParams.height = context.getStatusBarHeight() + dp2px(44)
			findViewById<LinearLayout>(R.id.ll_top_back).setPadding(0, context.getStatusBarHeight(), 0, 0)
			findViewById<View>(R.id.view_ad_top).layoutParams.height = context.getStatusBarHeight()
		}
		// In a ReaderDialogActivity both top bars start hidden, and the back icon finishes that
		// activity with a slide transition.
		if (mContext is ReaderDialogActivity) {
			findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.GONE
			findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.GONE
			findViewById<View>(R.id.view_shadow_top).visibility = View.GONE
			findViewById<ImageView>(R.id.iv_top_back).setOnClickListener {
				val mActivity = (mContext as ReaderDialogActivity)
				mActivity.finish()
				mActivity.overridePendingTransition(R.anim.activity_switch_push_right_in, R.anim.activity_switch_push_right_out)
			}
		} else {
			// Other hosts start with ll_top_view shown and ll_top_back hidden.
			findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.GONE
			findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
			findViewById<View>(R.id.view_shadow_top).visibility = View.VISIBLE
		}

		// Left, bottom and bottom-shadow panels start GONE. ll_right_view is not touched, so its
		// starting visibility, and with it the open/closed state, comes from the layout.
		findViewById<LinearLayout>(R.id.ll_left_view).visibility = View.GONE
		findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
		findViewById<View>(R.id.view_shadow_bottom).visibility = View.GONE
		showStatusBar()
		updateUserHead()
		// Each handler calls noMultiClick on the tapped view before forwarding to the listener.
		findViewById<LinearLayout>(R.id.ll_search).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickSearch(view)
		}
		findViewById<RelativeLayout>(R.id.rl_make_money).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickMakeMoney(view)
		}
		findViewById<RelativeLayout>(R.id.rl_mine).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickMine(view)
		}
		// The icon and its text label forward to the same callback, so either one is a valid tap
		// target.
		findViewById<android.widget.ImageView>(R.id.iv_like).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickLike(view)
		}
		findViewById<TextView>(R.id.tv_like).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickLike(view)
		}
		findViewById<android.widget.ImageView>(R.id.iv_comment).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickComment(view)
		}
		findViewById<TextView>(R.id.tv_comment).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickComment(view)
		}
		findViewById<android.widget.ImageView>(R.id.iv_share).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickShare(view)
		}
		findViewById<TextView>(R.id.tv_share).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickShare(view)
		}
		findViewById<RelativeLayout>(R.id.rl_detail).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickDetail(view)
		}
		findViewById<RelativeLayout>(R.id.rl_catalog).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickCatalog(view)
		}
		findViewById<LinearLayout>(R.id.ll_danmu_short).setOnClickListener { view ->
			view.noMultiClick()
			// The toggle reads the current state and sends the inverse: if isShowDanmu() is true,
			// the broadcast carries isOpen=false and the listener gets open=false. Icons and the
			// stored flag are not changed here; setDanmuStatus does that when it is called.
			val mIsDanmuShow = DanmuBackView.isShowDanmu()
			App.INSTANCE.dataIntent.value = Intent("ACTION_UPDATE_DM_STATUS").putExtra("isOpen", !mIsDanmuShow)
			mControlListener?.onClickDanmuSwitch(view, !mIsDanmuShow)
		}
		findViewById<android.widget.ImageView>(R.id.iv_danmu_switch).setOnClickListener { view ->
			view.noMultiClick()
			val mIsDanmuShow = DanmuBackView.isShowDanmu()
			App.INSTANCE.dataIntent.value = Intent("ACTION_UPDATE_DM_STATUS").putExtra("isOpen", !mIsDanmuShow)
			mControlListener?.onClickDanmuSwitch(view, !mIsDanmuShow)
		}
		findViewById<android.widget.ImageView>(R.id.iv_danmu_setting).setOnClickListener { view ->
			view.noMultiClick()
			mControlListener?.onClickDanmuSetting(view)
		}
		findViewById<TextView>(R.id.tv_danmu_send).setOnClickListener { view ->
			view.noMultiClick()
			// A new dialog is built on each tap. doSend hands the listener the stored content and
			// the dialog itself, so the listener decides when to dismiss it.
			val dialog = MainDanMuSendDialog(mContext).also {
				it.setHint(mContext.resources.getString(R.string.str_main_danmu_send_tips))
				it.setInputCallback(object : MainDanMuSendDialog.InputCallback {
					override fun onContentLoad(content: CharSequence?) {
						this@MainControlView.content = content
					}

					override fun doSend() {
						mControlListener?.onClickDanmuSend(content, it)
					}

				})
			}
			dialog.show()
		}
		//日夜间模式按钮动画播放所需
		drawableDay = ContextCompat.getDrawable(context, R.drawable.anime_af_main_day_style)
		drawableNight = ContextCompat.getDrawable(context, R.drawable.anime_af_main_night_style)
		// The stored mode is flipped and saved before the listener and the broadcast run, so both
		// see the new value. For example, from day mode isPlayDay is false, so playNight runs.
		findViewById<SimpleDraweeView>(R.id.iv_day_night_style).setOnClickListener { view ->
			view.noMultiClick()
			val isPlayDay = !PreferenceUtil.isDayMode()
			PreferenceUtil.putDayMode(isPlayDay)
			mControlListener?.onClickDayNight(view, isPlayDay)
			//播放日夜间切换
			App.INSTANCE.dataIntent.value = Intent("ACTION_SWITCH_DAY_NIGHT_MODE")
			if (isPlayDay) {
				playDay()
			} else {
				playNight()
			}
		}
		// Syncs the toggle icon, danmu icons and search hint with stored state once wiring is
		// done.
		setDayNightMode()
		switchDanmu(DanmuBackView.isShowDanmu())
		setDefaultSearch()
	}

	/**
	 * A missing user or a null uhead falls back to an empty URL.
	 */
	fun updateUserHead() {
		val mUser = App.INSTANCE.userInfo
		findViewById<SimpleDraweeView>(R.id.iv_avatar)?.setHttpUrl(mUser?.uhead ?: "")
	}

	/**
	 * Static sync with no animation: in day mode the night drawable is the placeholder and
	 * icon_af_ntod_1 is the background; night mode uses the day drawable and icon_af_ntod_12.
	 */
	fun setDayNightMode() {
		if (PreferenceUtil.isDayMode()) {
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).hierarchy?.setPlaceholderImage(drawableNight, ScalingUtils.ScaleType.CENTER_INSIDE)
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).setBackgroundResource(R.mipmap.icon_af_ntod_1)
		} else {
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).hierarchy?.setPlaceholderImage(drawableDay, ScalingUtils.ScaleType.CENTER_INSIDE)
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).setBackgroundResource(R.mipmap.icon_af_ntod_12)
		}
	}

	/**
	 * Stops any running frame animation, shows the night drawable, starts its frames if it is an
	 * AnimationDrawable, and after 1200 ms sets the resting background. Any Throwable is caught
	 * and printed, so a failure only skips the animation.
	 */
	private fun playNight() {
		//播放动画
		try {
			animationDrawable?.stop()
			animationDrawable = null
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).hierarchy?.setPlaceholderImage(drawableNight, ScalingUtils.ScaleType.CENTER_INSIDE)
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).setBackgroundResource(mContext.resources.getRColor(R.color.colorTransparent))
			if (drawableNight is AnimationDrawable) {
				animationDrawable = drawableNight as AnimationDrawable
				animationDrawable?.start()
			}
			// The delayed block looks the view up again when it runs. Two quick taps queue two
			// blocks, and each sets its own fixed image when its 1200 ms pass.
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).postDelayed({
				findViewById<SimpleDraweeView>(R.id.iv_day_night_style).setBackgroundResource(R.mipmap.icon_af_ntod_12)
			}, 1200)
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	/**
	 * Mirror of playNight with the day drawable, ending on icon_af_ntod_1, the same background
	 * setDayNightMode uses in day mode.
	 */
	private fun playDay() {
		//播放动画
		try {
			animationDrawable?.stop()
			animationDrawable = null
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).hierarchy?.setPlaceholderImage(drawableDay, ScalingUtils.ScaleType.CENTER_INSIDE)
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).setBackgroundResource(mContext.resources.getRColor(R.color.colorTransparent))
			if (drawableDay is AnimationDrawable) {
				animationDrawable = drawableDay as AnimationDrawable
				animationDrawable?.start()
			}
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).postDelayed({
				findViewById<SimpleDraweeView>(R.id.iv_day_night_style).setBackgroundResource(R.mipmap.icon_af_ntod_1)
			}, 1200)
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	/**
	 * Toggles the menu using ll_right_view's visibility as the open flag.
	 */
	fun showHideMenu() {
		if (findViewById<LinearLayout>(R.id.ll_right_view).visibility == View.VISIBLE) {
			hide()
		} else {
			show()
		}
	}

	/**
	 * With the menu already open, this only rearranges it. isTop true hides the bottom and left
	 * panels, and on non-ReaderActivity hosts the back bar; isTop false shows them. With the menu
	 * closed, it sets the right panel's offset and then opens the menu.
	 */
	fun show(isTop: Boolean = false) {
		if (findViewById<LinearLayout>(R.id.ll_right_view).visibility == View.VISIBLE) {
			// A ReaderActivity host keeps its ll_top_view as it is here; other hosts use
			// ll_top_back and always hide ll_top_view.
			if (mContext !is ReaderActivity) {
				if (isTop) {
					if (findViewById<LinearLayout>(R.id.ll_top_back).visibility != View.GONE) {
						findViewById<LinearLayout>(R.id.ll_top_back).startAnimation(mAnimSlideOutTop)
						findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.GONE
					}
				} else {
					if (findViewById<LinearLayout>(R.id.ll_top_back).visibility != View.VISIBLE) {
						findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.VISIBLE
						findViewById<LinearLayout>(R.id.ll_top_back).startAnimation(mAnimSlideInTop)
					}
				}
				findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.GONE
				findViewById<View>(R.id.view_shadow_top).visibility = View.GONE
			}
			if (isTop) {
				if (findViewById<LinearLayout>(R.id.ll_bottom_view).visibility != View.GONE) {
					findViewById<LinearLayout>(R.id.ll_bottom_view).startAnimation(mAnimSlideOutBottom)
					findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
					findViewById<View>(R.id.view_shadow_bottom).startAnimation(mAnimSlideOutBottom)
					findViewById<View>(R.id.view_shadow_bottom).visibility = View.GONE
				}
				if (findViewById<LinearLayout>(R.id.ll_left_view).visibility != View.GONE) {
					findViewById<LinearLayout>(R.id.ll_left_view).startAnimation(mAnimSlideOutLeft)
					findViewById<LinearLayout>(R.id.ll_left_view).visibility = View.GONE
				}
			} else {
				if (findViewById<LinearLayout>(R.id.ll_bottom_view).visibility != View.VISIBLE) {
					findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
					findViewById<LinearLayout>(R.id.ll_bottom_view).startAnimation(mAnimSlideInBottom)
					findViewById<View>(R.id.view_shadow_bottom).visibility = View.VISIBLE
					findViewById<View>(R.id.view_shadow_bottom).startAnimation(mAnimSlideInBottom)
				}
				if (findViewById<LinearLayout>(R.id.ll_left_view).visibility != View.VISIBLE) {
					findViewById<LinearLayout>(R.id.ll_left_view).visibility = View.VISIBLE
					findViewById<LinearLayout>(R.id.ll_left_view).startAnimation(mAnimSlideInLeft)
				}
			}
			// Passing !isTop means only an isTop call can slide the right panel up.
			moveRightView(!isTop)
		} else {
			// The offset is set before showMenu, so the right panel slides in already in its final
			// position.
			setDayNightBtnVisible(isTop)
			showMenu(isTop)
			showStatusBar()
		}
	}

	fun hide() {
		// The early return keeps repeated hides from replaying animations or calling showAdv
		// again.
		if (findViewById<LinearLayout>(R.id.ll_right_view).visibility == View.GONE) {
			return
		}
		hideMenu()
		hideStatusBar()
		// The danmu shortcut comes back whenever the menu closes; showMenu hides it again.
		findViewById<LinearLayout>(R.id.ll_danmu_short).startAnimation(mAnimSlideInLeft)
		findViewById<LinearLayout>(R.id.ll_danmu_short).visibility = View.VISIBLE
	}

	/**
	 * Opens every panel for the host type. ll_ad is hidden in both branches, so the banner never
	 * overlaps an open menu.
	 */
	private fun showMenu(isTop: Boolean = false) {
		if (findViewById<View>(R.id.view_shadow_bottom).visibility == View.GONE) {
			findViewById<View>(R.id.view_shadow_bottom).visibility = View.VISIBLE
			findViewById<View>(R.id.view_shadow_bottom).startAnimation(mAnimSlideInBottom)
		}
		if (mContext is ReaderActivity) {
			findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.VISIBLE
			findViewById<LinearLayout>(R.id.ll_top_view).startAnimation(mAnimSlideInTop)
			findViewById<View>(R.id.view_shadow_top).visibility = View.VISIBLE
			findViewById<View>(R.id.view_shadow_top).startAnimation(mAnimSlideInTop)
			findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.GONE
			findViewById<LinearLayout>(R.id.ll_ad).visibility = View.GONE
		} else {
			if (isTop) {
				if (findViewById<LinearLayout>(R.id.ll_top_back).visibility != View.GONE) {
					findViewById<LinearLayout>(R.id.ll_top_back).startAnimation(mAnimSlideOutTop)
					findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.GONE
				}
			} else {
				if (findViewById<LinearLayout>(R.id.ll_top_back).visibility != View.VISIBLE) {
					findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.VISIBLE
					findViewById<LinearLayout>(R.id.ll_top_back).startAnimation(mAnimSlideInTop)
				}
			}
			findViewById<LinearLayout>(R.id.ll_ad).visibility = View.GONE
			findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.GONE
			findViewById<View>(R.id.view_shadow_top).visibility = View.GONE
		}
		if (isTop) {
			if (findViewById<LinearLayout>(R.id.ll_bottom_view).visibility != View.GONE) {
				findViewById<LinearLayout>(R.id.ll_bottom_view).startAnimation(mAnimSlideOutBottom)
				findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
			}
			if (findViewById<LinearLayout>(R.id.ll_left_view).visibility != View.GONE) {
				findViewById<LinearLayout>(R.id.ll_left_view).startAnimation(mAnimSlideOutLeft)
				findViewById<LinearLayout>(R.id.ll_left_view).visibility = View.GONE
			}
		} else {
			if (findViewById<LinearLayout>(R.id.ll_bottom_view).visibility != View.VISIBLE) {
				findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.VISIBLE
				findViewById<LinearLayout>(R.id.ll_bottom_view).startAnimation(mAnimSlideInBottom)
			}
			if (findViewById<LinearLayout>(R.id.ll_left_view).visibility != View.VISIBLE) {
				findViewById<LinearLayout>(R.id.ll_left_view).visibility = View.VISIBLE
				findViewById<LinearLayout>(R.id.ll_left_view).startAnimation(mAnimSlideInLeft)
			}
		}
		// The right panel is made visible last; from here on, show and hide treat the menu as
		// open.
		findViewById<LinearLayout>(R.id.ll_right_view).visibility = View.VISIBLE
		findViewById<LinearLayout>(R.id.ll_right_view).startAnimation(mAnimSlideInRight)
		findViewById<LinearLayout>(R.id.ll_danmu_short).startAnimation(mAnimSlideOutLeft)
		findViewById<LinearLayout>(R.id.ll_danmu_short).visibility = View.GONE
	}

	/**
	 * Both branches call showAdv, so every close may reveal or request a banner.
	 */
	private fun hideMenu() {
		if (findViewById<View>(R.id.view_shadow_bottom).visibility == View.VISIBLE) {
			findViewById<View>(R.id.view_shadow_bottom).startAnimation(mAnimSlideOutBottom)
			findViewById<View>(R.id.view_shadow_bottom).visibility = View.GONE
		}
		if (mContext is ReaderActivity) {
			findViewById<LinearLayout>(R.id.ll_top_view).startAnimation(mAnimSlideOutTop)
			findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.GONE
			showAdv()
			findViewById<View>(R.id.view_shadow_top).startAnimation(mAnimSlideOutTop)
			findViewById<View>(R.id.view_shadow_top).visibility = View.GONE
			findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.GONE
		} else {
			if (findViewById<LinearLayout>(R.id.ll_top_back).visibility != View.GONE) {
				findViewById<LinearLayout>(R.id.ll_top_back).startAnimation(mAnimSlideOutTop)
				findViewById<LinearLayout>(R.id.ll_top_back).visibility = View.GONE
			}
			showAdv()
			findViewById<LinearLayout>(R.id.ll_top_view).visibility = View.GONE
			findViewById<View>(R.id.view_shadow_top).visibility = View.GONE
		}
		if (findViewById<LinearLayout>(R.id.ll_bottom_view).visibility != View.GONE) {
			findViewById<LinearLayout>(R.id.ll_bottom_view).startAnimation(mAnimSlideOutBottom)
			findViewById<LinearLayout>(R.id.ll_bottom_view).visibility = View.GONE
		}
		if (findViewById<LinearLayout>(R.id.ll_left_view).visibility != View.GONE) {
			findViewById<LinearLayout>(R.id.ll_left_view).startAnimation(mAnimSlideOutLeft)
			findViewById<LinearLayout>(R.id.ll_left_view).visibility = View.GONE
		}
		findViewById<LinearLayout>(R.id.ll_right_view).startAnimation(mAnimSlideOutRight)
		findViewById<LinearLayout>(R.id.ll_right_view).visibility = View.GONE
	}

	/**
	 * For isTop, the right panel is shifted by dimen_232 and the toggle becomes INVISIBLE, so it
	 * keeps its layout space. Otherwise the offset resets to 0.
	 */
	private fun setDayNightBtnVisible(isTop: Boolean) {
		if (isTop) {
			val negative = mContext.resources.getDimension(R.dimen.dimen_232)
			findViewById<LinearLayout>(R.id.ll_right_view).translationY = negative
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).visibility = View.INVISIBLE
		} else {
			findViewById<LinearLayout>(R.id.ll_right_view).translationY = 0f
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).visibility = View.VISIBLE
		}
	}

	/**
	 * Animates only when isReading is false and the toggle is visible, and returns early if the
	 * panel is already at the offset. It never animates back, so a true argument changes nothing.
	 */
	private fun moveRightView(isReading: Boolean) {
		val negative = mContext.resources.getDimension(R.dimen.dimen_232)
		val translationY = findViewById<LinearLayout>(R.id.ll_right_view).translationY
		// The equality check works because the same dimension value is what gets assigned, both
		// here and in setDayNightBtnVisible.
		if (!isReading && findViewById<SimpleDraweeView>(R.id.iv_day_night_style).visibility == View.VISIBLE) {
			if (translationY == negative) return
			findViewById<LinearLayout>(R.id.ll_right_view).animate()
					.translationY(negative)
					.setDuration(300)
					.start()
			findViewById<SimpleDraweeView>(R.id.iv_day_night_style).visibility = View.INVISIBLE
		}
	}

	/**
	 * When the app-wide ad-off flag is true, the slot is hidden and nothing is requested.
	 */
	private fun showAdv() {
		if (App.INSTANCE.isAdOff.value == true) {
			findViewById<LinearLayout>(R.id.ll_ad).visibility = View.GONE
		} else {
			//显示广告提示页
			if (PreferenceUtil.getBoolean("tv_ad_hint", false, mContext) || ReadTimeHelper.INSTANCE.allRealTime > 180 || ReadTimeHelper.INSTANCE.getSystemTime() > 180) {
				findViewById<TextView>(R.id.tv_ad_hint).visibility = View.GONE
				PreferenceUtil.putBoolean("tv_ad_hint", true, mContext)
			} else {
				findViewById<TextView>(R.id.tv_ad_hint).visibility = View.VISIBLE
			}
			// A banner that has already loaded is reused by revealing the slot, with no new
			// request.
			if (isHasAd) {
				findViewById<LinearLayout>(R.id.ll_ad).visibility = View.VISIBLE
			} else {
				if (openAdvBean != null) {
					if (bannerHelper == null) {
						bannerHelper = NewBannerHelper.getInstance()
					}
					bannerHelper?.setGdtBanner(context, openAdvBean, findViewById<FrameLayout>(R.id.fl_ad), object : FeedCallBack() {
						override fun onCallBack(data: List<Any>?, sdkType: SdkTypeBean?) {
							// A null sdkType leaves isHasAd false, so the next showAdv sends a new
							// request.
							if (sdkType != null) {
								isHasAd = true
								// The callback can arrive after the menu has reopened. The ad is
								// shown only while ll_top_view is GONE and, on hosts other than
								// ReaderActivity, while ll_right_view is not visible.
								if (findViewById<LinearLayout>(R.id.ll_top_view).visibility == View.GONE &&
										(mContext is ReaderActivity || findViewById<LinearLayout>(R.id.ll_right_view).visibility != View.VISIBLE)) {
									findViewById<LinearLayout>(R.id.ll_ad).visibility = View.VISIBLE
								}
							}
						}
					}, 0)
				}
			}
		}
	}

	/**
	 * Called in initView and after showMenu; any Throwable is caught and printed.
	 */
	private fun showStatusBar() {
		try {
			if (Utils.isAtLeastLollipop()) {
			}
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	private fun hideStatusBar() {
		try {
			if (Utils.isAtLeastLollipop()) {
			}
		} catch (e: Throwable) {
			e.printStackTrace()
		}
	}

	/**
	 * Only swaps the icons for the switch and the shortcut; it stores nothing.
	 */
	private fun switchDanmu(open: Boolean) {
		if (!open) {
			findViewById<android.widget.ImageView>(R.id.iv_danmu_switch).setImageResource(R.mipmap.icon_af_main_dm_close)
			findViewById<android.widget.ImageView>(R.id.iv_danmu_short).setImageResource(R.mipmap.icon_af_main_danmu_off)
		} else {
			findViewById<android.widget.ImageView>(R.id.iv_danmu_switch).setImageResource(R.mipmap.icon_af_main_dm)
			findViewById<android.widget.ImageView>(R.id.iv_danmu_short).setImageResource(R.mipmap.icon_af_agreement_select)
		}
	}

	/**
	 * 更换弹幕显示
	 * @param isOpen Boolean
	 */
	fun setDanmuStatus(isOpen: Boolean) {
		// Unlike the tap handlers, which only broadcast and notify, this path updates the icons
		// and the stored flag together.
		switchDanmu(isOpen)
		DanmuBackView.putShowDanmu(isOpen)
	}

	/**
	 * A null bean leaves both texts unchanged.
	 */
	fun setViewData(bean: ReadBean?) {
		bean?.run {
			findViewById<TextView>(R.id.tv_comic_name).text = comicBean?.comic_name
			findViewById<TextView>(R.id.tv_read_current).text = "当前阅读：${chapterBean?.chapter_name}"
		}
	}

	fun setDanMuCount(count: Long) {
		// The count is formatted by Utils.getStringByLongNumber and placed into the
		// str_main_danmu_count template.
		findViewById<TextView>(R.id.tv_damu_count).text = mContext.getString(R.string.str_main_danmu_count, Utils.getStringByLongNumber(count))
	}

	fun setDefaultSearch() {
		findViewById<TextView>(R.id.tv_search_comic).text = Constants.default_search
	}

	/**
	 * Overrides the Constants.default_search text that the no-argument version sets.
	 */
	fun setDefaultSearch(default: String) {
		findViewById<TextView>(R.id.tv_search_comic).text = default
	}

	fun updateFocusStatus(focus: Boolean) {
		// A true focus shows the heart icon; false shows icon_zg_bai40.
		if (focus) findViewById<android.widget.ImageView>(R.id.iv_like)?.setImageResource(R.mipmap.icon_af_main_heart) else findViewById<android.widget.ImageView>(R.id.iv_like)?.setImageResource(R.mipmap.icon_zg_bai40)
	}

	fun setShareCount(count: Long) {
		// The caller picks between this and setShareCountZero; this one shows whatever number it
		// is given, including 0.
		findViewById<TextView>(R.id.tv_share).text = Utils.getStringByLongNumber(count)
	}
	fun setShareCountZero() {
		// Shows the plain share label in place of a number.
		findViewById<TextView>(R.id.tv_share).text = mContext.getString(R.string.str_main_share)
	}
	fun setCommentCount(count: Long) {
		// Same pattern as setShareCount, for the comment count.
		findViewById<TextView>(R.id.tv_comment).text = Utils.getStringByLongNumber(count)
	}

	fun setCommentCountZero() {
		// Shows the plain comment label in place of a number.
		findViewById<TextView>(R.id.tv_comment).text = mContext.getString(R.string.str_main_comment)
	}

	fun setOnControlListener(listener: OnControlListener?) {
		// Passing null detaches the listener, and later taps forward nothing.
		this.mControlListener = listener
	}

	fun addAdv() {
		// The response arrives through a callback. Anything that is not an OpenAdvBean is ignored,
		// and any earlier openAdvBean is kept.
		AdvUpHelper.getInstance().getSDKBannerTop(object : AdvUpHelper.AdvCallBack {
			override fun onResponseAdvCallBack(`object`: Any?) {
				if (`object` is OpenAdvBean) {
					openAdvBean = `object`
				}
			}
		})
	}

	fun onDestroy() {
		// Releases only the banner helper. Delayed toggle blocks and animations are not cancelled
		// here.
		bannerHelper?.destroy()
	}

	fun hideAdv() {
		// isHasAd stays true, so the next showAdv reveals the same slot again.
		findViewById<LinearLayout>(R.id.ll_ad).visibility = View.GONE
	}

	/**
	 * Implemented by the host. Every method is called from a click listener in this view, so it
	 * runs on the UI thread.
	 */
	interface OnControlListener {
		/*
		顶部菜单点击监听
		 */
		fun onClickSearch(view: View)

		/*
		点赞
		 */
		fun onClickLike(view: View)

		/*
		赚钱
		 */
		fun onClickMakeMoney(view: View)

		/*
		我的
		 */
		fun onClickMine(view: View)
		/*
		日夜间模式切换
		 */
		fun onClickDayNight(view: View, isPlayDay: Boolean)

		/*
		右侧菜单点击监听
		 */
		fun onClickComment(view: View)
		/**
		 * Like onClickComment, these come from the right panel's icons and labels.
		 */
		fun onClickShare(view: View)
		fun onClickDetail(view: View)
		fun onClickCatalog(view: View)

		/*
		左侧弹幕弹窗
		 */
		fun onClickDanmuSwitch(view: View, open: Boolean)

		fun onClickDanmuSetting(view: View)

		/**
		 * content is null if the dialog never reported any text. The dialog is passed so the
		 * receiver can close it after sending.
		 */
		fun onClickDanmuSend(content: CharSequence?, dialog: Dialog)
	}
}
