/*
 * Binds loaded feed ads into a caller's ViewGroup and releases them again. An express ad gets a
 * slide interval, an interaction listener that puts its rendered view into the container, and a
 * dislike callback, and then it is rendered. A unified native ad is drawn into an inflated layout
 * whose visible parts depend on its pattern type. Both kinds report exposure, click and failure
 * through UMengHelper with the caller's SdkTypeBean. destroy frees any mix of ad objects, and the
 * banner helper reuses bindAdListener for its express banners.
 */
package com.daltavex.allfree.adsdk.toutiao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltavex.allfree.R;
import com.daltavex.allfree.ext.view.OnUpdateImageView;
import com.daltavex.allfree.ext.view.SimpleDraweeViewExtKt;
import com.daltavex.allfree.model.SdkTypeBean;
import com.daltavex.allfree.utils.UMengHelper;
import com.daltavex.allfree.utils.screen.AutoLayoutConifg;
import com.daltavex.allfree.view.preview.ImageUpdateView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class AddViewUtils {

    /**
     * Shorthand that passes canClose as false and forwards the other arguments unchanged.
     */
    public static void addView(Context context, Object mData, ViewGroup containerView, boolean isOnlyNative, boolean fourVideoTest, SdkTypeBean sdkTypeBean) {
        addView(context, mData, containerView, isOnlyNative, fourVideoTest, sdkTypeBean, false);
    }

    /**
     * Dispatches on the runtime type of mData; an object that is neither an express ad nor a
     * unified native ad adds nothing to the container.
     */
    public static void addView(Context context, Object mData, ViewGroup containerView, boolean isOnlyNative, boolean fourVideoTest, SdkTypeBean sdkTypeBean, boolean canClose) {
        if (mData instanceof TTNativeExpressAd) {
            try {
                TTNativeExpressAd mTTAd = (TTNativeExpressAd) mData;
                // 30 * 1000 gives 30000 ms between slides for express ads that rotate.
                mTTAd.setSlideIntervalTime(30 * 1000);
                // The listener must be bound before render(), because the ad view only enters
                // containerView from onRenderSuccess.
                bindAdListener(context, mTTAd, containerView, sdkTypeBean);
                // Any Throwable here is swallowed, including the Activity cast inside
                // bindAdListener, and render() is then never reached, so the container keeps what
                // it had.
                mTTAd.render();

            } catch (Throwable e) {
            }
        } else if (mData instanceof NativeUnifiedADData) {
            // Unified native ads are inflated and bound synchronously, with no render step.
            addGdtRenderView(context, (NativeUnifiedADData) mData, containerView, sdkTypeBean);
        }
    }

    /**
     * Same express path as addView; a unified native ad reaches addGdtRenderView through the
     * six-argument overload with both flags false.
     */
    public static void addViewRead(Context context, Object mData, ViewGroup containerView, SdkTypeBean sdkTypeBean) {
        if (mData instanceof TTNativeExpressAd) {
            try {
                TTNativeExpressAd mTTAd = (TTNativeExpressAd) mData;
                mTTAd.setSlideIntervalTime(30 * 1000);
                bindAdListener(context, mTTAd, containerView, sdkTypeBean);
                mTTAd.render();

            } catch (Throwable e) {
            }
        } else if (mData instanceof NativeUnifiedADData) {
            addView(context, mData, containerView, false, false, sdkTypeBean);
        }
    }

    /**
     * Same as the next overload with canClose false.
     */
    public static void addView(Context context, Object mData, ViewGroup containerView, SdkTypeBean sdkTypeBean) {
        addView(context, mData, containerView, sdkTypeBean, false);
    }

    /**
     * Fixes isOnlyNative and fourVideoTest to false and hands the rest to the full dispatcher.
     */
    public static void addView(Context context, Object mData, ViewGroup containerView, SdkTypeBean sdkTypeBean, boolean canClose) {
        addView(context, mData, containerView, false, false, sdkTypeBean, canClose);
    }

    /**
     * Releases each element by its type; a null or empty list does nothing, and elements of other
     * types are skipped. The whole loop sits in one try, so a Throwable from one element ends the
     * pass and is only printed.
     */
    public static void destroy(List mDatas) {
        try {
            if (mDatas != null && !mDatas.isEmpty()) {
                for (Object mData : mDatas) {

                    if (mData instanceof NativeExpressADView) {
                        NativeExpressADView mAdView = (NativeExpressADView) mData;
                        // The view is detached before destroy, so no container keeps holding a
                        // destroyed view.
                        if (mAdView.getParent() != null) {
                            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
                        }
                        mAdView.destroy();
                    }
                    if (mData instanceof NativeUnifiedADData) {
                        NativeUnifiedADData mAdView = (NativeUnifiedADData) mData;
                        mAdView.destroy();
                    }

                    if (mData instanceof TTNativeExpressAd) {
                        TTNativeExpressAd mTTAd = (TTNativeExpressAd) mData;
                        View view = mTTAd.getExpressAdView();
                        if (view != null) {
                            // Here the whole parent is cleared, not just the ad view, so any
                            // sibling views in that container are removed as well.
                            ViewGroup viewGroup = (ViewGroup) view.getParent();
                            if (viewGroup != null) {
                                viewGroup.removeAllViews();
                            }
                        }
                        // destroy runs even when the express view was never rendered or attached.
                        mTTAd.destroy();

                    }

                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void addGdtRenderView(Context context, NativeUnifiedADData ad, ViewGroup viewGroup,
                                        SdkTypeBean sdkTypeBean) {
        // The container's tag records which ad it shows; binding the same ad to the same container
        // again returns early, while a different ad replaces the old content.
        if (viewGroup.getTag() == ad) {
            return;
        }
        viewGroup.setTag(ad);
        // Inflated with no parent, so the root's layout attributes from XML are dropped and
        // addView gives it default layout params.
        final View view = LayoutInflater.from(context).inflate(R.layout.adv_gdt_render, null);

        // Clearing first keeps a single ad per container when a newer ad replaces an older one.
        viewGroup.removeAllViews();
        viewGroup.addView(view);
        addCloaseView(context, viewGroup);

        NativeAdContainer rootView = view.findViewById(R.id.native_ad_container);
        View adInfoContainer = view.findViewById(R.id.ad_info_container);
        View native3imgAdContainer = view.findViewById(R.id.native_3img_ad_container);
        View posterContainer = view.findViewById(R.id.ll_poster);

        // Both alternative containers start hidden and each branch below shows what it needs; for
        // a pattern other than 1, 3 or 4, only the poster container stays visible, with nothing
        // loaded into it.
        adInfoContainer.setVisibility(View.GONE);
        native3imgAdContainer.setVisibility(View.GONE);
        View contentView = view.findViewById(R.id.ll_content);
        int adPatternType = ad.getAdPatternType();
        if (adPatternType == 1) {
            // Pattern 1 is the only branch that also fills the logo icon.
            SimpleDraweeViewExtKt.setHttpUrl((SimpleDraweeView) view.findViewById(R.id.img_logo), ad.getIconUrl());
            ImageUpdateView img_poster = view.findViewById(R.id.img_poster);
            // The poster is requested at screen width by screen width, and the load callback
            // forwards the reported width and height to img_poster.update.
            SimpleDraweeViewExtKt.setHttpUrl(img_poster, ad.getImgUrl(), AutoLayoutConifg.getInstance().getScreenWidth(), AutoLayoutConifg.getInstance().getScreenWidth(), new OnUpdateImageView() {
                @Override
                public void update(int width, int height, boolean isGifImage) {
                    img_poster.update(width, height);
                }
            }, true);
            TextView text_poster_title = view.findViewById(R.id.text_poster_title);
            TextView text_poster_logo = view.findViewById(R.id.text_poster_logo);

            // A null title or description counts as empty. The title row hides when both are null
            // or empty.
            String adTitle = (ad.getTitle() == null ? "" : ad.getTitle()) + (ad.getDesc() == null ? "" : ad.getDesc());
            if (TextUtils.isEmpty(adTitle)) {
                text_poster_title.setVisibility(View.GONE);
                text_poster_logo.setVisibility(View.GONE);
            } else {
                text_poster_title.setVisibility(View.VISIBLE);
                text_poster_logo.setVisibility(View.VISIBLE);
                text_poster_title.setText(adTitle);
            }
        } else if (adPatternType == 3) {
            // The three-image layout takes the place of the poster area entirely.
            native3imgAdContainer.setVisibility(View.VISIBLE);
            posterContainer.setVisibility(View.GONE);

            // Needs at least three image URLs; a shorter list throws IndexOutOfBoundsException,
            // and nothing in this method catches it.
            SimpleDraweeViewExtKt.setHttpUrl((SimpleDraweeView) view.findViewById(R.id.img_1), ad.getImgList().get(0));
            SimpleDraweeViewExtKt.setHttpUrl((SimpleDraweeView) view.findViewById(R.id.img_2), ad.getImgList().get(1));
            SimpleDraweeViewExtKt.setHttpUrl((SimpleDraweeView) view.findViewById(R.id.img_3), ad.getImgList().get(2));
            ((TextView) view.findViewById(R.id.native_3img_title)).setText(ad.getTitle());
            ((TextView) view.findViewById(R.id.native_3img_desc)).setText(ad.getDesc());
        } else if (adPatternType == 4) {
            // Pattern 4 reuses the poster layout of pattern 1 but leaves img_logo unset.
            ImageUpdateView img_poster = view.findViewById(R.id.img_poster);
            SimpleDraweeViewExtKt.setHttpUrl(img_poster, ad.getImgUrl(), AutoLayoutConifg.getInstance().getScreenWidth(), AutoLayoutConifg.getInstance().getScreenWidth(), new OnUpdateImageView() {
                @Override
                public void update(int width, int height, boolean isGifImage) {
                    img_poster.update(width, height);
                }
            }, true);
            TextView text_poster_title = view.findViewById(R.id.text_poster_title);
            TextView text_poster_logo = view.findViewById(R.id.text_poster_logo);

            // Title and description are joined with no separator; for example, "Big" and "Sale"
            // give "BigSale", and a title with a null description gives just the title.
            String adTitle = (ad.getTitle() == null ? "" : ad.getTitle()) + (ad.getDesc() == null ? "" : ad.getDesc());
            if (TextUtils.isEmpty(adTitle)) {
                text_poster_title.setVisibility(View.GONE);
                text_poster_logo.setVisibility(View.GONE);
            } else {
                text_poster_title.setVisibility(View.VISIBLE);
                text_poster_logo.setVisibility(View.VISIBLE);
                text_poster_title.setText(adTitle);
            }
        }


        // 只有内容区域可点击
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(contentView);
        // Attaches the SDK's tracking to the NativeAdContainer, with only contentView registered
        // as clickable and null passed for the optional layout params.
        ad.bindAdToView(context, rootView, null, clickableViews);
        ad.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                // Exposure and click always log the generic SDK event, but the per-placement event
                // is logged only when sdkTypeBean is non-null; a click also passes the inflated
                // root view.
                UMengHelper.getInstance().onEventSDKAd("sdk_ad_view", sdkTypeBean);
                if (sdkTypeBean != null) UMengHelper.getInstance().onEventAdvView(context, sdkTypeBean);
            }

            @Override
            public void onADStatusChanged() {

            }

            @Override
            public void onADClicked() {
                UMengHelper.getInstance().onEventSDKAd("sdk_ad_click", sdkTypeBean);
                if (sdkTypeBean != null) UMengHelper.getInstance().onEventAdvClick(context, sdkTypeBean, view);
            }

            @Override
            public void onADError(AdError error) {
                // An error after binding is logged under the same request-failure event as a
                // failed express render.
                UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail", sdkTypeBean);
            }
        });
    }

    /**
     * Wires an express ad to mExpressContainer, and the caller must call render() afterwards.
     * context must be an Activity; otherwise the cast in the dislike step throws
     * ClassCastException after the interaction listener is already set.
     */
    public static void bindAdListener(final Context context, TTNativeExpressAd ad, ViewGroup mExpressContainer,
                                      SdkTypeBean sdkTypeBean) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {

                UMengHelper.getInstance().onEventSDKAd("sdk_ad_click", sdkTypeBean);
                KLog.e("onAdClicked");
                // The SDK event is logged even when view is null; only the per-view click event
                // needs a view.
                if (view == null) return;
                UMengHelper.getInstance().onEventAdvClick(context, sdkTypeBean, view);
            }

            @Override
            public void onAdShow(View view, int type) {

                UMengHelper.getInstance().onEventSDKAd("sdk_ad_view", sdkTypeBean);
                KLog.e("onAdShow");
                if (view == null) return;
                UMengHelper.getInstance().onEventAdvView(context, sdkTypeBean);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

                // A render failure leaves the container untouched, so any earlier content stays on
                // screen.
                UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail", sdkTypeBean);
                KLog.e("onRenderFail" + msg + code);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                KLog.e("onRenderSuccess" + width + "   " + height);
                // The rendered view enters the container only here and replaces whatever it held;
                // until this call the previous children remain.
                mExpressContainer.removeAllViews();
                mExpressContainer.addView(view);
            }
        });

        bindDislike((Activity) context, ad, mExpressContainer);

        // 仅下载类广告需要下载监听
        if (ad.getInteractionType() != 4) {
            return;
        }
        ad.setDownloadListener(new TTAppDownloadListener() {
            @Override
            public void onIdle() {
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {

            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {

            }

            @Override
            public void onInstalled(String fileName, String appName) {

            }
        });
    }

    /**
     * Picking a dislike reason clears the whole container, while cancel and refuse leave the ad in
     * place.
     */
    private static void bindDislike(Activity activity, TTNativeExpressAd ad, final ViewGroup viewGroup) {
        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                viewGroup.removeAllViews();
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {

            }
        });
    }


    public static void addCloaseView(Context context, ViewGroup containerView) {
    }
}
