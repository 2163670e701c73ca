// Stand-in for the Umeng one-key carrier login helper (com.umeng.umverify). A plain stand-in, not the real SDK:
// it talks to no carrier and opens no login page. Pre-login reports success for the stand-in vendor; a token
// request hands back a token made from the current time, as the JSON {"code":"600000","token":...} that the
// app parses into UMTokenRet. A server that checks the token with the carrier will reject it.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;

public class UMVerifyHelper {
    /** The code the app checks for "token obtained" (ui/login/TokenSuccessRunnable). */
    public static final String CODE_GET_TOKEN_SUCCESS = "600000";
    /** Vendor name this stand-in reports: it is not a carrier. */
    public static final String VENDOR = "standin";

    private static UMVerifyHelper instance;

    private volatile UMTokenResultListener authListener;
    private volatile String authSDKInfo;

    private UMVerifyHelper() {
    }

    /** One helper per process; each call makes listener the token listener. */
    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.authListener = listener;
        return instance;
    }

    /** Keeps the app's secret; the stand-in checks nothing with it. */
    public void setAuthSDKInfo(String info) {
        this.authSDKInfo = info;
    }

    public void setAuthListener(UMTokenResultListener listener) {
        this.authListener = listener;
    }

    /** Reports onTokenSuccess(VENDOR) on the main thread. */
    public void accelerateLoginPage(int timeout, final UMPreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                listener.onTokenSuccess(VENDOR);
            }
        });
    }

    /** Reports a token to the token listener on the main thread. */
    public void getLoginToken(Context context, int timeout) {
        final String ret = tokenJson();
        main().post(new Runnable() {
            @Override
            public void run() {
                UMTokenResultListener l = authListener;
                if (l != null) {
                    l.onTokenSuccess(ret);
                }
            }
        });
    }

    /** There is no login page to close. */
    public void quitLoginPage() {
    }

    private static String tokenJson() {
        JSONObject json = new JSONObject();
        json.put("vendorName", VENDOR);
        json.put("code", CODE_GET_TOKEN_SUCCESS);
        json.put("msg", "获取token成功");
        json.put("token", VENDOR + "-" + Long.toHexString(System.currentTimeMillis()));
        return json.toJSONString();
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
