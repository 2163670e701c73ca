/*
 * Robolectric tests for what ReaderActivity shows from server settings on start: a notice and the
 * app's own big-screen ad published as ads, and a release list read by UpdateVersionManager.
 * Helpers come from ReaderRewardsTest. adsPublished and releases record what a test changed, and
 * tearDown leaves the readers, then resets ads to an empty list and puts the releases back only
 * when they were changed. Notice tests dismiss the big ad, then advance the clock to reach the
 * notice; update tests clear the manager's static instance before opening the reader.
 */
package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.TestServer.dialog;
import static com.daltavex.allfree.TestServer.overlay;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.leaveReaders;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.openReader;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ui.mine.MyFeedbackActivity;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.utils.PreferenceUtil;
import com.daltavex.allfree.utils.UpdateVersionManager;
import com.daltavex.allfree.view.dialog.AdvSelfDialog;
import com.daltavex.allfree.view.dialog.NoticeDialog;
import com.daltavex.allfree.view.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** The notice popup and the app's own big-screen ad; the update check. */
@RunWith(RobolectricTestRunner.class)
public class ReaderNoticeUpdateTest {
    /**
     * TestServer's base URL, used to build the ads' image and link addresses and to check the
     * opened page.
     */
    private String base;
    /**
     * Set when a test publishes ads, so tearDown publishes an empty list.
     */
    private boolean adsPublished;
    /**
     * The release setting to restore in tearDown; null when no test changed it.
     */
    private String releases;

    @Before
    public void setUp() throws Exception {
        base = TestServer.get().baseUrl();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        leaveReaders();
        // Empties the ads so a later test's reader opens without this test's notice or big ad.
        if (adsPublished) TestServer.publishAds("[]");
        if (releases != null) TestServer.get().putSetting("releases", releases);
    }

    /** A home notice (6_6) with a link, and an own big-screen ad (12_6). */
    private void publishNoticeAndBigAd() throws Exception {
        // Set before publishing, so tearDown clears the ads even if publishAds throws.
        adsPublished = true;
        // Type 6 at place 6 is the notice, with an HTML remark and a link; type 12 at place 6 is
        // the big-screen ad with an image and its own link.
        TestServer.publishAds("["
                + "{\"advertise\":{\"id\":911,\"advertiseTypeId\":6,\"advertisePlaceId\":6,\"title\":\"公告\","
                + "\"remark\":\"<b>本周新番</b>已上线\"},"
                + "\"addAdvertiseMedia\":[{\"id\":\"9111\",\"image_url\":\"\",\"image_link\":\"" + base + "/page/share\"}]},"
                + "{\"advertise\":{\"id\":912,\"advertiseTypeId\":12,\"advertisePlaceId\":6,\"title\":\"大屏\"},"
                + "\"addAdvertiseMedia\":[{\"id\":\"9121\",\"image_url\":\"" + base + "/img/1001_100101_1.png\","
                + "\"image_link\":\"" + base + "/page/invite\"}]}]");
    }

    /** Closes the big-screen ad that opens with the reader; the notice waits behind it. */
    private static NoticeDialog noticeAfterTheBigAd(ReaderActivity activity) {
        // Without a big ad, the lookup below still runs after the clock moves on.
        AdvSelfDialog big = dialog(AdvSelfDialog.class);
        if (big != null) big.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the notice comes 500 ms after start
        return overlay(activity, NoticeDialog.class);
    }

    @Test
    public void theNoticeShowsAfterTheOwnBigAdAndLeadsToItsPage() throws Exception {
        publishNoticeAndBigAd();
        TestServer.signIn("13900000261");
        ReaderActivity[] act = new ReaderActivity[1];
        openReader(act);
        // Right after opening, the big ad is up and the notice has not appeared.
        assertNotNull("the own big-screen ad", dialog(AdvSelfDialog.class));
        assertNull(overlay(act[0], NoticeDialog.class));

        NoticeDialog notice = noticeAfterTheBigAd(act[0]);
        assertNotNull(notice);
        // The remark's bold tags are rendered, not shown, so the view holds only the plain words.
        assertEquals("本周新番已上线", text(notice, R.id.tv_content));
        notice.findViewById(R.id.tv_see_it).performClick();
        Intent next = shadowOf(act[0]).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(base + "/page/share", next.getStringExtra(WebActivity.URL));
        // Opening the notice saves a flag named notice plus its ad id, so ad 911 gives notice911.
        assertTrue(PreferenceUtil.getBoolean("notice911", false, act[0]));
    }

