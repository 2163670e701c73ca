/*
 * Robolectric tests drive WelfareCenterActivity against TestServer, each signing in a distinct
 * account before opening the screen through open(). They click views, wait with TestServer.waitFor
 * until a text or a dialog changes, and compare the header score with the value read before the
 * click. Some tests call the repositories directly through runBlocking (sign, draw, claim), either
 * to put the server into a state before the screen opens or to check its answer afterwards. Tests
 * that publish the rewarded-video list raise adsPublished, so tearDown can put back an empty list;
 * tearDown also dismisses every dialog still showing.
 */
package com.daltavex.allfree.ui.mine;

import static com.daltavex.allfree.TestServer.toast;
import static com.daltavex.allfree.TestServer.dialog;
import static com.daltavex.allfree.TestServer.shownCount;
import static com.daltavex.allfree.TestServer.settle;
import static com.daltavex.allfree.TestServer.overlay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.daltavex.allfree.ui.reader.ReaderRewardsTest;
import com.daltavex.allfree.model.GoLotteryBean;
import com.daltavex.allfree.model.MySignWeekBean;
import com.daltavex.allfree.model.WanResponse;
import com.daltavex.allfree.ui.main.repository.ComicLotteryRepository;
import com.daltavex.allfree.ui.mine.repository.WelfareCenterActRepository;
import com.daltavex.allfree.ui.mine.viewmodel.WelfareCenterActViewModel;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.utils.PreferenceUtil;
import com.daltavex.allfree.view.dialog.AdOffDialog;
import com.daltavex.allfree.view.dialog.ComicLotteryDialog;
import com.daltavex.allfree.view.dialog.LotteryAwardDialog;
import com.daltavex.allfree.view.dialog.LotteryScoreDialog;
import com.daltavex.allfree.view.dialog.LotteryVideoDialog;
import com.daltavex.allfree.view.dialog.MySignDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Welfare centre (sign-in, video task, invite), ad-free video, lottery, reading ladder. */
@RunWith(RobolectricTestRunner.class)
public class WelfareCenterActivityTest {
    /** Rewarded-video slots of the app's own ad list: 8_74 the sign-in video, 8_72 the ad-free video, 8_71 the points video. */
    static final String VIDEOS = "[{\"advertise\":{\"id\":911,\"advertiseTypeId\":8,\"advertisePlaceId\":74,"
            + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"945000074\"}},"
            + "{\"advertise\":{\"id\":912,\"advertiseTypeId\":8,\"advertisePlaceId\":72,"
            + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"945000072\"}},"
            + "{\"advertise\":{\"id\":913,\"advertiseTypeId\":8,\"advertisePlaceId\":71,"
            + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"945000071\"}}]";

    /**
     * Raised by a test just before it publishes an ad list, so tearDown resets the list only when
     * this test changed it. JUnit builds a new instance for each test, so the flag starts false
     * every time.
     */
    private boolean adsPublished;

    @Before
    public void setUp() throws Exception {
        // Obtains the shared server before each test; the returned value is not used here.
        TestServer.get();
    }

    @After
    public void tearDown() throws Exception {
        // Closes any dialog a test left open, so it does not stay on screen into the next test.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
        // Puts back an empty ad list so later tests start with no video slots.
        // withoutAVideoSlotTheAdFreeRowIsHidden depends on this, because it publishes nothing
        // itself.
        if (adsPublished) TestServer.publishAds("[]");
    }

