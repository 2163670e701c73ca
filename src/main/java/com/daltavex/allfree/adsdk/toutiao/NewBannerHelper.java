/*
 * Loads one banner into a caller's ViewGroup from either of two ad SDKs, chosen by
 * typeBean.sdkType, and retries failed attempts until retryNum reaches RETRY_NUM. When the bean
 * has an sdkGroup, order type 2 or 3 rewrites the bean's sdkType and place id before each attempt.
 * setGdtBanner reports outcomes through a FeedCallBack, while setBanner dispatches to setGDTBanner
 * or setTTBanner and reports nothing. The isLoading, bannerView, isHasAd and mTTAd fields belong
 * to one instance, and getInstance returns a new instance on every call, so these guards only
 * cover calls on one held instance.
 */
package com.daltavex.allfree.adsdk.toutiao;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.canyinghao.canokhttp.threadpool.ThreadPool;
import com.daltavex.allfree.model.OpenAdvBean;
import com.daltavex.allfree.model.SdkGroup;
import com.daltavex.allfree.utils.AdvUpHelper;
import com.daltavex.allfree.utils.screen.AutoLayoutConifg;
import com.daltavex.allfree.utils.screen.ScreenAdaptUtil;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.socks.library.KLog;

import java.util.List;

/**
 * 广点通与穿山甲的banner广告
 */
public class NewBannerHelper {
    /**
     * Attempts run with retryNum 0, 1 and 2; a call made with 3 stops without loading.
     */
    private static final int RETRY_NUM = 3;
    /**
     * Used both as the banner view's refresh value and as the express ad's slide interval.
     */
    private static final int SHOW_BANNER_TIME = 3000;

    /**
     * Not a singleton: each call builds a fresh helper with empty state.
     */
    public static NewBannerHelper getInstance() {
        return new NewBannerHelper();
    }

    private TTNativeExpressAd mTTAd;
    private UnifiedBannerView bannerView;
    /**
     * Set while a load is in flight; a call on the same instance that finds it set returns at
     * once.
     */
    private boolean isLoading;
    /**
     * Set only on the setGdtBanner path, when its banner view receives an ad.
     */
    private boolean isHasAd;

    /**
     * activity must be an Activity on both SDK paths. callBack gets (null, typeBean) when an ad
     * loads. It gets (null, null) for a null bean, exhausted retries, a load already running, or a
     * synchronous Throwable.
     */
    public void setGdtBanner(final Context activity, final OpenAdvBean typeBean, final ViewGroup viewGroup, final FeedCallBack callBack, final int retryNum) {
        if (typeBean == null) {
            if (callBack != null) callBack.onCallBack(null, null);
            return;
        }
        if (retryNum >= RETRY_NUM) {
            if (callBack != null) {
                callBack.onCallBack(null, null);
            }
            return;
        }
        // Empty branch: with no sdkGroup, the bean's own sdkType and place id are used as given.
        if (typeBean.sdkGroup == null || typeBean.sdkGroup.isEmpty()) {
        } else {
            if (typeBean.sdkgroup_order_type == 2) {
                SdkGroup openAdvBean = AdvUpHelper.getInstance().getRandomAdv(typeBean);
                if (openAdvBean != null) {
                    // The bean itself is changed, so the chosen SDK stays in typeBean for retries
                    // and for later calls.
                    typeBean.sdkType = openAdvBean.sdk_type;
                    typeBean.advertiseSdkPlaceId = openAdvBean.advertise_id;
                }
            } else if (typeBean.sdkgroup_order_type == 3) {
                // Order type 3 passes retryNum to getRetryAdv, so each retry can move to another
                // group entry.
                SdkGroup openAdvBean = AdvUpHelper.getInstance().getRetryAdv(typeBean, retryNum);
                if (openAdvBean != null) {
                    typeBean.sdkType = openAdvBean.sdk_type;
                    typeBean.advertiseSdkPlaceId = openAdvBean.advertise_id;
                }
            }
        }
        try {
            if (isLoading) {
                if (callBack != null) callBack.onCallBack(null, null);
                return;
            }
            isLoading = true;
            // A banner view kept from an earlier call is reused with no new load, and the callback
            // gets the bean only if that view had received an ad.
            if (bannerView != null) {
                isLoading = false;
                if (callBack != null) callBack.onCallBack(null, isHasAd ? typeBean : null);
                return;
            }
            // sdkType 1 builds a banner view; any other value goes to the express banner SDK.
            if (typeBean.sdkType == 1) {
                bannerView = new UnifiedBannerView(((Activity) activity), typeBean.advertiseSdkPlaceId, new UnifiedBannerADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        isLoading = false;
                        isHasAd = false;
                        viewGroup.removeAllViews();
                        if (bannerView != null) {
                            bannerView.destroy();
                            bannerView = null;
                        }
                        // The failed view is destroyed and nulled first; otherwise the retry would
                        // hit the reuse branch above and stop.
                        setGdtBanner(activity, typeBean, viewGroup, callBack, retryNum + 1);

                    }

                    @Override
                    public void onADReceive() {
                        isHasAd = true;
                        isLoading = false;
                        if (callBack != null) callBack.onCallBack(null, typeBean);
                    }

                    @Override
                    public void onADExposure() {
                        isLoading = false;

                    }

                    @Override
                    public void onADClosed() {
                        isLoading = false;
                        viewGroup.removeAllViews();
                    }

                    @Override
                    public void onADClicked() {
                        isLoading = false;

                    }

                    @Override
                    public void onADLeftApplication() {

                    }

                    @Override
                    public void onADOpenOverlay() {

                    }

                    @Override
                    public void onADCloseOverlay() {

                    }
                });
                int width = AutoLayoutConifg.getInstance().getScreenWidth();
                // Height is width / 6.4, rounded; for example, a 1080-pixel screen gives 168.75,
                // so 169 pixels.
                viewGroup.addView(bannerView, new FrameLayout.LayoutParams(width, Math.round(width / 6.4F)));
                bannerView.setRefresh(SHOW_BANNER_TIME);
                // loadAD runs on the pool only after the view is attached and its refresh is set.
                ThreadPool.getInstance().submit(() -> {
                    bannerView.loadAD();
                    return null;
                });
            } else {
                TTAdNative mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);

