// Stand-in for the Umeng one-key login (com.umeng.umverify) pre-login listener. A plain stand-in, not the real SDK.
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
