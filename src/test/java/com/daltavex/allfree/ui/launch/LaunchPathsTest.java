package com.daltavex.allfree.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.adsdk.toutiao.TTOpenAdvActivity;
import com.daltavex.allfree.model.SetConfigBean;
import com.daltavex.allfree.service.JpushReceiver;
import com.daltavex.allfree.ui.mine.WelfareCenterActivity;
import com.daltavex.allfree.ui.reader.ReaderActivity;
import com.daltavex.allfree.ui.reader.ReaderDialogActivity;
import com.daltavex.allfree.ui.webview.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.NotificationMessage;

/** Push, own launch ad, SDK splash, deep links, crash recovery, push receiver. */
@RunWith(RobolectricTestRunner.class)
public class LaunchPathsTest {
    private final List<Intent> started = new ArrayList<>();
    private boolean adsPublished;
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestServer.get().baseUrl();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SetConfigBean.putAgreePrivacy(app, true); // consent was given on an earlier start
        TestServer.signIn("13900004001");
    }

    @After
    public void tearDown() throws Exception {
        if (adsPublished) TestServer.publishAds("[]");
    }

    // ---- push notifications ----

    /** A notification (JPush's JMessageExtra) opens the reader, then the pushed comic and its page. */
    @Test
    public void aPushOpensTheReaderThenTheComicAndItsPage() throws Exception {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), CoverActivity.class)
                .putExtra("JMessageExtra", "{\"msg_id\":\"77\",\"rom_type\":0,\"n_title\":\"更新了\",\"n_content\":\"第2话\","
                        + "\"n_extras\":\"{\\\"comic_id\\\":\\\"1002\\\",\\\"url\\\":\\\"" + base + "/page/share\\\"}\"}");
        Robolectric.buildActivity(CoverActivity.class, push).setup();

        Intent reader = waitStarted(ReaderActivity.class);
        assertEquals("1002", reader.getStringExtra("comic_id"));
        Intent comic = waitStarted(ReaderDialogActivity.class);
        assertEquals("1002", comic.getStringArrayListExtra("comic_ids").get(0));
        assertEquals(base + "/page/share", waitStarted(WebActivity.class).getStringExtra(WebActivity.URL));
    }

    /** Opened while the app runs, the receiver opens the pushed comic a second later. */
    @Test
    public void aPushOpenedWhileTheAppRunsOpensTheComic() throws Exception {
        ActivityController<WelfareCenterActivity> running = Robolectric.buildActivity(WelfareCenterActivity.class).setup();
        new JpushReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), message("{\"comic_id\":\"1003\"}"));
        Intent comic = waitStarted(ReaderDialogActivity.class);
        assertEquals("1003", comic.getStringArrayListExtra("comic_ids").get(0));
        running.pause().stop().destroy();
    }

    /** Opened with the app closed, the launcher starts with the push, and the cover opens the comic. */
    @Test
    public void aPushOpenedWithTheAppClosedStartsItAtTheComic() throws Exception {
        new JpushReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), message("{\"comic_id\":\"1001\"}"));
        Intent launch = waitStarted(CoverActivity.class);
        Robolectric.buildActivity(CoverActivity.class, launch).setup();
        assertEquals("1001", waitStarted(ReaderActivity.class).getStringExtra("comic_id"));
        assertEquals("1001", waitStarted(ReaderDialogActivity.class).getStringArrayListExtra("comic_ids").get(0));
    }

    // ---- own launch ad ----

    /** The own launch image counts down from its timeout, then the reader opens; one ad screen per start. */
    @Test
    public void theOwnLaunchAdCountsDownThenOpensTheReader() throws Exception {
        publishLaunchAd(0);
        Robolectric.buildActivity(CoverActivity.class).setup();
        waitStarted(OpenAdvActivity.class); // this start caches the ad: the next start gets it from cache and network
        OpenAdvActivity ad = startAd(OpenAdvActivity.class);
        assertEquals("3  跳过", ((TextView) ad.findViewById(R.id.tv_skip)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2  跳过", ((TextView) ad.findViewById(R.id.tv_skip)).getText().toString());
        assertTrue(!ad.isFinishing());
        TestServer.waitFor(ad::isFinishing, 200);
        assertNotNull(next(ReaderActivity.class));
    }

    /** Tapping the launch image opens the reader and the ad's page over it, and the ad screen closes. */
    @Test
    public void tappingTheLaunchAdOpensItsPage() throws Exception {
        publishLaunchAd(0);
        OpenAdvActivity ad = startAd(OpenAdvActivity.class);
        ad.findViewById(R.id.sdv_open).performClick();
        assertNotNull(waitStarted(ReaderActivity.class));
        assertEquals(base + "/page/invite", waitStarted(WebActivity.class).getStringExtra(WebActivity.URL));
        assertTrue(ad.isFinishing());
    }

    // ---- SDK splash ----

    /** A Pangle splash slot shows the SDK's splash, and when its time is over the reader opens. */
    @Test
    public void theSdkSplashShowsThenOpensTheReader() throws Exception {
        publishLaunchAd(2);
        TTOpenAdvActivity splash = startAd(TTOpenAdvActivity.class);
        ViewGroup container = splash.findViewById(R.id.fl_splash_container);
        TestServer.waitFor(() -> container.getChildCount() > 0);
        assertNotNull(waitStarted(ReaderActivity.class));
    }

    // ---- deep links ----

    /** allfreeapp://...?page=dir opens the reader, then that comic at that chapter. */
    @Test
    public void aDeepLinkOpensTheComicAtItsChapter() throws Exception {
        deepLink("allfreeapp://open?page=dir&comic_id=1002&chapter_id=100202");
        assertNotNull(waitStarted(ReaderActivity.class));
        Intent comic = waitStarted(ReaderDialogActivity.class);
        assertEquals("1002", comic.getStringArrayListExtra("comic_ids").get(0));
        assertEquals("100202", comic.getStringExtra("chapter_id"));
    }

    /** page=web opens the page in the in-app browser; another page goes through the page router. */
    @Test
    public void deepLinksToAWebPageAndToAScreen() throws Exception {
        deepLink("allfreeapp://open?page=web&url=" + Uri.encode(base + "/page/share"));
        assertEquals(base + "/page/share", waitStarted(WebActivity.class).getStringExtra(WebActivity.URL));
        deepLink("allfreeapp://goto?page=welfarecenter");
        assertNotNull(waitStarted(WelfareCenterActivity.class));
    }

    /** An unknown page, or a dir link without a comic, opens only the reader. */
    @Test
    public void anUnknownDeepLinkOpensOnlyTheReader() throws Exception {
        CoverLaunchActivity cover = deepLink("allfreeapp://goto?page=nosuchpage");
        assertNotNull(waitStarted(ReaderActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        drain();
        assertTrue(started.isEmpty());
        assertTrue(cover.isFinishing());

        started.clear();
        deepLink("allfreeapp://open?page=dir&comic_id=abc");
        assertNotNull(waitStarted(ReaderActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(next(ReaderDialogActivity.class));
    }

    // ---- crash recovery ----

    /** A crash shows the recovery screen with its details; copy puts them on the clipboard; restart relaunches. */
    @Test
    public void aCrashShowsTheRecoveryScreen() throws Exception {
        App.INSTANCE.uncaughtException(Thread.currentThread(), new IllegalStateException("章节列表为空"));
        Intent crash = waitStarted(RecoveryActivity.class);
        RecoveryActivity screen = Robolectric.buildActivity(RecoveryActivity.class, crash).setup().get();
        assertTrue(((TextView) screen.findViewById(R.id.tv_type)).getText().toString().endsWith("java.lang.IllegalStateException"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_cause)).getText().toString().contains("章节列表为空"));

        ((com.daltavex.allfree.view.toolbar.MyToolBar) screen.findViewById(R.id.tool_bar)).getTv_right().performClick();
        assertEquals("复制成功", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("章节列表为空"));

        screen.findViewById(R.id.btn_recovery).performClick();
        Intent restart = waitStarted(CoverActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    // ---- helpers ----

    /** An own (sdktype 0) or Pangle (sdktype 2) launch ad 5_5 with a 3 s timeout, loaded as the cover does. */
    private void publishLaunchAd(int sdkType) throws Exception {
        adsPublished = true;
        TestServer.publishAds("[{\"advertise\":{\"id\":931,\"advertiseTypeId\":5,\"advertisePlaceId\":5,\"timeout\":3,"
                + "\"sdktype\":" + sdkType + ",\"advertiseSdkPlaceId\":\"887000005\"},"
                + "\"addAdvertiseMedia\":" + (sdkType == 0 ? "[{\"id\":\"9311\",\"image_url\":\"" + base + "/img/1001_100101_1.png\","
                + "\"image_link\":\"" + base + "/page/invite\"}]" : "[]") + "}]");
    }

    /** Starts the app from its launcher screen and opens the ad screen it starts. */
    private <T extends Activity> T startAd(Class<T> type) throws Exception {
        Robolectric.buildActivity(CoverActivity.class).setup();
        Intent intent = waitStarted(type);
        assertTrue(intent.getBooleanExtra("intent_other", false));
        TestServer.settle();
        assertNull("one ad screen per start", next(type));
        T ad = Robolectric.buildActivity(type, intent).setup().get();
        drain();
        started.clear(); // from here on, only what the ad screen opens
        return ad;
    }

    private CoverLaunchActivity deepLink(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), CoverLaunchActivity.class);
        return Robolectric.buildActivity(CoverLaunchActivity.class, view).setup().get();
    }

    private static NotificationMessage message(String extras) {
        NotificationMessage m = new NotificationMessage();
        m.notificationTitle = "更新了";
        m.notificationExtras = extras;
        return m;
    }

    private void drain() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) started.add(i);
    }

    /** The first activity start of this type so far (taken off the list), or null. */
    private Intent next(Class<?> type) {
        drain();
        for (Intent i : started) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                started.remove(i);
                return i;
            }
        }
        return null;
    }

    /** Waits (moving the clock on) until an activity of this type has been started, and returns its intent. */
    private Intent waitStarted(Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        TestServer.waitFor(() -> (found[0] = next(type)) != null, 100);
        return found[0];
    }
}
