// Stand-in for the GDT (优量汇, com.qq.e) banner ad view. A plain stand-in, not the real SDK: no network and no
// creative. loadAD() (which the app calls from a worker thread) reports onADReceive and then onADExposure on the
// main thread; the banner itself stays an empty FrameLayout. A click reports onADClicked.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private UnifiedBannerADListener listener;
    private int refreshSeconds;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UnifiedBannerADListener l = UnifiedBannerView.this.listener;
                if (l != null && !destroyed) {
                    l.onADClicked();
                }
            }
        });
    }

    /** The real SDK rotates creatives at this interval; the stand-in has one empty creative and only keeps it. */
    public void setRefresh(int refresh) {
        this.refreshSeconds = refresh;
    }

    public void loadAD() {
        main().post(new Runnable() {
            @Override
            public void run() {
                UnifiedBannerADListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                l.onADReceive();
                l.onADExposure();
            }
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
