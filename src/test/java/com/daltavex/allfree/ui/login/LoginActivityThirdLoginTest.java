/*
 * Checks that Weibo login from the SMS login screen needs the agreement ticked. Once it is ticked,
 * the login goes on to the invite-code screen with the type and token from that login.
 */
package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** QQ / Weibo / WeChat login on the SMS login screen LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityThirdLoginTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @Test
    public void weiboLoginNeedsTheAgreementThenAsksNewAccountForInviteCode() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        activity.findViewById(R.id.iv_sina).performClick();
        // Runs every task the first click posted, so a start it might have caused would already
        // show here.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The box starts unticked on a new screen, so one click ticks it.
        activity.findViewById(R.id.cb_user_agreement).performClick();
        activity.findViewById(R.id.iv_sina).performClick();

        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ICodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("sina", next.getStringExtra("type"));
        assertEquals("sina-access-token", next.getStringExtra("token"));
        // The openid is only required to be present; its value is not checked.
        assertNotNull(next.getStringExtra("openid"));
    }
}
