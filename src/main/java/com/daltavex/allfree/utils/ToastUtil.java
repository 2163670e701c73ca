package com.daltavex.allfree.utils;

import com.daltavex.allfree.App;
import com.daltavex.allfree.ext.ToastExtKt;

/**
 * 土司工具（Java 与静态调用处使用），与 ext/ToastExt 显示相同
 */
public class ToastUtil {

    /** Shows a short toast; null or empty text shows nothing. */
    public static void show(String msg) {
        ToastExtKt.toast(App.INSTANCE, msg);
    }
}
