/*
 * Runs a runtime-permission request. The DSL collects optional callbacks into PermissionCallbacks,
 * and PermissionRequest decides whether to answer at once, show a rationale or ask the system. A
 * headless PermissionFragment is added to the activity only to receive the system result.
 * PermissionRequest.start runs first and retry adds the fragment; the fragment then hands the
 * grant results back through onResult and removes itself. The fragment's link to its request lives
 * only in memory.
 */
package com.daltavex.allfree.ext.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * @describe 运行时权限请求 DSL
 *
 * activity.request(Manifest.permission.CAMERA) {
 *     onGranted { }
 *     onDenied { }
 *     onShowRationale { it.retry() }
 *     onNeverAskAgain { }
 * }
 *
 * 已全部授予时立即回调 onGranted；否则先询问 onShowRationale（若设置了且系统建议说明），
 * 再由一个无界面的 Fragment 发起系统请求并按结果回调。
 */
fun FragmentActivity.request(vararg permissions: String, init: PermissionCallbacks.() -> Unit) {
    val callbacks = PermissionCallbacks().apply(init)
    PermissionRequest(this, arrayOf(*permissions), callbacks).start()
}

/**
 * 函数式写法：request(activity, arrayOf(permission)) { ... }
 */
@JvmName("requestFor")
fun request(activity: FragmentActivity, permissions: Array<String>, init: PermissionCallbacks.() -> Unit) {
    activity.request(*permissions, init = init)
}

/**
 * 请求结果的回调集合，没有设置的回调不执行。
 */
class PermissionCallbacks {
    internal var granted: (() -> Unit)? = null
    internal var denied: (() -> Unit)? = null
    /**
     * Receives the request itself, so the rationale UI can call retry once the user agrees; if
     * retry is never called, no further callback fires.
     */
    internal var showRationale: ((PermissionRequest) -> Unit)? = null
    internal var neverAskAgain: (() -> Unit)? = null

    fun onGranted(block: () -> Unit) {
        granted = block
    }

    fun onDenied(block: () -> Unit) {
        denied = block
    }

    fun onShowRationale(block: (PermissionRequest) -> Unit) {
        showRationale = block
    }

    fun onNeverAskAgain(block: () -> Unit) {
        neverAskAgain = block
    }
}

/**
 * 一次权限请求。onShowRationale 收到它，调用 retry() 才真正发起系统请求。
 */
class PermissionRequest internal constructor(
    private val activity: FragmentActivity,
    val permissions: Array<String>,
    private val callbacks: PermissionCallbacks
) {

    internal fun start() {
        if (isAllGranted()) {
            callbacks.granted?.invoke()
            return
        }
        val rationale = callbacks.showRationale
        // The rationale is offered only when the callback exists and the system suggests one for
        // at least one permission; otherwise the system dialog is requested directly.
        if (rationale != null && permissions.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }) {
            rationale(this)
        } else {
            retry()
        }
    }

    /**
     * 发起系统权限请求
     */
    fun retry() {
        // Checked again because retry can run later from a rationale, after the user may have
        // granted the permissions elsewhere.
        if (isAllGranted()) {
            callbacks.granted?.invoke()
            return
        }
        // A finishing activity gets no fragment and no callback at all.
        if (activity.isFinishing) return
        val fm = activity.supportFragmentManager
        val fragment = PermissionFragment()
        fragment.request = this
        // The commit must be immediate, because the fragment has to be attached before
        // requestPermissions, which fails on a fragment that is not yet added.
        fm.beginTransaction().add(fragment, PermissionFragment.TAG).commitNowAllowingStateLoss()
        fragment.requestPermissions(permissions, PermissionFragment.REQUEST_CODE)
    }

    internal fun onResult(grantResults: IntArray) {
        val allGranted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when {
            allGranted || isAllGranted() -> callbacks.granted?.invoke()
            // Empty results mean the request was interrupted rather than answered, so it counts as
            // a plain denial.
            grantResults.isEmpty() -> callbacks.denied?.invoke()
            // A denied permission for which no rationale is offered any more was denied for good.
            callbacks.neverAskAgain != null && permissions.any {
                ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            } -> callbacks.neverAskAgain?.invoke()
            else -> callbacks.denied?.invoke()
        }
    }

    private fun isAllGranted(): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * 无界面的 Fragment，只用来接收系统权限请求的结果，收到后移除自己。
 */
class PermissionFragment : Fragment() {
    /**
     * Held only in memory, so a fragment the system recreates comes back without it.
     */
    internal var request: PermissionRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated after process death without its request: nothing to report to.
        if (request == null) removeSelf()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results carrying any other request code are ignored.
        if (requestCode != REQUEST_CODE) return
        val req = request
        // Cleared before reporting, so a repeated delivery reports at most once.
        request = null
        removeSelf()
        req?.onResult(grantResults)
    }

    private fun removeSelf() {
        // Skipped when not attached; allowing state loss lets the removal happen even after the
        // activity has saved its state.
        if (isAdded) parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    companion object {
        const val TAG = "PermissionFragment"
        const val REQUEST_CODE = 0x1F01
    }
}
