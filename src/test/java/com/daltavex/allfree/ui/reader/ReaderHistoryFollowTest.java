/*
 * Robolectric tests for reading history, follow and saved progress on the main reader, each
 * checked in the views, the app database from KODE and the server's getuserrecord answer.
 * openReader clears the history, per-chapter history and follow tables, builds ReaderActivity and
 * waits for the current page's comic; other tests in the package reuse it. post sends a form
 * straight to the server with OkHttp as a signed-in user, and serverRecord searches one list of
 * its answer. pullDown drags the refresh layout to open ReadHistoryDialog, found by historyDialog,
 * whose first row firstHistoryRow waits for. Server records are not cleared, so each test signs in
 * with its own number.
 */
package com.daltavex.allfree.ui.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.db.AppDatabase;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.FocusBean;
import com.daltavex.allfree.model.HistoryBean;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.model.ReadHistoryBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.reader.viewmodel.ReadTimeHelper;
import com.daltavex.allfree.view.control.MainCustomSnackBar;
import com.daltavex.allfree.view.dialog.ReadHistoryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Reading history, follow / unfollow and saved reading progress on the main reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderHistoryFollowTest {

    /**
     * Runs before each test: gets the TestServer, binds the download service and grants
     * READ_PHONE_STATE to the application.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.bindDownLoadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
    }

    /** Opens ReaderActivity as CoverActivity does for a stored user, and waits until its first comic shows. */
    static ReaderPagerFragment openReader(ReaderActivity[] out) throws Exception {
        // the app database outlives one test here, so each test starts from an empty one, as after an install
        AppDatabase db = KODE.INSTANCE.getDBA();
        // Clears only the phone's tables; anything the server holds for a user stays between
        // tests.
        db.historyDao().deleteAll();
        db.readHistoryDao().deleteAll();
        db.focusDao().deleteAll();
        // setup() creates, starts, resumes and shows the activity, so its first page fragment can
        // attach.
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)).setup().get();
        // The activity is stored before waiting so the caller has it even while the page is still
        // loading.
        out[0] = activity;
        ReaderPagerFragment[] page = new ReaderPagerFragment[1];
        try {
            // the page asks for its comic 50 ms after it is made: let the clock run as it would on a phone
            waitWithClock(() -> {
                // The page is found by the tag makeFragmentName gives the current index; until it
                // is added, the lookup is null and the condition reports false.
                page[0] = (ReaderPagerFragment) activity.getSupportFragmentManager()
                        .findFragmentByTag(activity.makeFragmentName(activity.getCurrentIndex()));
                if (page[0] == null || page[0].getView() == null) return false;
                List<ReadBean> list = page[0].getViewModel().getReadBeanList().getValue();
                // Ready only with a view, a non-empty read list and a comic bean; a page that has
                // its view but no data yet does not count.
                return list != null && !list.isEmpty() && page[0].getComicBean() != null;
            });
        } catch (AssertionError e) {
            // On timeout, the bare assertion is replaced by one listing the recommended ids, the
            // index and the page's comic, list and load state, to show which step stalled.
            throw new AssertionError("no comic shown: ids " + activity.getRecommendComicIds() + " index " + activity.getCurrentIndex()
                    + " page " + page[0] + (page[0] == null ? "" : " comic " + page[0].getComic_id() + " bean " + page[0].getComicBean()
                    + " list " + page[0].getViewModel().getReadBeanList().getValue() + " state " + page[0].getViewModel().getDataLoadView().getValue()));
        }
        return page[0];
    }

    /** Like TestServer.waitFor, but the main looper's clock moves on as the seconds pass. */
    static void waitWithClock(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Passes 20 as the limit to TestServer.waitFor instead of its default.
        TestServer.waitFor(condition, 20);
    }

    /** Posts a form to one of the server stand-in's endpoints as the signed-in user, and returns the body. */
    static JSONObject post(String key, UserBean user, String... form) throws Exception {
        // Every form starts with myuid; the rest of form is read as name, value pairs, so an odd
        // count throws ArrayIndexOutOfBoundsException on the last name.
        FormBody.Builder body = new FormBody.Builder().add("myuid", user.getUid());
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        // The endpoint URL comes from the app's Api for the key, and the user's token goes in the
        // access-token header so the server answers as that user.
        Request request = new Request.Builder().url(Api.INSTANCE.getUrlByinterfaceapi(key))
                .header("access-token", user.getAccess_token()).post(body.build()).build();
        // try-with-resources closes the response after the body is read and parsed as one JSON
        // object.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /** The row for a comic in one list of the server's getuserrecord answer (user_read or user_collect), or null. */
    static JSONObject serverRecord(UserBean user, String list, String comicId) throws Exception {
        // fastjson's getJSONArray gives null for a missing key, and rows.size() would then throw;
        // otherwise the first row whose comic_id equals comicId is returned.
        JSONArray rows = post("getuserrecord", user, "autologo", "1").getJSONArray(list);
        for (int i = 0; i < rows.size(); i++) {
            if (comicId.equals(rows.getJSONObject(i).getString("comic_id"))) return rows.getJSONObject(i);
        }
        return null;
    }

    /** The user's pull-down on the comic strip. */
    static void pullDown(ReaderPagerFragment page) {
        // Touches go to the refresh layout itself, not the strip inside it.
        View layout = page.getView().findViewById(R.id.refresh_layout);
        // A press at y 40, eleven moves from y 60 to 460 in 40 px steps timed t+y ms, and a
        // release at t+500 make a 420 px drag down over half a second.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 40, 0));
        for (int y = 60; y <= 460; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, 460, 0));
        // Idling the main looper lets the refresh callback and the dialog it opens run before the
        // caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ReadHistoryDialog historyDialog() {
        // Every dialog Robolectric saw shown is scanned; earlier dismissed ones are skipped by the
        // isShowing check.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ReadHistoryDialog && d.isShowing()) return (ReadHistoryDialog) d;
        }
        return null;
    }

    /** The first row the history dialog shows, once it shows one. */
    static View firstHistoryRow(ReadHistoryDialog dialog) throws Exception {
        RecyclerView list = dialog.findViewById(R.id.can_content_view);
        // Rows exist only after the adapter is filled and laid out, which can come after the
        // dialog appears.
        TestServer.waitFor(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void pullDownListsTheServerHistoryAndATapOpensItInTheDialogReader() throws Exception {
        UserBean user = TestServer.signIn("13900000501");
        // read on another phone: the server has the record, this one has none
        assertEquals(0, post("adduserread", user, "comic_id", "1003", "chapter_id", "100302",
                "chapter_name", "第2话", "chapter_page", "3").getIntValue("status"));
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);

        pullDown(page);
        ReadHistoryDialog dialog = historyDialog();
        assertNotNull("pulling down opens the reading history", dialog);
        View row = firstHistoryRow(dialog);
        assertEquals("机械少女日记", text(row, R.id.tv_title));
        assertEquals("读至：第2话", text(row, R.id.tv_chapter));

        // Tapping a row starts ReaderDialogActivity with that one comic at position 0 from the
        // book_list source and closes the dialog.
        row.findViewById(R.id.rl_root).performClick();
        Intent next = shadowOf(reader[0]).getNextStartedActivity();
        assertEquals(ReaderDialogActivity.class.getName(), next.getComponent().getClassName());
        // ArrayList's toString prints a one-id list as [1003].
        assertEquals("[1003]", String.valueOf(next.getStringArrayListExtra("comic_ids")));
        assertEquals(0, next.getIntExtra("postion", -1));
        assertEquals("book_list", next.getStringExtra("comic_show_source"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void withNoServerRecordsThePullDownShowsTheLocalHistory() throws Exception {
        TestServer.signIn("13900000502");
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);
        HistoryBean local = new HistoryBean();
        local.setComic_id("1004");
        local.setComic_name("云端料理店");
        local.setChapter_id("100402");
        local.setChapter_name("第2话");
        local.setRead_time(System.currentTimeMillis());
        // Inserted after openReader, which clears the history table, so this row survives to the
        // pull-down.
        KODE.INSTANCE.getDBA().historyDao().insert(local);

        pullDown(page);
        ReadHistoryDialog dialog = historyDialog();
        assertNotNull(dialog);
        View row = firstHistoryRow(dialog);
        // the server's empty list must not replace what this phone has read
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertEquals("云端料理店", text(row, R.id.tv_title));
        assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.can_content_view)).getAdapter().getItemCount());
    }

    @Test
    public void aTapBelowAHistoryRowWithoutAChapterOpensTheTappedComic() throws Exception {
        TestServer.signIn("13900000508");
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);
        HistoryBean read = new HistoryBean();
        read.setComic_id("1004");
        read.setComic_name("云端料理店");
        read.setChapter_id("100402");
        read.setChapter_name("第2话");
        // The chaptered read is dated a minute before the chapterless open, so it is listed
        // second.
        read.setRead_time(System.currentTimeMillis() - 60000);
        // opened a minute later, before any chapter was read: saved without a chapter, it lists first
        HistoryBean opened = new HistoryBean();
        opened.setComic_id("1003");
        opened.setComic_name("机械少女日记");
        opened.setChapter_id("");
        opened.setRead_time(System.currentTimeMillis());
        KODE.INSTANCE.getDBA().historyDao().insert(read);
        KODE.INSTANCE.getDBA().historyDao().insert(opened);

        pullDown(page);
        RecyclerView list = historyDialog().findViewById(R.id.can_content_view);
        // Waits for both entries in the adapter and for two laid-out rows, since the tested row is
        // the second.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() > 1);
        View row = list.getChildAt(1);
        assertEquals("云端料理店", text(row, R.id.tv_title));

        row.findViewById(R.id.rl_root).performClick();
        Intent next = shadowOf(reader[0]).getNextStartedActivity();
        // the reader opens at the tapped comic, the only one it can open
        assertEquals("[1004]", String.valueOf(next.getStringArrayListExtra("comic_ids")));
        assertEquals("place in that list", 0, next.getIntExtra("postion", -1));
    }

    @Test
    public void theHeartFollowsAndUnfollowsTheComicOnTheServerAndOnThePhone() throws Exception {
        UserBean user = TestServer.signIn("13900000503");
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);
        String comic = page.getComic_id();
        // The same heart view shows the followed and unfollowed icons, checked by the drawable's
        // resource id.
        ImageView heart = page.getView().findViewById(R.id.iv_like);
        assertFalse(page.isFocus());

        heart.performClick();
        // Once the page's follow flag turns, the icon, the server's user_collect list and the
        // focus table must all show the comic.
        TestServer.waitFor(page::isFocus);
        assertEquals(R.mipmap.icon_af_main_heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
        assertNotNull(serverRecord(user, "user_collect", comic));
        FocusBean stored = KODE.INSTANCE.getDBA().focusDao().loadByComicId(comic);
        assertNotNull(stored);
        assertEquals(page.getComicBean().getComic_name(), stored.getComic_name());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the heart takes no second tap within 500 ms
        heart.performClick();
        TestServer.waitFor(() -> !page.isFocus());
        assertEquals(R.mipmap.icon_zg_bai40, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Unfollowing removes the comic from both the server's user_collect list and the phone's
        // focus table.
        assertNull(serverRecord(user, "user_collect", comic));
        assertNull(KODE.INSTANCE.getDBA().focusDao().loadByComicId(comic));
    }

    @Test
    public void withNotificationsOffAFollowOffersTheNotificationSettings() throws Exception {
        TestServer.signIn("13900000507");
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // With notifications reported off, a successful follow makes the snack bar offer the push
        // settings.
        shadowOf(notifications).setNotificationsEnabled(false);
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);
        MainCustomSnackBar snack = reader[0].findViewById(R.id.snack_action);

        page.getView().findViewById(R.id.iv_like).performClick();
        TestServer.waitFor(page::isFocus);
        assertEquals(View.VISIBLE, snack.getVisibility());
        assertEquals(reader[0].getString(R.string.main_snack_push), text(snack, R.id.tv_tips));

        snack.findViewById(R.id.ll_btn).performClick();
        Intent settings = shadowOf(reader[0]).getNextStartedActivity();
        // The button's intent opens the app's notification settings and names this package in the
        // app-package extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(reader[0].getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
    }

    @Test
    public void aFollowTheServerRefusesLeavesTheComicUnfollowed() throws Exception {
        UserBean user = TestServer.signIn("13900000504");
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);
        String token = user.getAccess_token();
        // the session has ended on the server side
        App.INSTANCE.getUserInfo().setAccess_token("expired");

        page.getView().findViewById(R.id.iv_like).performClick();
        // The progress dialog is up at once after the tap and cleared when the refused answer is
        // handled; only then are the flag and tables checked.
        assertNotNull(page.getProgressDialog());
        TestServer.waitFor(() -> page.getProgressDialog() == null);
        assertFalse(page.isFocus());
        assertNull(KODE.INSTANCE.getDBA().focusDao().loadByComicId(page.getComic_id()));
        // The real token is put back on user so serverRecord can read the list and show nothing
        // was added.
        user.setAccess_token(token);
        assertNull(serverRecord(user, "user_collect", page.getComic_id()));
    }

    @Test
    public void afterThreeMinutesOfReadingTheSnackBarOffersToFollow() throws Exception {
        UserBean user = TestServer.signIn("13900000505");
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);
        String comic = page.getComic_id();
        RecyclerView strip = page.getRecyclerView();
        MainCustomSnackBar snack = reader[0].findViewById(R.id.snack_action);
        // A 1500 px scroll takes the page past the opening screen into its reading state.
        strip.scrollBy(0, 1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isReading());

        // the user keeps scrolling a little every few seconds; the reader counts each second
        int before = ReadTimeHelper.Companion.getINSTANCE().getComicReadTime(comic);
        // At most 200 one-second steps, ending once the snack bar has text; every third second
        // nudges the strip 30 px, down at seconds 0, 6, 12 and up at 3, 9, 15.
        for (int second = 0; second < 200 && text(snack, R.id.tv_tips).isEmpty(); second++) {
            if (second % 3 == 0) strip.smoothScrollBy(0, second % 6 == 0 ? 30 : -30);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Under 180 s before means at least part of the three minutes was counted in this test.
        assertTrue("read " + before + "s before this test", before < 180);
        assertEquals(View.VISIBLE, snack.getVisibility());
        assertEquals(reader[0].getString(R.string.main_snack_follow), text(snack, R.id.tv_tips));

        // the loading dialog's frames would move the phone's clock past the bar's 4 s while the server answers
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Tapping the snack bar's button follows the comic.
        snack.findViewById(R.id.ll_btn).performClick();
        // the page's own lookup in the phone's store can mark the comic followed before the answer lands
        TestServer.waitFor(() -> page.isFocus() && reader[0].getProgressDialog() == null);
        // The choreographer's pause is global, so it is lifted before the asserts and later tests.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        assertNotNull(serverRecord(user, "user_collect", comic));
        assertNotNull(KODE.INSTANCE.getDBA().focusDao().loadByComicId(comic));
        // A followed comic leaves the snack bar's button disabled.
        assertFalse("the bar shows the comic as followed", snack.findViewById(R.id.ll_btn).isEnabled());
    }

    @Test
    public void readingPastTheFirstScreenSavesTheProgressOnThePhoneAndTheServer() throws Exception {
        UserBean user = TestServer.signIn("13900000506");
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(reader);
        String comic = page.getComic_id();
        RecyclerView strip = page.getRecyclerView();

        // a glance at the top of the comic is not reading yet
        strip.scrollBy(0, 100);
        // Sleeps and then calls waitFor with a condition true at once, so a save from this scroll
        // would have had time to land before the table is checked.
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertNull(KODE.INSTANCE.getDBA().historyDao().loadByComicId(comic));

        // A further 1400 px, 1500 in all, passes the first screen and starts reading.
        strip.scrollBy(0, 1400);
        // The current bean is taken right after the scroll, so saves are compared with the chapter
        // and place shown at that moment.
        ReadBean current = page.getCurrentReadBean();
        assertTrue(page.isReading());
        // Waits for both the comic's history row and the chapter's read-history row, which can be
        // written at different times.
        TestServer.waitFor(() -> KODE.INSTANCE.getDBA().historyDao().loadByComicId(comic) != null
                && KODE.INSTANCE.getDBA().readHistoryDao().loadByChapterId(current.getChapter_id()) != null);
        HistoryBean saved = KODE.INSTANCE.getDBA().historyDao().loadByComicId(comic);
        assertEquals(current.getChapter_id(), saved.getChapter_id());
        // The phone's read_page and the server's chapter_page both hold the bean's item position
        // in the strip.
        assertEquals(current.getItemPosition(), saved.getRead_page());
        assertEquals(page.getComicBean().getComic_name(), saved.getComic_name());
        ReadHistoryBean chapter = KODE.INSTANCE.getDBA().readHistoryDao().loadByChapterId(current.getChapter_id());
        assertEquals(comic, chapter.getComic_id());
        assertEquals(current.getItemPosition(), chapter.getRead_page());

        JSONObject[] onServer = new JSONObject[1];
        // The row is assigned inside the condition so the one found is kept for the asserts below.
        TestServer.waitFor(() -> (onServer[0] = serverRecord(user, "user_read", comic)) != null);
        assertEquals(current.getChapter_id(), onServer[0].getString("chapter_id"));
        assertEquals(current.getItemPosition(), onServer[0].getIntValue("chapter_page"));
    }
}