    @Test
    public void aNoticeClosedOnceIsNotShownAgain() throws Exception {
        publishNoticeAndBigAd();
        TestServer.signIn("13900000262");
        ReaderActivity[] first = new ReaderActivity[1];
        openReader(first);
        // tv_time_down closes the notice without opening its page.
        noticeAfterTheBigAd(first[0]).findViewById(R.id.tv_time_down).performClick();
        assertNull(overlay(first[0], NoticeDialog.class));

        ReaderActivity[] again = new ReaderActivity[1];
        // A second reader for the same user gets no notice, since the closed notice was recorded.
        openReader(again);
        assertNull(noticeAfterTheBigAd(again[0]));
    }

    /** Publishes the releases and checks for an update with a fresh manager, as after a restart. */
    private void publishReleases(String json) throws Exception {
        // Keeps the value putSetting returns so tearDown can put it back.
        releases = TestServer.get().putSetting("releases", json);
        // Clears the static instance field by reflection so UpdateVersionManager holds no manager
        // from an earlier check.
        Field manager = UpdateVersionManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    @Test
    public void aNewerReleaseIsOfferedThroughTheMarket() throws Exception {
        // Newest release first; the dialog shows 1.1.0 as latest and the running app's 1.0.0 as
        // current.
        publishReleases("[{\"VersionCode\":2,\"versions\":\"1.1.0\",\"UpWay\":0,\"DownWay\":1,\"NetWork\":0,"
                + "\"UpNotes\":\"新增夜间模式\",\"ApkPathNew\":\"\",\"channels\":[]},"
                + "{\"VersionCode\":1,\"versions\":\"1.0.0\",\"UpWay\":0,\"DownWay\":1,\"NetWork\":0,"
                + "\"UpNotes\":\"首个版本\",\"ApkPathNew\":\"\",\"channels\":[]}]");
        TestServer.signIn("13900000263");
        ReaderActivity[] act = new ReaderActivity[1];
        openReader(act);
        // The update check answers asynchronously, so wait for its dialog.
        TestServer.waitFor(() -> dialog(UpdateDialog.class) != null);
        UpdateDialog update = dialog(UpdateDialog.class);
        assertEquals("最新版本：1.1.0", text(update.getWindow().getDecorView(), R.id.tv_version_new));
        assertEquals("当前版本：1.0.0", text(update.getWindow().getDecorView(), R.id.tv_version_current));
        assertEquals("新增夜间模式", text(update.getWindow().getDecorView(), R.id.tv_msg));
        // For this release, the dialog's second button offers to ignore the version.
        assertEquals("忽略此版本", text(update.getWindow().getDecorView(), R.id.tv_other));

        update.findViewById(R.id.tv_update).performClick();
        // The market intent is recorded on the application's shadow, not the activity's, and opens
        // this package's market page.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.daltavex.allfree", market.getDataString());
    }

    @Test
    public void aForcedUpdateCannotBeIgnoredAndLeadsToFeedback() throws Exception {
        // With UpWay 2, the single release is forced: the second button offers feedback instead of
        // ignoring.
        publishReleases("[{\"VersionCode\":3,\"versions\":\"2.0.0\",\"UpWay\":2,\"DownWay\":1,\"NetWork\":0,"
                + "\"UpNotes\":\"必须更新\",\"ApkPathNew\":\"\",\"channels\":[]}]");
        TestServer.signIn("13900000264");
        ReaderActivity[] act = new ReaderActivity[1];
        openReader(act);
        TestServer.waitFor(() -> dialog(UpdateDialog.class) != null);
        UpdateDialog update = dialog(UpdateDialog.class);
        assertEquals("反馈建议", text(update.getWindow().getDecorView(), R.id.tv_other));

        update.findViewById(R.id.tv_other).performClick();
        // Tapping feedback leaves the forced dialog showing while MyFeedbackActivity starts.
        assertTrue(update.isShowing());
        Intent next = shadowOf(act[0]).getNextStartedActivity();
        assertEquals(MyFeedbackActivity.class.getName(), next.getComponent().getClassName());
    }
}
