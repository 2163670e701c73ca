// Stand-in for the Umeng one-key login (com.umeng.umverify) token listener. A plain stand-in, not the real SDK.
// ret is a JSON text that parses into UMTokenRet.
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
