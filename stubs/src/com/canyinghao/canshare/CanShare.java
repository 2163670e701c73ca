// Stand-in for the canyinghao CanShare library (com.canyinghao:canshare), which is not on Maven Central.
package com.canyinghao.canshare;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.canyinghao.canshare.listener.ShareListener;
import com.canyinghao.canshare.model.OauthInfo;
import com.canyinghao.canshare.model.ShareContent;

/**
 * Share / sign-in entry point. This stand-in talks to no platform SDK and no network: results
 * are posted to the main thread through the listener given to the call (or, when that is null,
 * the one set with {@link #setShareListener}). A share reports {@code onComplete(type, null)},
 * or {@code onCancel()} when there is nothing to share. A sign-in with WeChat reports
 * {@code onWeiXinLogin(code)} (exchange the code with
 * {@link com.canyinghao.canshare.weixin.WeiXinUtils}); other platforms report
 * {@code onComplete(type, info)} with tokens derived from the platform name.
 * Types: 0 QQ, 1 QQ zone, 2 WeChat, 3 WeChat moments, 4 Weibo.
 */
public class CanShare {

    public static final int QQ = 0;
    public static final int QZONE = 1;
    public static final int WEIXIN = 2;
    public static final int WEIXIN_FRIEND = 3;
    public static final int WEIBO = 4;

    private static volatile CanShare sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private ShareListener mShareListener;

    private CanShare() {
    }

    public static CanShare getInstance() {
        if (sInstance == null) {
            synchronized (CanShare.class) {
                if (sInstance == null) {
                    sInstance = new CanShare();
                }
            }
        }
        return sInstance;
    }

    public void setShareListener(ShareListener shareListener) {
        this.mShareListener = shareListener;
    }

    static String platformName(int type) {
        switch (type) {
            case QQ:
            case QZONE:
                return "qq";
            case WEIXIN:
            case WEIXIN_FRIEND:
                return "weixin";
            case WEIBO:
                return "sina";
            default:
                return "platform" + type;
        }
    }

    private ShareListener listenerFor(ShareListener listener) {
        if (listener != null) {
            mShareListener = listener;
            return listener;
        }
        return mShareListener;
    }

    /** Shares {@code content} to platform {@code shareType}. */
    public void share(Context context, final int shareType, final ShareContent content, ShareListener listener) {
        final ShareListener target = listenerFor(listener);
        if (target == null) {
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (content == null) {
                    target.onCancel();
                } else {
                    target.onComplete(shareType, null);
                }
            }
        });
    }

    /** Signs in with platform {@code type}. */
    public void oauth(Context context, final int type, ShareListener listener) {
        final ShareListener target = listenerFor(listener);
        if (target == null) {
            return;
        }
        final String platform = platformName(type);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (type == WEIXIN || type == WEIXIN_FRIEND) {
                    target.onWeiXinLogin(platform + "-code");
                } else {
                    OauthInfo info = new OauthInfo();
                    info.accesstoken = platform + "-access-token";
                    info.refreshtoken = platform + "-refresh-token";
                    target.onComplete(type, info);
                }
            }
        });
    }

    /** Forwarded activity results; the stand-in has no platform activity to hear from. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
