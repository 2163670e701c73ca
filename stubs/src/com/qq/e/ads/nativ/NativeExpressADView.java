// Stand-in for the GDT (优量汇, com.qq.e) native express ad view. A plain stand-in, not the real SDK: an empty
// FrameLayout.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
