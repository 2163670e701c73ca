// Stand-in for the GDT (优量汇, com.qq.e) splash ad. A plain stand-in, not the real SDK: no network and no
// creative. fetchAndShowIn puts an empty view into the container and, on the main thread, reports onADLoaded,
// onADPresent, onADExposure, a tick each second of a SHOW_MS countdown, and then onADDismissed. A click on the
// view reports onADClicked.
package com.qq.e.ads.splash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SplashAD {
    /** How long the stand-in splash counts down before it reports onADDismissed. */
    static final long SHOW_MS = 3000L;
    /** Validity reported with onADLoaded (the real SDK reports an expiry time). */
    static final long VALID_MS = 30 * 60 * 1000L;

    private final Context context;
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean started;

    public SplashAD(Context context, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    public void fetchAndShowIn(final ViewGroup container) {
        if (started || listener == null) {
            return;
        }
        started = true;
        main().post(new Runnable() {
            @Override
            public void run() {
                if (container != null) {
                    View view = new FrameLayout(container.getContext());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onADClicked();
                        }
                    });
                    container.removeAllViews();
                    container.addView(view, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
                listener.onADPresent();
                listener.onADExposure();
                listener.onADTick(SHOW_MS);
            }
        });
        for (long left = SHOW_MS - 1000L; left > 0; left -= 1000L) {
            final long millisLeft = left;
            main().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onADTick(millisLeft);
                }
            }, SHOW_MS - left);
        }
        main().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onADDismissed();
            }
        }, SHOW_MS);
    }
}
