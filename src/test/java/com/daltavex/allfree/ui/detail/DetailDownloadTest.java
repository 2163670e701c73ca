/*
 * Exercises the chapter picker (DetailDownLoadActivity), the bound DownLoadService and the
 * per-comic downloads screen (DetailDownLoadingActivity) against the test server. Results are then
 * checked in the app database through KODE's DAOs and on disk. Each test sets the network type
 * first, because the picker asks before downloading on mobile data and not on WiFi. The service
 * downloads asynchronously, so waitUntilIdle polls its status and queue before the database is
 * read. The public static fixtures are shared with other download tests, and they work on the
 * service bound in setUp.
 */
package com.daltavex.allfree.ui.detail;

import static com.daltavex.allfree.TestServer.toast;
import static com.daltavex.allfree.TestServer.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.ext.utils.Utils;
import com.daltavex.allfree.model.ChapterBean;
import com.daltavex.allfree.model.ComicDBean;
import com.daltavex.allfree.model.DownLoadItemBean;
import com.daltavex.allfree.model.DownloadBean;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.service.DownLoadService;
import com.daltavex.allfree.ui.detail.repository.DetailDownLoadActRepository;
import com.daltavex.allfree.ui.reader.ReaderDialogActivity;
import com.daltavex.allfree.ui.reader.ReaderPagerFragment;
import com.daltavex.allfree.utils.DownCacheUtils;
import com.daltavex.allfree.utils.FileHelper;
import com.daltavex.allfree.view.dialog.GeneralDialog;
import com.daltavex.allfree.view.toolbar.MyToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Choosing chapters to download, the download service, one comic's downloads. */
@RunWith(RobolectricTestRunner.class)
public class DetailDownloadTest {
    /**
     * Bound again in setUp for every test; the picker hands its work to this service, and
     * waitUntilIdle watches it.
     */
    private DownLoadService service;

    @Before
    public void setUp() throws Exception {
        // A signed-in user is in place before the service is bound and before any screen opens.
        TestServer.signIn("13900000401");
        service = TestServer.bindDownLoadService();
    }

    @Test
    public void chosenChaptersAreDownloadedOnMobileDataAfterAskingAndTheDownloadsScreenOpens() throws Exception {
        // Mobile data, so pressing download must ask before anything starts.
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        // Comic 1001 with 100101 as the chapter being read; the rows at positions 1 and 2 are the
        // two chapters chosen for download.
        DetailDownLoadActivity pick = openPicker("1001", "100101");
        RecyclerView grid = pick.findViewById(R.id.can_content_view);
        row(grid, 1).findViewById(R.id.rl_root).performClick();
        row(grid, 2).findViewById(R.id.rl_root).performClick();
        // The button text is the sure-string formatted with the number of chosen chapters, 2 after
        // these two taps.
        assertEquals(pick.getString(R.string.detail_comic_download_sure, 2), text(pick, R.id.tv_download));

        pick.findViewById(R.id.rl_download).performClick();
        GeneralDialog ask = dialog(GeneralDialog.class);
        assertNotNull("mobile data: asks first", ask);
        // Nothing may be started while the question is open; only confirming with tv_sure opens
        // the downloads screen.
        assertNull(shadowOf(pick).peekNextStartedActivity());
        ask.findViewById(R.id.tv_sure).performClick();

        Intent next = shadowOf(pick).getNextStartedActivity();
        // The confirm starts DetailDownLoadingActivity carrying the comic id, and that intent is
        // replayed to build the screen.
        assertEquals(DetailDownLoadingActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("comic_id"));
        DetailDownLoadingActivity screen = Robolectric.buildActivity(DetailDownLoadingActivity.class, next).setup().get();
        RecyclerView rows = screen.findViewById(R.id.can_content_view);
        // Lets the service empty its queue first, so the screen and the database reflect finished
        // work.
        waitUntilIdle(service);
        // the downloads screen follows the download: rows, cached size and the start/pause-all button
        TestServer.waitFor(() -> text(screen, R.id.tv_download).equals("全部开始"));
        assertTrue(((TextView) row(rows, 0).findViewById(R.id.tv_status)).getText().toString().startsWith("已完成"));
        // Both chosen chapters must now be stored with status 4, the same status value that
        // download checks.
        List<DownLoadItemBean> done = KODE.INSTANCE.getDBA().downloadItemDao().loadByComicIdAndStatus("1001", 4);
        assertEquals(2, done.size());
        for (DownLoadItemBean item : done) {
            // paths joins every saved page file with Constants.SPLIT; 100102 has 5 pages and the
            // other chosen chapter has 7, and each file must be non-empty.
            String[] paths = item.getPaths().split(com.daltavex.allfree.constants.Constants.SPLIT);
            assertEquals(item.getChapter_id().equals("100102") ? 5 : 7, paths.length); // every page
            for (String p : paths) assertTrue(p, new File(p).length() > 0);
        }
        DownloadBean comic = KODE.INSTANCE.getDBA().downloadDao().load("1001");
        // The comic's own record must hold STATUS_DOWNLOAD, a count of 2 downloaded chapters and
        // the comic's name.
        assertEquals(DownLoadService.STATUS_DOWNLOAD, comic.getStatus());
        assertEquals(2, comic.getComic_down_count());
        assertEquals("星河邮差", comic.getComic_name());
        // The total-size line is the cache-zone string filled with the stored byte size converted
        // by FileHelper.byteToMB, so the screen and the database must agree.
        assertEquals(screen.getString(R.string.download_comic_cache_zone, FileHelper.getInstance().byteToMB(comic.getComic_size())), text(screen, R.id.tv_total_size));
    }

