// Stand-in for the canyinghao CanShare library (com.canyinghao:canshare), which is not on Maven Central.
package com.canyinghao.canshare.listener;

import com.canyinghao.canshare.model.OauthInfo;

/** Outcome of a share or sign-in. */
public interface ShareListener {

    /** Done; for a sign-in {@code info} holds the tokens, for a share it is null. */
    void onComplete(int shareType, OauthInfo info);

    void onError();

    void onCancel();

    /** WeChat sign-in handed back an authorisation code, to be exchanged for tokens. */
    void onWeiXinLogin(String code);

    /** The platform's app is not installed; {@code hint} says so. */
    void onNoInstall(int shareType, String hint);
}
