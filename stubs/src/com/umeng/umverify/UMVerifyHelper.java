// Stand-in for the Umeng one-key carrier login helper (com.umeng.umverify). A plain stand-in, not the real SDK:
// it talks to no carrier and opens no login page. Like the real SDK it needs a ready SIM: without one, pre-login
// and token requests fail with code 600007. Otherwise pre-login reports success for the stand-in vendor and a
// token request hands back, as the JSON {"code":"600000","token":...} that the app parses into UMTokenRet, a
// token that stays the same for the device, as a carrier's answer stays the same for the SIM's number: that
// number when the device reports it (the server stand-in takes such a token as that phone number), otherwise
// one made from the device id. A server that checks the token with the carrier will reject it.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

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
    private volatile Context appContext;

    private UMVerifyHelper() {
    }

    /** One helper per process; each call makes listener the token listener. */
    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) {
            instance = new UMVerifyHelper();
        }
        instance.authListener = listener;
        instance.appContext = context.getApplicationContext();
        return instance;
    }

    /** Keeps the app's secret; the stand-in checks nothing with it. */
    public void setAuthSDKInfo(String info) {
        this.authSDKInfo = info;
    }

    public void setAuthListener(UMTokenResultListener listener) {
        this.authListener = listener;
    }

    /** Reports onTokenSuccess(VENDOR), or onTokenFailed without a ready SIM, on the main thread. */
    public void accelerateLoginPage(int timeout, final UMPreLoginResultListener listener) {
        if (listener == null) {
            return;
        }
        final boolean simReady = simReady(appContext);
        main().post(new Runnable() {
            @Override
            public void run() {
                if (simReady) {
                    listener.onTokenSuccess(VENDOR);
                } else {
                    listener.onTokenFailed(VENDOR, noSimJson());
                }
            }
        });
    }

    /** Reports a token (or, without a ready SIM, a failure) to the token listener on the main thread. */
    public void getLoginToken(Context context, int timeout) {
        Context c = context != null ? context.getApplicationContext() : appContext;
        final boolean simReady = simReady(c);
        final String ret = simReady ? tokenJson(c) : noSimJson();
        main().post(new Runnable() {
            @Override
            public void run() {
                UMTokenResultListener l = authListener;
                if (l != null && simReady) {
                    l.onTokenSuccess(ret);
                } else if (l != null) {
                    l.onTokenFailed(ret);
                }
            }
        });
    }

    /** There is no login page to close. */
    public void quitLoginPage() {
    }

    private static boolean simReady(Context context) {
        TelephonyManager tm = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private static String tokenJson(Context context) {
        String token = null;
        try {
            String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            if (number != null && number.matches("\\+?\\d{5,15}")) {
                token = number;
            }
        } catch (SecurityException e) {
            // no permission to read the number: fall back to the device id
        }
        if (token == null) {
            token = VENDOR + "-" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        JSONObject json = new JSONObject();
        json.put("vendorName", VENDOR);
        json.put("code", CODE_GET_TOKEN_SUCCESS);
        json.put("msg", "获取token成功");
        json.put("token", token);
        return json.toJSONString();
    }

    private static String noSimJson() {
        JSONObject json = new JSONObject();
        json.put("vendorName", VENDOR);
        json.put("code", "600007");
        json.put("msg", "未检测到sim卡");
        return json.toJSONString();
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
