/*
 * A layout inflater factory that passes each view creation to the AppCompat delegate of the
 * activity behind its context, so AppCompat can create its own widget versions. When no
 * AppCompatActivity is found, it returns null and the inflater builds the view itself.
 */
package com.daltavex.allfree.view.skin;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * LayoutInflater factory installed on every activity: it hands view creation to AppCompat
 * (so plain widgets become their AppCompat versions) and leaves anything else to the inflater.
 */
public class SkinCompatDelegate implements LayoutInflater.Factory2 {

    private final Context mContext;

    private SkinCompatDelegate(Context context) {
        this.mContext = context;
    }

    public static SkinCompatDelegate create(Context context) {
        return new SkinCompatDelegate(context);
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until an AppCompatActivity appears; a
     * context that is not a wrapper ends the walk with null.
     */
    private AppCompatActivity findActivity() {
        Context context = mContext;
        while (context instanceof ContextWrapper) {
            if (context instanceof AppCompatActivity) {
                return (AppCompatActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        AppCompatActivity activity = findActivity();
        if (activity == null) {
            return null;
        }
        return activity.getDelegate().createView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The older factory entry point has no parent, so it forwards to the four-argument version
        // with a null parent.
        return onCreateView(null, name, context, attrs);
    }
}