    /** Signing in gives day 1's points, marks the day, and the sign-in video adds more. */
    @Test
    public void dailySignInGivesPointsAndTheVideoMore() throws Exception {
        // Raised before publishAds, so tearDown still resets the list if publishing or any later
        // step throws.
        adsPublished = true;
        TestServer.publishAds(VIDEOS);
        TestServer.signIn("13900002001");
        WelfareCenterActivity activity = open();
        // open() has already waited for tv_score to be filled, so this is a real number and not
        // score's -1.
        long before = score(activity);

        // The click shows MySignDialog, fills the day count and disables the button. The score
        // only catches up later, which is why it is checked last through the two-argument waitFor
        // that also moves the main looper's clock.
        activity.findViewById(R.id.tv_go_sign).performClick();
        TestServer.waitFor(() -> dialog(MySignDialog.class) != null);
        MySignDialog signed = dialog(MySignDialog.class);
        assertEquals("签到成功，获得10积分", text(signed.getWindow().getDecorView(), R.id.tv_get));
        assertEquals("已连续签到1天", text(activity.getWindow().getDecorView(), R.id.tv_sign_days));
        assertFalse(activity.findViewById(R.id.tv_go_sign).isEnabled());
        TestServer.waitFor(() -> score(activity) == before + 10, 200);

        // Pays through the sign-in video slot in VIDEOS. Example: a score of 100 before signing in
        // is 110 after the sign-in and 120 after the video.
        signed.findViewById(R.id.tv_go).performClick(); // watch the video for more
        TestServer.waitFor(() -> dialog(LotteryAwardDialog.class) != null);
        assertEquals("恭喜获得10积分", text(dialog(LotteryAwardDialog.class).getWindow().getDecorView(), R.id.tv_get));
        TestServer.waitFor(() -> score(activity) == before + 20, 200);
    }

    /** A second sign-in the same day (e.g. from another device, or a second tap) is refused: no points, no dialog. */
    @Test
    public void signingInTwiceADayIsRefused() throws Exception {
        TestServer.signIn("13900002002");
        // Signs in through the repository rather than the screen. The first call succeeds with day
        // 1's reward of 10.
        MySignWeekBean first = sign();
        assertTrue(first.success);
        assertEquals(10, first.current_rewards.get(0).num);
        // The second call the same day fails with has_sign 1 and an empty reward list, so there is
        // nothing to pay.
        MySignWeekBean second = sign();
        assertFalse(second.success);
        assertEquals(1, second.has_sign);
        assertTrue(second.current_rewards.isEmpty());

        WelfareCenterActivity activity = open();
        // The sign info arrives asynchronously, so the test waits for both the day text and the
        // disabled button before it reads the score.
        TestServer.waitFor(() -> "已连续签到1天".equals(text(activity.getWindow().getDecorView(), R.id.tv_sign_days))
                && !activity.findViewById(R.id.tv_go_sign).isEnabled());
        long points = score(activity);
        // performClick calls the listener even on a disabled view, so the request still reaches
        // the server; the refusal must then show no MySignDialog.
        activity.findViewById(R.id.tv_go_sign).performClick(); // a tap that still gets through
        settle();
        assertNull(dialog(MySignDialog.class));
        // Reloading the screen must still show the same points, which shows the refused sign-in
        // paid nothing.
        activity.onRefresh();
        settle();
        assertEquals(points, score(activity));
    }

    /** The points-video task pays for each video until the day's number is used up, then shows done. */
    @Test
    public void theVideoTaskPaysUntilTheDaysNumberIsUsed() throws Exception {
        // putSetting's result is kept and written back in the finally block, so later tests see
        // the earlier rewards setting. The new setting allows one points video a day (total_number
        // 1) paying 20.
        String rewards = TestServer.get().putSetting("rewards", "{\"video\":{\"task_id\":1,\"name\":\"看视频领积分\",\"score\":20,\"total_number\":1},"
                + "\"share\":{\"task_id\":2,\"name\":\"分享漫画\",\"score\":10,\"total_number\":3}}");
        try {
            adsPublished = true;
            TestServer.publishAds(VIDEOS);
            TestServer.signIn("13900002009");
            WelfareCenterActivity activity = open();
            View d = activity.getWindow().getDecorView();
            // The title shows the used and allowed counts taken from total_number, here 0 of 1.
            TestServer.waitFor(() -> "看视频领积分（0/1）".equals(text(d, R.id.tv_video_title)));
            long before = score(activity);

            activity.findViewById(R.id.tv_video_go).performClick();
            TestServer.waitFor(() -> dialog(LotteryAwardDialog.class) != null);
            assertEquals("恭喜获得20积分", text(dialog(LotteryAwardDialog.class).getWindow().getDecorView(), R.id.tv_get));
            // After one video the count reads 1/1 and the button shows done, so the day's
            // allowance is used up.
            TestServer.waitFor(() -> "看视频领积分（1/1）".equals(text(d, R.id.tv_video_title)) && "已完成".equals(text(d, R.id.tv_video_go)));
            TestServer.waitFor(() -> score(activity) == before + 20, 200);
            // Dismissed so that any new award dialog from the next click would show up as a second
            // show.
            dialog(LotteryAwardDialog.class).dismiss();

            activity.findViewById(R.id.tv_video_go).performClick(); // done for today: nothing more
            settle();
            // The count is still one, so the second click, made after the allowance ran out,
            // opened no award dialog.
            assertEquals(1, shownCount(LotteryAwardDialog.class));
        } finally {
            TestServer.get().putSetting("rewards", rewards);
        }
    }

