/*
 * Builds a toast around a styled TextView. A static field holds the toast shown most recently, so
 * show on any instance first cancels the toast shown before it.
 */
package com.daltavex.allfree.view.toast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toast with the app's look (white text on a dark rounded box). A new toast replaces the one
 * still showing, so quick repeats do not queue up. duration: 0 short, 1 long.
 */
public class MyToast {

    private static Toast sCurrent;

    private final Toast mToast;

    private MyToast(Toast toast) {
        this.mToast = toast;
    }

    /**
     * Toast.setView for custom views is deprecated on newer Android, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    public static MyToast makeText(Context context, String text, int duration) {
        // Uses the application context, and falls back to the given context when that call returns
        // null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;
        TextView view = new TextView(app);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        view.setGravity(Gravity.CENTER);
        // The padding is 16 dp at the sides and 10 dp at top and bottom; at density 3 that is 48
        // and 30 px.
        int h = (int) (16 * density);
        int v = (int) (10 * density);
        view.setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#CC000000"));
        bg.setCornerRadius(8 * density);
        view.setBackground(bg);
        Toast toast = new Toast(app);
        toast.setView(view);
        // Only 1 selects the long duration; any other value gives the short one.
        toast.setDuration(duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return new MyToast(toast);
    }

    public MyToast setGravity(int gravity, int xOffset, int yOffset) {
        mToast.setGravity(gravity, xOffset, yOffset);
        return this;
    }

    public void show() {
        // sCurrent is shared by all instances and is replaced only here, so cancel below leaves it
        // pointing at this toast.
        if (sCurrent != null) {
            sCurrent.cancel();
        }
        sCurrent = mToast;
        mToast.show();
    }

    public void cancel() {
        mToast.cancel();
    }
}
