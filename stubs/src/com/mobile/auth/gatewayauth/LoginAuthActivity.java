// Stand-in for the carrier one-key login page activity (com.mobile.auth.gatewayauth) that ships inside the Umeng
// one-key login SDK. A plain stand-in, not the real SDK: UMVerifyHelper.getLoginToken opens it and fills it (the
// SDK's check box and login view under the app's registered layout); quitLoginPage closes it.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.umverify.UMVerifyHelper;

public class LoginAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UMVerifyHelper.showPage(this);
    }
}
