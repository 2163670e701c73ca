/*
 * Tests the one-key login page and its QQ and WeChat buttons, plus the fallback to SMS login when
 * no SIM is present. setUp empties the stored user and marks the SIM ready; the no-SIM test
 * overrides this. waitFor, nextStarted and openPage are shared with ICodeActivityTest. Together
 * they step the main looper clock forward, take each started intent in order, and build the login
 * page from the intent the host started. recordThirdLoginResults wraps the global third-login
 * callback so a test can list the actions the callback received while the login still handles each
 * one.
 */
package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;

import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.constants.Constants;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.MapBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.reader.ReaderActivity;
import com.mobile.auth.gatewayauth.LoginAuthActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The one-key (carrier) login page LoginActionActivity, which the start path opens with no stored user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActionActivityTest {

    /**
     * Kept from setUp so a test can change SIM state or line number before building the activity.
     */
    private TelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // no stored user, as on a new install (KODE keeps the database of the first test in this JVM)
        KODE.INSTANCE.getDBA().userMapDao().deleteMapBeans();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Ready by default, so the one-key page opens; withoutSim sets it to absent first.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Runs the main looper, with its clock moving on (the SDK callbacks are posted 100 ms late), until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(() -> {
            // Each poll moves the main looper clock 100 ms and runs what falls due. Without it,
            // callbacks posted with a delay would never run and the wait would time out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    static Intent nextStarted(Activity from) throws Exception {
        // Only a peek, so the intent is still queued for the line below to remove and return.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Opens the one-key page (the stand-in's LoginAuthActivity) that the login started from host shows. */
    static Activity openPage(Activity host) throws Exception {
        Intent intent = nextStarted(host);
        // Fails early if the host started anything other than the one-key page.
        assertEquals(LoginAuthActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginAuthActivity.class, intent).setup().get();
    }

    @Test
    public void oneKeyLoginOfAKnownNumberOpensReaderAndStoresTheUser() throws Exception {
        // Creates the account on the server first, so this number counts as known rather than new.
        UserBean known = TestServer.signIn("13900000101");
        shadowOf(telephony).setLine1Number("13900000101");

        Activity page = openPage(Robolectric.buildActivity(LoginActionActivity.class).setup().get());
        ((CheckBox) page.findViewById(R.id.authsdk_checkbox_view)).setChecked(true);
        page.findViewById(R.id.btn_umeng_login).performClick();

        // A known number goes straight to the reader rather than the invite-code screen.
        assertEquals(ReaderActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        MapBean stored = KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user");
        assertNotNull(stored);
        JSONObject user = JSON.parseObject(stored.getV());
        assertEquals(known.getUid(), user.getString("uid"));
        assertEquals("一键登录", user.getString("local_login_type"));
        // The one-key page closes itself once the login has gone through.
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutSimTheOneKeyLoginFallsBackToSmsLogin() throws Exception {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        LoginActionActivity activity = Robolectric.buildActivity(LoginActionActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The one-key activity stays alive under the SMS login it started.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void qqFromTheOneKeyPageNeedsTheAgreementThenAsksNewAccountForInviteCode() throws Exception {
        Activity page = openPage(Robolectric.buildActivity(LoginActionActivity.class).setup().get());

        // Without the agreement box ticked, the click only shows a toast and starts nothing.
        page.findViewById(R.id.iv_qq).performClick();
        assertEquals("请同意服务条款", TestServer.toast());
        assertNull(shadowOf(page).peekNextStartedActivity());

        ((CheckBox) page.findViewById(R.id.authsdk_checkbox_view)).setChecked(true);
        // Installed before the click, so the wrapper is in place when the third-party screen
        // reports back.
        List<String> results = recordThirdLoginResults();
        page.findViewById(R.id.iv_qq).performClick();
        // Taking the third-party screen's intent here removes it from the queue. nextStarted below
        // then sees the invite-code screen that follows.
        UVerificationThirdLoginActivity third = Robolectric.buildActivity(UVerificationThirdLoginActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();

        Intent next = nextStarted(page);
        assertEquals(ICodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qq", next.getStringExtra("type"));
        assertEquals("qq-access-token", next.getStringExtra("token"));
        assertNotNull(next.getStringExtra("openid"));
        // The third-party screen finishes after handing back its result.
        assertTrue(third.isFinishing());
        // Exactly one action arrived; a cancel result sent after the login would add a second
        // entry.
        assertEquals(List.of("ACTION_JVERIFICATION_QQ_LOGIN"), results); // the login alone, no cancel after it
    }

    /** WeChat hands back a code; the login screen waits for its exchange and reports the login alone, no cancel first. */
    @Test
    public void weChatFromTheOneKeyPageLogsInWithTheExchangedToken() throws Exception {
        Activity page = openPage(Robolectric.buildActivity(LoginActionActivity.class).setup().get());
        ((CheckBox) page.findViewById(R.id.authsdk_checkbox_view)).setChecked(true);
        List<String> results = recordThirdLoginResults();
        page.findViewById(R.id.iv_wechat).performClick();
        // Only setup is needed; its started activity is not used afterwards.
        Robolectric.buildActivity(UVerificationThirdLoginActivity.class, shadowOf(page).getNextStartedActivity()).setup();

        Intent next = nextStarted(page);
        assertEquals(ICodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("weixin", next.getStringExtra("type"));
        assertEquals("weixin-refresh-weixin-code", next.getStringExtra("token"));
        assertEquals(List.of("ACTION_JVERIFICATION_WEIXIN_LOGIN"), results);
    }

    /** The results the third-party login screen hands the one-key login, which still gets each of them. */
    private static List<String> recordThirdLoginResults() {
        List<String> actions = new ArrayList<>();
        // The current callback is kept so the wrapper can forward every intent to it. Without
        // forwarding, the login flow would never see the result it waits for.
        Observer<Intent> helper = Constants.INSTANCE.getUMENG_THIRDLOGIN_CALLBACK();
        Constants.INSTANCE.setUMENG_THIRDLOGIN_CALLBACK(intent -> {
            actions.add(intent.getAction());
            helper.onChanged(intent);
        });
        return actions;
    }
}
