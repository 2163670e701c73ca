/*
 * setCustomDensity is called per Activity. On its first call it saves the system density and
 * scaled density. Each call then rewrites density, scaledDensity and densityDpi on both the
 * application's and the activity's display metrics. getOldDensity and getsNonCompatDensity return
 * the saved density, or the system density before any call.
 */
package com.daltavex.allfree.utils.screen;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：把 density 设为 屏幕宽度(px) / 设计宽度(360dp)，使布局中的 dp 在各种屏幕上占同样比例的宽度。
 * 原始 density 保存在 sNonCompatDensity，供需要真实 dp 的地方（广告尺寸、图片选择）换算。
 */
public class ScreenAdaptUtil {

    /** Width of the design in dp. */
    private static final float DESIGN_WIDTH_DP = 360f;

    private static float sNonCompatDensity;
    private static float sNonCompatScaledDensity;

    public static void setCustomDensity(Activity activity, final Application application) {
        if (activity == null || application == null) {
            return;
        }
        final DisplayMetrics appDisplayMetrics = application.getResources().getDisplayMetrics();
        // Zero means nothing has been saved yet. The first call saves the untouched values and
        // registers the font-size callback, which happens only once.
        if (sNonCompatDensity == 0) {
            sNonCompatDensity = appDisplayMetrics.density;
            sNonCompatScaledDensity = appDisplayMetrics.scaledDensity;
            // Follow a change of the system font size.
            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // The new scaledDensity is re-read after a configuration change, so the
                        // next setCustomDensity picks up the user's new font size.
                        sNonCompatScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {
                }
            });
        }
        // The shorter side is used so the scale is the same in landscape. For example, 1080x2340
        // gives 1080 / 360 = 3.0.
        int width = Math.min(appDisplayMetrics.widthPixels, appDisplayMetrics.heightPixels);
        if (width <= 0) {
            return;
        }
        final float targetDensity = width / DESIGN_WIDTH_DP;
        // This keeps the user's font scale. With a system density of 2.75 and a scaledDensity of
        // 3.025 (a 1.1 ratio), a target of 3.0 gives 3.3.
        final float targetScaledDensity = targetDensity * (sNonCompatScaledDensity / sNonCompatDensity);
        // 160 dpi is the baseline for density 1.0, so 3.0 gives 480.
        final int targetDensityDpi = (int) (160 * targetDensity);

        appDisplayMetrics.density = targetDensity;
        appDisplayMetrics.scaledDensity = targetScaledDensity;
        appDisplayMetrics.densityDpi = targetDensityDpi;

        final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
        activityDisplayMetrics.density = targetDensity;
        activityDisplayMetrics.scaledDensity = targetScaledDensity;
        activityDisplayMetrics.densityDpi = targetDensityDpi;
    }

    /** The system density before any adaptation. */
    public static float getOldDensity() {
        return getsNonCompatDensity();
    }

    public static float getsNonCompatDensity() {
        // Before the first setCustomDensity call, the unadapted system density is returned.
        return sNonCompatDensity != 0 ? sNonCompatDensity : Resources.getSystem().getDisplayMetrics().density;
    }
}
