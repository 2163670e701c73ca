/*
 * Checks that sharing a comic from the reader's control bar pays the daily share task and raises
 * today's share count. The test uses ReaderRewardsTest's fixtures: openReader to reach a loaded
 * page, closeDialogs to clear dialogs shown on opening, and leaveReaders in tearDown. openShare
 * opens ComicShareDialog and waits for its title, which embeds the comic name and today's share
 * count.
 */
package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.TestServer.toast;
import static com.daltavex.allfree.TestServer.dialog;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.closeDialogs;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.leaveReaders;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.openReader;
import static com.daltavex.allfree.ui.reader.ReaderRewardsTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.view.dialog.ComicShareDialog;
import com.daltavex.allfree.view.dialog.LotteryAwardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Share a comic from the reader's control bar; the daily share task pays for it. */
@RunWith(RobolectricTestRunner.class)
public class ReaderShareTest {

    @Before
    public void setUp() throws Exception {
        // Called before each test, as ReaderRewardsTest does; the permission grant below likewise
        // lets code that checks READ_PHONE_STATE find it granted.
        TestServer.get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        leaveReaders();
    }

    /** Opens the share dialog from the control bar and waits until its title shows today's share count. */
    private static ComicShareDialog openShare(ReaderPagerFragment page, int sharedToday) throws Exception {
        page.requireView().findViewById(R.id.iv_share).performClick();
        ComicShareDialog share = dialog(ComicShareDialog.class);
        // The title holds the comic's name and the count in its full-width brackets; after one
        // share the count part reads 1.
        String title = "分享《" + page.getComicBean().getComic_name() + "》（今日已分享" + sharedToday + "次）";
        TestServer.waitFor(() -> title.equals(text(share.getWindow().getDecorView(), R.id.tv_title)));
        return share;
    }

    @Test
    public void sharingAComicToWeChatPaysTheShareTask() throws Exception {
        TestServer.signIn("13900000241");
        ReaderPagerFragment page = openReader(new ReaderActivity[1]);
        closeDialogs();

        // The first open must show 0 shares today; sharing to WeChat then brings a toast and the
        // award dialog.
        openShare(page, 0).findViewById(R.id.ll_share_wx).performClick();
        TestServer.waitFor(() -> dialog(LotteryAwardDialog.class) != null);
        assertEquals("分享成功", toast());
        assertEquals("恭喜获得10积分", text(dialog(LotteryAwardDialog.class).getWindow().getDecorView(), R.id.tv_get));
        closeDialogs();

        // Reopening is the check that the count went from 0 to 1: the wait inside openShare only
        // succeeds once the title shows 1.
        openShare(page, 1);
    }
}
