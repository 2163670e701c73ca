package com.daltavex.allfree.ui.mine;

import static com.daltavex.allfree.TestServer.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.view.dialog.BirthdayPickerDialog;
import com.daltavex.allfree.view.dialog.GenderChoseDialog;
import com.daltavex.allfree.view.imagepicker.ImageGridActivity;
import com.daltavex.allfree.view.imagepicker.ImagePicker;
import com.daltavex.allfree.view.toolbar.MyToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile screen (gender, birthday) and editing the nickname and the signature. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoEditActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
    }

    /** Gender and birthday are saved on the server and shown; the star signs come back with the profile. */
    @Test
    public void genderAndBirthdayAreSaved() throws Exception {
        UserBean user = TestServer.signIn("13900001201");
        UserInfoEditActivity edit = open();
        TestServer.waitFor(() -> edit.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        assertEquals("请选择", text(edit, R.id.tv_sex));

        edit.findViewById(R.id.ll_sex).performClick();
        Dialog gender = ShadowDialog.getLatestDialog();
        assertTrue(gender instanceof GenderChoseDialog);
        gender.findViewById(R.id.tv_girl).performClick();
        gender.findViewById(R.id.tv_sure).performClick();
        TestServer.waitFor(() -> "女".equals(text(edit, R.id.tv_sex)));
        assertEquals("修改资料成功", toast());
        assertEquals(2, server(user).getIntValue("usex"));

        edit.findViewById(R.id.ll_sex).performClick(); // a tap only marks a choice; cancel keeps the saved one
        Dialog change = ShadowDialog.getLatestDialog();
        change.findViewById(R.id.tv_boy).performClick();
        assertTrue(change.isShowing());
        change.findViewById(R.id.tv_cancel).performClick();
        TestServer.settle();
        assertEquals("女", text(edit, R.id.tv_sex));
        assertEquals(2, server(user).getIntValue("usex"));

        edit.findViewById(R.id.ll_birthday).performClick();
        BirthdayPickerDialog picker = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        picker.confirmBtn.performClick(); // the stored birthday (none yet: 1 January 1970)
        TestServer.waitFor(() -> App.INSTANCE.getUserInfo().getUbirthday() == server(user).getLongValue("ubirthday") && "狗".equals(App.INSTANCE.getUserInfo().getChinese_zodiacs()));
        assertTrue(text(edit, R.id.tv_birthday), text(edit, R.id.tv_birthday).endsWith("·摩羯座·狗"));

        App.INSTANCE.getUserInfo().setZodiacs(null);
        UserInfoEditActivity again = open(); // the profile brings the star signs back
        TestServer.waitFor(() -> "摩羯座".equals(App.INSTANCE.getUserInfo().getZodiacs()));
        assertTrue(text(again, R.id.tv_birthday).contains("摩羯座"));
    }

    /** Rule: a birthday in the future is refused before anything is sent. */
    @Test
    public void aBirthdayInTheFutureIsRefused() throws Exception {
        java.util.Calendar now = java.util.Calendar.getInstance();
        org.junit.Assume.assumeFalse("no later day to pick on 31 December", now.get(java.util.Calendar.MONTH) == 11 && now.get(java.util.Calendar.DAY_OF_MONTH) == 31);
        UserBean user = TestServer.signIn("13900001207");
        UserInfoEditActivity edit = open();
        edit.findViewById(R.id.ll_birthday).performClick();
        BirthdayPickerDialog picker = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        spinToTheEnd(picker.yearLoopView); // this year
        spinToTheEnd(picker.monthLoopView); // December
        spinToTheEnd(picker.dayLoopView); // the 31st
        picker.confirmBtn.performClick();
        assertEquals("请选择正确的生日", toast());
        Thread.sleep(200);
        TestServer.waitFor(() -> true);
        assertEquals(0L, App.INSTANCE.getUserInfo().getUbirthday());
        assertEquals(0L, server(user).getLongValue("ubirthday"));
    }

    /** The 31st, then February on the month wheel: the day moves back to the 28th, not on into March. */
    @Test
    public void theDayFollowsAShorterMonth() throws Exception {
        UserBean user = TestServer.signIn("13900001208");
        UserInfoEditActivity edit = open();
        TestServer.waitFor(() -> edit.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        edit.findViewById(R.id.ll_birthday).performClick();
        BirthdayPickerDialog picker = (BirthdayPickerDialog) ShadowDialog.getLatestDialog();
        spinToTheEnd(picker.dayLoopView); // 31 January 1970
        tapTheNextItem(picker.monthLoopView); // February
        picker.confirmBtn.performClick();
        long feb28 = new java.util.GregorianCalendar(1970, java.util.Calendar.FEBRUARY, 28).getTimeInMillis();
        TestServer.waitFor(() -> server(user).getLongValue("ubirthday") != 0);
        assertEquals(feb28, server(user).getLongValue("ubirthday"));
    }

    /** The user's tap on the item just below the middle of a wheel, and the frames that settle it. */
    static void tapTheNextItem(com.daltavex.allfree.view.pickerview.LoopView wheel) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f + wheel.getHeight() / 7f; // the wheel shows 7 items
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, y, 0));
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            wheel.computeScroll();
        }
    }

    /** The user's drag of a picker wheel up to its last item, and the frames that settle it. */
    static void spinToTheEnd(com.daltavex.allfree.view.pickerview.LoopView wheel) {
        long t = android.os.SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 20000, 0));
        for (int i = 1; i <= 20; i++) {
            wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 100, android.view.MotionEvent.ACTION_MOVE, 10, 20000 - i * 1000, 0));
        }
        wheel.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 3000, android.view.MotionEvent.ACTION_UP, 10, 0, 0));
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            wheel.computeScroll();
        }
    }

    /** Avatar: the picker crops into a file of the app's, which is uploaded with the server's grant and saved as the avatar. */
    @Test
    public void anAvatarIsUploadedAndSaved() throws Exception {
        UserBean user = TestServer.signIn("13900001206");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserInfoEditActivity edit = open();
        edit.findViewById(R.id.ll_avatar).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), pick.intent.getComponent().getClassName());
        java.io.File crop = ImagePicker.getInstance().getCropSaveFile();
        assertEquals(edit.getExternalCacheDir(), crop.getParentFile());
        byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3}; // what the cropper wrote
        java.nio.file.Files.write(crop.toPath(), picture);

        String before = user.getUhead();
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
        TestServer.waitFor(() -> !before.equals(App.INSTANCE.getUserInfo().getUhead()), 100);
        String avatar = App.INSTANCE.getUserInfo().getUhead();
        assertTrue(avatar.startsWith(server(user).getString("uhead"))); // the app adds the time to refresh it
        try (java.io.InputStream in = new java.net.URL(avatar).openStream()) {
            assertArrayEquals(picture, in.readAllBytes());
        }
    }

    /** A new nickname is saved, shown and the screen closes; input is held to 15 characters. */
    @Test
    public void nicknameIsSaved() throws Exception {
        UserBean user = TestServer.signIn("13900001202");
        UserNickNameEditActivity edit = Robolectric.buildActivity(UserNickNameEditActivity.class).setup().get();
        EditText box = edit.findViewById(R.id.et_user_nickname);
        box.setText("一二三四五六七八九十一二三四五六");
        assertEquals(15, box.getText().length());
        assertEquals("15/15", text(edit, R.id.tv_text_length));

        box.setText("夜读的猫头鹰");
        save(edit);
        TestServer.waitFor(edit::isFinishing);
        assertEquals("修改资料成功", toast());
        assertEquals("夜读的猫头鹰", App.INSTANCE.getUserInfo().getUname());
        assertEquals("夜读的猫头鹰", server(user).getString("uname"));
    }

    /** A nickname someone else has is refused; the screen stays with the server's reason. */
    @Test
    public void aTakenNicknameIsRefused() throws Exception {
        UserBean other = TestServer.signIn("13900001203");
        UserBean user = TestServer.signIn("13900001204");
        UserNickNameEditActivity edit = Robolectric.buildActivity(UserNickNameEditActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.et_user_nickname)).setText(other.getUname());
        save(edit);
        TestServer.waitFor(() -> "该昵称已被使用".equals(toast()));
        assertFalse(edit.isFinishing());
        assertEquals(user.getUname(), App.INSTANCE.getUserInfo().getUname());
        assertEquals(user.getUname(), server(user).getString("uname"));
    }

    /** A signature is saved; one with a banned word is refused. */
    @Test
    public void signatureIsSavedUnlessTheServerRefusesIt() throws Exception {
        UserBean user = TestServer.signIn("13900001205");
        UserSignedEditActivity edit = Robolectric.buildActivity(UserSignedEditActivity.class).setup().get();
        EditText box = edit.findViewById(R.id.et_user_signed);
        box.setText("欢迎来代刷");
        save(edit);
        TestServer.waitFor(() -> "签名含有敏感词，请修改".equals(toast()));
        assertFalse(edit.isFinishing());

        box.setText("每天追更三部漫画");
        save(edit);
        TestServer.waitFor(edit::isFinishing);
        assertEquals("每天追更三部漫画", App.INSTANCE.getUserInfo().getUsign());
        assertEquals("每天追更三部漫画", server(user).getString("usign"));
    }

    /** The toolbar's "save". */
    static void save(Activity a) {
        ((MyToolBar) a.findViewById(R.id.toolbar)).getTv_right().performClick();
    }

    static UserInfoEditActivity open() {
        return Robolectric.buildActivity(UserInfoEditActivity.class).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user as the server now has it (getuserinfobytoken). */
    static JSONObject server(UserBean user) throws Exception {
        return MineActivityTest.post("getuserinfobytoken", user).getJSONObject("data");
    }
}
