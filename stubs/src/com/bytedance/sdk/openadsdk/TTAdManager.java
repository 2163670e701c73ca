// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) ad manager interface. A plain stand-in, not the real SDK.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public interface TTAdManager {
    TTAdNative createAdNative(Context context);
}
