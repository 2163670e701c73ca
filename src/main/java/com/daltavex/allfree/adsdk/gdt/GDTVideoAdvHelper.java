/*
 * Plays one rewarded video for an activity and reports its request, view and click events through
 * UMengHelper. setVideo shows a progress dialog, builds a RewardVideoAD with a listener made for
 * this load and calls loadAD. The cached video is shown at once. The caller's listener hears of
 * the end only after both the completion and the close have fired. A load error or thrown
 * exception hands the request back to TTVideoAdvHelper.setVideo with count + 1. All callers share
 * one instance, whose rewardVideoAD holds the ad of the latest setVideo call.
 */
package com.daltavex.allfree.adsdk.gdt;

import android.text.TextUtils;

import com.daltavex.allfree.adsdk.toutiao.TTVideoAdvHelper;
import com.daltavex.allfree.base.BaseActivity;
import com.daltavex.allfree.model.OpenAdvBean;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.utils.UMengHelper;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.socks.library.KLog;

import java.util.Map;

/**
 * GDT (优量汇) rewarded video, the sdkType 1 branch of TTVideoAdvHelper.setVideo. A failed load goes
 * back through TTVideoAdvHelper with count + 1, so the source is chosen again and the attempt cap
 * applies there.
 */
public class GDTVideoAdvHelper {

    private static GDTVideoAdvHelper instance;

    /** The ad being loaded or shown; the SDK needs it referenced until it closes. */
    private RewardVideoAD rewardVideoAD;

    /**
     * Creates the shared helper on first use; synchronized so two threads never build two
     * instances.
     */
    public static synchronized GDTVideoAdvHelper getInstance() {
        if (instance == null) {
            instance = new GDTVideoAdvHelper();
        }
        return instance;
    }

    public void setVideo(final BaseActivity activity, final OpenAdvBean typeBean, final String umengComicId,
                         final TTVideoAdvHelper.OnTVAdvListener onTVAdvListener, final int count, final int readtype) {
        try {
            activity.showProgressDialog("");
            String posId = "";
            if (typeBean != null && !TextUtils.isEmpty(typeBean.advertiseSdkPlaceId)) {
                posId = typeBean.advertiseSdkPlaceId;
            }
            rewardVideoAD = new RewardVideoAD(activity, posId, new RewardVideoADListener() {
                // As with the Toutiao video: the listener is told once both the close and the
                // completion have happened, in either order.
                private int closeAndComplete = 0;

                @Override
                public void onADLoad() {
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_success", typeBean, readtype);
                }

                @Override
                public void onVideoCached() {
                    // A finishing activity can't host the ad, so the cached video is dropped and
                    // the progress dialog is left as it is.
                    if (activity.isFinishing()) {
                        return;
                    }
                    activity.cancelProgressDialog();
                    if (rewardVideoAD != null) {
                        rewardVideoAD.showAD(activity);
                    }
                }

                @Override
                public void onADShow() {
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_view", typeBean, readtype);
                    // umengComicId is written into the shared bean before the view is reported, so
                    // the event carries the comic the ad was shown for.
                    if (typeBean != null) {
                        typeBean.umengComicId = umengComicId;
                        UMengHelper.getInstance().onEventAdvView(activity, typeBean);
                    }
                }

                @Override
                public void onADExpose() {
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    KLog.e("gdt reward " + map);
                }

                @Override
                public void onADClick() {
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_click", typeBean, readtype);
                    if (typeBean != null) {
                        typeBean.umengComicId = umengComicId;
                        UMengHelper.getInstance().onEventAdvClick(activity, typeBean, null);
                    }
                }

                @Override
                public void onVideoComplete() {
                    // Each load has its own counter. Completion then close, or close then
                    // completion, brings it to 2, and only the second of the two callbacks
                    // notifies the listener.
                    closeAndComplete++;
                    if (closeAndComplete >= 2 && onTVAdvListener != null) {
                        onTVAdvListener.onVideoComplete();
                    }
                }

                @Override
                public void onADClose() {
                    closeAndComplete++;
                    // Releases the closed ad so the shared field no longer references it.
                    rewardVideoAD = null;
                    // In a WebActivity the close alone reports back through advCallback, whether
                    // or not the video was completed, and the listener is not called from this
                    // callback.
                    if (activity instanceof WebActivity) {
                        ((WebActivity) activity).advCallback();
                    } else if (closeAndComplete >= 2 && onTVAdvListener != null) {
                        onTVAdvListener.onVideoComplete();
                    }
                }

                @Override
                public void onError(AdError error) {
                    rewardVideoAD = null;
                    UMengHelper.getInstance().onEventSDKAd("sdk_ad_request_fail", typeBean, readtype);
                    KLog.e(error == null ? "gdt video error" : error.getErrorMsg());
                    // When the activity is finishing, the retry is skipped and this request ends
                    // without notifying the listener.
                    if (!activity.isFinishing()) {
                        activity.cancelProgressDialog();
                        TTVideoAdvHelper.getInstance().setVideo(activity, typeBean, umengComicId, onTVAdvListener, count + 1, readtype);
                    }
                }
            });
            // Loading is asynchronous; results arrive through the listener above, from onADLoad
            // and onVideoCached onward.
            rewardVideoAD.loadAD();
        } catch (Throwable e) {
            e.printStackTrace();
            // Exceptions from building or loading take the same fallback as onError. activity is
            // checked for null here because the failure may come from calling showProgressDialog
            // on a null activity.
            if (activity != null && !activity.isFinishing()) {
                activity.cancelProgressDialog();
                TTVideoAdvHelper.getInstance().setVideo(activity, typeBean, umengComicId, onTVAdvListener, count + 1, readtype);
            }
        }
    }
}
