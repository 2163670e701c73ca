// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) ad manager implementation. A plain stand-in, not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

final class StandInAdManager implements TTAdManager {
    @Override
    public TTAdNative createAdNative(Context context) {
        return new StandInAdNative(context);
    }
}
