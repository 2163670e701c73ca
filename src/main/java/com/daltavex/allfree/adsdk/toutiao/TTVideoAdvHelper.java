/*
 * Loads and shows reward and full-screen video ads through the openadsdk, first resolving which
 * SDK and placement id to use from the passed bean. The reward path starts at setVideo, which
 * picks sdkType and advertiseSdkPlaceId by the bean's sdkgroup_order_type, then hands off to
 * GDTVideoAdvHelper or to setVideoCode. The full-screen path starts at setVideoFull, which
 * resolves its bean through AdvUpHelper and calls setTTVideoFull. Failed loads re-enter the
 * matching entry method with count plus one, and the entry method gives up with a toast once count
 * reaches 3. OnTVAdvListener is told when a video has been both played through and closed.
 */
package com.daltavex.allfree.adsdk.toutiao;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.daltavex.allfree.App;
import com.daltavex.allfree.adsdk.gdt.GDTVideoAdvHelper;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.ext.ToastExtKt;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.model.OpenAdvBean;
import com.daltavex.allfree.model.SdkGroup;
import com.daltavex.allfree.model.SdkTypeBean;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.utils.AdvUpHelper;
import com.daltavex.allfree.utils.UMengHelper;
import com.socks.library.KLog;

/**
 * Stateless apart from two fields, so each instance handles the ads started through it; the
 * selection rules themselves live in AdvUpHelper.
 */
public class TTVideoAdvHelper {
    /**
     * Holds the last reward ad loaded by setVideoCode; it is written in the load callback and then
     * used at once to attach listeners and show the ad.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    /**
     * Shared by the download listeners of both reward and full-screen ads on this instance, so the
     * "downloading" log line is written once per active download until onIdle resets it.
     */
    private boolean mHasShowDownloadActive;

    /**
     * Returns a fresh object on every call, so the two fields are never shared between separate
     * getInstance() callers.
     */
    public static TTVideoAdvHelper getInstance() {
        return new TTVideoAdvHelper();
    }

    /**
     * Convenience entry with no listener and no comic id; readtype is fixed at 3 and count is
     * passed through unchanged.
     */
    public void setVideo(final BaseActivity activity, final OpenAdvBean typeBean, final int count) {
        setVideo(activity, typeBean,  null,  null, count, 3);
    }

    public void setVideo(final BaseActivity activity, final OpenAdvBean typeBean, final OnTVAdvListener onTVAdvListener, final int count) {
        setVideo(activity, typeBean,  null,  onTVAdvListener, count, 3);
    }

    /**
     * Stores the comic id on the bean before delegating, so analytics calls that read the bean see
     * it even before onAdShow sets it again.
     */
    public void setVideo(final BaseActivity activity, final OpenAdvBean typeBean, final String umengComicId, final int count) {
        typeBean.umengComicId = umengComicId;
        setVideo(activity, typeBean, umengComicId,  null, count, 3);
    }

