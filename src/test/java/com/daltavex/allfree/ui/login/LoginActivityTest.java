/*
 * Tests phone and SMS-code login and the image captcha that sending a code can require. sendCode
 * types the number, ticks the agreement, sends, and builds the VCodeActivity that the send starts.
 * The tests then type codes into it and wait for the reader, the invite-code screen or a toast.
 * For the captcha, the shown picture is passed to TestServer, which returns where the red and blue
 * squares are. tap scales each point from picture pixels to the view's size and dispatches a touch
 * at it.
 */
package com.daltavex.allfree.ui.login;

import static com.daltavex.allfree.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.reader.ReaderActivity;
import com.daltavex.allfree.view.dialog.LoginVerificationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

/** Phone + SMS code login (LoginActivity, VCodeActivity) and the image captcha on sending the code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    @Test
    public void registeredNumberLogsInWithTheSmsCodeAndOpensTheReader() throws Exception {
        String phone = "13900000311";
        // The returned user holds the token from this earlier sign-in, which the last assertion
        // compares against.
        UserBean earlier = TestServer.signIn(phone); // the number already has an account
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        VCodeActivity vcode = sendCode(login, phone);
        TextView resend = vcode.findViewById(R.id.tv_send_code);
        // Right after sending, the resend button is disabled.
        assertFalse(resend.isEnabled()); // the 60 s resend timer runs
        // Moving the clock 61 s, one past the 60 s timer, lets it run out and re-enable the
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(resend.isEnabled());

        ((EditText) vcode.findViewById(R.id.et_verification_code)).setText(TestServer.get().lastCode(phone));
        // No button is pressed: filling the code box alone starts the check.
        TestServer.waitFor(() -> shadowOf(vcode).peekNextStartedActivity() != null);
        assertEquals(ReaderActivity.class.getName(), shadowOf(vcode).getNextStartedActivity().getComponent().getClassName());
        String storedToken = JSON.parseObject(KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user").getV()).getString("token");
        assertEquals(earlier.getUid(), App.INSTANCE.getDataUserBean().getValue().getUid());
        assertEquals(storedToken, App.INSTANCE.getDataUserBean().getValue().getToken());
        // The stored token differs from the earlier sign-in's, so the reader was reached by this
        // login and not by an old session.
        assertNotEquals(earlier.getToken(), storedToken); // stored by this login
    }

    @Test
    public void wrongCodeIsRefusedAndANewNumberGoesOnToTheInviteCode() throws Exception {
        String phone = "13900000312";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        VCodeActivity vcode = sendCode(login, phone);
        String right = TestServer.get().lastCode(phone);
        EditText box = vcode.findViewById(R.id.et_verification_code);
        // Picks a code sure to differ from the right one: "111111" if the right code is "000000",
        // else "000000".
        box.setText(right.equals("000000") ? "111111" : "000000");
        TestServer.waitFor(() -> "验证码错误".equals(toast()));
        // A refused code clears the box, ready for another try.
        assertEquals("", box.getText().toString());
        assertNull(shadowOf(vcode).peekNextStartedActivity());
        assertNull(KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user"));

        box.setText(right);
        TestServer.waitFor(() -> shadowOf(vcode).peekNextStartedActivity() != null);
        Intent next = shadowOf(vcode).getNextStartedActivity();
        assertEquals(ICodeActivity.class.getName(), next.getComponent().getClassName());
        // A verified number with no account goes on to the invite code with type "mkxq". The
        // openid is the number with "mkxq_" before it.
        assertEquals("mkxq", next.getStringExtra("type"));
        assertEquals("mkxq_" + phone, next.getStringExtra("openid"));
    }

    @Test
    public void thirdSendAsksForTheImageCaptchaAndSendsAfterTheRightTaps() throws Exception {
        String phone = "13900000313";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        sendCode(login, phone);
        // Two sends pass without a captcha, so the click below is the third.
        sendCode(login, phone); // the two free sends of the hour
        login.findViewById(R.id.tv_send_code).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginVerificationDialog
                && ShadowDialog.getLatestDialog().isShowing());
        LoginVerificationDialog dialog = (LoginVerificationDialog) ShadowDialog.getLatestDialog();
        // While the captcha is open, no code screen has been started.
        assertNull(shadowOf(login).peekNextStartedActivity());

        int[][] taps = captchaTaps(dialog);
        tap(dialog, taps[1]); // blue first: the wrong order
        tap(dialog, taps[0]);
        dialog.findViewById(R.id.tv_confirm).performClick();
        // A failed check keeps the dialog open and loads a new picture, so the taps must be
        // located again.
        TestServer.waitFor(() -> "验证失败，请按顺序点击".equals(toast()) && dialog.isShowing());
        assertNull(shadowOf(login).peekNextStartedActivity());

        taps = captchaTaps(dialog); // a new picture
        tap(dialog, taps[0]);
        tap(dialog, taps[1]);
        dialog.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(VCodeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The server recorded a code for the number, so the send went through after the captcha.
        assertNotNull(TestServer.get().lastCode(phone));
    }

    /** Types the number, agrees to the terms, sends the code and opens the code screen it leads to. */
    static VCodeActivity sendCode(LoginActivity login, String phone) throws Exception {
        ((EditText) login.findViewById(R.id.et_invitation_code)).setText(phone);
        CheckBox agree = login.findViewById(R.id.cb_user_agreement);
        // performClick toggles the box, so it is clicked only when unticked. A second sendCode on
        // the same screen would otherwise untick it again.
        if (!agree.isChecked()) agree.performClick();
        login.findViewById(R.id.tv_send_code).performClick();
        // Waits for the send's response to start the code screen; the checks below then take that
        // intent.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(phone, next.getStringExtra("account"));
        return Robolectric.buildActivity(VCodeActivity.class, next).setup().get();
    }

    /** Where the red and blue squares are in the picture the dialog shows, in picture pixels. */
    private static int[][] captchaTaps(LoginVerificationDialog dialog) throws Exception {
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) dialog.findViewById(R.id.iv_verification)).getDrawable()).getBitmap();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the square colours reach the server unchanged; the quality value of
        // 100 has no effect for PNG.
        shown.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The server finds the squares in the base64 PNG and returns them in order. Index 0 is red
        // and index 1 is blue, each as x and y.
        return TestServer.captchaTaps(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    }

    /** Taps the picture at a point given in picture pixels. */
    private static void tap(LoginVerificationDialog dialog, int[] at) {
        View image = dialog.findViewById(R.id.iv_verification);
        Bitmap shown = ((BitmapDrawable) ((android.widget.ImageView) dialog.findViewById(R.id.iv_verification)).getDrawable()).getBitmap();
        // Scales picture pixels to view pixels. For example, x 50 in a 300-pixel picture shown 600
        // pixels wide becomes 100. A view not yet laid out has width 0, so the point is used
        // unscaled.
        float x = image.getWidth() == 0 ? at[0] : at[0] * image.getWidth() / (float) shown.getWidth();
        float y = image.getHeight() == 0 ? at[1] : at[1] * image.getHeight() / (float) shown.getHeight();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make one tap the view can count.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
