/*
 * Covers the set-new-password screen, which is opened with a token extra. A valid ticket from the
 * test server leads to a stored session and a return to the login screen, which then closes
 * itself. A weak or mismatched password is stopped on the screen with hints and nothing is
 * started. An expired token is refused by the server with a toast. The open and enter helpers
 * build the screen from a token and fill both password fields before tapping commit.
 */
package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.UserBean;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Setting a new password, then being logged in (ResetPwdActivity; nothing in the app starts it,
 * so it is opened with the phone ticket the server's code check hands out).
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {

    @Before
    public void setUp() throws Exception {
        // The returned server handle is not kept in this class.
        TestServer.get();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // the user taps the screen
    }

    private static ResetPwdActivity open(String token) {
        // The screen reads its ticket from the "token" extra.
        Intent intent = new Intent().putExtra("token", token);
        return Robolectric.buildActivity(ResetPwdActivity.class, intent).setup().get();
    }

    /**
     * Fills both password fields and commits, so each call is one full attempt on the same screen.
     */
    private static void enter(ResetPwdActivity activity, String pwd, String confirm) {
        ((EditText) activity.findViewById(R.id.et_user_pwd)).setText(pwd);
        ((EditText) activity.findViewById(R.id.et_user_pwd_confirm)).setText(confirm);
        activity.findViewById(R.id.tv_btn_commit).performClick();
    }

    @Test
    public void newPasswordIsSetAndTheUserIsLoggedIn() throws Exception {
        String phone = "01077000005";
        UserBean user = TestServer.signIn(phone);
        // Stored map entries are cleared so the "user" entry read below can only have been written
        // by this reset.
        KODE.INSTANCE.getDBA().userMapDao().deleteMapBeans();
        String ticket = TestServer.phoneTicket(phone);
        // The login screen is built first so it can receive the new intent later, as it would be
        // running underneath.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ResetPwdActivity activity = open(ticket);

        enter(activity, "Comic2024", "Comic2024");
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isfinish", false));
        // The flags must equal exactly SINGLE_TOP | CLEAR_TOP, so the existing login screen is
        // reused and sent the intent.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());

        JSONObject stored = JSON.parseObject(KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user").getV());
        assertEquals(user.getUid(), stored.getString("uid"));
        assertNotEquals(ticket, stored.getString("access_token")); // a real session, not the ticket
        // Delivering the intent with "isfinish" true to the waiting login screen should make it
        // finish.
        login.newIntent(next);
        assertTrue(login.get().isFinishing()); // the login screen closes: the user is in
    }

    @Test
    public void weakOrUnmatchedPasswordIsRefusedOnTheScreen() throws Exception {
        ResetPwdActivity activity = open("any-token");
        TextView pwdHint = activity.findViewById(R.id.tv_pwd_hint);
        TextView confirmHint = activity.findViewById(R.id.tv_account_pwd_confirm_hint);

        // All digits with no letters fails the strength rule and shows the password hint.
        enter(activity, "12345678", "12345678");
        assertEquals(View.VISIBLE, pwdHint.getVisibility());

        // Both passwords pass the strength rule but differ, so the confirm hint is shown.
        enter(activity, "Comic2024", "Comic2025");
        assertEquals(View.VISIBLE, confirmHint.getVisibility());
        TestServer.waitFor(() -> true);
        // Neither attempt reached the server's success path, so no screen was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void expiredTokenIsRefusedByTheServer() throws Exception {
        // The test server refuses this token.
        ResetPwdActivity activity = open("expired-token");
        enter(activity, "Comic2024", "Comic2024");
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The refusal surfaces as the app's login-expired toast text.
        assertEquals("登录已失效，请重新登录", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
