// Stand-in for the GDT (优量汇, com.qq.e) self-rendered native ad loader. A plain stand-in, not the real SDK: no
// network. loadData(n) reports n local ad data objects on the main thread. Each is a one-image ad (pattern
// NATIVE_2IMAGE_2TEXT) with empty title, text and image URLs; binding it to a view reports onADExposed, and a
// click on one of the given click views reports onADClicked.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NativeUnifiedAD {
    /** Ad pattern: one large image with title and text. */
    static final int NATIVE_2IMAGE_2TEXT = 1;

    private final Context context;
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadData(final int count) {
        if (listener == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                int n = Math.max(1, count);
                List<NativeUnifiedADData> ads = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    ads.add(new Data());
                }
                listener.onADLoaded(ads);
            }
        });
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    static final class Data implements NativeUnifiedADData {
        private NativeADEventListener eventListener;
        private boolean bound;
        private boolean exposed;
        private boolean destroyed;

        @Override
        public String getTitle() {
            return "";
        }

        @Override
        public String getDesc() {
            return "";
        }

        @Override
        public String getIconUrl() {
            return "";
        }

        @Override
        public String getImgUrl() {
            return "";
        }

        @Override
        public List<String> getImgList() {
            return Collections.emptyList();
        }

        @Override
        public int getAdPatternType() {
            return NATIVE_2IMAGE_2TEXT;
        }

        @Override
        public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams adLogoParams,
                                 List<View> clickViews) {
            bound = true;
            if (clickViews != null) {
                for (View v : clickViews) {
                    if (v == null) {
                        continue;
                    }
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NativeADEventListener l = eventListener;
                            if (l != null && !destroyed) {
                                l.onADClicked();
                            }
                        }
                    });
                }
            }
            exposeIfReady();
        }

        @Override
        public void setNativeAdEventListener(NativeADEventListener listener) {
            this.eventListener = listener;
            exposeIfReady();
        }

        /** Reports one exposure once the ad is both bound to a view and has a listener. */
        private void exposeIfReady() {
            if (!bound || eventListener == null || exposed) {
                return;
            }
            exposed = true;
            main().post(new Runnable() {
                @Override
                public void run() {
                    NativeADEventListener l = eventListener;
                    if (l != null && !destroyed) {
                        l.onADExposed();
                    }
                }
            });
        }

        @Override
        public void destroy() {
            destroyed = true;
            eventListener = null;
        }
    }
}
