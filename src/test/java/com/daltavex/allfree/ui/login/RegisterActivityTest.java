/*
 * Drives the registration screen end to end against the shared test server: picking a country from
 * the wheel dialog, typing a phone or e-mail, committing, then checking what reached the server
 * and which screen opened. The server handle fetched before each test is read afterwards to tell
 * whether a code was issued, so each test looks at the UI and the server's state together. The
 * type and tapRowsBelowMiddle helpers stand in for the keyboard and the finger, and type is reused
 * by the password-reset test.
 */
package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.view.pickerview.AreaBSDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.Server;

/** Registering a phone or e-mail account; once the code is sent, the code screen opens. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * Test server handle; lastCode(account) is read to check whether a code was issued for that
     * account.
     */
    private Server server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.get();
    }

    @Test
    public void newPhoneInThePickedCountryGetsACode() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        TextView region = activity.findViewById(R.id.tv_phone_region);
        // A new screen starts on the Korean prefix, so the later "+852" proves the picker changed
        // it.
        assertEquals("+82", region.getText().toString());

        activity.findViewById(R.id.ll_phone_region).performClick();
        // The dialog is shown after the click returns, so the test waits until the latest dialog
        // is the area picker before using it.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AreaBSDialog);
        Dialog picker = ShadowDialog.getLatestDialog();
        // the list is the server's with CN put after KR: KR, CN, HK, ...; tap two rows below the middle
        tapRowsBelowMiddle(picker, 2);
        picker.findViewById(R.id.btn_confirm).performClick();
        // The prefix changes only on confirm, after the wheel has settled on the tapped row.
        assertEquals("+852", region.getText().toString());

        String phone = "51770001";
        type(activity.findViewById(R.id.et_user_account), phone);
        assertEquals(phone, ((EditText) activity.findViewById(R.id.et_user_account)).getText().toString()); // no dashes outside KR/CN
        activity.findViewById(R.id.tv_btn_commit).performClick();
        // Waits for the server to issue a code before waiting for the next screen.
        TestServer.waitFor(() -> server.lastCode(phone) != null);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("account"));
        // The intent carries both the region code ("HK") and the dialling prefix ("+852"), under
        // these extra names.
        assertEquals("HK", next.getStringExtra("countryCode"));
        assertEquals("+852", next.getStringExtra("countryName"));
    }

    @Test
    public void registeredPhoneIsToldSoAndGetsNoCode() throws Exception {
        String phone = "01077000002";
        // Signing in registers the number, so the later commit must treat it as taken.
        TestServer.signIn(phone);
        String codeBefore = server.lastCode(phone);
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

        type(activity.findViewById(R.id.et_user_account), phone);
        // With the default KR region, the 11 digits are grouped 3-4-4 as they are typed.
        assertEquals("010-7700-0002", ((EditText) activity.findViewById(R.id.et_user_account)).getText().toString());
        activity.findViewById(R.id.tv_btn_commit).performClick();

        TextView hint = activity.findViewById(R.id.tv_account_hint);
        TestServer.waitFor(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.register_account_phone_find_err), hint.getText().toString());
        // Comparing with the code from before the commit shows the refused registration issued no
        // new code.
        assertEquals(codeBefore, server.lastCode(phone));
    }

    @Test
    public void malformedEmailIsRefused() throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Switching to e-mail hides the region row, since a country prefix only applies to phones.
        activity.findViewById(R.id.tv_switch_register_type).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_phone_region).getVisibility());

        String email = "reader@mailbox";
        type(activity.findViewById(R.id.et_user_account), email);
        activity.findViewById(R.id.tv_btn_commit).performClick();

        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("邮箱格式错误", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        // The server never saw the address, so the format check runs before any request.
        assertNull(server.lastCode(email));
    }

    /** Types the text one character at a time, as the keyboard does. */
    static void type(View field, String text) {
        // Appending one character at a time makes any text watcher on the field run per keystroke,
        // which is how the dashes appear.
        for (char c : text.toCharArray()) ((EditText) field).append(String.valueOf(c));
    }

    /** Taps the wheel picker the given number of rows below its middle row and lets it settle. */
    private static void tapRowsBelowMiddle(Dialog dialog, int rows) throws Exception {
        View wheel = dialog.findViewById(R.id.picker_area);
        // Runs pending main-looper work so the dialog is laid out; otherwise the height is zero
        // and the tap position below would be meaningless.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the picker is not laid out", wheel.getHeight() > 0);
        // The wheel is taken to show seven rows, so one row is height/7. For a 700-pixel wheel and
        // rows = 2: y = 350 + 2*700/7 = 550, two rows under the middle.
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f + rows * wheel.getHeight() / 7f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        View root = dialog.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so each size is raised to at least 1.
        Bitmap frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            // Three rounds of 400 ms of virtual time and a draw give the wheel 1.2 s to finish its
            // scroll; it advances only while being drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            root.draw(new Canvas(frame)); // a frame: the wheel scrolls on while it is drawn
        }
    }
}
