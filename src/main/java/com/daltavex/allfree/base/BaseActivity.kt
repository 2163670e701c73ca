/*
 * An abstract activity base that inflates the subclass layout, builds a share helper and then
 * calls initView in onCreate, stopping quietly if any of those steps throws. Subclasses steer
 * status bar styling through the boolean hooks: setStatusBarBg reads them to pick a bar color, and
 * setStatusBar then may apply the translucent layout. One NoCancelDialog is held in progressDialog
 * and is either reused or rebuilt by showProgressDialog. The share helper gets activity results
 * and is released in onDestroy. Analytics session calls run in onResume and onPause, and instance
 * state is not written.
 */
package com.daltavex.allfree.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.daltavex.allfree.R
import com.daltavex.allfree.ext.getRColor
import com.daltavex.allfree.ext.utils.Utils
import com.daltavex.allfree.model.umeng.UmengCommonPvBean
import com.daltavex.allfree.view.dialog.NoCancelDialog
import com.daltavex.allfree.view.other.ShareHelper
import com.daltavex.allfree.view.statusbar.StatusBarFontHelper
import com.umeng.analytics.MobclickAgent
import org.kodein.di.KodeinAware

abstract class BaseActivity : InjectionActivity(),KodeinAware{

    /**
     * Layout resource passed to setContentView in onCreate; it is inflated before initView runs,
     * so views can be looked up there.
     */
    abstract val layoutId: Int
    /**
     * Runs after the layout and shareView are set; if it throws, onCreate logs and returns early,
     * which also skips the display cutout setup.
     */
    abstract fun initView(savedInstanceState: Bundle?)
    /**
     * When true, onDestroy clears the Drawee memory cache through Utils.
     */
    open fun isNeedClearMemory():Boolean{
        return false
    }
    /**
     * Checked before isBlackStatusBar in setStatusBarBg, so when both return true the white branch
     * wins.
     */
    open fun isWhiteStatusBar():Boolean{
        return false
    }

    open fun isBlackStatusBar():Boolean{
        return false
    }
    /**
     * Only used by isNeedStatusBarBackGournd, which also requires StatusBarFontHelper.isStatusM()
     * to be true.
     */
    open fun isThemeMain():Boolean{
        return false
    }
    open fun isThemeFull():Boolean{
        return false
    }

    var progressDialog: NoCancelDialog? = null

    /**
     * The JvmName keeps the property getter from clashing with the explicit getContext() below;
     * the value is assigned in onCreate, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @get:JvmName("contextValue")
    lateinit var context: BaseActivity

    fun getContext(): BaseActivity = context

    // public: the share dialogs read activity.shareView (getShareView() below takes the getter's name)
    @get:JvmName("shareViewValue")
    var shareView: ShareHelper? = null

    /**
     * Default page bean that getUMBean returns unless a subclass overrides it.
     */
    var umengCommonPvBean:UmengCommonPvBean = UmengCommonPvBean()

