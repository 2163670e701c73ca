/*
 * Runs f when the TextView's text is non-empty, otherwise t, passing the view.
 */
package com.daltavex.allfree.ext.view

import android.widget.TextView

/**
 * 扩展判断 TextView.text是否为空
 */
fun TextView.notEmpty(f:(TextView)->Unit,t:(TextView)->Unit){
    if(text.toString().isNotEmpty()){
        f(this)
        return
    }
    t(this)
}
