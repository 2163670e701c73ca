/*
 * Opens the reader, opens the chapter catalogue from the control bar, taps its download entry, and
 * checks which screen follows. With no ad published, no GeneralDialog appears and
 * DetailDownLoadActivity starts at once. With one ad entry published through
 * TestServer.publishAds, a GeneralDialog asks first, and the download screen starts only after its
 * confirm button. In both cases the intent must carry the comic id, comic name and chapter id of
 * the page being read.
 */
package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.TestServer.dialog;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.leaveReaders;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.openReader;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.ui.detail.DetailDownLoadActivity;
import com.daltavex.allfree.view.dialog.DetailCatalogDialog;
import com.daltavex.allfree.view.dialog.GeneralDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chapter catalogue's "download whole comic", with and without the rewarded-video slot. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCatalogDownloadTest {
    /**
     * Set only by the test that publishes an ad. JUnit makes a fresh instance per test, so it
     * starts false each time.
     */
    private boolean adsPublished;

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() throws Exception {
        leaveReaders();
        // Puts the server's ad list back to empty after the publishing test, so later tests start
        // with no slot. leaveReaders runs first in every case.
        if (adsPublished) TestServer.publishAds("[]");
    }

    /** Opens the catalogue from the control bar and taps "download". */
    private static ReadBean tapDownloadInTheCatalogue(ReaderPagerFragment page) throws Exception {
        // Waits until the current ReadBean and its ComicBean exist, because their ids and name are
        // compared against the intent later.
        TestServer.waitFor(() -> page.getCurrentReadBean() != null && page.getCurrentReadBean().getComicBean() != null);
        ReadBean reading = page.getCurrentReadBean();
        page.requireView().findViewById(R.id.rl_catalog).performClick();
        DetailCatalogDialog catalogue = dialog(DetailCatalogDialog.class);
        assertNotNull(catalogue);
        catalogue.findViewById(R.id.ll_download).performClick();
        // Runs the main looper's pending work from the tap, such as showing a dialog or starting
        // an activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return reading;
    }

    private static void assertDownloadScreen(Intent next, ReadBean reading) {
        assertNotNull(next);
        assertEquals(DetailDownLoadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(reading.getComicId(), next.getStringExtra("comic_id"));
        assertEquals(reading.getComicBean().getComic_name(), next.getStringExtra("comic_name"));
        assertEquals(reading.getChapter_id(), next.getStringExtra("read_chapter_id"));
    }

    @Test
    public void withoutAnAdSlotDownloadOpensTheDownloadScreen() throws Exception {
        TestServer.signIn("13900000271");
        // One-element array so openReader can fill in the activity while it returns the page.
        // act[0] is then used to inspect started activities.
        ReaderActivity[] act = new ReaderActivity[1];
        ReadBean reading = tapDownloadInTheCatalogue(openReader(act));
        assertNull(dialog(GeneralDialog.class));
        assertDownloadScreen(shadowOf(act[0]).getNextStartedActivity(), reading);
    }

    @Test
    public void withAnAdSlotTheVideoComesBeforeTheDownloadScreen() throws Exception {
        adsPublished = true;
        // Published before signIn and openReader, so the reader loads with this one ad entry in
        // place.
        TestServer.publishAds("[{\"advertise\":{\"id\":903,\"advertiseTypeId\":8,\"advertisePlaceId\":17,"
                + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"945000017\"}}]");
        TestServer.signIn("13900000272");
        ReaderActivity[] act = new ReaderActivity[1];
        ReadBean reading = tapDownloadInTheCatalogue(openReader(act));
        GeneralDialog ask = dialog(GeneralDialog.class);
        assertNotNull("asks to watch a video first", ask);
        // peek leaves the queue untouched. A null here shows nothing was started before the video
        // was confirmed.
        assertNull(shadowOf(act[0]).peekNextStartedActivity());

        ask.findViewById(R.id.tv_sure).performClick(); // watch it
        // The start comes later than the tap, so it is polled. peek keeps the intent queued for
        // getNextStartedActivity below.
        TestServer.waitFor(() -> shadowOf(act[0]).peekNextStartedActivity() != null);
        assertDownloadScreen(shadowOf(act[0]).getNextStartedActivity(), reading);
    }
}
