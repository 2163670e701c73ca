/*
 * Walks a signed-in reader from the comic details dialog into the author dialog and checks that
 * dialog against the comic being read: its name, its tag and a description naming the comic. It
 * then taps that comic in the author's work list and checks that a ReaderDialogActivity is
 * started, holding the list's comic ids and the tapped comic's index. openPage and waitFor come
 * from ReaderDanmuTest.
 */
package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.ui.reader.ReaderDanmuTest.openPage;
import static com.daltavex.allfree.ui.reader.ReaderDanmuTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.ComicDBean;
import com.daltavex.allfree.view.dialog.ComicDetailAuthorDialog;
import com.daltavex.allfree.view.dialog.ComicDetailDescDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The reader's author dialog, reached from the comic details (getcomicinfo_role_detail). */
@RunWith(RobolectricTestRunner.class)
public class ReaderAuthorDialogTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.bindDownLoadService();
        // Grants READ_PHONE_STATE to the Robolectric application before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The author link shows the author with their comics; tapping one reads the author's comics. */
    @Test
    public void authorLinkShowsTheAuthorAndOpensTheirComics() throws Exception {
        TestServer.signIn("13900000921");
        ReaderPagerFragment page = openPage();
        ComicDBean comic = page.getComicBean();

        page.getView().findViewById(R.id.rl_detail).performClick();
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details instanceof ComicDetailDescDialog);
        details.findViewById(R.id.tv_author).performClick();
        Dialog author = ShadowDialog.getLatestDialog();
        assertTrue(author instanceof ComicDetailAuthorDialog);

        // Polls rather than reading once, and waitFor also moves the main looper's clock 50 ms per
        // try. The test passes only when tv_name equals the author name of the comic shown.
        waitFor(() -> comic.getAuthor_name().equals(((TextView) author.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("作者", ((TextView) author.findViewById(R.id.tv_tag)).getText().toString());
        // The description must name the comic in 《》 marks, for example 《name》.
        assertTrue(((TextView) author.findViewById(R.id.tv_dec_complete)).getText().toString().contains("《" + comic.getComic_name() + "》"));

        RecyclerView works = author.findViewById(R.id.recycler);
        // A RecyclerView has no child rows until it is measured and laid out. An exact 1080x1920
        // pass makes it bind the rows that fit.
        works.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        works.layout(0, 0, 1080, 1920);
        View tapped = null;
        // Keeps the last row whose title equals the comic's name. If no row matches, tapped stays
        // null and the tap below throws.
        for (int i = 0; i < works.getChildCount(); i++) {
            View item = works.getChildAt(i);
            if (comic.getComic_name().equals(((TextView) item.findViewById(R.id.tv_title)).getText().toString())) tapped = item;
        }
        tapped.performClick();
        Intent next = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(ReaderDialogActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> ids = next.getStringArrayListExtra("comic_ids");
        // The started intent carries one id per item in the work list.
        assertEquals(works.getAdapter().getItemCount(), ids.size());
        // The "postion" extra is the tapped row's index into comic_ids. Its -1 default would make
        // get throw if the extra were absent.
        assertEquals(comic.getComic_id(), ids.get(next.getIntExtra("postion", -1)));
    }
}
