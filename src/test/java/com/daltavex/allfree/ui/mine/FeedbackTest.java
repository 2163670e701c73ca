/*
 * Robolectric tests that drive the feedback screens against the test server as one signed-in user.
 * The first test sends feedback with a screenshot chosen through the image picker, finds it in the
 * help centre and the my-feedback list, opens the thread, previews the uploaded image and replies.
 * It then checks that the unread-reply dot goes away. The second test checks that blank content
 * and a malformed email are refused and that the typed text survives recreating the screen. The
 * helpers read back what the server stored, by reflection and through the repository under
 * runBlocking, and gather views by id across the RecyclerView rows that are attached.
 */
package com.daltavex.allfree.ui.mine;

import static com.daltavex.allfree.TestServer.toast;
import static com.daltavex.allfree.ui.detail.DetailDownloadTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.UserFeedBackMeBean;
import com.daltavex.allfree.model.WanResponse;
import com.daltavex.allfree.ui.mine.repository.MyFeedBackRepository;
import com.daltavex.allfree.view.imagepicker.ImageGridActivity;
import com.daltavex.allfree.view.imagepicker.model.ImageItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Sending feedback, my feedback list and a thread with support. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts signed in as this number, so every request made below carries its
        // session.
        TestServer.signIn("13900000403");
    }

    @Test
    public void sentFeedbackIsListedWithSupportsReplyAndTheUserAnswersInTheThread() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked at once.
        MyFeedbackSendActivity send = Robolectric.buildActivity(MyFeedbackSendActivity.class).setup().get();
        // Picks the category; the list row checked further down shows its title.
        send.findViewById(R.id.tv_comic).performClick();
        ((EditText) send.findViewById(R.id.et_feedback_content)).setText("第3话第2页图片加载不出来");
        ((EditText) send.findViewById(R.id.et_feedback_email)).setText("reader@example.com");
        ((EditText) send.findViewById(R.id.et_feedback_phone)).setText("13900000403");
        ((EditText) send.findViewById(R.id.et_feedback_qq)).setText("10001");
        // The screenshot is written as a real file in the activity's cache dir, so the picker
        // result below can point at an existing path.
        File shot = new File(send.getCacheDir(), "shot.png"); // a screenshot of the page
        byte[] picture;
        // The bytes come from the test server's image endpoint and are kept to compare, byte for
        // byte, with what the thread's preview serves later.
        try (InputStream in = new URL(TestServer.get().baseUrl() + "/img/1003_100302_2.png?quality=middle").openStream()) {
            picture = in.readAllBytes();
        }
        Files.write(shot.toPath(), picture);
        // The attachment button starts the picker for a result, which the shadow records instead
        // of running.
        send.findViewById(R.id.iv_feedback_img).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(ImageGridActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArrayList<ImageItem> chosen = new ArrayList<>(List.of(new ImageItem(shot.getAbsolutePath())));
        // The result comes back with code 1004 and the chosen items under extra_result_items; the
        // byte comparison further down shows the screen took this file as the attachment.
        shadowOf(send).receiveResult(picker.intent, 1004, new Intent().putExtra("extra_result_items", chosen));
        send.findViewById(R.id.tv_send).performClick();
        // Sending is asynchronous; the screen finishes after a successful submit, so waiting on
        // isFinishing marks the end of the request.
        TestServer.waitFor(send::isFinishing);
        assertEquals(send.getString(R.string.str_feedback_submit_success), toast());
        // Read straight from the record the server keeps, not from the screen.
        assertEquals(List.of("13900000403", "10001"), sentPhoneAndQq()); // they go with the screenshot

        // help centre: a red dot for support's unread reply, and the way to my feedback
        UserFeedBackNewActivity help = Robolectric.buildActivity(UserFeedBackNewActivity.class).setup().get();
        // The dot's state arrives asynchronously, so the test polls until it becomes visible.
        TestServer.waitFor(() -> help.findViewById(R.id.view_tips).getVisibility() == View.VISIBLE);
        help.findViewById(R.id.rl_my_feedback).performClick();
        assertEquals(MyFeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        MyFeedbackActivity mine = Robolectric.buildActivity(MyFeedbackActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.can_content_view);
        // Exactly one entry is expected: the feedback sent above.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View item = row(list, 0);
        assertEquals("漫画问题", text(item, R.id.tv_title));
        assertEquals("第3话第2页图片加载不出来", text(item, R.id.tv_content));
        assertEquals(View.VISIBLE, item.findViewById(R.id.tv_server_replied).getVisibility());
        item.performClick();
        // The captured intent is reused to build the detail screen, so it gets the same extras the
        // list passed.
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(MyFeedbackDetailActivity.class.getName(), open.getComponent().getClassName());

        MyFeedbackDetailActivity thread = Robolectric.buildActivity(MyFeedbackDetailActivity.class, open).setup().get();
        RecyclerView rows = thread.findViewById(R.id.can_content_view);
        // One row holding a web_reply view means support's reply has been rendered.
        TestServer.waitFor(() -> found(rows, R.id.web_reply) == 1); // support's reply
        EditText edit = thread.findViewById(R.id.cyan_edit);
        assertEquals(thread.getString(R.string.fb_replay_service), edit.getHint().toString());
        assertEquals(List.of("第3话第2页图片加载不出来"), texts(rows, R.id.tv_user_content));
        // Taps the first row that holds an image view.
        firstWith(rows, R.id.sdv_image).performClick(); // the screenshot, full size
        Intent preview = shadowOf(thread).getNextStartedActivity();
        assertEquals(com.daltavex.allfree.ui.detail.PreviewImageActivity.class.getName(), preview.getComponent().getClassName());
        // The preview's "list" extra holds image addresses; the first one is fetched so the bytes
        // served can be compared with the upload.
        String shown = ((List<?>) preview.getSerializableExtra("list")).get(0).toString();
        try (InputStream in = new URL(shown).openStream()) {
            assertArrayEquals(picture, in.readAllBytes()); // what was uploaded
        }

        // With the box empty the done action only shows a toast and sends nothing, so the toast
        // can be checked without waiting.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE); // nothing typed: refused on the spot
        assertEquals(thread.getString(R.string.new_feedback_tips1), toast());
        edit.setText("用的是WiFi，重启也不行");
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The reply shows up as a second user-content row; after sending, the input box must be
        // cleared.
        TestServer.waitFor(() -> texts(rows, R.id.tv_user_content).size() == 2);
        assertEquals("用的是WiFi，重启也不行", texts(rows, R.id.tv_user_content).get(1));
        assertEquals("", edit.getText().toString());

        // the reply has been read: no more red dot
        UserFeedBackNewActivity again = Robolectric.buildActivity(UserFeedBackNewActivity.class).setup().get();
        // Opening the thread marked the reply as read, so a fresh help centre polls until the dot
        // is gone.
        TestServer.waitFor(() -> again.findViewById(R.id.view_tips).getVisibility() == View.GONE);
    }

    @Test
    public void emptyFeedbackAndABadEmailAreRefusedAndTheDraftIsKept() throws Exception {
        // The controller is kept so that this activity can later be paused, stopped and destroyed.
        ActivityController<MyFeedbackSendActivity> c = Robolectric.buildActivity(MyFeedbackSendActivity.class).setup();
        MyFeedbackSendActivity send = c.get();
        ((EditText) send.findViewById(R.id.et_feedback_content)).setText("   ");
        send.findViewById(R.id.tv_send).performClick();
        assertEquals(send.getString(R.string.new_feedback_tips1), toast());

        ((EditText) send.findViewById(R.id.et_feedback_content)).setText("夜间模式太亮");
        ((EditText) send.findViewById(R.id.et_feedback_email)).setText("reader-at-example.com");
        send.findViewById(R.id.tv_send).performClick();
        assertEquals(send.getString(R.string.str_feedback_mail_error), toast());
        // After each refusal the screen stays open.
        assertFalse(send.isFinishing());
        // The activity is torn down and a new one is built; the content field of the new instance
        // must show the text typed before.
        c.pause().stop().destroy();

        MyFeedbackSendActivity back = Robolectric.buildActivity(MyFeedbackSendActivity.class).setup().get();
        assertEquals("夜间模式太亮", ((EditText) back.findViewById(R.id.et_feedback_content)).getText().toString());
        // The server's list for this user must be empty, which confirms that neither refused
        // attempt reached it.
        assertTrue("nothing was sent", myFeedback().isEmpty());
    }

    /**
     * The suspend function is called from Java by handing it the continuation, which needs the raw
     * and unchecked casts.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<UserFeedBackMeBean> myFeedback() throws Exception {
        MyFeedBackRepository repo = new MyFeedBackRepository();
        // runBlocking with an empty context blocks the test thread until the repository call
        // returns its response.
        WanResponse<List<UserFeedBackMeBean>> r = (WanResponse<List<UserFeedBackMeBean>>) BuildersKt.runBlocking(
                EmptyCoroutineContext.INSTANCE, (scope, c) -> repo.getMyFeedBackData((kotlin.coroutines.Continuation) c));
        // The response must carry status 0 before its data is returned.
        assertEquals(0, (int) r.getStatus());
        return r.getData();
    }

    /** The phone and QQ the server holds for the latest feedback. */
    private static List<Object> sentPhoneAndQq() throws Exception {
        // Reflection reaches the static FEEDBACK map held by the server class.
        Field all = Class.forName("stubs.server.HelpApi").getDeclaredField("FEEDBACK");
        all.setAccessible(true);
        Object last = null;
        // The value met last while iterating is taken as the latest feedback; with an empty map
        // last stays null and the field lookup below throws.
        for (Object feedback : ((Map<?, ?>) all.get(null)).values()) last = feedback;
        List<Object> out = new ArrayList<>();
        for (String name : new String[] {"phone", "qq"}) {
            // The fields are read by name from whatever class the record has, and returned in the
            // order phone, then qq.
            Field field = last.getClass().getDeclaredField(name);
            field.setAccessible(true);
            out.add(field.get(last));
        }
        return out;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of the views with this id in the list's rows, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        // row(list, 0) is called before walking the children, as in each helper here; only rows
        // attached as children are read, so rows scrolled away are not counted.
        row(list, 0);
        List<String> out = new ArrayList<>();
        for (int k = 0; k < list.getChildCount(); k++) {
            View v = list.getChildAt(k).findViewById(id);
            // Rows without such a TextView are skipped, so there is one entry for each matching
            // row, in child order.
            if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        }
        return out;
    }

    private static View firstWith(RecyclerView list, int id) {
        row(list, 0);
        for (int k = 0; k < list.getChildCount(); k++) {
            View v = list.getChildAt(k).findViewById(id);
            if (v != null) return v;
        }
        // The test fails here when no attached row holds the id.
        throw new AssertionError("no view " + id);
    }

    private static int found(RecyclerView list, int id) {
        row(list, 0);
        int n = 0;
        // Counts rows, not views: a row holding the id counts once.
        for (int k = 0; k < list.getChildCount(); k++) if (list.getChildAt(k).findViewById(id) != null) n++;
        return n;
    }
}
