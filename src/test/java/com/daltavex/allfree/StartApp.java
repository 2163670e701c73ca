/*
 * Walks the app's first-run path end to end under Robolectric against TestServer. It grants phone
 * state with a ready SIM, accepts the privacy dialog on the cover screen and goes from the carrier
 * page to SMS login. It then types the number, the code the server recorded and an invite code,
 * and lands in the reader. Each hop calls follow to wait for the started intent and build the next
 * activity. show prints a screen's visible texts and saves a PNG numbered by the shared shot
 * counter, so the files sort in visit order.
 */
package com.daltavex.allfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.ui.launch.CoverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see the README): runs the app from its launcher activity under Robolectric with
 * the server stand-in, the way a first-time user goes, and writes what each screen shows: its texts on
 * standard output and a picture in target/start/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    /**
     * Read from the start.phone system property when the class loads; the same number is typed on
     * the login page and used to look up the code the server sent.
     */
    private static final String PHONE = System.getProperty("start.phone", "13700000001");
    /**
     * show pre-increments this before naming a file, so the first picture is 01-… and the names
     * sort in screen order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        // get() starts the server and sets its config and storage-endpoint properties, and this
        // happens before the first activity is built so the app reads those addresses.
        System.out.println("server stand-in: " + TestServer.get().baseUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_READY);
        Activity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        show(cover);
        // The cover's setup must already have shown the privacy dialog here; otherwise this is
        // null and the next line throws.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("privacy dialog", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.tv_ok).performClick();
        // This device has a SIM ready, so the one-key carrier page opens; its SMS login is chosen there.
        Activity oneKey = follow(cover);
        show(oneKey);
        // The carrier page is a further activity that the one-key activity starts, so it takes a
        // second follow.
        Activity page = follow(oneKey);
        show(page);
        page.findViewById(R.id.btn_code_login).performClick();
        // The login screen is taken from oneKey's started intents, not page's, because follow only
        // reads the activity it is given.
        Activity login = follow(oneKey);
        ((EditText) login.findViewById(R.id.et_invitation_code)).setText(PHONE);
        login.findViewById(R.id.cb_user_agreement).performClick();
        show(login);
        login.findViewById(R.id.tv_send_code).performClick();
        Activity code = follow(login);
        show(code);
        ((EditText) code.findViewById(R.id.et_verification_code)).setText(TestServer.get().lastCode(PHONE));
        // No click follows the typed code; follow keeps the looper running up to twenty seconds
        // until the code screen starts the next activity by itself.
        Activity invite = follow(code); // a new number needs an invite code
        ((EditText) invite.findViewById(R.id.et_invitation_code)).setText("WELCOME8");
        show(invite);
        invite.findViewById(R.id.tv_send_code).performClick();
        // Done before the reader is built, because the reader binds DownLoadService while it is
        // created.
        TestServer.bindDownLoadService();
        Activity reader = follow(invite);
        settle();
        show(reader);
        RecyclerView strip = findStrip(reader.getWindow().getDecorView());
        // findStrip only returns a list with more than one child, so child 0 exists; if no such
        // list is shown it returns null and this line throws.
        strip.scrollBy(0, strip.getChildAt(0).getHeight()); // past the comic's header, to its images
        settle();
        show("ReaderActivity chapter images", reader.getWindow().getDecorView());
    }

    /** Lets the feed and the chapter images load. */
    private static void settle() throws Exception {
        // 30 rounds move the looper clock on by 3 s and also sleep 3 s of real time, so answers
        // from other threads can arrive in between.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The first shown list with more than one row: the comic's strip of chapter images. */
    private static RecyclerView findStrip(View view) {
        // Depth-first in child order; isShown skips lists on hidden tabs or in hidden parents.
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 1) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findStrip(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the activity that the given one started last, as the system would. */
    private Activity follow(Activity from) throws Exception {
        // peek leaves the intent queued, so getNextStartedActivity below can take it; an intent
        // passed over by this peek would be returned by a later follow on the same activity.
        TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity activity) throws Exception {
        // An always-true condition makes waitFor idle the main looper once, running pending posts
        // before the screen is read.
        TestServer.waitFor(() -> true);
        show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void show(String title, View root) throws Exception {
        System.out.println("== " + title);
        printTexts(root);
        // A view that was never laid out reports zero size, and createBitmap cannot take a zero
        // width, so 1080×1920 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        // Spaces become dashes, so the second picture, "privacy dialog", is saved as
        // 02-privacy-dialog.png.
        File png = new File(dir, String.format("%02d-%s.png", ++shot, title.replace(' ', '-')));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void printTexts(View view) {
        // Returning here skips the whole subtree, so texts inside a hidden parent are never
        // printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
