/*
 * Exercises the settings screen with a user signed in before each test. It checks the cache size
 * display and clearing it through a confirm view laid over the window, and the agreement and
 * privacy links, which are sent to WebActivity with a url extra. It also checks the version label
 * and logging out through LogOutDialog, which clears the stored user and starts a fresh task.
 */
package com.daltavex.allfree.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.constants.Constants;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.view.dialog.LogOutDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Settings - the cache size and clearing it, the agreements, the version, logging out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test runs as a signed-in user; the logout test relies on this for tv_login_out to
        // be visible.
        TestServer.signIn("13900001301");
    }

    /** The cache size is shown and clearing empties it. */
    @Test
    public void clearingTheCacheEmptiesIt() throws Exception {
        File dir = Utils.getCacheDir(RuntimeEnvironment.getApplication());
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "page.cnt"))) {
            // 3 * 1024 * 1024 = 3145728 zero bytes, which the screen shows as 3.00MB, so sizes are
            // formatted in 1024-based units.
            out.write(new byte[3 * 1024 * 1024]);
        }
        SettingActivity settings = open();
        // The cache size is computed asynchronously and polled until the screen shows it.
        TestServer.waitFor(() -> "3.00MB".equals(text(settings, R.id.tv_cache)));
        assertEquals("v." + Utils.getVersion(), text(settings, R.id.tv_version));

        settings.findViewById(R.id.ll_clear_cache).performClick();
        settings.getWindow().getDecorView().findViewById(R.id.tv_confirm).performClick(); // the dialog is a view over the screen
        // Once the directory is emptied, the label drops to 0B.
        TestServer.waitFor(() -> "0B".equals(text(settings, R.id.tv_cache)));
        assertFalse(new File(dir, "page.cnt").exists());
    }

    /** The user agreement and the privacy policy open in the web screen. */
    @Test
    public void agreementsOpenTheirPages() throws Exception {
        SettingActivity settings = open();
        settings.findViewById(R.id.tv_agreement).performClick();
        // Each getNextStartedActivity call consumes one intent, so the next call sees only the
        // privacy page's intent.
        assertEquals(Constants.INSTANCE.getUser_agreement(), shadowOf(settings).getNextStartedActivity().getStringExtra("url"));
        settings.findViewById(R.id.tv_ysxy).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), privacy.getComponent().getClassName());
        // Only the url's path suffix is checked, so any base address passes.
        assertTrue(privacy.getStringExtra("url").endsWith("/page/privacy"));
    }

    /** Logging out forgets the stored user and restarts the app. */
    @Test
    public void logOutClearsTheStoredUserAndRestarts() throws Exception {
        SettingActivity settings = open();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_login_out).getVisibility());
        settings.findViewById(R.id.tv_login_out).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogOutDialog);
        dialog.findViewById(R.id.tv_log_out).performClick();

        assertNull(App.INSTANCE.getUserInfo());
        assertEquals("", KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user").getV());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        // Masking with FLAG_ACTIVITY_CLEAR_TASK checks just that bit, whatever other flags the
        // restart intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertTrue(settings.isFinishing());
    }

    static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    static String text(SettingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
