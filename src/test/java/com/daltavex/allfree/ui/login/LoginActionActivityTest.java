package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.MapBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.reader.ReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** The one-key (carrier) login page LoginActionActivity, which the start path opens with no stored user. */
@RunWith(RobolectricTestRunner.class)
public class LoginActionActivityTest {

    private TelephonyManager telephony;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // no stored user, as on a new install (KODE keeps the database of the first test in this JVM)
        KODE.INSTANCE.getDBA().userMapDao().deleteMapBeans();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** Runs the main looper, with its clock moving on (the SDK callbacks are posted 100 ms late), until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        });
    }

    static Intent nextStarted(android.app.Activity from) throws Exception {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void oneKeyLoginOfAKnownNumberOpensReaderAndStoresTheUser() throws Exception {
        UserBean known = TestServer.signIn("13900000101");
        shadowOf(telephony).setLine1Number("13900000101");

        LoginActionActivity activity = Robolectric.buildActivity(LoginActionActivity.class).setup().get();

        assertEquals(ReaderActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        MapBean stored = KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user");
        assertNotNull(stored);
        JSONObject user = JSON.parseObject(stored.getV());
        assertEquals(known.getUid(), user.getString("uid"));
        assertEquals("一键登录", user.getString("local_login_type"));
    }

    @Test
    public void withoutSimTheOneKeyLoginFallsBackToSmsLogin() throws Exception {
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);

        LoginActionActivity activity = Robolectric.buildActivity(LoginActionActivity.class).setup().get();

        assertEquals(LoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void qqFromTheOneKeyPageAsksNewAccountForInviteCode() throws Exception {
        LoginActionActivity host = Robolectric.buildActivity(LoginActionActivity.class).setup().get();
        // The one-key request is under way (the real SDK now shows its page; the looper clock is
        // not moved on, so the stand-in's token does not arrive). The page's QQ button
        // (ConfigLoginTokenPortDelegate) starts the third-party login with index 0.
        UVerificationThirdLoginActivity.Companion.startActivity(host, 0);
        Intent third = shadowOf(host).getNextStartedActivity();
        UVerificationThirdLoginActivity page =
                Robolectric.buildActivity(UVerificationThirdLoginActivity.class, third).setup().get();

        // Should the stand-in's one-key token arrive all the same, its own result is passed over.
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
                if ("qq".equals(i.getStringExtra("type"))) found[0] = i;
            }
            return found[0] != null;
        });
        Intent next = found[0];
        assertEquals(ICodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("qq-access-token", next.getStringExtra("token"));
        assertNotNull(next.getStringExtra("openid"));
        assertTrue(page.isFinishing());
    }
}
