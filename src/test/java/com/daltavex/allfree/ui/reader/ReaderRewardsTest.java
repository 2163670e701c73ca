/*
 * Drives the comic reader under Robolectric against the test server to check reading rewards: the
 * new-user red bag, the reading-time countdown and its pig, a snack-bar video that pays points,
 * and a chapter-end video that hides ads. Each test signs in with its own phone number and opens
 * ReaderActivity through openReader. openReader records each controller in the static OPENED list,
 * and tearDown destroys every recorded reader through leaveReaders. ReaderShareTest also uses the
 * static fixtures openReader, leaveReaders, closeDialogs and text. Tests that publish an ad list
 * set adsPublished first, so tearDown puts back an empty list even when the test fails.
 */
package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.TestServer.dialog;
import static com.daltavex.allfree.TestServer.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.model.WanResponse;
import com.daltavex.allfree.model.ReadTimeBean;
import com.daltavex.allfree.ui.reader.repository.ReaderActRepository;
import com.daltavex.allfree.ui.reader.viewmodel.ReadTimeHelper;
import com.daltavex.allfree.utils.PreferenceUtil;
import com.daltavex.allfree.utils.UMengHelper;
import com.daltavex.allfree.view.control.MainCustomSnackBar;
import com.daltavex.allfree.view.dialog.AdOffDialog;
import com.daltavex.allfree.view.dialog.ComicRedBagDialog;
import com.daltavex.allfree.view.dialog.LotteryAwardDialog;
import com.daltavex.allfree.view.dialog.ReadRewardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Reading-time reward, video for points, new-user gift, video to hide ads. */
@RunWith(RobolectricTestRunner.class)
public class ReaderRewardsTest {
    /** Rewarded-video slots of the app's own ad list: 8_75 the welfare snack bar, 8_77 the chapter end. */
    static final String SNACK_VIDEO = "[{\"advertise\":{\"id\":901,\"advertiseTypeId\":8,\"advertisePlaceId\":75,"
            + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"945000075\"}}]";
    static final String CHAPTER_END_VIDEO = "[{\"advertise\":{\"id\":902,\"advertiseTypeId\":8,\"advertisePlaceId\":77,"
            + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"945000077\"}}]";
    /**
     * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7_200_000.
     */
    static final long TWO_HOURS = 7_200_000L;

