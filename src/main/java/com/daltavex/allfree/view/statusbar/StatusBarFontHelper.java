package com.daltavex.allfree.view.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

/**
 * Switches the status bar icons between dark (for light backgrounds) and light. Dark icons need
 * Android 6.0 (M); getStatusBarMode reports whether dark icons were last applied (1) or not (0).
 */
public class StatusBarFontHelper {

    private static int sStatusBarMode = 0;

    /**
     * Whether the system can draw dark status bar icons.
     */
    public static boolean isStatusM() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 1 after dark icons were applied, 0 otherwise.
     */
    public static int getStatusBarMode() {
        return sStatusBarMode;
    }

    /**
     * Dark icons when isDark, light ones otherwise.
     */
    public static void initStatusBarMode(Activity activity, boolean isDark) {
        if (activity == null || !isStatusM()) {
            sStatusBarMode = 0;
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (isDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
        sStatusBarMode = isDark ? 1 : 0;
    }

    /**
     * Reading pages draw under a see-through status bar; isDark picks the icon colour.
     */
    public static void setStatusBarReadMode(Activity activity, boolean isDark) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        }
        initStatusBarMode(activity, isDark);
    }
}
