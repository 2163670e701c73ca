/*
 * Drives the downloads screen end to end in Robolectric. A signed-in user on wifi downloads two
 * chapters of comic 1001 and one of 1002 through the bound download service, and the page file
 * paths recorded for 1001 are collected before the screen opens. The test then checks the row's
 * count text and that tapping the row starts the chapter screen with the comic id. In edit mode,
 * selecting the row and confirming the dialog must remove 1001 from the list, the database, the
 * download cache and the disk, while 1002 is kept.
 */
package com.daltavex.allfree.ui.mine;

import static com.daltavex.allfree.ui.detail.DetailDownloadTest.download;
import static com.daltavex.allfree.ui.detail.DetailDownloadTest.onNetwork;
import static com.daltavex.allfree.ui.detail.DetailDownloadTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.constants.Constants;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.DownLoadItemBean;
import com.daltavex.allfree.service.DownLoadService;
import com.daltavex.allfree.ui.adapter.MyDownloadAdapter;
import com.daltavex.allfree.ui.detail.DetailDownLoadingActivity;
import com.daltavex.allfree.utils.DownCacheUtils;
import com.daltavex.allfree.view.dialog.GeneralDialog;
import com.daltavex.allfree.view.toolbar.MyToolBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** My downloads - the offline comics, opening one, deleting one with its files. */
@RunWith(RobolectricTestRunner.class)
public class MyDownloadActivityTest {

    @Test
    public void listsTheOfflineComicsOpensOneAndDeletesOneWithItsFiles() throws Exception {
        TestServer.signIn("13900000402");
        DownLoadService service = TestServer.bindDownLoadService();
        onNetwork(ConnectivityManager.TYPE_WIFI);
        download(service, "1001", 2);
        download(service, "1002", 1);
        List<String> files = new ArrayList<>();
        // The paths are gathered now because the item rows are deleted later; each item's paths
        // field holds its page files joined by Constants.SPLIT.
        for (DownLoadItemBean item : KODE.INSTANCE.getDBA().downloadItemDao().loadByComicId("1001")) {
            for (String p : item.getPaths().split(Constants.SPLIT)) files.add(p);
        }

        MyDownLoadActivity mine = Robolectric.buildActivity(MyDownLoadActivity.class).setup().get();
        RecyclerView list = mine.findViewById(R.id.can_content_view);
        MyDownloadAdapter adapter = (MyDownloadAdapter) list.getAdapter();
        TestServer.waitFor(() -> adapter.getItemCount() == 2);
        // The order of the two rows is not fixed, so the index of 1001 is looked up in the
        // adapter's list instead of being assumed to be 0.
        int first = adapter.getList().get(0).getComic_id().equals("1001") ? 0 : 1;
        // Both chapters requested for 1001 are downloaded, so the count reads (2/2).
        assertTrue(text(row(list, first), R.id.tv_count).startsWith("已完成 (2/2)"));

        // Outside edit mode a tap on the row's root opens the comic's chapter screen.
        row(list, first).findViewById(R.id.rl_root).performClick();
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(DetailDownLoadingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("1001", open.getStringExtra("comic_id"));

        ((MyToolBar) mine.findViewById(R.id.toolbar)).getTv_right().performClick(); // edit
        // After the toolbar's right button turns on edit mode, the same tap selects the row
        // instead of opening it; rl_delete then asks for confirmation in a GeneralDialog.
        row(list, first).findViewById(R.id.rl_root).performClick();
        mine.findViewById(R.id.rl_delete).performClick();
        dialog().findViewById(R.id.tv_sure).performClick();
        // Deletion finishes asynchronously, so the test polls until only one row is left.
        TestServer.waitFor(() -> adapter.getItemCount() == 1);

        assertEquals("1002", adapter.getList().get(0).getComic_id());
        assertNull(KODE.INSTANCE.getDBA().downloadDao().load("1001"));
        assertTrue(KODE.INSTANCE.getDBA().downloadItemDao().loadByComicId("1001").isEmpty());
        assertNull(DownCacheUtils.Companion.getComicBeanFromDownLoad("1001"));
        // Eleven paths in all, six and five for the two chapters, so the loop below really checks
        // page files and cannot pass on an empty list.
        assertEquals(6 + 5, files.size()); // every page of both chapters
        for (String p : files) assertFalse(p, new File(p).exists());
        assertEquals(1, KODE.INSTANCE.getDBA().downloadItemDao().loadByComicId("1002").size()); // the other one stays
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first GeneralDialog that is still showing among every dialog Robolectric has
     * recorded, so a dismissed one is skipped; the test fails if none is open.
     */
    private static GeneralDialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof GeneralDialog && d.isShowing()) return (GeneralDialog) d;
        }
        throw new AssertionError("no dialog");
    }
}
