package com.daltavex.allfree.adsdk.gdt;

import android.content.Context;

import com.daltavex.allfree.adsdk.toutiao.FeedCallBack;
import com.daltavex.allfree.model.OpenAdvBean;
import com.daltavex.allfree.model.SdkGroup;
import com.daltavex.allfree.utils.AdvUpHelper;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

/**
 * GDT (优量汇) self-rendered feed ads for the reader list. The loaded NativeUnifiedADData list goes
 * to the callback together with the bean; AddViewUtils renders it.
 */
public class GdtNativeHelper {
    private static final int RETRY_NUM = 3;

    /**
     * Loads one feed ad for typeBean. With a source group, order type 2 picks a random entry and
     * type 3 the entry for this attempt, as the banner does. Only GDT (sdkType 1) entries load
     * here; any other entry, or no ad, moves on to the next attempt. After RETRY_NUM attempts the
     * callback gets (null, null).
     */
    public static void setGDTFeedAdv(final Context context, final FeedCallBack callBack, final OpenAdvBean typeBean, final int retryNum) {
        if (typeBean == null || retryNum >= RETRY_NUM) {
            if (callBack != null) callBack.onCallBack(null, null);
            return;
        }
        if (typeBean.sdkGroup != null && !typeBean.sdkGroup.isEmpty()) {
            SdkGroup group = null;
            if (typeBean.sdkgroup_order_type == 2) {
                group = AdvUpHelper.getInstance().getRandomAdv(typeBean);
            } else if (typeBean.sdkgroup_order_type == 3) {
                group = AdvUpHelper.getInstance().getRetryAdv(typeBean, retryNum);
            }
            if (group != null) {
                typeBean.sdkType = group.sdk_type;
                typeBean.advertiseSdkPlaceId = group.advertise_id;
            }
        }
        if (typeBean.sdkType != 1) {
            setGDTFeedAdv(context, callBack, typeBean, retryNum + 1);
            return;
        }
        try {
            NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, typeBean.advertiseSdkPlaceId, new NativeADUnifiedListener() {
                @Override
                public void onADLoaded(List<NativeUnifiedADData> ads) {
                    if (ads == null || ads.isEmpty()) {
                        setGDTFeedAdv(context, callBack, typeBean, retryNum + 1);
                    } else if (callBack != null) {
                        callBack.onCallBack(new ArrayList<Object>(ads), typeBean);
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    KLog.e(error == null ? "gdt feed no ad" : error.getErrorMsg());
                    setGDTFeedAdv(context, callBack, typeBean, retryNum + 1);
                }
            });
            nativeUnifiedAD.loadData(1);
        } catch (Throwable e) {
            e.printStackTrace();
            setGDTFeedAdv(context, callBack, typeBean, retryNum + 1);
        }
    }
}
