/*
 * Reports the current screen width and height in pixels. Both are read fresh on every call from
 * the default display, through the window service of App.INSTANCE. When that read fails or gives
 * no width, the application resources' display metrics are used instead.
 */
package com.daltavex.allfree.utils.screen;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.daltavex.allfree.App;

/**
 * 屏幕尺寸（px）。每次读取当前的屏幕，旋转后也正确。
 */
public class AutoLayoutConifg {

    private static volatile AutoLayoutConifg instance;

    public static AutoLayoutConifg getInstance() {
        if (instance == null) {
            synchronized (AutoLayoutConifg.class) {
                if (instance == null) {
                    instance = new AutoLayoutConifg();
                }
            }
        }
        return instance;
    }

    private AutoLayoutConifg() {
    }

    @SuppressWarnings("deprecation")
    private DisplayMetrics metrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            WindowManager wm = (WindowManager) App.INSTANCE.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(metrics);
                // A width of 0 means the metrics were not filled in, so control falls through to
                // the resource metrics.
                if (metrics.widthPixels > 0) {
                    return metrics;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // ScreenAdaptUtil may have changed the density fields of these metrics, but it does not
        // touch the pixel sizes read here.
        return App.INSTANCE.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }
}
