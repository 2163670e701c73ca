/*
 * An abstract fragment base that inflates layoutId, keeps the host as baseContext by casting it to
 * BaseActivity (a host of another type throws ClassCastException) and calls initView from
 * onViewCreated with errors caught and logged. It repeats the activity's progress dialog and
 * keyboard helpers against baseContext, with the same reuse rules for the dialog. When the
 * fragment becomes visible through onHiddenChanged(false) or setUserVisibleHint(true), it passes
 * the event to the fragment from getCurrentFragment if that is a different one, otherwise it
 * reports its class name and page bean to App.INSTANCE.appCallBack.
 */
package com.daltavex.allfree.base

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.daltavex.allfree.App
import com.daltavex.allfree.R
import com.daltavex.allfree.model.umeng.UmengCommonPvBean
import com.daltavex.allfree.view.dialog.NoCancelDialog
import org.kodein.di.KodeinAware

abstract class BaseFragment : InjectionFragment() ,KodeinAware{

    private var mRootView: View? = null

    abstract val layoutId: Int

    open fun onChangeFragment(){

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        baseContext = activity as BaseActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        baseContext = activity as BaseActivity
        // attachToRoot is false: the container only provides layout params and the fragment
        // manager adds the view.
        mRootView = inflater.inflate(layoutId, container, false)
        return mRootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            // initView runs before super.onViewCreated, and its failures are logged so the view is
            // still shown.
            initView(savedInstanceState)
        }catch (e:Throwable){
            e.printStackTrace()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    abstract fun initView(savedInstanceState: Bundle?)

    fun showProgressDialog(message: String? = "") {
        try {
            var message = message
            if (TextUtils.isEmpty(message)) {
                message = resources.getString(R.string.refreshing)
            }
            cancelProgressDialog()
            if (progressDialog == null) {
                if (baseContext.isFinishing) {
                    return
                }
                progressDialog = NoCancelDialog(baseContext, R.style.loadingDialogTransparent,true)
                progressDialog!!.setMessage(message)
                        .setOnKeyListener { dialog, keyCode, event -> false }
                progressDialog!!.setCancelable(true)
                progressDialog!!.setCanceledOnTouchOutside(false)
            }

            if (progressDialog != null && !progressDialog!!.isShowing) {
                if (baseContext.isFinishing) {
                    return
                }
                progressDialog!!.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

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

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the root view so it is not held after the view hierarchy is destroyed.
        mRootView = null
    }

    fun hideKeyBoard(view: View) {
        try {
            (baseContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.hideSoftInputFromWindow(view.windowToken, 0)
        }catch (e:Throwable){

        }
    }

    fun showKeyBoard(editText: EditText, delay: Long = 0) {
        try {
            editText.postDelayed({
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
                editText.requestFocus()
                (baseContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(editText, 0)
            }, delay)
        }catch (e:Throwable){
            e.printStackTrace()
        }

    }

    /**
     * Returning this makes the visibility handlers report this fragment; a container that returns
     * a child hands the event down instead.
     */
    open fun getCurrentFragment():BaseFragment?{
        return this
    }

    /**
     * Set in both onCreate and onCreateView; reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var baseContext: BaseActivity

    var progressDialog: NoCancelDialog? = null

    open fun getClassName():String{
        return this.javaClass.name
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            val currentFragment:BaseFragment? = getCurrentFragment()
            // Example: container A returns child B; showing A calls B.onHiddenChanged(false), B's
            // getCurrentFragment returns B itself, so B runs onChangeFragment and reports with
            // false as the last argument.
            if(currentFragment!=null && currentFragment!=this){
                currentFragment?.onHiddenChanged(false)
            }else{
                onChangeFragment()
                App.INSTANCE.appCallBack.addFragment(getClassName(),getUMBean(),false)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(isVisibleToUser){
            val currentFragment:BaseFragment? = getCurrentFragment()
            if(currentFragment!=null && currentFragment!=this){
                currentFragment?.setUserVisibleHint(true)
            }else{
                // Same delegation as onHiddenChanged, but the report passes true and
                // onChangeFragment is not called.
                App.INSTANCE.appCallBack.addFragment(getClassName(),getUMBean(),true)
            }
        }
    }

    /**
     * Default page bean returned by getUMBean and sent with each visibility report.
     */
    var umengCommonPvBean:UmengCommonPvBean = UmengCommonPvBean()

    open fun getUMBean(): UmengCommonPvBean {
        return umengCommonPvBean
    }

}
