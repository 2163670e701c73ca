// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) ad loader and its ad objects. A plain stand-in, not the
// real SDK: no network and no real creative. Every load reports a local ad object on the main thread; showing it
// runs the interaction callbacks in the order the real SDK uses, so the app's reporting and reward logic runs.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

final class StandInAdNative implements TTAdNative {
    /** Interaction type "open a landing page"; 4 would be "download an app". */
    static final int INTERACTION_TYPE_LANDING_PAGE = 3;
    /** How long the stand-in splash stays before it reports onAdTimeOver. */
    static final long SPLASH_SHOW_MS = 3000L;

    /** A handler on the main looper, made per use so it follows the current main looper. */
    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private final Context context;

    StandInAdNative(Context context) {
        this.context = context;
    }

    @Override
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        if (listener == null) {
            return;
        }
        main().post(() -> {
            int count = adSlot == null ? 1 : Math.max(1, adSlot.getAdCount());
            List<TTNativeExpressAd> ads = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                ads.add(new ExpressAd(context, adSlot));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        main().post(() -> {
            listener.onRewardVideoAdLoad(new RewardVideoAd(adSlot));
            listener.onRewardVideoCached();
        });
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, final FullScreenVideoAdListener listener) {
        if (listener == null) {
            return;
        }
        main().post(() -> {
            listener.onFullScreenVideoAdLoad(new FullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    @Override
    public void loadSplashAd(AdSlot adSlot, final SplashAdListener listener, int timeout) {
        if (listener == null) {
            return;
        }
        main().post(() -> listener.onSplashAdLoad(new SplashAd(context)));
    }

    /** A banner/feed express ad whose view is an empty FrameLayout. render() reports success, then a show. */
    static final class ExpressAd implements TTNativeExpressAd {
        private final Context context;
        private final float width;
        private final float height;
        private FrameLayout view;
        private ExpressAdInteractionListener listener;
        private boolean destroyed;

        ExpressAd(Context context, AdSlot slot) {
            this.context = context;
            this.width = slot == null ? 0f : slot.getExpressViewAcceptedWidth();
            this.height = slot == null ? 0f : slot.getExpressViewAcceptedHeight();
        }

        @Override
        public View getExpressAdView() {
            if (view == null && context != null && !destroyed) {
                view = new FrameLayout(context);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null && !destroyed) {
                            listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE);
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public int getInteractionType() {
            return INTERACTION_TYPE_LANDING_PAGE;
        }

        @Override
        public void render() {
            main().post(() -> {
                ExpressAdInteractionListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                View v = getExpressAdView();
                if (v == null) {
                    l.onRenderFail(null, "no context to render in", 107);
                    return;
                }
                l.onRenderSuccess(v, width, height);
                l.onAdShow(v, INTERACTION_TYPE_LANDING_PAGE);
            });
        }

        @Override
        public void destroy() {
            destroyed = true;
            listener = null;
            view = null;
        }

        @Override
        public void setSlideIntervalTime(int intervalTime) {
            // No carousel of creatives in the stand-in.
        }

        @Override
        public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            // The stand-in shows no dislike dialog, so the callback is never called.
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // Nothing is downloaded.
        }
    }

    /** Shown at once: onAdShow, onVideoComplete, onRewardVerify(true, slot amount, slot name), onAdClose. */
    static final class RewardVideoAd implements TTRewardVideoAd {
        private final int rewardAmount;
        private final String rewardName;
        private RewardAdInteractionListener listener;
        private boolean shown;

        RewardVideoAd(AdSlot slot) {
            this.rewardAmount = slot == null ? 0 : slot.getRewardAmount();
            this.rewardName = slot == null ? null : slot.getRewardName();
        }

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // Nothing is downloaded.
        }

        @Override
        public void showRewardVideoAd(Activity activity) {
            // An ad object can be shown once, as with the real SDK.
            if (shown) {
                return;
            }
            shown = true;
            final RewardAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            main().post(l::onAdShow);
            main().post(() -> {
                l.onVideoComplete();
                l.onRewardVerify(true, rewardAmount, rewardName);
            });
            main().post(l::onAdClose);
        }
    }

    /** Shown at once: onAdShow, onVideoComplete, onAdClose. */
    static final class FullScreenVideoAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener listener;
        private boolean shown;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            this.listener = listener;
        }

        @Override
        public void setDownloadListener(TTAppDownloadListener listener) {
            // Nothing is downloaded.
        }

        @Override
        public void showFullScreenVideoAd(Activity activity) {
            if (shown) {
                return;
            }
            shown = true;
            final FullScreenVideoAdInteractionListener l = listener;
            if (l == null) {
                return;
            }
            main().post(l::onAdShow);
            main().post(l::onVideoComplete);
            main().post(l::onAdClose);
        }
    }

    /**
     * A splash whose view is an empty FrameLayout. Once the interaction listener is set, it reports onAdShow, and
     * after SPLASH_SHOW_MS onAdTimeOver (the countdown ran out). A click on the view reports onAdClicked.
     */
    static final class SplashAd implements TTSplashAd {
        private final Context context;
        private FrameLayout view;
        private AdInteractionListener listener;
        private boolean started;

        SplashAd(Context context) {
            this.context = context;
        }

        @Override
        public View getSplashView() {
            if (view == null && context != null) {
                view = new FrameLayout(context);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClicked(v, INTERACTION_TYPE_LANDING_PAGE);
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public void setSplashInteractionListener(AdInteractionListener listener) {
            this.listener = listener;
            if (started || listener == null) {
                return;
            }
            started = true;
            main().post(() -> {
                AdInteractionListener l = SplashAd.this.listener;
                View v = getSplashView();
                if (l != null && v != null) {
                    l.onAdShow(v, INTERACTION_TYPE_LANDING_PAGE);
                }
            });
            main().postDelayed(() -> {
                AdInteractionListener l = SplashAd.this.listener;
                if (l != null) {
                    l.onAdTimeOver();
                }
            }, SPLASH_SHOW_MS);
        }
    }
}
