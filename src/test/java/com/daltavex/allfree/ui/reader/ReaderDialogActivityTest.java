package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.ui.reader.ReaderActivityTest.openReader;
import static com.daltavex.allfree.ui.reader.ReaderActivityTest.shownPage;
import static com.daltavex.allfree.ui.reader.ReaderActivityTest.strip;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.view.other.CustomViewPager;
import com.daltavex.allfree.view.other.SwipeDirection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** Reading a given list of comics (search, history, follows, push open it). */
@RunWith(RobolectricTestRunner.class)
public class ReaderDialogActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.bindDownLoadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The list opens at the given comic; swiping is limited at the list's last comic. */
    @Test
    public void listOpensAtTheGivenComicAndStopsAtItsEnd() throws Exception {
        TestServer.signIn("13900000111");
        ReaderDialogActivity activity = open(new ArrayList<>(Arrays.asList("1003", "1001", "1004")), 1, "");
        CustomViewPager pager = activity.findViewById(R.id.view_pager);

        assertEquals("1001", shownPage(activity, 10000).getComicBean().getComic_id());
        assertEquals(SwipeDirection.all, pager.getAllowedSwipeDirection());

        pager.setCurrentItem(10001);
        assertEquals("1004", shownPage(activity, 10001).getComicBean().getComic_id());
        assertEquals(SwipeDirection.left, pager.getAllowedSwipeDirection());
    }

    /** One comic with a chapter (a history or download entry) is a single page showing that chapter. */
    @Test
    public void oneComicOpensAtTheGivenChapter() throws Exception {
        TestServer.signIn("13900000112");
        ReaderDialogActivity activity = open(new ArrayList<>(Arrays.asList("1002")), 0, "100203");

        assertEquals(1, activity.adapter.getCount());
        ReaderPagerFragment page = shownPage(activity, 0);
        assertEquals("1002", page.getComicBean().getComic_id());
        for (ReadBean b : strip(page)) assertEquals("100203", b.getChapter_id());
    }

    /** Opens the list from the main reader, as the app's history, search and push entries do. */
    private static ReaderDialogActivity open(ArrayList<String> ids, int position, String chapterId) throws Exception {
        ReaderActivity home = openReader();
        ReaderDialogActivity.Companion.startActivity(home, ids, position, chapterId, "book_list");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ReaderDialogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ReaderDialogActivity.class, intent).setup().get();
    }
}
