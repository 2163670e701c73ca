/*
 * Exercises the forgotten-password lookup screen: a registered phone is sent a fresh code and
 * handed on to the code screen, and an unknown phone gets an inline hint and no code. Both tests
 * read the shared server's last code for the number to see whether a request went through. A third
 * test checks that deleting from the end undoes the dash formatting applied while typing.
 */
package com.daltavex.allfree.ui.login;

import static com.daltavex.allfree.ui.login.RegisterActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Server;

/**
 * Finding the account whose password was forgotten (ResetAccountPwdActivity; nothing in the app
 * starts it). Once the code is sent, the code screen opens with the account and area.
 */
@RunWith(RobolectricTestRunner.class)
public class ResetAccountPwdActivityTest {
    /**
     * Shared test server handle, used to read the last code issued for a number.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void registeredPhoneGetsAResetCode() throws Exception {
        String phone = "01077000003";
        TestServer.signIn(phone);
        // Signing in has already produced a code, so success is judged by the code changing rather
        // than by one being present.
        String codeBefore = server.lastCode(phone);
        ResetAccountPwdActivity activity = Robolectric.buildActivity(ResetAccountPwdActivity.class).setup().get();

        type(activity.findViewById(R.id.et_user_account), phone);
        assertEquals("010-7700-0003", ((EditText) activity.findViewById(R.id.et_user_account)).getText().toString());
        activity.findViewById(R.id.tv_btn_commit).performClick();

        TestServer.waitFor(() -> server.lastCode(phone) != null && !server.lastCode(phone).equals(codeBefore));
        // On success the not-found hint must stay hidden.
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.tv_account_hint).getVisibility());
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("account")); // dashes stripped
        // With no region picked, the default is KR / "+82".
        assertEquals("KR", next.getStringExtra("countryCode"));
        assertEquals("+82", next.getStringExtra("countryName"));
    }

    @Test
    public void unknownPhoneIsNotFound() throws Exception {
        String phone = "01077000004";
        ResetAccountPwdActivity activity = Robolectric.buildActivity(ResetAccountPwdActivity.class).setup().get();

        type(activity.findViewById(R.id.et_user_account), phone);
        activity.findViewById(R.id.tv_btn_commit).performClick();

        TextView hint = activity.findViewById(R.id.tv_account_hint);
        TestServer.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.reset_account_pwd_phone_unfind_err), hint.getText().toString());
        // An unknown number gets no code at all.
        assertNull(server.lastCode(phone));
    }

    @Test
    public void backspaceClearsTheFormattedNumber() {
        ResetAccountPwdActivity activity = Robolectric.buildActivity(ResetAccountPwdActivity.class).setup().get();
        EditText field = activity.findViewById(R.id.et_user_account);
        type(field, "0101");
        // After "010" a dash is inserted before the next digit, so four digits give the five
        // characters "010-1".
        assertEquals("010-1", field.getText().toString());
        // Five deletions, one per character including the dash. The field must end empty, so
        // removing a dash must not add it back.
        for (int i = 0; i < 5; i++) {
            Editable text = field.getText();
            if (text.length() > 0) text.delete(text.length() - 1, text.length());
        }
        assertEquals("", field.getText().toString());
    }
}