                // The pixel width is divided by getOldDensity for the SDK size, and the height is
                // a quarter of that; for example, 1080 over a value of 3 gives 360 by 90.
                float mExpressWidth = AutoLayoutConifg.getInstance().getScreenWidth() / ScreenAdaptUtil.getOldDensity();
                float mExpressHeight = mExpressWidth / 4.0F;
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(typeBean.advertiseSdkPlaceId)
                        .setSupportDeepLink(true)
                        .setAdCount(1)
                        .setExpressViewAcceptedSize(mExpressWidth, mExpressHeight)
                        .build();
                mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        isLoading = false;
                        viewGroup.removeAllViews();
                        // The retry re-enters setGdtBanner, so under order type 2 or 3 the next
                        // attempt may use a different SDK or place id.
                        setGdtBanner(activity, typeBean, viewGroup, callBack, retryNum + 1);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                        isLoading = false;
                        if (ads == null || ads.size() == 0) {
                            setGdtBanner(activity, typeBean, viewGroup, callBack, retryNum + 1);
                            return;
                        }
                        mTTAd = ads.get(0);
                        // The tag records the loaded ad on the container; the express view itself
                        // only arrives later in onRenderSuccess.
                        viewGroup.setTag(mTTAd);
                        mTTAd.setSlideIntervalTime(SHOW_BANNER_TIME);
                        AddViewUtils.bindAdListener(activity, mTTAd, viewGroup, typeBean);
                        mTTAd.render();    //调用render开始渲染广告
                        // Success is reported as soon as the ad loads, before rendering finishes,
                        // so a later render failure never reaches callBack.
                        if (callBack != null) callBack.onCallBack(null, typeBean);
                    }
                });

            }
        } catch (Throwable e) {
            // A synchronous Throwable ends the attempt without any retry.
            e.printStackTrace();
            if (callBack != null) callBack.onCallBack(null, null);
        }

    }

    /**
     * Starts at retry 0 with no callback, so results only show in viewGroup.
     */
    public void setBanner(Context activity, OpenAdvBean bean, ViewGroup viewGroup) {
        setBanner(activity, bean, viewGroup, 0);
    }

    public void setBanner(Context activity, OpenAdvBean bean, ViewGroup viewGroup, int retryNum) {
        if (bean == null) {
            return;
        }
        if (retryNum >= RETRY_NUM) {
            return;
        }
        if (bean.sdkGroup == null || bean.sdkGroup.isEmpty()) {
        } else {
            if (bean.sdkgroup_order_type == 2) {
                SdkGroup openAdvBean = AdvUpHelper.getInstance().getRandomAdv(bean);
                if (openAdvBean != null) {
                    bean.sdkType = openAdvBean.sdk_type;
                    bean.advertiseSdkPlaceId = openAdvBean.advertise_id;
                }
            } else if (bean.sdkgroup_order_type == 3) {
                SdkGroup openAdvBean = AdvUpHelper.getInstance().getRetryAdv(bean, retryNum);
                if (openAdvBean != null) {
                    bean.sdkType = openAdvBean.sdk_type;
                    bean.advertiseSdkPlaceId = openAdvBean.advertise_id;
                }
            }
        }
        // sdkType values other than 1 and 2 load nothing.
        if (bean.sdkType == 1) {
            setGDTBanner(activity, bean, viewGroup, retryNum);
        } else if (bean.sdkType == 2) {
            setTTBanner(activity, bean, viewGroup, retryNum);

        }
    }

    /**
     * Unlike the setGdtBanner path, an empty ad list here neither retries nor reports anything.
     * Only onError retries, and it goes through setBanner so the sdkGroup can choose again.
     */
    public void setTTBanner(Context activity, OpenAdvBean typeBean, ViewGroup viewGroup, int retryNum) {
        try {
            if (isLoading) return;
            isLoading = true;
            TTAdNative mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);

            float mExpressWidth = AutoLayoutConifg.getInstance().getScreenWidth() / ScreenAdaptUtil.getOldDensity();
            float mExpressHeight = mExpressWidth / 4.0F;
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(typeBean.advertiseSdkPlaceId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(mExpressWidth, mExpressHeight)
                    .build();
            mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    isLoading = false;
                    viewGroup.removeAllViews();
                    setBanner(activity, typeBean, viewGroup, retryNum + 1);
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                    isLoading = false;
                    if (ads == null || ads.size() == 0) {
                        return;
                    }
                    mTTAd = ads.get(0);
                    viewGroup.setTag(mTTAd);
                    mTTAd.setSlideIntervalTime(SHOW_BANNER_TIME);
                    AddViewUtils.bindAdListener(activity, mTTAd, viewGroup, typeBean);
                    mTTAd.render();    //调用render开始渲染广告
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps at most one GDT banner per instance; later calls return early while it exists.
     */
    private void setGDTBanner(final Context activity, final OpenAdvBean typeBean, final ViewGroup viewGroup, final int retryNum) {
        // isLoading is set before the reuse check and cleared again when a view already exists, so
        // that early return never leaves the flag set.
        if (isLoading) return;
        isLoading = true;
        if (bannerView != null) {
            isLoading = false;
            return;
        }
        bannerView = new UnifiedBannerView((Activity) activity, typeBean.advertiseSdkPlaceId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                isLoading = false;
            }

            @Override
            public void onADExposure() {
                isLoading = false;
            }

            @Override
            public void onADClosed() {
                isLoading = false;
                viewGroup.removeAllViews();
            }

            @Override
            public void onADClicked() {

                isLoading = false;
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADOpenOverlay() {

            }

            @Override
            public void onADCloseOverlay() {

            }

            @Override
            public void onNoAD(AdError adError) {
                isLoading = false;
                KLog.e(adError.getErrorMsg());
                viewGroup.removeAllViews();
                if (bannerView != null) {
                    bannerView.destroy();
                    bannerView = null;
                }
                // A negative retryNum, which is only possible through a direct setBanner call,
                // skips the retry; otherwise setBanner is re-entered and stops once it reaches
                // RETRY_NUM.
                if (retryNum >= 0) setBanner(activity, typeBean, viewGroup, retryNum + 1);
            }
        });
        int width = AutoLayoutConifg.getInstance().getScreenWidth();
        viewGroup.addView(bannerView, new FrameLayout.LayoutParams(width, Math.round(width / 6.4F)));
        bannerView.setRefresh(SHOW_BANNER_TIME);
        ThreadPool.getInstance().submit(() -> {
            bannerView.loadAD();
            return null;
        });
    }


    /**
     * Releases both kinds of ad this instance may hold, clearing the express view's whole parent
     * first; any Throwable is swallowed.
     */
    public void destroy() {
        try {
            if (mTTAd != null) {
                View view = mTTAd.getExpressAdView();
                if (view != null) {
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    if (viewGroup != null) {
                        viewGroup.removeAllViews();
                    }
                }
                mTTAd.destroy();
            }
            if (bannerView != null) bannerView.destroy();
        } catch (Throwable e) {
        }

    }
}