    @Test
    public void aChapterTheServerNoLongerHasFailsAndTheNextOneStillDownloads() throws Exception {
        // WiFi, so pressing download starts at once with no question.
        onNetwork(ConnectivityManager.TYPE_WIFI);
        ComicDBean comic = comicData("1002");
        // A Gson round trip gives an independent copy of the first chapter, so changing its id and
        // ordernum leaves the real chapter as it is.
        ChapterBean gone = KODE.INSTANCE.getGSONA().fromJson(KODE.INSTANCE.getGSONA().toJson(comic.getChapters().get(0)), ChapterBean.class);
        gone.setChapter_id("100299"); // taken down since the reader loaded the comic
        gone.setOrdernum(99);
        comic.getChapters().add(0, gone);
        // Publishing the edited comic through App's mComicBean puts the unknown chapter into the
        // picker's list, where it is chosen below as row 0.
        App.INSTANCE.getMComicBean().setValue(comic);

        // An empty read chapter id means no chapter is marked as being read.
        DetailDownLoadActivity pick = openPicker("1002", "");
        RecyclerView grid = pick.findViewById(R.id.can_content_view);
        row(grid, 0).findViewById(R.id.rl_root).performClick();
        row(grid, 1).findViewById(R.id.rl_root).performClick();
        pick.findViewById(R.id.rl_download).performClick(); // WiFi: no question
        waitUntilIdle(service);

        // The unknown chapter ends with the no-network toast and STATUS_FAIL_DOWN, while the real
        // chapter behind it still reaches STATUS_DOWNLOAD, so one failure does not stop the queue.
        assertEquals(pick.getString(R.string.down_fail_no_net), toast());
        DownLoadItemBean failed = KODE.INSTANCE.getDBA().downloadItemDao().loadByComicIdAndChapterId("1002", "100299");
        assertEquals(DownLoadService.STATUS_FAIL_DOWN, failed.getStatus());
        // After the insert at index 0, index 1 holds the comic's original first chapter.
        DownLoadItemBean next = KODE.INSTANCE.getDBA().downloadItemDao().loadByComicIdAndChapterId("1002", comic.getChapters().get(1).getChapter_id());
        assertEquals(DownLoadService.STATUS_DOWNLOAD, next.getStatus());
    }

