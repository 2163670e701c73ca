/*
 * Hands out the SDK's TTAdManager straight from TTAdSdk.getAdManager() on each call.
 */
package com.daltavex.allfree.adsdk.toutiao;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

  private static boolean sInit;



  public static TTAdManager getInstance() {
    return TTAdSdk.getAdManager();
  }
}
