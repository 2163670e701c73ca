// Stand-in for the canyinghao CanShare library (com.canyinghao:canshare), which is not on Maven Central.
package com.canyinghao.canshare.listener;

import com.canyinghao.canshare.model.OauthInfo;

/** {@link ShareListener} with empty bodies; override what is needed. */
public class CanShareListener implements ShareListener {

    public CanShareListener() {
    }

    @Override
    public void onComplete(int shareType, OauthInfo info) {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWeiXinLogin(String code) {
    }

    @Override
    public void onNoInstall(int shareType, String hint) {
    }
}
