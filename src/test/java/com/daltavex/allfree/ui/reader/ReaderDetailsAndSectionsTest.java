/*
 * Robolectric tests that open the main reader through ReaderHistoryFollowTest.openReader and then
 * drive its views. openReader clears the local tables and waits until the first page has a comic
 * and a read list. One test checks the comic head and the ComicDetailDescDialog against the page's
 * ComicDBean. The other clicks the control bar, reads each started intent from the activity's
 * shadow, then toggles day and night mode twice. Each test signs in with its own number before
 * opening the reader.
 */
package com.daltavex.allfree.ui.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.ComicDBean;
import com.daltavex.allfree.ui.main.SearchNewActivity;
import com.daltavex.allfree.ui.mine.MineActivity;
import com.daltavex.allfree.ui.mine.WelfareCenterActivity;
import com.daltavex.allfree.utils.PreferenceUtil;
import com.daltavex.allfree.view.dialog.ComicDetailDescDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The comic's details and rank tag and the control bar's search, welfare, mine and day / night. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDetailsAndSectionsTest {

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

    /**
     * Reads a TextView's text under parent; if the id is absent the cast passes on null and
     * getText throws NullPointerException.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void theHeadAndTheDetailsShowTheComicWithItsRankTag() throws Exception {
        TestServer.signIn("13900000601");
        // A one-element array lets openReader hand back the activity besides the page it returns.
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = ReaderHistoryFollowTest.openReader(reader);
        ComicDBean comic = page.getComicBean();

        // the strip opens with the comic's head: title, rank from getcomicranktags, sorts, followers
        View head = page.getView().findViewById(R.id.read_head_view);
        assertNotNull(head);
        // The rank tag comes from getcomicranktags, so wait until it is visible before reading it;
        // the pattern accepts any rank number.
        TestServer.waitFor(() -> head.findViewById(R.id.tv_comic_tag_1).getVisibility() == View.VISIBLE);
        String rank = text(head, R.id.tv_comic_tag_1);
        assertTrue(rank, rank.matches("人气榜第\\d+名"));
        assertEquals(comic.getComic_name(), text(head, R.id.tv_comic_title));
        assertEquals("科幻.冒险", text(head, R.id.tv_comic_tag_2));
        // Only VISIBLE fails this check; GONE and INVISIBLE both pass.
        assertTrue("back is only for the dialog reader", head.findViewById(R.id.iv_back).getVisibility() != View.VISIBLE);
        // Tapping more swaps the short description for the full one: the complete view shows and
        // the short view is GONE.
        head.findViewById(R.id.iv_more).performClick();
        assertEquals(View.VISIBLE, head.findViewById(R.id.tv_dec_complete).getVisibility());
        assertEquals(View.GONE, head.findViewById(R.id.tv_dec).getVisibility());

        page.getView().findViewById(R.id.rl_detail).performClick();
        // getLatestDialog returns the dialog shown most recently, so it is read right after the
        // click that opens it.
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof ComicDetailDescDialog);
        assertTrue(details.isShowing());
        // The dialog loads its own rank tag; waiting for it keeps the comparison with the head's
        // rank from reading an empty view.
        TestServer.waitFor(() -> details.findViewById(R.id.tv_comic_tag_1).getVisibility() == View.VISIBLE);
        assertEquals(comic.getComic_name(), text(details.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(comic.getAuthor_name(), text(details.getWindow().getDecorView(), R.id.tv_author));
        assertEquals(rank, text(details.getWindow().getDecorView(), R.id.tv_comic_tag_1));
        assertEquals("科幻.冒险", text(details.getWindow().getDecorView(), R.id.tv_comic_tag_2));
        // The follower tag is total_collect followed by 人追更, so a count of 12 gives 12人追更.
        assertEquals(comic.getTotal_collect() + "人追更", text(details.getWindow().getDecorView(), R.id.tv_comic_tag_3));
        assertEquals(comic.getComic_desc(), text(details.getWindow().getDecorView(), R.id.tv_dec_complete));
    }

    @Test
    public void theControlBarOpensSearchWelfareAndMine() throws Exception {
        TestServer.signIn("13900000602");
        ReaderActivity[] reader = new ReaderActivity[1];
        ReaderPagerFragment page = ReaderHistoryFollowTest.openReader(reader);
        View bar = page.getView().findViewById(R.id.mcv_control);
        // the search box offers a comic from the hot list, and search opens with it
        TestServer.waitFor(() -> !page.getDefault_search().isEmpty());

        // The default search must be loaded first, since the intent's default_search extra has to
        // equal the text the box shows.
        bar.findViewById(R.id.ll_search).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so each click's intent
        // is checked once and in order.
        Intent search = shadowOf(reader[0]).getNextStartedActivity();
        assertEquals(SearchNewActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(text(bar, R.id.tv_search_comic), search.getStringExtra("default_search"));

        bar.findViewById(R.id.rl_make_money).performClick();
        assertEquals(WelfareCenterActivity.class.getName(),
                shadowOf(reader[0]).getNextStartedActivity().getComponent().getClassName());

        bar.findViewById(R.id.rl_mine).performClick();
        assertEquals(MineActivity.class.getName(),
                shadowOf(reader[0]).getNextStartedActivity().getComponent().getClassName());

        // day / night darkens the whole reader and back
        View mask = reader[0].findViewById(R.id.view_mask);
        // Day mode leaves the mask GONE; night mode is shown by making this one mask VISIBLE over
        // the whole reader.
        assertEquals(View.GONE, mask.getVisibility());
        bar.findViewById(R.id.iv_day_night_style).performClick();
        assertFalse(PreferenceUtil.isDayMode());
        assertEquals(View.VISIBLE, mask.getVisibility());
        // Advances the main looper 600 ms, running what the first toggle posted, before tapping
        // the toggle again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        bar.findViewById(R.id.iv_day_night_style).performClick();
        assertTrue(PreferenceUtil.isDayMode());
        assertEquals(View.GONE, mask.getVisibility());
    }
}
