// Stand-in for the carrier one-key login page activity (com.mobile.auth.gatewayauth) that ships inside the Umeng
// one-key login SDK. A plain stand-in, not the real SDK: the stand-in UMVerifyHelper never opens a login page,
// so this is an empty Activity the app only tests against with `is`.
package com.mobile.auth.gatewayauth;

import android.app.Activity;

public class LoginAuthActivity extends Activity {
}