    /**
     * Picks the SDK and placement for this attempt, then dispatches; count is the number of failed
     * attempts so far and feeds both the retry limit and the order-type-3 selection.
     */
    public void setVideo(final BaseActivity activity, final OpenAdvBean typeBean, final String umengComicId, final OnTVAdvListener onTVAdvListener, final int count, final int readtype) {
        // Retry bound: starting from 0, attempts run with count 0, 1 and 2, and the call with
        // count 3 only closes the dialog and shows the failure toast.
        if (count >= 3) {
            if (activity != null && !activity.isFinishing()) {
                activity.cancelProgressDialog();
            }
            ToastExtKt.toast(App.INSTANCE, "请求广告失败");
            return;
        }
        try {
            // Order types 0 and 1 take a standby placement keyed by readtype; the bean keeps its
            // current sdkType and id if the helper returns null.
            if (typeBean.sdkgroup_order_type <= 1) {
                SdkTypeBean sdkTypeBean = AdvUpHelper.getInstance().getReadVideoStandBy(typeBean, readtype);
                if (sdkTypeBean != null) {
                    typeBean.sdkType = sdkTypeBean.sdkType;
                    typeBean.advertiseSdkPlaceId = sdkTypeBean.advertiseSdkPlaceId;
                }
            } else {
                // Order types 2 and 3 need a non-empty sdkGroup list; if it is null or empty the
                // bean's existing sdkType and placement id are used unchanged.
                if (typeBean.sdkGroup != null && !typeBean.sdkGroup.isEmpty()) {
                    if (typeBean.sdkgroup_order_type == 2) {
                        SdkGroup sdkGroup = AdvUpHelper.getInstance().getRandomAdv(typeBean);
                        if (sdkGroup != null) {
                            typeBean.sdkType = sdkGroup.sdk_type;
                            typeBean.advertiseSdkPlaceId = sdkGroup.advertise_id;
                        }
                    } else if (typeBean.sdkgroup_order_type == 3) {
                        // Order type 3 passes count so the helper can choose a different group
                        // entry on each retry, e.g. count 1 after one failed load.
                        SdkGroup sdkGroup = AdvUpHelper.getInstance().getRetryAdv(typeBean, count);
                        if (sdkGroup != null) {
                            typeBean.sdkType = sdkGroup.sdk_type;
                            typeBean.advertiseSdkPlaceId = sdkGroup.advertise_id;
                        }
                    }
                }
            }

            // Only sdkType 1 and 2 are handled; any other value returns without showing an ad,
            // closing a dialog, toasting or calling the listener.
            if (typeBean.sdkType == 1) {//优量汇
                GDTVideoAdvHelper.getInstance().setVideo(activity, typeBean, umengComicId, onTVAdvListener, count, readtype);
            } else if (typeBean.sdkType == 2) {//穿山甲
                setVideoCode(activity, typeBean, umengComicId, onTVAdvListener, count, readtype);
            }
        } catch (Throwable e) {
            // Any error during selection or dispatch ends this request without a retry: the dialog
            // is closed if the activity is still alive and a failure toast is shown.
            e.printStackTrace();
            if (activity != null && !activity.isFinishing()) {
                activity.cancelProgressDialog();
            }
            ToastExtKt.toast(App.INSTANCE, "请求广告失败");
        }
    }

