// Stand-in for the Umeng one-key carrier login helper (com.umeng.umverify). A plain stand-in, not the real SDK:
// it talks to no carrier. Like the real SDK it needs a ready SIM: without one, pre-login and token requests fail
// with code 600007. Otherwise pre-login reports success for the stand-in vendor, and a token request opens the
// login page (LoginAuthActivity, reported with code 600001): the SDK's check box and login view under the layout
// of the registered UMAuthRegisterXmlConfig, whose delegate then sets up its views. A click on the login view with
// the box ticked hands back, as the JSON {"code":"600000","token":...} that the app parses into UMTokenRet, a
// token that stays the same for the device, as a carrier's answer stays the same for the SIM's number: that
// number when the device reports it (the server stand-in takes such a token as that phone number), otherwise
// one made from the device id. A server that checks the token with the carrier will reject it.
package com.umeng.umverify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

public class UMVerifyHelper {
    /** The code the app checks for "token obtained" (ui/login/TokenSuccessRunnable). */
    public static final String CODE_GET_TOKEN_SUCCESS = "600000";
    /** Vendor name this stand-in reports: it is not a carrier. */
    public static final String VENDOR = "standin";

    private static UMVerifyHelper instance;

    private volatile UMTokenResultListener authListener;
    private volatile String authSDKInfo;
    private volatile Context appContext;
    private volatile UMAuthRegisterXmlConfig xmlConfig;
    private Activity page;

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

    /** The layout and delegate of the login page that getLoginToken opens. */
    public void addAuthRegisterXmlConfig(UMAuthRegisterXmlConfig config) {
        this.xmlConfig = config;
    }

    public void removeAuthRegisterXmlConfig() {
        this.xmlConfig = null;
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

    /**
     * Opens the login page and reports it opened (code 600001) to the token listener, or, without a ready SIM,
     * reports a failure; on the main thread.
     */
    public void getLoginToken(Context context, int timeout) {
        Context c = context != null ? context : appContext;
        final boolean simReady = simReady(c);
        if (simReady) {
            Intent intent = new Intent(c, LoginAuthActivity.class);
            if (!(c instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(intent);
        }
        final String ret = simReady ? json("600001", "唤起授权页成功", null) : noSimJson();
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

    /**
     * Fills the login page (LoginAuthActivity calls it from onCreate): the registered layout, then the SDK's check
     * box and login view; then the registered delegate sets up the layout's views.
     */
    public static void showPage(final Activity activity) {
        final UMVerifyHelper helper = instance;
        helper.page = activity;
        UMAuthRegisterXmlConfig config = helper.xmlConfig;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        View custom = config == null ? null : LayoutInflater.from(activity).inflate(config.getLayoutId(), root, false);
        if (custom != null) {
            root.addView(custom);
        }
        final CheckBox box = new CheckBox(activity);
        box.setId(sdkId(activity, "authsdk_checkbox_view"));
        box.setText("同意服务条款");
        root.addView(box);
        TextView login = new TextView(activity);
        login.setId(sdkId(activity, "authsdk_login_view"));
        login.setText("本机号码一键登录");
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UMTokenResultListener l = helper.authListener;
                if (!box.isChecked()) {
                    Toast.makeText(activity, "请同意服务条款", Toast.LENGTH_SHORT).show();
                } else if (l != null) {
                    l.onTokenSuccess(tokenJson(activity.getApplicationContext()));
                }
            }
        });
        root.addView(login);
        activity.setContentView(root);
        if (custom != null && config.getDelegate() != null) {
            config.getDelegate().setRootView(custom);
            config.getDelegate().onViewCreated(custom);
        }
    }

    /** Closes the login page, if open. */
    public void quitLoginPage() {
        Activity p = page;
        page = null;
        if (p != null) {
            p.finish();
        }
    }

    /** The SDK's view ids are resources merged into the app's package. */
    private static int sdkId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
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
        return json(CODE_GET_TOKEN_SUCCESS, "获取token成功", token);
    }

    private static String noSimJson() {
        return json("600007", "未检测到sim卡", null);
    }

    private static String json(String code, String msg, String token) {
        JSONObject json = new JSONObject();
        json.put("vendorName", VENDOR);
        json.put("code", code);
        json.put("msg", msg);
        if (token != null) {
            json.put("token", token);
        }
        return json.toJSONString();
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }
}
