/*
 * Opens PreviewImageActivity under native graphics with two test-server image URLs, one existing
 * page and one that does not exist, and checks saving the picture on each page. The first image
 * must reach the disk cache before saving, so the saved file can be compared with it byte for
 * byte. The second image never loads, so saving it must fail.
 */
package com.daltavex.allfree.ui.detail;

import static com.daltavex.allfree.TestServer.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Previewing pictures and saving the one shown to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewImageActivityTest {

    @Test
    public void savesTheShownPictureAndRefusesOneThatDidNotLoad() throws Exception {
        String base = TestServer.get().baseUrl();
        String shown = base + "/img/1001_100101_1.png?quality=middle";
        String broken = base + "/img/1001_100101_99.png?quality=middle"; // no such page
        // The list extra feeds the pager, and the title shows position over count, 1/2 at the
        // start.
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class,
                new Intent().putExtra("list", new ArrayList<>(Arrays.asList(shown, broken)))).setup().get();
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        // Saving copies from the disk cache, so the test waits until the first image has been
        // cached.
        TestServer.waitFor(() -> Utils.getFileFromDiskCache(shown) != null, 50);

        preview.findViewById(R.id.iv_download).performClick();
        assertEquals(preview.getString(R.string.detail_save_success), toast());
        // The saved file sits under the DCIM path and is named from the URL's last segment, query
        // included, with .jpg appended.
        File saved = new File(Utils.getDCIMPath() + "1001_100101_1.png?quality=middle.jpg");
        assertArrayEquals(Files.readAllBytes(Utils.getFileFromDiskCache(shown).toPath()), Files.readAllBytes(saved.toPath()));

        ((ViewPager) preview.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.tv_title)).getText().toString());
        // After paging to the second image the title reads 2/2, and saving the image that never
        // loaded fails.
        preview.findViewById(R.id.iv_download).performClick();
        assertEquals(preview.getString(R.string.detail_save_fail), toast());
    }
}