    /**
     * Shows a progress dialog, builds a portrait reward slot and loads the ad asynchronously; the
     * dialog is closed in the load callback, in onError, or in the catch block.
     */
    public void setVideoCode(final BaseActivity activity, final OpenAdvBean typeBean, final String umengComicId, final OnTVAdvListener onTVAdvListener, final int count, final int readtype) {
        try {
            activity.showProgressDialog("");
            String deviceId = Utils.INSTANCE.getDeviceId();
            TTAdNative mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);
            // Starts empty so a bean with no placement id still produces a slot, leaving the SDK
            // to report the error through onError.
            String codeId = "";
            if (typeBean != null) {
                if (!TextUtils.isEmpty(typeBean.advertiseSdkPlaceId)) {
                    codeId = typeBean.advertiseSdkPlaceId;
                }
            }
            // The reward name and amount of 3 are sent with the request; the device id is used as
            // the user id that the SDK requires.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)//是否支持DeepLink
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("金币") // 奖励的名称
                    .setRewardAmount(3)   //奖励的数量
                    .setUserID(deviceId)//用户id,必传参数
                    .setOrientation(1) //设置期望视频播放的方向为竖屏
                    .build();

            //请求广告
            mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
                @Override
                public void onError(int code, String message) {
                    // Records a failed request with readtype, then retries only if the activity is
                    // still usable, so a finished activity ends the chain silently.
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail", typeBean, readtype);
                    KLog.e(message);
                    if (activity != null && !activity.isFinishing()) {
                        activity.cancelProgressDialog();
                        // Re-enters setVideo rather than setVideoCode so the placement is chosen
                        // again, which for order type 3 can move to a different group entry.
                        setVideo(activity, typeBean, umengComicId, onTVAdvListener, count + 1, readtype);
                    }
                }

                @Override
                public void onRewardVideoCached() {
                    KLog.e("rewardVideoAd video cached");
                }

                //视频广告的素材加载完毕，比如视频url等，在此回调后，可以播放在线视频，网络不好可能出现加载缓冲，影响体验。
                @Override
                public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                    KLog.e("rewardVideoAd loaded");
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_success", typeBean, readtype);
                    // The dialog is closed before showing; listeners must be attached before
                    // showRewardVideoAd so that no callbacks are missed.
                    mttRewardVideoAd = ad;
                    if (activity != null && !activity.isFinishing()) {
                        activity.cancelProgressDialog();
                    }
                    //在获取到广告后展示
                    mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        // Counts onAdClose plus onVideoComplete for this one ad; reaching 2 means
                        // both have happened, e.g. complete (1) then close (2) fires the listener
                        // at close.
                        private int closeAndComplete = 0;
                        // Set from onRewardVerify; once true it stops the completion listener from
                        // firing even when the count reaches 2.
                        private boolean rewardInvalid = false;

                        @Override
                        public void onAdShow() {
                            // Logs the SDK-level view event, then the app-level view event with
                            // the comic id restored on the bean.
                            UMengHelper.getInstance().onEventSDKAd("sdk_ad_view", typeBean, readtype);
                            if (typeBean != null) {
                                typeBean.umengComicId = umengComicId;
                                UMengHelper.getInstance().onEventAdvView(activity, typeBean);
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            UMengHelper.getInstance().onEventSDKAd("sdk_ad_click", typeBean, readtype);
                            if (typeBean != null) {
                                typeBean.umengComicId = umengComicId;
                                UMengHelper.getInstance().onEventAdvClick(activity, typeBean, null);
                            }
                        }

                        @Override
                        public void onAdClose() {
                            KLog.e("rewardVideoAd close");
                            // In a WebActivity, closing always calls advCallback, whether or not
                            // the video played to the end; the completion counter is still
                            // increased.
                            closeAndComplete++;
                            //关闭与播放完成都发生后才算有效结束
                            if (activity instanceof WebActivity) {
                                ((WebActivity) activity).advCallback();
                            } else {
                                // A skipped video produces only a close, leaving the count at 1,
                                // so the listener is not called.
                                if (closeAndComplete >= 2 && !rewardInvalid && onTVAdvListener != null) {
                                    onTVAdvListener.onVideoComplete();
                                }
                            }
                        }

                        //视频播放完成回调，该回调触发不代表可以发放奖励，需要结合onRewardVerify回调结果判断是否有效发放奖励。
                        @Override
                        public void onVideoComplete() {
                            KLog.e("rewardVideoAd complete");
                            // If the close already came first, this second event brings the count
                            // to 2 and fires the listener here instead of in onAdClose.
                            closeAndComplete++;
                            if (closeAndComplete >= 2 && !rewardInvalid && onTVAdvListener != null) {
                                onTVAdvListener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onVideoError() {
                            // Playback errors only show a toast; the dialog was already closed on
                            // load and no retry or listener call follows.
                            ToastExtKt.toast(App.INSTANCE, "请求广告失败");
                        }

                        //视频播放完成后，奖励验证回调，rewardVerify：是否有效，rewardAmount：奖励梳理，rewardName：奖励名称
                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            KLog.e("verify:" + rewardVerify + " amount:" + rewardAmount +
                                    " name:" + rewardName);
                            // A verification result that arrives after both close and complete is
                            // too late to block the listener, which has already fired.
                            rewardInvalid = !rewardVerify;
                        }

                        @Override
                        public void onSkippedVideo() {
                        }
                    });
                    // Download callbacks only log; the shared flag keeps the "downloading" line
                    // from repeating on every progress update.
                    mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            mHasShowDownloadActive = false;
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // Logs only the first active update after the flag was last cleared.
                            if (!mHasShowDownloadActive) {
                                mHasShowDownloadActive = true;
                                KLog.e("下载中，点击下载区域暂停");
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            KLog.e("下载暂停，点击下载区域继续");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            KLog.e("下载失败，点击下载区域重新下载");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            KLog.e("下载失败，点击下载区域重新下载");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            KLog.e("安装完成，点击下载区域打开");
                        }
                    });
                    // Shown straight from the load callback, so the ad is displayed as soon as its
                    // data arrives rather than waiting for onRewardVideoCached.
                    mttRewardVideoAd.showRewardVideoAd(activity);
                }
            });
        } catch (Throwable e) {
            // Synchronous failures while building or requesting the ad are not retried, unlike the
            // onError path.
            e.printStackTrace();
            if (activity != null && !activity.isFinishing()) {
                activity.cancelProgressDialog();
            }
            ToastExtKt.toast(App.INSTANCE, "请求广告失败");
        }
    }

    /**
     * Full-screen entry; the retry count starts at 0.
     */
    public void setVideoFull(final BaseActivity activity, final SdkTypeBean typeBean, String umengComicId, final OnTVAdvListener onTVAdvListener) {
        setVideoFull(activity, typeBean, umengComicId, onTVAdvListener, 0);
    }

    /**
     * The full-screen path allows the same three attempts as setVideo, with count 3 ending in the
     * failure toast.
     */
    public void setVideoFull(final BaseActivity activity, final SdkTypeBean typeBean, String umengComicId, final OnTVAdvListener onTVAdvListener, final int count) {
        if (count >= 3) {
            if (activity != null && !activity.isFinishing()) {
                activity.cancelProgressDialog();
            }
            ToastExtKt.toast(App.INSTANCE, "请求广告失败");
            return;
        }

        try {
            // The placement always comes from getReadFullVideo, and the bean's own values stay if
            // that returns null.
            SdkTypeBean sdkTypeBean = AdvUpHelper.getInstance().getReadFullVideo(typeBean);
            if (sdkTypeBean != null) {
                typeBean.sdkType = sdkTypeBean.sdkType;
                typeBean.advertiseSdkPlaceId = sdkTypeBean.advertiseSdkPlaceId;
            }
            // Only sdkType 2 is loaded; any other type returns without an ad, a toast or a
            // listener call.
            if (typeBean.sdkType == 2) {//穿山甲
                setTTVideoFull(activity, typeBean, umengComicId, onTVAdvListener, count);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (activity != null && !activity.isFinishing()) {
                activity.cancelProgressDialog();
            }
            ToastExtKt.toast(App.INSTANCE, "请求广告失败");
        }
    }

    /**
     * Mirrors setVideoCode for full-screen ads, with the same slot settings, but without reward
     * verification and with retries on both async and sync failure.
     */
    private void setTTVideoFull(final BaseActivity activity, final SdkTypeBean typeBean, String umengComicId, final OnTVAdvListener onTVAdvListener, final int count) {
        try {
            if (typeBean.sdkType == 2) {//穿山甲
                activity.showProgressDialog("");
                String deviceId = Utils.INSTANCE.getDeviceId();
                TTAdNative mTTAdNative = TTAdManagerHolder.getInstance().createAdNative(activity);
                String codeId = "";
                if (typeBean != null) {
                    if (!TextUtils.isEmpty(typeBean.advertiseSdkPlaceId)) {
                        codeId = typeBean.advertiseSdkPlaceId;
                    }
                }
                // umengComicId is not final, so this copy is what the anonymous listeners capture.
                final String finalUmengComicId = umengComicId;
                AdSlot adSlot = new AdSlot.Builder()
                        .setCodeId(codeId)
                        .setSupportDeepLink(true)//是否支持DeepLink
                        .setImageAcceptedSize(1080, 1920)
                        .setRewardName("金币") // 奖励的名称
                        .setRewardAmount(3)   //奖励的数量
                        .setUserID(deviceId)//用户id,必传参数
                        .setOrientation(1) //设置期望视频播放的方向为竖屏
                        .build();
                //请求广告
                mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        // Full-screen analytics events are logged without a readtype.
                        UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail", typeBean);
                        KLog.e(message);
                        // Retries even if the activity has finished; the dialog stays open until a
                        // later attempt closes it or the limit at count 3 is reached.
                        setVideoFull(activity, typeBean, finalUmengComicId, onTVAdvListener, count + 1);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        KLog.e("rewardVideoAd loaded");
                        UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_success", typeBean);
                        if (activity != null && !activity.isFinishing()) {
                            activity.cancelProgressDialog();
                        }
                        //在获取到广告后展示
                        ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            // Same close-plus-complete rule as the reward ad, but there is no
                            // verification flag, so reaching 2 always notifies a non-null
                            // listener.
                            private int closeAndComplete = 0;

                            @Override
                            public void onAdShow() {
                                UMengHelper.getInstance().onEventSDKAd("sdk_ad_view", typeBean);
                                if (typeBean != null) {
                                    typeBean.umengComicId = finalUmengComicId;
                                    UMengHelper.getInstance().onEventAdvView(activity, typeBean);
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                UMengHelper.getInstance().onEventSDKAd("sdk_ad_click", typeBean);
                                if (typeBean != null) {
                                    typeBean.umengComicId = finalUmengComicId;
                                    UMengHelper.getInstance().onEventAdvClick(activity, typeBean, null);
                                }
                            }

                            @Override
                            public void onAdClose() {
                                KLog.e("rewardVideoAd close");
                                closeAndComplete++;
                                //关闭与播放完成都发生后才算有效结束
                                if (activity instanceof WebActivity) {
                                    ((WebActivity) activity).advCallback();
                                } else {
                                    // Outside a WebActivity, the close that follows completion
                                    // (count 2) is what fires the listener; a skip leaves the
                                    // count at 1.
                                    if (closeAndComplete >= 2 && onTVAdvListener != null) {
                                        onTVAdvListener.onVideoComplete();
                                    }
                                }
                            }

                            //视频播放完成回调
                            @Override
                            public void onVideoComplete() {
                                KLog.e("rewardVideoAd complete");
                                closeAndComplete++;
                                if (closeAndComplete >= 2 && onTVAdvListener != null) {
                                    onTVAdvListener.onVideoComplete();
                                }
                            }

                            public void onVideoError() {
                                ToastExtKt.toast(App.INSTANCE, "请求广告失败");
                            }


                            @Override
                            public void onSkippedVideo() {
                            }
                        });

                        // Uses the same instance flag as the reward path, so a reward and a
                        // full-screen download on one helper share the log-once state.
                        ttFullScreenVideoAd.setDownloadListener(new TTAppDownloadListener() {
                            @Override
                            public void onIdle() {
                                mHasShowDownloadActive = false;
                            }

                            @Override
                            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                                if (!mHasShowDownloadActive) {
                                    mHasShowDownloadActive = true;
                                    KLog.e("下载中，点击下载区域暂停");
                                }
                            }

                            @Override
                            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                                KLog.e("下载暂停，点击下载区域继续");
                            }

                            @Override
                            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                                KLog.e("下载失败，点击下载区域重新下载");
                            }

                            @Override
                            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                                KLog.e("下载失败，点击下载区域重新下载");
                            }

                            @Override
                            public void onInstalled(String fileName, String appName) {
                                KLog.e("安装完成，点击下载区域打开");
                            }
                        });
                        // Displayed as soon as it loads; onFullScreenVideoCached is left empty.
                        ttFullScreenVideoAd.showFullScreenVideoAd(activity);
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A synchronous failure here counts as an attempt and goes back through setVideoFull,
            // which reselects the placement.
            setVideoFull(activity, typeBean, umengComicId, onTVAdvListener, count + 1);
        }
    }

    /**
     * 激励视频回调
     */
    public interface OnTVAdvListener {
        /**
         * Called at most once per ad shown by this helper, after both playback completion and
         * close, and for reward ads only if verification did not fail first.
         */
        void onVideoComplete();
    }

}
