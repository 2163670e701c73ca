/*
 * Covers binding or changing the account phone through BindPhoneActivity. This includes picking
 * the area code, the hourly send limit that brings up an image captcha, and a wrong SMS code that
 * leaves nothing bound. send taps send and waits for the success toast. captchaTaps asks the test
 * server where to tap on the shown captcha image, and tap turns image pixels into view coordinates
 * before dispatching the touch. The account screen helpers from SettingAccountActivityTest open
 * that screen with an expected phone label and read view text.
 */
package com.daltavex.allfree.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.view.dialog.LoginVerificationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Binding (and changing) the phone with the SMS code and the image captcha; the area code on that path. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {

    @Test
    public void bindsAPhoneWithAreaCodeAndCaptchaFromTheAccountScreen() throws Exception {
        TestServer.signInWith("qq", "qq-token-bind-1"); // an account without a phone
        // The account screen is opened expecting the unbound label, matching an account with no
        // phone.
        SettingAccountActivity settings = SettingAccountActivityTest.open("未绑定");
        settings.findViewById(R.id.ll_bind_phone).performClick();
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), started.getComponent().getClassName());
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, started).setup().get();

        bind.findViewById(R.id.tv_area_code).performClick();
        ShadowActivity.IntentForResult areaRequest = shadowOf(bind).getNextStartedActivityForResult();
        // The picker is built from the intent the bind screen started for a result, and its choice
        // is returned through receiveResult below.
        AreaCodeActivity areas = Robolectric.buildActivity(AreaCodeActivity.class, areaRequest.intent).setup().get();
        TestServer.waitFor(() -> ((RecyclerView) areas.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        ((EditText) areas.findViewById(R.id.appcompat_et)).setText("riben");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((RecyclerView) areas.findViewById(R.id.recycler_search)).getChildAt(0).performClick();
        shadowOf(bind).receiveResult(areaRequest.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        assertEquals("+81", SettingAccountActivityTest.text(bind, R.id.tv_area_code));

        String phone = "9012345601";
        ((EditText) bind.findViewById(R.id.et_phone)).setText(phone);
        for (int k = 0; k < 2; k++) send(bind); // the free sends of the hour
        // The third send in the hour is not sent directly; it shows the image captcha dialog
        // instead.
        bind.findViewById(R.id.tv_send_code).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginVerificationDialog
                && ShadowDialog.getLatestDialog().isShowing());
        LoginVerificationDialog captcha = (LoginVerificationDialog) ShadowDialog.getLatestDialog();
        // The captcha asks for two taps, at the two points the test server locates in the shown
        // image.
        int[][] taps = captchaTaps(captcha);
        tap(captcha, taps[0]);
        tap(captcha, taps[1]);
        // A code already exists from the earlier sends, so success means the code changes after
        // confirming.
        String before = TestServer.get().lastCode(phone);
        captcha.findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> !TestServer.get().lastCode(phone).equals(before));

        ((EditText) bind.findViewById(R.id.et_phone_code)).setText(TestServer.get().lastCode(phone));
        bind.findViewById(R.id.tv_bind).performClick();
        TestServer.waitFor(bind::isFinishing);
        // After binding, the stored user info reports a value of 1 from getIsmkxq.
        assertEquals(1, App.INSTANCE.getUserInfo().getIsmkxq());
        // the account screen reloads the binding it was told about
        TestServer.waitFor(() -> settings.getUserMkxqBean() != null && phone.equals(settings.getUserMkxqBean().user.mobile));
    }

    @Test
    public void aWrongSmsCodeIsRefusedAndNothingIsBound() throws Exception {
        TestServer.signInWith("qq", "qq-token-bind-2");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class,
                new Intent(App.INSTANCE, BindPhoneActivity.class)).setup().get(); // as the web page "bindphone" opens it
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13800138011");
        send(bind);
        String right = TestServer.get().lastCode("13800138011");
        ((EditText) bind.findViewById(R.id.et_phone_code)).setText(right.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.tv_bind).performClick();
        TestServer.waitFor(() -> "验证码错误".equals(TestServer.toast()));
        // A refused code keeps the screen open.
        assertFalse(bind.isFinishing());
        // Reopening the account screen with the unbound label shows nothing was bound.
        SettingAccountActivityTest.open("未绑定");
    }

    @Test
    public void changesTheBoundPhoneToANewNumber() throws Exception {
        TestServer.signIn("13800138021");
        SettingAccountActivity settings = SettingAccountActivityTest.open("138****8021");
        // Started with the current binding, the screen acts as a change of phone and shows the
        // masked old number.
        BindPhoneActivity.Companion.startActivity(settings, settings.getUserMkxqBean());
        BindPhoneActivity change = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("+86 138****8021", SettingAccountActivityTest.text(change, R.id.tv_phone));

        ((EditText) change.findViewById(R.id.et_phone)).setText("13800138022");
        send(change);
        ((EditText) change.findViewById(R.id.et_phone_code)).setText(TestServer.get().lastCode("13800138022"));
        change.findViewById(R.id.tv_bind).performClick();
        TestServer.waitFor(change::isFinishing);
        assertEquals("修改成功", TestServer.toast());
        // The account screen now shows the new number, masked the same way.
        SettingAccountActivityTest.open("138****8022");
    }

    /** Sends the code to the typed number and waits for the app to confirm it went. */
    static void send(BindPhoneActivity bind) throws Exception {
        ShadowToast.reset(); // a wait below sees the next toast only
        bind.findViewById(R.id.tv_send_code).performClick();
        // Waiting for this exact toast confirms the code was sent, so the next step can read it
        // from the server.
        TestServer.waitFor(() -> bind.getString(R.string.msg_send_success).equals(TestServer.toast()));
    }

    private static int[][] captchaTaps(LoginVerificationDialog dialog) throws Exception {
        // The bitmap actually on screen is re-encoded as PNG and sent to the server in Base64,
        // with no line breaks, to find the tap points.
        Bitmap shown = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.iv_verification)).getDrawable()).getBitmap();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shown.compress(Bitmap.CompressFormat.PNG, 100, png);
        return TestServer.captchaTaps(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
    }

    private static void tap(LoginVerificationDialog dialog, int[] at) {
        View image = dialog.findViewById(R.id.iv_verification);
        Bitmap shown = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        // Scales bitmap pixels to view pixels. With a 300-pixel bitmap in a 600-pixel view, at[0]
        // = 100 gives x = 200. A view of zero width, not laid out yet, uses the raw value.
        float x = image.getWidth() == 0 ? at[0] : at[0] * image.getWidth() / (float) shown.getWidth();
        float y = image.getHeight() == 0 ? at[1] : at[1] * image.getHeight() / (float) shown.getHeight();
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger lifts 50 ms later at the same point, so the touch counts as a tap, not a
        // drag.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
