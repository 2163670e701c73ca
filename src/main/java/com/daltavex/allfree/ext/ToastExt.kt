/*
 * Shows centered toasts through MyToast with the application context. The text comes from a string
 * or a string resource id, and the duration is short (0) or long (1). Every overload ends in the
 * two-argument String? version, which returns early on null or empty text.
 */
package com.daltavex.allfree.ext

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.Gravity
import com.daltavex.allfree.App
import com.daltavex.allfree.view.toast.MyToast

/**
 * @describe 土司工具类
 */

//==============================土司相关==============================
/**
 * 短土司显示内容   String.toast()
 */
fun Any.toast(content: String?) {
    if (TextUtils.isEmpty(content)) return
    toast(content, 0)
}


/**
 * 自定义显示时间土司
 *
 * @param content  显示内容
 * @param duration 显示时长，0短显示，1长显示
 */

@SuppressLint("ShowToast")
fun Any.toast(content: String?, duration: Int? = 0) {
    if (TextUtils.isEmpty(content)) return
    // content!! cannot throw here because the empty check above has already returned on null; a
    // null duration falls back to 0.
    val toast = MyToast.makeText(App.INSTANCE, content!!, duration ?: 0)
    toast.setGravity(Gravity.CENTER, 0, 0)
    toast.show()
}


/**
 * R.string.toast()
 *
 * 根据资源id弹出土司
 */
fun Any.toast(id: Int, duration: Int = 0) {
    toast(App.INSTANCE.getString(id), duration)
}

//==============================长土司相关==============================
/**
 * 长土司显示内容     String.longToast()
 */
fun Any.longToast(content: String) {
    toast(content, 1)
}

/**
 * 根据资源id弹出土司
 *
 */
fun Any.longToast(id: Int) {
    toast(id, 1)
}