    open var rewardVideoADListener:Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // Order matters: the layout must exist before initView, and shareView is created before
        // initView so subclasses can use it there.
        try {
            setContentView(layoutId)
            shareView = ShareHelper.getInstance(context)
            initView(savedInstanceState)
        }catch (e:Throwable){
            e.printStackTrace()
            return
        }
        try {
            if (Build.VERSION.SDK_INT >= 27) {
                // Lets content draw into the display cutout on the short edges; attributes is
                // assigned back because the window only applies changes when the attributes are
                // set again, and any failure here is ignored.
                window?.apply {
                    val lp = attributes
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    attributes = lp
                }
            }
        }catch (e:Throwable){
            //nothing
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Not called from onCreate, so subclasses must call it themselves; the boolean from
     * setStatusBarBg becomes the isDark argument, e.g. a white-bar activity gets false and so
     * never gets the light status bar flag.
     */
    fun setStatusBar(){
        val isNeedBgHead = setStatusBarBg()
        if(isNeedStatusBarBackGournd()){
            setStatusBarBackGourndTranslucent(isNeedBgHead)
        }
    }

    open fun getCurrentFragment():BaseFragment?{
        return null
    }

    /**
     * Property view of getCurrentFragment; the JvmName avoids a clash with that method's JVM
     * signature. Returns null unless a subclass overrides getCurrentFragment.
     */
    val currentFragment: BaseFragment?
        @JvmName("currentFragmentValue") get() = getCurrentFragment()

    fun isNeedStatusBarBackGournd():Boolean{
        if(isThemeMain() && StatusBarFontHelper.isStatusM()){
            return true
        }
        return false
    }

    /**
     * Returns whether dark status bar text is wanted. Both explicit color hooks return false.
     * Otherwise a class name containing "MainActivity" switches to read mode and returns true, and
     * any other activity picks white when StatusBarFontHelper.getStatusBarMode() is above zero,
     * else colorBlackC, and also returns true.
     */
    fun setStatusBarBg():Boolean{
        val className = localClassName
        if(isWhiteStatusBar()){
            if (Build.VERSION.SDK_INT >= 21) {
                window.statusBarColor = getResources().getRColor(R.color.colorPrimary)
            }
            return false
        }else if(isBlackStatusBar()){
            if (Build.VERSION.SDK_INT >= 21) {
                window.statusBarColor = getResources().getRColor(R.color.color_1B1B26)
            }
            return false
        }else{
            if(!TextUtils.isEmpty(className) && className.contains("MainActivity")){
                StatusBarFontHelper.setStatusBarReadMode(context, true)
                return true
            }else{
                StatusBarFontHelper.initStatusBarMode(context, true)
                if (Build.VERSION.SDK_INT >= 21) {
                    if (StatusBarFontHelper.getStatusBarMode()> 0) {
                        window.statusBarColor = getResources().getRColor(R.color.colorWhite)
                    } else {
                        window.statusBarColor = getResources().getRColor(R.color.colorBlackC)
                    }
                }
                return true
            }
        }
    }

    /**
     * 格式化头部颜色
     * @param isDark 是否深颜色
     */
    fun setStatusBarBackGourndTranslucent(isDark: Boolean){
        // On API 21 and up, the translucent flag added just above is cleared again and replaced by
        // a fullscreen layout over a transparent, app-drawn bar; on 19 and 20 only the translucent
        // flag stays. Dark text additionally needs API 23.
        if (Build.VERSION.SDK_INT >= 19) {
            window.apply {
                if (Build.VERSION.SDK_INT >= 19) {
                    //透明状态栏
                    addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    if (isDark && Build.VERSION.SDK_INT >= 23){
                        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or  //字体变深
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    } else {
                        //否则 文字那些 只能说白色的
                        decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                    }
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    //设置状态栏颜色
                    statusBarColor = Color.TRANSPARENT
                }
            }
        }
    }

    /**
     * A null or empty message falls back to R.string.refreshing. A dialog that is still showing is
     * dismissed first and rebuilt with the new message, but an existing dialog that is not showing
     * is reused and keeps its old message.
     */
    fun showProgressDialog(message: String? = "") {
        try {
            var message = message
            if (TextUtils.isEmpty(message)) {
                message = resources.getString(R.string.refreshing)
            }
            cancelProgressDialog()
            if (progressDialog == null) {
                if (context!!.isFinishing) {
                    return
                }
                progressDialog = NoCancelDialog(context, R.style.loadingDialogTransparent,true)
                progressDialog!!.setMessage(message)
                        .setOnKeyListener { dialog, keyCode, event -> false }
                progressDialog!!.setCancelable(true)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }

            if (progressDialog != null && !progressDialog!!.isShowing) {
                if (context!!.isFinishing) {
                    return
                }
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * The reference is only cleared when the dialog is showing, so a dialog that is not showing
     * stays in progressDialog and is reused.
     */
    fun cancelProgressDialog() {
        try {
            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }catch (e:Throwable){
            e.printStackTrace()
        }
    }

    fun hideKeyBoard(view: View) {
        try {
            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(view.windowToken, 0)
        }catch (e:Throwable){

        }
    }

    fun showKeyBoard(editText: EditText, delay: Long = 0) {
        try {
            // The block runs after delay milliseconds on the view's thread; focus is given first
            // because the input method attaches to the focused view.
            editText.postDelayed({
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
                editText.requestFocus()
                (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(editText, 0)

            }, delay)
        }catch (e:Throwable){
            e.printStackTrace()
        }

    }


    /**
     * Because super is skipped, the view and fragment state of this activity is not written to the
     * bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        //不调用super，不保存状态
    }


    override fun onDestroy() {
        super.onDestroy()
        if(isNeedClearMemory()){
            Utils.clearMemoryDraweeCache()
        }
        // The helper is nulled after its onDestroy, so later onActivityResult calls forward
        // nothing.
        shareView?.let {
            it.onDestroy()
            shareView = null
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        shareView?.onActivityResult(requestCode, resultCode, data)
    }

    open fun getShareView(): ShareHelper? {
        return shareView
    }

    /**
     * Fully qualified runtime class name, so each subclass reports its own name.
     */
    open fun getClassName():String{
        return this.javaClass.name
    }

    open fun getUMBean(): UmengCommonPvBean {
        return umengCommonPvBean
    }

    val umBean: UmengCommonPvBean
        @JvmName("umBeanValue") get() = getUMBean()

    override fun getResources(): Resources {
        val resources = super.getResources()
        return resources
    }

}
