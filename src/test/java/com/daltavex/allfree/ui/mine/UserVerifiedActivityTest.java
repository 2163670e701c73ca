/*
 * Tests real-name verification from ID card pictures, reached from the account screen. Each
 * picture is a cache file whose bytes are the card's printed text, returned to the activity as if
 * chosen in the image picker; the name and number fields are then filled from that text. A
 * readable front fills the fields; an unreadable one draws a toast and goes back to taking
 * pictures. openFrom waits for the status bean and the private upload slots, and pick waits for
 * the front to upload before the reverse is picked. After agreeing and confirming, the masked name
 * and number appear, and the account screen shows the verified label.
 */
package com.daltavex.allfree.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.view.imagepicker.ImageGridActivity;
import com.daltavex.allfree.view.imagepicker.model.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Real-name verification from pictures of the ID card (UserVerifiedActivity, opened from the account screen). */
@RunWith(RobolectricTestRunner.class)
public class UserVerifiedActivityTest {

    @Before
    public void setUp() {
        // Storage permission is granted up front so that picking pictures doesn't stop at a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void bothSidesOfTheCardVerifyTheNameAndTheAccountScreenShowsIt() throws Exception {
        TestServer.signIn("13800138301");
        SettingAccountActivity settings = SettingAccountActivityTest.open("138****8301");
        UserVerifiedActivity act = openFrom(settings);
        // The front carries the name and the 18-digit number; the reverse carries the issuer and
        // the validity period.
        pick(act, R.id.shl_user_id_card_front, "姓名:孙七 公民身份号码:110101199003074514");
        pick(act, R.id.shl_user_id_card_reverse, "签发机关:北京市公安局 有效期限:2020.01.01-2040.01.01");
        // The apply button is enabled only once both sides have been read, so polling on it waits
        // for the recognition result.
        TestServer.waitFor(() -> act.findViewById(R.id.tv_apply).isEnabled());
        assertEquals("孙七", SettingAccountActivityTest.text(act, R.id.tv_user_id_card_name));
        assertEquals("110101199003074514", SettingAccountActivityTest.text(act, R.id.tv_user_id_card_num));

        act.findViewById(R.id.view_cb_user_agreement).performClick();
        act.findViewById(R.id.tv_apply).performClick();
        SettingAccountActivityTest.overlay(act).findViewById(R.id.tv_confirm).performClick();
        TestServer.waitFor(() -> act.findViewById(R.id.ll_verificationed).getVisibility() == View.VISIBLE);
        // The name is masked to its last character, so 孙七 becomes *七.
        assertEquals("*七", SettingAccountActivityTest.text(act, R.id.tv_verificationed_id_card_name));
        // Only the first three and last three digits of 110101199003074514 stay visible.
        assertEquals("110**********514", SettingAccountActivityTest.text(act, R.id.tv_verificationed_id_card_num));
        // The account screen, still open underneath, updates its real-name label as well.
        assertEquals(settings.getString(R.string.user_id_card_verified), SettingAccountActivityTest.text(settings, R.id.tv_real_name));
    }

    @Test
    public void aCardThatCannotBeReadGoesBackToTakingPicturesAndTheNextPictureIsRead() throws Exception {
        TestServer.signIn("13800138302");
        UserVerifiedActivity act = openFrom(SettingAccountActivityTest.open("138****8302"));
        pick(act, R.id.shl_user_id_card_front, "模糊不清");
        pick(act, R.id.shl_user_id_card_reverse, "有效期限:2020.01.01-2040.01.01");
        // The front's text holds no name or number, so recognition fails with this toast.
        TestServer.waitFor(() -> "无法识别身份证信息，请重新上传".equals(TestServer.toast()));
        // After the failure, apply stays disabled and the front slot is shown again for a new
        // picture.
        assertFalse(act.findViewById(R.id.tv_apply).isEnabled());
        assertEquals(View.VISIBLE, act.findViewById(R.id.shl_user_id_card_front).getVisibility()); // back to taking pictures
        pick(act, R.id.shl_user_id_card_front, "姓名:周八 公民身份号码:110101199003074514"); // with the same upload grants
        pick(act, R.id.shl_user_id_card_reverse, "有效期限:2020.01.01-2040.01.01");
        // The second attempt is read normally and fills in the new name.
        TestServer.waitFor(() -> act.findViewById(R.id.tv_apply).isEnabled());
        assertEquals("周八", SettingAccountActivityTest.text(act, R.id.tv_user_id_card_name));
    }

    /** Taps the real-name row and opens the verification screen it starts, with its upload slots loaded. */
    static UserVerifiedActivity openFrom(SettingAccountActivity settings) throws Exception {
        TestServer.waitFor(() -> settings.getUserIdCardStatusBean() != null);
        settings.findViewById(R.id.ll_real_name).performClick();
        UserVerifiedActivity act = Robolectric.buildActivity(UserVerifiedActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // imageAuthIdCardBean is private and loads asynchronously; it is read by reflection, and
        // openFrom returns only once it is non-null, so picks never run ahead of that loading.
        java.lang.reflect.Field slots = UserVerifiedActivity.class.getDeclaredField("imageAuthIdCardBean");
        slots.setAccessible(true);
        TestServer.waitFor(() -> slots.get(act) != null);
        return act;
    }

    /** Taps a side of the card, chooses the album and returns a picture of it (its printed text) from the picker. */
    static void pick(UserVerifiedActivity act, int side, String printed) throws Exception {
        // The view id is part of the file name, so the front and reverse pictures are separate
        // files.
        File picture = new File(act.getCacheDir(), "card" + side + ".jpg");
        Files.write(picture.toPath(), printed.getBytes(StandardCharsets.UTF_8));
        act.findViewById(side).performClick();
        // tv_photo in the source dialog chooses the album, which starts ImageGridActivity for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photo).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<ImageItem> chosen = new ArrayList<>();
        chosen.add(new ImageItem(picture.getAbsolutePath()));
        // Returns the single chosen picture under extra_result_items, with result code 1004.
        shadowOf(act).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", chosen));
        if (side == R.id.shl_user_id_card_front) { // uploaded before the other side is taken
            // A tag on the front image view is the sign that its upload has finished; the reverse
            // is not waited on here, because callers wait on tv_apply or a toast instead.
            TestServer.waitFor(() -> act.findViewById(R.id.iv_user_id_card_front).getTag() != null);
        }
    }
}
