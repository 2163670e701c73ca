/*
 * Abstract callback that receives loaded ad data with its SdkTypeBean, plus an optional no-op
 * close hook.
 */
package com.daltavex.allfree.adsdk.toutiao;

import com.daltavex.allfree.model.SdkTypeBean;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

public abstract class FeedCallBack {
    public abstract void onCallBack(List<Object> data, SdkTypeBean bean);
    public  void onADClosed(NativeExpressADView view) {};
}
