package com.daltavex.allfree.view.imagepicker;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.daltavex.allfree.base.BaseActivity;

/**
 * Base of the picker's full-screen pages: the status bar is see-through, so a page lays its own
 * top bar out below it.
 */
public abstract class ImageBaseActivity extends BaseActivity {

    @Override
    public void initView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