    /**
     * True only in tests that replaced the server's ad list, so tearDown knows to reset it to an
     * empty JSON array.
     */
    private boolean adsPublished;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // Grants the permission on Robolectric's shadow application, so app code that checks
        // READ_PHONE_STATE finds it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        // @After runs even when a test fails, so readers and dialogs from a failed test are still
        // torn down before the next test starts.
        leaveReaders();
        if (adsPublished) TestServer.publishAds("[]");
    }

    // ---- fixtures shared by the reader tests of this package ----

    /** Opens the reader as the app does after login, and waits until its first page shows a comic. */
    static ReaderPagerFragment openReader(ReaderActivity[] out) throws Exception {
        TestServer.bindDownLoadService();
        // setup() takes the activity through create, start and resume, so the reader is on screen
        // before the wait below.
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)).setup();
        // Recorded so leaveReaders can destroy this reader after the test; without that it would
        // stay alive into the next test.
        OPENED.add(controller);
        ReaderActivity activity = controller.get();
        // The one-element array acts as an out parameter, because the method already returns the
        // page fragment.
        out[0] = activity;
        ReaderPagerFragment[] page = new ReaderPagerFragment[1];
        waitWithClock(() -> {
            page[0] = (ReaderPagerFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(activity.makeFragmentName(activity.getCurrentIndex()));
            // Until the fragment is added under the tag made from the current index, and its view
            // exists, there is nothing to read yet.
            if (page[0] == null || page[0].getView() == null) return false;
            List<ReadBean> list = page[0].getViewModel().getReadBeanList().getValue();
            // Ready only when the view model's ReadBean list is non-empty and the page has its
            // comic.
            return list != null && !list.isEmpty() && page[0].getComicBean() != null;
        });
        return page[0];
    }

    /** Like TestServer.waitFor, but the main looper's clock moves on too (a page loads its comic 50 ms on). */
    static void waitWithClock(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Only delegates to TestServer.waitFor with 20 as its second argument.
        TestServer.waitFor(condition, 20);
    }

    /**
     * Static and shared by every test class that opens readers through openReader; leaveReaders
     * empties it after each test.
     */
    private static final List<ActivityController<ReaderActivity>> OPENED = new ArrayList<>();

    /**
     * Ends the test as the user leaving would: closes its dialogs and destroys the readers it opened, so
     * the dialog queue (DialogManager) holds nothing of theirs for the next test.
     */
    static void leaveReaders() {
        closeDialogs();
        for (ActivityController<ReaderActivity> c : OPENED) {
            // Each controller is destroyed inside its own try, so one failing controller does not
            // stop the rest from being destroyed or the list from being cleared.
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        OPENED.clear();
        // Runs the main-looper work posted during destroy, so none of it lands in the next test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Closes the dialogs on screen. */
    static void closeDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Robolectric's list also keeps dialogs that were already dismissed, so only those
            // still showing are closed.
            if (d.isShowing()) d.dismiss();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView and NullPointerException if the
        // id is not in the tree.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reports reading time the way ReadTimeHelper does after reading (UMengHelper.updateComicRead),
     * and waits until the server counts it for today.
     */
    public static void readEarlierToday(int seconds) throws Exception {
        ReaderActRepository repo = new ReaderActRepository();
        // Takes the count before reporting, so the wait below looks for growth rather than an
        // absolute value.
        long before = readToday(repo);
        UMengHelper.getInstance().updateComicRead("1001", "100101", seconds, 6, seconds, 0);
        long end = System.currentTimeMillis() + 10_000;
        // Times are in milliseconds, so 600 seconds means waiting until today reaches before +
        // 600_000. The 1000L makes the multiplication long. The loop polls every 20 ms and fails
        // after 10 s. If readToday returns -1, the target is still only reached when the server
        // counts the time.
        while (readToday(repo) < before + seconds * 1000L) {
            if (System.currentTimeMillis() > end) throw new AssertionError("read time not counted");
            Thread.sleep(20);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static long readToday(ReaderActRepository repo) throws Exception {
        // Calls the suspend function from Java: runBlocking passes the coroutine's continuation
        // into getReadTime and blocks this thread until it completes. The raw casts are needed
        // because the suspend call returns Object.
        WanResponse<ReadTimeBean> r = (WanResponse<ReadTimeBean>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repo.getReadTime((kotlin.coroutines.Continuation) c));
        // A missing response or missing data gives -1, so a failed read cannot look like enough
        // reading time.
        return r == null || r.getData() == null ? -1 : r.getData().today;
    }

    // ---- new-user gift ----

    @Test
    public void aNewUserOpensTheRedBagAndGetsTheGift() throws Exception {
        TestServer.signIn("13900000211");
        openReader(new ReaderActivity[1]);
        TestServer.waitFor(() -> dialog(ComicRedBagDialog.class) != null);
        ComicRedBagDialog bag = dialog(ComicRedBagDialog.class);

        // Claiming the bag is checked through the award text the dialog shows afterwards.
        bag.findViewById(R.id.iv_get).performClick();
        TestServer.waitFor(() -> "获得100积分".equals(text(bag.getWindow().getDecorView(), R.id.tv_award)));
    }

    @Test
    public void theGiftIsOfferedOnlyOnce() throws Exception {
        TestServer.signIn("13900000212");
        openReader(new ReaderActivity[1]);
        TestServer.waitFor(() -> dialog(ComicRedBagDialog.class) != null);
        ComicRedBagDialog bag = dialog(ComicRedBagDialog.class);
        bag.findViewById(R.id.iv_get).performClick();
        TestServer.waitFor(() -> text(bag.getWindow().getDecorView(), R.id.tv_award).contains("100"));
        closeDialogs();

        ReaderActivity[] again = new ReaderActivity[1];
        openReader(again);
        // Waits for the gift info to arrive first; otherwise the assertNull below could pass only
        // because the reader had not loaded it yet.
        TestServer.waitFor(() -> again[0].getViewModel().getNewUserGiftInfo().getValue() != null);
        assertEquals(1, again[0].getViewModel().getNewUserGiftInfo().getValue().is_got);
        assertNull(dialog(ComicRedBagDialog.class));
    }

    // ---- reading-time reward ----

    @Test
    public void theCountdownStartsFromTodaysReadTimeAndThePigShowsTheReward() throws Exception {
        TestServer.signIn("13900000221");
        readEarlierToday(600);
        ReaderActivity[] act = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(act);
        // With 600 s already read today, the countdown must start at 7_200_000 − 600_000 =
        // 6_600_000 ms, not at the full two hours.
        TestServer.waitFor(() -> ReadTimeHelper.Companion.getINSTANCE().getCountDownTime() == TWO_HOURS - 600_000L);
        // The same remaining time must also be saved under TimeCount in preferences.
        assertEquals(TWO_HOURS - 600_000L, PreferenceUtil.getPreferences(act[0]).getLong("TimeCount", -1));

        View pig = act[0].findViewById(R.id.pig_view);
        assertEquals(View.GONE, pig.getVisibility());
        // Scrolling 3000 pixels stands in for reading on; the idle call then runs the work that
        // scrolling posted, which is where the pig is shown.
        page.getRecyclerView().scrollBy(0, 3000); // the user reads on
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pig.getVisibility());

        pig.findViewById(R.id.fl_pig).performClick();
        ReadRewardDialog reward = overlay(act[0], ReadRewardDialog.class);
        assertNotNull(reward);
        // The 600 seconds read earlier are 10 minutes, the value the reward dialog must show.
        TestServer.waitFor(() -> "10".equals(text(reward, R.id.tv_read_time)));
    }

    @Test
    public void afterTwoHoursOfReadingTodayThePigStaysAway() throws Exception {
        TestServer.signIn("13900000222");
        // 7200 s is exactly TWO_HOURS, so the countdown is already used up when the reader opens.
        readEarlierToday(7200);
        ReaderActivity[] act = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(act);
        TestServer.waitFor(() -> act[0].isOverTime());

        page.getRecyclerView().scrollBy(0, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll still counts as reading, so the pig stays hidden only because of the time
        // used up.
        assertTrue(page.isReading());
        assertEquals(View.GONE, act[0].findViewById(R.id.pig_view).getVisibility());
    }

    // ---- video for points ----

    @Test
    public void theWelfareSnackVideoEarnsPoints() throws Exception {
        // Set before publishing, so tearDown restores the ad list even if publishAds or a later
        // step fails.
        adsPublished = true;
        TestServer.publishAds(SNACK_VIDEO);
        TestServer.signIn("13900000231");
        ReaderActivity[] act = new ReaderActivity[1];
        openReader(act);
        // Dismisses what the reader showed on opening, such as the new user's red bag, so the only
        // dialog left to wait for is the award.
        closeDialogs();

        MainCustomSnackBar snack = act[0].findViewById(R.id.snack_action);
        // Shown directly instead of waiting out the reading time that would normally offer it.
        snack.show(MainCustomSnackBar.Type.WELFARE); // offered after 15 minutes of reading
        snack.findViewById(R.id.ll_btn).performClick();
        TestServer.waitFor(() -> dialog(LotteryAwardDialog.class) != null);
        assertEquals("恭喜获得10积分", text(dialog(LotteryAwardDialog.class).getWindow().getDecorView(), R.id.tv_get));
    }

    // ---- video to hide ads ----

    @Test
    public void theChapterEndVideoHidesAdsForTenMinutes() throws Exception {
        adsPublished = true;
        TestServer.publishAds(CHAPTER_END_VIDEO);
        TestServer.signIn("13900000251");
        ReaderActivity[] act = new ReaderActivity[1];
        ReaderPagerFragment page = openReader(act);
        RecyclerView list = page.getRecyclerView();
        int item = -1;
        // The loop stops at the first item whose view type is 40, because item then stops being
        // negative.
        for (int k = 0; k < page.scaleAdapter.getItemCount() && item < 0; k++) {
            if (page.scaleAdapter.getItemViewType(k) == 40) item = k;
        }
        assertTrue("a video item ends the chapter", item >= 0);
        // A RecyclerView has view holders only for laid-out items, so the scroll and idle come
        // before findViewHolderForAdapterPosition, which would otherwise return null.
        list.scrollToPosition(item);
        shadowOf(Looper.getMainLooper()).idle();
        View button = list.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.ll_ad);
        assertEquals(View.VISIBLE, button.getVisibility());

        // Taken before the click, so the saved end time can be bounded from both sides.
        long clicked = System.currentTimeMillis();
        button.performClick();
        TestServer.waitFor(() -> Boolean.TRUE.equals(App.INSTANCE.isAdOff().getValue()));
        long until = PreferenceUtil.getLong("SAVE_AD_OFF_TIME", 0, act[0]);
        // Ten minutes is 600_000 ms, so the end time must lie between click time + 600_000 and now
        // + 600_000.
        assertTrue(until >= clicked + 600_000L && until <= System.currentTimeMillis() + 600_000L);
        assertNotNull(overlay(act[0], AdOffDialog.class));
        shadowOf(Looper.getMainLooper()).idle();
        int shown = item;
        // The item is rebound after ads turn off, so this waits for its holder to exist again
        // before checking the button.
        TestServer.waitFor(() -> list.findViewHolderForAdapterPosition(shown) != null);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(item).itemView.findViewById(R.id.ll_ad).getVisibility());

        // Moves the main looper's clock 10 minutes on, so the work that ends the ad-free period
        // runs and isAdOff turns false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(Boolean.FALSE, App.INSTANCE.isAdOff().getValue());
    }
}