    /** The ad-free video hides ads for ten minutes, and the button then tells the time left. */
    @Test
    public void theAdFreeVideoHidesAdsForTenMinutes() throws Exception {
        adsPublished = true;
        TestServer.publishAds(VIDEOS);
        TestServer.signIn("13900002003");
        WelfareCenterActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ad).getVisibility());

        // Taken before the click, so it is a lower bound on when the ad-free period starts.
        long clicked = System.currentTimeMillis();
        activity.findViewById(R.id.tv_ad_go).performClick();
        // The offer is looked up with overlay rather than dialog.
        AdOffDialog offer = overlay(activity, AdOffDialog.class);
        assertNotNull(offer);
        offer.findViewById(R.id.tv_confirm).performClick();
        // Waits until the app-wide ad-off value turns true once the video has paid.
        TestServer.waitFor(() -> Boolean.TRUE.equals(App.INSTANCE.isAdOff().getValue()));
        // The stored end time must be ten minutes (600000 ms) after a moment between the click and
        // now. Example: a click at 1000000 ms gives an end time of at least 1600000.
        long until = PreferenceUtil.getLong("SAVE_AD_OFF_TIME", 0, activity);
        assertTrue(until >= clicked + 600_000L && until <= System.currentTimeMillis() + 600_000L);
        assertEquals("免广告中", text(activity.getWindow().getDecorView(), R.id.tv_ad_go));
    }

    /** Without an ad-free video slot the row is hidden. */
    @Test
    public void withoutAVideoSlotTheAdFreeRowIsHidden() throws Exception {
        // No ad list is published, so the ad list has no ad-free video slot.
        TestServer.signIn("13900002004");
        WelfareCenterActivity activity = open();
        // The row is hidden only after the ad list has loaded, so the test waits for GONE instead
        // of checking once.
        TestServer.waitFor(() -> activity.findViewById(R.id.ll_ad).getVisibility() == View.GONE);
    }

    /** The invite row opens the invite page from the config in the in-app browser. */
    @Test
    public void inviteOpensTheInvitePage() throws Exception {
        TestServer.signIn("13900002005");
        WelfareCenterActivity activity = open();
        activity.findViewById(R.id.tv_invite_go).performClick();
        // The click starts an activity instead of opening a dialog, so the shadow's recorded
        // intent is checked.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        // The page address is built from the test server's base URL.
        assertEquals(TestServer.get().baseUrl() + "/page/invite", next.getStringExtra(WebActivity.URL));
    }

    /** The first draw of the day wins 888 points, paid at once. */
    @Test
    public void aLotteryDrawWinsPoints() throws Exception {
        TestServer.signIn("13900002006");
        WelfareCenterActivity activity = open();
        long before = score(activity);
        activity.findViewById(R.id.tv_lottery_go).performClick();
        ComicLotteryDialog lottery = dialog(ComicLotteryDialog.class);
        assertNotNull(lottery);
        // Three draws remain, since this account has not drawn today.
        TestServer.waitFor(() -> "剩余次数：3".equals(text(lottery.getWindow().getDecorView(), R.id.tv_num)));

        lottery.findViewById(R.id.iv_get).performClick();
        // Clicking the draw shows the points prize, uses up one draw and adds 888 to the score.
        // The looper clock must move for the score refresh. Example: a score of 50 becomes 938.
        TestServer.waitFor(() -> dialog(LotteryScoreDialog.class) != null, 100);
        assertEquals("剩余次数：2", text(lottery.getWindow().getDecorView(), R.id.tv_num));
        TestServer.waitFor(() -> score(activity) == before + 888, 200);
    }

    /** The day's third draw is a video prize that pays after the video; a prize is paid only once. */
    @Test
    public void aVideoPrizePaysAfterTheVideoOnce() throws Exception {
        adsPublished = true;
        // Publishes only the video slot with place 73, which the video prize below plays.
        TestServer.publishAds("[{\"advertise\":{\"id\":914,\"advertiseTypeId\":8,\"advertisePlaceId\":73,"
                + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"945000073\"}}]");
        TestServer.signIn("13900002010");
        // Two draws made through the repository use up the day's first two, so the screen opens
        // with one draw left. The second draw's transaction id is kept for the claims at the end.
        draw();
        GoLotteryBean shareComic = draw().getData(); // the first two draws of the day, made earlier
        WelfareCenterActivity activity = open();
        activity.findViewById(R.id.tv_lottery_go).performClick();
        ComicLotteryDialog lottery = dialog(ComicLotteryDialog.class);
        TestServer.waitFor(() -> "剩余次数：1".equals(text(lottery.getWindow().getDecorView(), R.id.tv_num)));
        long before = score(activity);

        // The third draw gives the video prize: its dialog promises 30, and finishing the video
        // pays 30.
        lottery.findViewById(R.id.iv_get).performClick();
        TestServer.waitFor(() -> dialog(LotteryVideoDialog.class) != null, 100);
        LotteryVideoDialog video = dialog(LotteryVideoDialog.class);
        assertEquals("看完视频可获得30积分", text(video.getWindow().getDecorView(), R.id.tv_get));
        video.findViewById(R.id.tv_go).performClick();
        TestServer.waitFor(() -> dialog(LotteryAwardDialog.class) != null);
        assertEquals("恭喜获得30积分", text(dialog(LotteryAwardDialog.class).getWindow().getDecorView(), R.id.tv_get));
        TestServer.waitFor(() -> score(activity) == before + 30, 200);

        // The first claim of the second draw's prize succeeds with status 0. A second claim of the
        // same transaction returns the already-claimed message, so each prize pays only once.
        assertEquals("", 0, (int) claim(shareComic.transaction_id).getStatus());
        assertEquals("奖品已领取", claim(shareComic.transaction_id).getMessage());
    }

    /** After the day's three draws the server refuses another and the dialog says none are left. */
    @Test
    public void noDrawIsLeftAfterThree() throws Exception {
        TestServer.signIn("13900002007");
        // Three draws succeed with status 0, and a fourth is refused with the used-up message.
        for (int k = 0; k < 3; k++) assertEquals("", 0, (int) draw().getStatus());
        assertEquals("今日抽奖次数已用完", draw().getMessage());

        WelfareCenterActivity activity = open();
        activity.findViewById(R.id.tv_lottery_go).performClick();
        ComicLotteryDialog lottery = dialog(ComicLotteryDialog.class);
        // The dialog shows the used-up text, and clicking draw only shows a toast.
        TestServer.waitFor(() -> "今日抽奖次数已用完".equals(text(lottery.getWindow().getDecorView(), R.id.tv_content_num)));
        lottery.findViewById(R.id.iv_get).performClick();
        assertEquals("抽奖次数已用完", toast());
    }

    /** After 30 minutes of reading today the first two rungs of the reading ladder can be claimed, each once. */
    @Test
    public void theReadingLadderPaysEachReachedRungOnce() throws Exception {
        TestServer.signIn("13900002008");
        // Records 1800 seconds, that is 30 minutes, of reading earlier today for this account.
        ReaderRewardsTest.readEarlierToday(1800);
        WelfareCenterActivity activity = open();
        // The ladder row becomes visible only once the reading time has loaded. At that point the
        // second rung shows it can be claimed, while the 60-minute rung is still out of reach.
        TestServer.waitFor(() -> activity.findViewById(R.id.ll_read_task).getVisibility() == View.VISIBLE
                && "今日已阅读30分钟".equals(text(activity.getWindow().getDecorView(), R.id.tv_read_time))
                && "可领取".equals(text(activity.getWindow().getDecorView(), R.id.tv_2)));
        assertEquals("60分钟", text(activity.getWindow().getDecorView(), R.id.tv_3)); // not reached yet
        long before = score(activity);

        // Claiming the first rung pays 20. Its label then returns to the rung's minutes, and its
        // click listener is removed so it cannot be claimed twice.
        activity.findViewById(R.id.iv_bg_1).performClick();
        TestServer.waitFor(() -> dialog(LotteryAwardDialog.class) != null);
        assertEquals("恭喜获得20积分", text(dialog(LotteryAwardDialog.class).getWindow().getDecorView(), R.id.tv_get));
        TestServer.waitFor(() -> score(activity) == before + 20, 200);
        dialog(LotteryAwardDialog.class).dismiss();
        TestServer.waitFor(() -> "10分钟".equals(text(activity.getWindow().getDecorView(), R.id.tv_1)));
        assertFalse(activity.findViewById(R.id.iv_bg_1).hasOnClickListeners());

        // After a reload the first rung stays claimed and the second is still claimable, so the
        // claim state comes from the server and not only from the view.
        activity.onRefresh(); // the claimed rung stays claimed
        settle();
        assertEquals("10分钟", text(activity.getWindow().getDecorView(), R.id.tv_1));
        assertEquals("可领取", text(activity.getWindow().getDecorView(), R.id.tv_2));
        assertFalse(activity.findViewById(R.id.iv_bg_1).hasOnClickListeners());
    }

    // ---- helpers ----

    /** Signs in for today through the call the screen makes (WelfareCenterActRepository.postGoSign). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static MySignWeekBean sign() throws Exception {
        // Java cannot call a Kotlin suspend function directly. runBlocking runs it on this thread
        // and passes its continuation through the lambda, hence the raw casts.
        WelfareCenterActRepository repo = new WelfareCenterActRepository();
        WanResponse<MySignWeekBean> r = (WanResponse<MySignWeekBean>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repo.postGoSign((kotlin.coroutines.Continuation) c));
        // Returns only the payload; the response's status and message are dropped.
        return r.getData();
    }

    static WelfareCenterActivity open() throws Exception {
        // setup() takes the activity through create, start and resume. The test then waits for the
        // header score before going on.
        WelfareCenterActivity activity = Robolectric.buildActivity(WelfareCenterActivity.class).setup().get();
        TestServer.waitFor(() -> !text(activity.getWindow().getDecorView(), R.id.tv_score).isEmpty());
        // The sign-in days arrive on their own; a later arrival would overwrite a sign-in's days.
        java.lang.reflect.Field vm = WelfareCenterActivity.class.getDeclaredField("viewModel$delegate");
        vm.setAccessible(true);
        TestServer.waitFor(() -> ((WelfareCenterActViewModel) ((kotlin.Lazy<?>) vm.get(activity)).getValue()).getSignInfo().getValue() != null);
        return activity;
    }

    /** The points shown in the header (they refresh a second after a reward). */
    static long score(WelfareCenterActivity activity) {
        String s = text(activity.getWindow().getDecorView(), R.id.tv_score);
        // An empty header gives -1 instead of a NumberFormatException, so a wait that compares
        // scores simply keeps waiting.
        return s.isEmpty() ? -1 : Long.parseLong(s);
    }

    /**
     * Makes one lottery draw through the same repository call the screen uses. It returns the
     * whole response so tests can read the status, message and prize data.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static WanResponse<GoLotteryBean> draw() throws Exception {
        ComicLotteryRepository repo = new ComicLotteryRepository();
        return (WanResponse<GoLotteryBean>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repo.goLottery((kotlin.coroutines.Continuation) c));
    }

    /**
     * Claims the prize of the given draw through the repository. The status and message tell
     * whether it paid or had already been claimed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static WanResponse<Boolean> claim(String transactionId) throws Exception {
        ComicLotteryRepository repo = new ComicLotteryRepository();
        return (WanResponse<Boolean>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repo.getShareAward(transactionId, (kotlin.coroutines.Continuation) c));
    }

    /**
     * The id must name a TextView under the root; any other view makes the cast fail.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
