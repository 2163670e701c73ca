/*
 * Robolectric tests open ReaderActivity, and in one case ReaderDialogActivity, against TestServer,
 * then follow the ReaderPagerFragment shown at a pager position. Pages are found by the tag from
 * makeFragmentName. The first recommended comic sits at position 9999, and each later comic one
 * position further on. A page's strip is its scaleAdapter's list of ReadBean items, which the
 * tests scroll and inspect. The local waitFor moves the main looper's clock while it waits. await
 * runs the app's suspend repository calls on the test thread to prepare reading history before the
 * reader opens.
 */
package com.daltavex.allfree.ui.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.ChapterBean;
import com.daltavex.allfree.model.CollectionAndHistoryBean;
import com.daltavex.allfree.model.ComicDBean;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.model.WanResponse;
import com.daltavex.allfree.ui.mine.HistoryHelper;
import com.daltavex.allfree.ui.mine.repository.HistoryActRepository;
import com.daltavex.allfree.ui.reader.repository.ReaderPagerFragRepository;
import com.daltavex.allfree.view.dialog.DetailCatalogDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** The recommended feed, reading a comic's strip, the next chapter or comic, the catalogue. */
@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // Binds the download service before any reader opens in the test.
        TestServer.bindDownLoadService();
        // Grants READ_PHONE_STATE to the application before any activity is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** The first recommended comic shows from its first chapter; two swipes on, more ids are fetched. */
    @Test
    public void feedShowsRecommendedComicsAndFetchesMoreNearItsEnd() throws Exception {
        TestServer.signIn("13900000101");
        ReaderActivity activity = openReader();
        List<String> ids = new ArrayList<>(activity.getRecommendComicIds());
        // The feed starts with four recommended ids. Moving two pages on, to 10001, brings in four
        // more, making eight.
        assertEquals(4, ids.size());

        ReaderPagerFragment first = shownPage(activity, 9999);
        ComicDBean comic = first.getComicBean();
        assertEquals(ids.get(0), comic.getComic_id());
        assertEquals(comic.getChapters().get(0).getChapter_id(), strip(first).get(0).getChapter_id());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(10000);
        // Position 10001 is two past 9999, so it shows the third id, ids.get(2).
        pager.setCurrentItem(10001);
        waitFor(() -> activity.getRecommendComicIds().size() == 8);
        assertEquals(ids.get(2), shownPage(activity, 10001).getComicBean().getComic_id());
    }

    /** The first back press only hints; a second one within a second goes to the home screen. */
    @Test
    public void secondBackWithinASecondGoesHome() throws Exception {
        TestServer.signIn("13900000106");
        ReaderActivity activity = openReader();
        // The first back press starts no activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The clock has not moved, so this press falls within the second. It starts the home
        // screen and leaves the reader unfinished.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    /** A comic read before opens at the stored chapter, its pages being the server's images. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the pictures into real bitmaps
    public void comicOpensAtTheStoredChapterWithItsImages() throws Exception {
        TestServer.signIn("13900000102");
        // Fetches comic 1002 and saves its second chapter as read history.
        ComicDBean comic = this.<WanResponse<ComicDBean>>await(c -> new ReaderPagerFragRepository().getComicBean("1002", c)).getData();
        ChapterBean stored = comic.getChapters().get(1);
        HistoryHelper history = new HistoryHelper();
        history.setComicBean(comic);
        history.saveHistoryNet(stored, 2);
        // The history is saved asynchronously, so the test polls the server's read list until it
        // holds a record before opening the reader.
        waitFor(() -> {
            CollectionAndHistoryBean rec = await(c -> new HistoryActRepository().getApiList(c));
            return rec != null && rec.getUser_read() != null && !rec.getUser_read().isEmpty();
        });

        ReaderActivity activity = openReader();
        // Waits for the history list so the page can open at the stored chapter and not at the
        // first.
        waitFor(() -> activity.getHistoryViewModel().getDataList().getValue() != null);
        // Example: if "1002" is the third recommended id, its index is 2 and its position is
        // 10001.
        int position = 9999 + activity.getRecommendComicIds().indexOf("1002");
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        ReaderPagerFragment page = shownPage(activity, position);
        List<ReadBean> list = strip(page);

        // The strip opens with an item of type 10, and every item belongs to the stored chapter.
        // Only the type-0 items carry image URLs, one for each page the chapter counts.
        assertEquals(10, list.get(0).getType());
        List<String> urls = new ArrayList<>();
        for (ReadBean b : list) {
            assertEquals(stored.getChapter_id(), b.getChapter_id());
            if (b.getType() == 0) urls.add(b.getUrl());
        }
        assertEquals(stored.getChapter_img_num(), urls.size());
        // The first page shows its picture: the index placeholder gives way and the page takes the picture's shape.
        page.linearLayoutManager.scrollToPositionWithOffset(1, 0);
        waitFor(() -> list.get(1).getW() > 0);
        View shown = page.linearLayoutManager.findViewByPosition(1);
        assertEquals(View.GONE, shown.findViewById(R.id.tv_index).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.ll_fail).getVisibility());
    }

    /** Error path: a comic the server does not know shows the retry view and no pages. */
    @Test
    public void unknownComicShowsTheRetryView() throws Exception {
        TestServer.signIn("13900000103");
        ArrayList<String> ids = new ArrayList<>();
        ids.add("9090909");
        ReaderActivity home = openReader();
        // The companion builds the intent and the shadow records it. That intent is then used to
        // build the dialog activity by hand.
        ReaderDialogActivity.Companion.startActivity(home, ids, 0, "", "push");
        Intent intent = shadowOf(home).getNextStartedActivity();
        ReaderDialogActivity activity = Robolectric.buildActivity(ReaderDialogActivity.class, intent).setup().get();
        ReaderPagerFragment[] page = new ReaderPagerFragment[1];
        // Page 0 shows the retry button once loading the unknown id has failed.
        waitFor(() -> {
            page[0] = (ReaderPagerFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.makeFragmentName(0));
            return page[0] != null && page[0].getView() != null
                    && page[0].getView().findViewById(R.id.btn_try_again).getVisibility() == View.VISIBLE;
        });
        // A failed load leaves the page with no comic and no strip items.
        assertEquals(null, page[0].getComicBean());
        assertTrue(page[0].scaleAdapter.getChildList().isEmpty());
    }

    /** Scrolling to a chapter's end appends the next chapter; after the last one comes the next comic. */
    @Test
    public void chapterEndLoadsTheNextChapterAndThenTheNextComic() throws Exception {
        TestServer.signIn("13900000104");
        ReaderActivity activity = openReader();
        List<String> ids = new ArrayList<>(activity.getRecommendComicIds());
        ReaderPagerFragment page = shownPage(activity, 9999);
        List<ChapterBean> chapters = page.getComicBean().getChapters();
        RecyclerView strip = page.getRecyclerView();

        // Each pass scrolls far down until the next chapter of the first comic appears in the
        // strip. Because the first item stays chapter 0, chapters are appended and not replaced.
        for (ChapterBean next : chapters.subList(1, chapters.size())) {
            waitFor(() -> {
                strip.scrollBy(0, 20000);
                return contains(page, ids.get(0), next.getChapter_id());
            });
        }
        assertEquals(chapters.get(0).getChapter_id(), strip(page).get(0).getChapter_id());

        // Past the last chapter, the page moves to the second recommended comic. Every item must
        // then belong to it, so the old strip is replaced and not extended.
        waitFor(() -> {
            strip.scrollBy(0, 20000);
            if (!ids.get(1).equals(page.getComic_id())) return false;
            for (ReadBean b : strip(page)) if (!ids.get(1).equals(b.getComicId())) return false;
            return true;
        });
        assertEquals(ids.get(1), page.getComicBean().getComic_id());
    }

    /** The catalogue lists the chapters; choosing one replaces the strip with that chapter. */
    @Test
    public void catalogueJumpsToTheChosenChapter() throws Exception {
        TestServer.signIn("13900000105");
        ReaderActivity activity = openReader();
        ReaderPagerFragment page = shownPage(activity, 9999);
        List<ChapterBean> chapters = page.getComicBean().getChapters();

        page.getView().findViewById(R.id.rl_catalog).performClick();
        // The catalogue click shows the newest dialog, which must be DetailCatalogDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DetailCatalogDialog);
        RecyclerView grid = dialog.findViewById(R.id.can_content_view);
        waitFor(() -> grid.getAdapter().getItemCount() == chapters.size());
        // The grid creates view holders only after it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition would find nothing to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        ChapterBean chosen = chapters.get(2);
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.rl_root).performClick();

        // Choosing a chapter closes the dialog and replaces the strip. The strip then starts with
        // the type-10 item and holds only the third chapter's items.
        assertFalse(dialog.isShowing());
        waitFor(() -> chosen.getChapter_id().equals(strip(page).get(0).getChapter_id()));
        List<ReadBean> list = strip(page);
        assertEquals(10, list.get(0).getType());
        for (ReadBean b : list) assertEquals(chosen.getChapter_id(), b.getChapter_id());
    }

    // ---- helpers ----

    /** Like TestServer.waitFor, but the main looper's clock moves on too (the pages load after a delay). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Passes 50 as the second argument, the form that also moves the main looper's clock.
        TestServer.waitFor(condition, 50);
    }

    /** Starts ReaderActivity the way CoverActivity does and waits for the recommended ids. */
    static ReaderActivity openReader() throws Exception {
        ReaderActivity activity = Robolectric.buildActivity(ReaderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class)).setup().get();
        // Recommended ids arrive asynchronously, and pages need them, so the reader counts as open
        // only once the list is non-empty.
        waitFor(() -> !activity.getRecommendComicIds().isEmpty());
        return activity;
    }

    /** The page at the pager position once it shows a comic's strip. */
    static ReaderPagerFragment shownPage(BaseReaderActivity activity, int position) throws Exception {
        // A one-slot array lets the lambda hand the found fragment back, since a local variable
        // captured by a lambda must be effectively final.
        ReaderPagerFragment[] page = new ReaderPagerFragment[1];
        waitFor(() -> {
            page[0] = (ReaderPagerFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag(activity.makeFragmentName(position));
            // The fragment, its view, its comic and a non-empty strip must all be present. A page
            // that exists but is still loading keeps the wait going.
            return page[0] != null && page[0].getView() != null && page[0].getComicBean() != null
                    && !strip(page[0]).isEmpty();
        });
        return page[0];
    }

    static List<ReadBean> strip(ReaderPagerFragment page) {
        // Returns the adapter's own list, so a list kept from an earlier call may change as the
        // page loads more.
        return page.scaleAdapter.getChildList();
    }

    static boolean contains(ReaderPagerFragment page, String comicId, String chapterId) {
        // True when any strip item matches both the comic id and the chapter id.
        for (ReadBean b : strip(page)) {
            if (comicId.equals(b.getComicId()) && chapterId.equals(b.getChapter_id())) return true;
        }
        return false;
    }

    /**
     * Stands in for a Kotlin suspend function: it takes the continuation and returns the result or
     * a suspension marker.
     */
    private interface Suspended<T> {
        Object call(Continuation<? super T> c) throws Exception;
    }

    /** Runs one of the app's suspend functions to its end on this thread. */
    @SuppressWarnings("unchecked")
    private <T> T await(Suspended<T> f) throws Exception {
        // runBlocking's lambda cannot throw checked exceptions, so any exception from the call is
        // wrapped in a RuntimeException.
        return (T) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, c) -> {
            try {
                return f.call((Continuation<? super T>) c);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