    @Test
    public void downloadsScreenOpensAFinishedChapterAndDeletesTheSelectionWithItsFiles() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        download(service, "1003", 2);
        // Keeps both chapter rows, with their paths, so the files of whichever chapter gets
        // deleted can be checked later.
        List<DownLoadItemBean> before = KODE.INSTANCE.getDBA().downloadItemDao().loadByComicIdAndStatus("1003", 4);
        DetailDownLoadingActivity screen = Robolectric.buildActivity(DetailDownLoadingActivity.class,
                new Intent().putExtra("comic_id", "1003").putExtra("comic_name", "c")).setup().get();
        RecyclerView rows = screen.findViewById(R.id.can_content_view);
        // Opened directly with the same extras the picker would pass; the wait is for both
        // downloaded chapters to be listed.
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 2);

        row(rows, 0).findViewById(R.id.rl_root).performClick(); // finished: read it
        // The started intent must be for ReaderDialogActivity.
        Intent read = shadowOf(screen).getNextStartedActivity();
        assertEquals(ReaderDialogActivity.class.getName(), read.getComponent().getClassName());

        ((MyToolBar) screen.findViewById(R.id.toolbar)).getTv_right().performClick(); // edit
        // In edit mode a tap selects the row instead of opening it, and rl_download deletes the
        // selection once the dialog is confirmed.
        row(rows, 0).findViewById(R.id.rl_root).performClick();
        screen.findViewById(R.id.rl_download).performClick();
        dialog(GeneralDialog.class).findViewById(R.id.tv_sure).performClick();
        // Deletion shows first as the DAO dropping to one row, then as the screen leaving edit
        // mode with one row left.
        TestServer.waitFor(() -> KODE.INSTANCE.getDBA().downloadItemDao().loadByComicId("1003").size() == 1);
        TestServer.waitFor(() -> "缓存更多".equals(text(screen, R.id.tv_select_all))); // edit mode left
        assertEquals(1, rows.getAdapter().getItemCount());
        // The delete is also announced through App's dataIntent with the ACTION_DOWNLOAD_DELETE
        // action.
        assertEquals("ACTION_DOWNLOAD_DELETE", App.INSTANCE.getDataIntent().getValue().getAction());

        // Which chapter sat at row 0 is not fixed here, so the deleted one is found as the chapter
        // whose row no longer loads; its page files must be gone and the comic's count must be
        // down to 1.
        DownLoadItemBean deleted = null;
        for (DownLoadItemBean b : before) {
            if (KODE.INSTANCE.getDBA().downloadItemDao().loadByComicIdAndChapterId("1003", b.getChapter_id()) == null) deleted = b;
        }
        assertNotNull(deleted);
        for (String p : deleted.getPaths().split(com.daltavex.allfree.constants.Constants.SPLIT)) assertFalse(p, new File(p).exists());
        assertEquals(1, KODE.INSTANCE.getDBA().downloadDao().load("1003").getComic_down_count());

        ((MyToolBar) screen.findViewById(R.id.toolbar)).getTv_right().performClick(); // edit again: the rest, all of it
        // Select all on the remaining chapter and delete: the list empties, the loading view
        // shows, and the comic's record, its chapter rows and its cached comic bean are all
        // removed.
        screen.findViewById(R.id.rl_select_all).performClick();
        screen.findViewById(R.id.rl_download).performClick();
        dialog(GeneralDialog.class).findViewById(R.id.tv_sure).performClick();
        TestServer.waitFor(() -> rows.getAdapter().getItemCount() == 0 && screen.findViewById(R.id.loadingView).getVisibility() == View.VISIBLE);
        assertTrue(KODE.INSTANCE.getDBA().downloadItemDao().loadByComicId("1003").isEmpty());
        assertNull(KODE.INSTANCE.getDBA().downloadDao().load("1003"));
        assertNull(DownCacheUtils.Companion.getComicBeanFromDownLoad("1003"));
    }

    @Test
    public void aPausedChapterReadOnlineShowsEachServerPageOnce() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        DetailDownLoadActivity pick = openPicker("1004", "");
        RecyclerView grid = pick.findViewById(R.id.can_content_view);
        row(grid, 0).findViewById(R.id.rl_root).performClick(); // 100401 and 100403, 5 pages each
        row(grid, 2).findViewById(R.id.rl_root).performClick();
        pick.findViewById(R.id.rl_download).performClick();
        DetailDownLoadingActivity screen = Robolectric.buildActivity(DetailDownLoadingActivity.class, shadowOf(pick).getNextStartedActivity()).setup().get();
        // Waits until downloads are running and the button offers pausing all, then pauses them
        // before the queue finishes.
        TestServer.waitFor(() -> text(screen, R.id.tv_download).equals("全部暂停"));
        screen.findViewById(R.id.rl_download).performClick(); // pause all before the queue is done
        // The first chapter left paused is the one read online below.
        String paused = KODE.INSTANCE.getDBA().downloadItemDao().loadByComicIdAndStatus("1004", DownLoadService.STATUS_PAUSE).get(0).getChapter_id();

        ArrayList<String> ids = new ArrayList<>();
        ids.add("1004");
        // Builds the reader intent the way the app does and replays it, opening the paused chapter
        // of 1004.
        ReaderDialogActivity.Companion.startActivity(screen, ids, 0, paused, "book_list"); // read it online
        ReaderDialogActivity reader = Robolectric.buildActivity(ReaderDialogActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        List<ReadBean> strip = new ArrayList<>();
        // Polls the first pager fragment, copying its adapter's items each time, until the
        // chapter's end item appears; 20 is the limit passed to the wait.
        TestServer.waitFor(() -> {
            ReaderPagerFragment page = (ReaderPagerFragment) reader.getSupportFragmentManager().findFragmentByTag(reader.makeFragmentName(0));
            if (page == null || page.getView() == null) return false;
            strip.clear();
            strip.addAll(page.scaleAdapter.getChildList());
            return strip.stream().anyMatch(b -> b.getType() == 20); // the chapter's end item
        }, 20);
        // Counts the type-0 items of the paused chapter; exactly 5 means each server page is shown
        // once and nothing from the partial download is added.
        assertEquals("the server's 5 pages, nothing left over from the download", 5, strip.stream().filter(b -> paused.equals(b.getChapter_id()) && b.getType() == 0).count());
    }

    // ---- fixtures (also used by MyDownloadActivityTest) ----

    /** Sets the device's active network (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE). */
    public static void onNetwork(int type) {
        // Robolectric's shadow ConnectivityManager is set to report a connected network of the
        // given type.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Downloads the first chapters of a comic through the service, as the chapter picker has it do. */
    public static void download(DownLoadService service, String comicId, int chapters) throws Exception {
        // Fetches the comic through the repository, then builds download items for its first
        // chapters in list order, setting the comic id and name on each.
        ComicDBean comic = comicData(comicId);
        List<DownLoadItemBean> list = new ArrayList<>();
        for (int k = 0; k < chapters; k++) {
            DownLoadItemBean item = Utils.chapterToDownloadBean(comic.getChapters().get(k));
            item.setComic_id(comicId);
            item.setComic_name(comic.getComic_name());
            list.add(item);
        }
        // Hands the items to the service and waits; this fails unless every requested chapter ends
        // with status 4.
        service.startComic(list, comic);
        waitUntilIdle(service);
        assertEquals(chapters, KODE.INSTANCE.getDBA().downloadItemDao().loadByComicIdAndStatus(comicId, 4).size());
    }

    /** Waits until the download service has worked through its queue. */
    public static void waitUntilIdle(DownLoadService service) throws Exception {
        // Both the service's current status and its pending map must show no work; 100 is the
        // limit passed to the wait.
        TestServer.waitFor(() -> service.getCurrentStatus() == DownLoadService.STATUS_NO_DOWN
                && service.getDownLoadMapSet().isEmpty(), 100);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static ComicDBean comicData(String comicId) throws Exception {
        DetailDownLoadActRepository repo = new DetailDownLoadActRepository();
        // The same runBlocking bridge used for suspend calls; only the response's data is
        // returned.
        com.daltavex.allfree.model.WanResponse<ComicDBean> r = (com.daltavex.allfree.model.WanResponse<ComicDBean>) BuildersKt.runBlocking(
                EmptyCoroutineContext.INSTANCE, (scope, c) -> repo.getComicBean(comicId, (kotlin.coroutines.Continuation) c));
        return r.getData();
    }

    static DetailDownLoadActivity openPicker(String comicId, String readChapterId) throws Exception {
        // Opens with the comic id, a fixed name and the chapter being read, then waits for at
        // least 3 chapter rows, since the tests click up to row 2.
        DetailDownLoadActivity pick = Robolectric.buildActivity(DetailDownLoadActivity.class, new Intent()
                .putExtra("comic_id", comicId).putExtra("comic_name", "星河邮差").putExtra("read_chapter_id", readChapterId)).setup().get();
        RecyclerView grid = pick.findViewById(R.id.can_content_view);
        TestServer.waitFor(() -> grid.getAdapter().getItemCount() >= 3);
        return pick;
    }

    /** The k-th row of a list, laid out as on screen. */
    public static View row(RecyclerView list, int k) {
        // Runs pending main-looper work first so adapter updates posted there reach the list, then
        // lays it out at 1080x1920; a row that is not laid out comes back null.
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getLayoutManager().findViewByPosition(k);
    }

    static String text(android.app.Activity a, int id) {
        // Casts the view to TextView, so an id that belongs to another kind of view throws.
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
