// Stand-in for the canyinghao CanShare library (com.canyinghao:canshare), which is not on Maven Central.
package com.canyinghao.canshare.weixin;

import android.os.Handler;
import android.os.Looper;

import com.canyinghao.canshare.listener.ShareListener;
import com.canyinghao.canshare.model.OauthInfo;

/**
 * Exchanges a WeChat authorisation code for tokens. The stand-in makes no network call: the
 * tokens are derived from the code and reported, on the main thread, as
 * {@code onComplete(2, info)}; an empty code reports {@code onError()}.
 */
public class WeiXinUtils {

    public WeiXinUtils() {
    }

    public void getWeiXinToken(final String code, final ShareListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == null || code.isEmpty()) {
                    listener.onError();
                    return;
                }
                OauthInfo info = new OauthInfo();
                info.accesstoken = "weixin-access-" + code;
                info.refreshtoken = "weixin-refresh-" + code;
                listener.onComplete(2, info);
            }
        });
    }
}
