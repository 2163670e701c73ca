// Stand-in for the GDT (优量汇, com.qq.e) self-rendered native ad load listener. A plain stand-in, not the real SDK.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
