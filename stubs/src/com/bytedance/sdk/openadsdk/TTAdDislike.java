// Stand-in for the Pangle (com.bytedance.sdk.openadsdk) dislike dialog interface. A plain stand-in, not the real SDK.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();

        void onRefuse();
    }
}
