package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.BarrageBean;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.view.danmu.DanmuBackView;
import com.daltavex.allfree.view.danmu.DanmuInfo;
import com.daltavex.allfree.view.dialog.MainDanMuSendDialog;
import com.daltavex.allfree.view.dialog.MainDanMuSettingDialog;
import com.daltavex.allfree.view.other.CustomSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Sending danmu (and the reader's danmu dialogs), showing them on their page, the switch and the settings. */
@RunWith(RobolectricTestRunner.class)
public class ReaderDanmuTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.bindDownLoadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * A danmu sent on a page plays there at once; another reader who reads on into that chapter
     * gets it with the chapter and sees it on the page, with the page's danmu count.
     */
    @Test
    public void sentDanmuPlaysOnItsPageAndReachesOtherReaders() throws Exception {
        TestServer.signIn("13900000801");
        ReaderPagerFragment page = openPage();
        String chapter1 = page.getComicBean().getChapters().get(0).getChapter_id();
        String chapter2 = page.getComicBean().getChapters().get(1).getChapter_id();
        int shown = showPage(page, chapter2, 1);

        Dialog dialog = sendDanmu(page, "这一页画得真好");
        waitFor(() -> "发布成功".equals(toast()));
        assertFalse(dialog.isShowing());
        assertTrue(messages(page, shown).contains("这一页画得真好"));

        TestServer.signIn("13900000802");
        ReaderPagerFragment other = openComic(page.getActivity(), page.getComicBean().getComic_id(), chapter1);
        int otherShown = showPage(other, chapter2, 1);
        waitFor(() -> other.getBarrageMap().containsKey(chapter2 + "_2"));
        other.getRecyclerView().scrollBy(0, 1);
        BarrageBean fetched = other.getBarrageMap().get(chapter2 + "_2");
        assertEquals("这一页画得真好", fetched.getData().get(0).msg);
        assertTrue(messages(other, otherShown).contains("这一页画得真好"));
        assertEquals("1条弹幕", ((TextView) other.getView().findViewById(R.id.tv_damu_count)).getText().toString());
    }

    /** A reader who opens a chapter gets the danmu sent on a page there once that page's picture has loaded. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Fresco decodes the pictures into real bitmaps
    public void danmuOfAPageComeWithItsPicture() throws Exception {
        TestServer.signIn("13900000805");
        ReaderPagerFragment page = openPage();
        String chapter1 = page.getComicBean().getChapters().get(0).getChapter_id();
        showPage(page, chapter1, 0);
        sendDanmu(page, "开场就很精彩");
        waitFor(() -> "发布成功".equals(toast()));

        TestServer.signIn("13900000806");
        ReaderPagerFragment other = openComic(page.getActivity(), page.getComicBean().getComic_id(), chapter1);
        showPage(other, chapter1, 0);
        waitFor(() -> other.getBarrageMap().containsKey(chapter1 + "_1"));
        assertEquals("开场就很精彩", other.getBarrageMap().get(chapter1 + "_1").getData().get(0).msg);
    }

    /** A danmu the server refuses shows its reason and stays in the dialog; a hint caps the input at 20 characters. */
    @Test
    public void refusedDanmuStaysInTheDialogAndInputIsCapped() throws Exception {
        TestServer.signIn("13900000803");
        ReaderPagerFragment page = openPage();

        Dialog dialog = sendDanmu(page, "加微信领福利");
        waitFor(() -> "弹幕含有敏感词，请修改后再发".equals(toast())); // the server's reason
        assertTrue(dialog.isShowing());
        assertTrue(page.getBarrageMap().isEmpty());

        EditText input = dialog.findViewById(R.id.et_content);
        input.setText("一二三四五六七八九十一二三四五六七八九十");
        input.append("多");
        assertEquals(20, input.getText().length());
        assertEquals("最多输入20个字", toast());
    }

    /** Switching danmu off stores it and stops the page; the settings store opacity and speed. */
    @Test
    public void switchAndSettingsAreStoredAndApplied() throws Exception {
        TestServer.signIn("13900000804");
        ReaderPagerFragment page = openPage();
        int shown = showPage(page, page.getComicBean().getChapters().get(0).getChapter_id(), 0);
        sendDanmu(page, "第一话开场");
        waitFor(() -> "发布成功".equals(toast()));
        assertTrue(danmuView(page, shown).isRunning());

        page.getView().findViewById(R.id.iv_danmu_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(DanmuBackView.isShowDanmu());
        assertFalse(danmuView(page, shown).isRunning());
        page.getView().findViewById(R.id.iv_danmu_switch).performClick();
        assertTrue(DanmuBackView.isShowDanmu());
        assertTrue(danmuView(page, shown).isRunning());
        assertTrue(messages(page, shown).contains("第一话开场"));

        page.getView().findViewById(R.id.iv_danmu_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof MainDanMuSettingDialog);
        ((SeekBar) settings.findViewById(R.id.sb_dm_alpha)).setProgress(40);
        waitFor(() -> true);
        CustomSeekBar speed = settings.findViewById(R.id.sb_dm_speed);
        shadowOf(speed).getOnSeekBarChangeListener().onProgressChanged(speed, 4, true);
        assertEquals(40, DanmuBackView.getAlphaDanmu());
        assertEquals(4, DanmuBackView.getSpeedDanmu());
        assertEquals("40%", ((TextView) settings.findViewById(R.id.tv_dm_alpha)).getText().toString());
        assertEquals("很快", ((TextView) settings.findViewById(R.id.tv_dm_speed)).getText().toString());
        assertEquals(0.7f, danmuView(page, shown).alpha, 0.001f);
    }

    // ---- helpers ----

    static ReaderPagerFragment openPage() throws Exception {
        return shown(Robolectric.buildActivity(ReaderActivity.class).setup().get(), 9999);
    }

    /** Opens a comic at a chapter from another screen the way the app's lists do, in ReaderDialogActivity. */
    static ReaderPagerFragment openComic(android.app.Activity from, String comicId, String chapterId) throws Exception {
        java.util.ArrayList<String> ids = new java.util.ArrayList<>();
        ids.add(comicId);
        ReaderDialogActivity.Companion.startActivity(from, ids, 0, chapterId, "book_list");
        ReaderDialogActivity activity = Robolectric.buildActivity(ReaderDialogActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        return shown(activity, 0);
    }

    static ReaderPagerFragment shown(BaseReaderActivity activity, int position) throws Exception {
        ReaderPagerFragment[] page = new ReaderPagerFragment[1];
        waitFor(() -> {
            page[0] = (ReaderPagerFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.makeFragmentName(position));
            return page[0] != null && page[0].getView() != null && page[0].getComicBean() != null
                    && !page[0].scaleAdapter.getChildList().isEmpty();
        });
        return page[0];
    }

    /**
     * Scrolls the strip down until the chapter is loaded, then brings its picture page (0-based) to
     * the top of the screen; returns its position in the strip.
     */
    static int showPage(ReaderPagerFragment page, String chapterId, int itemPosition) throws Exception {
        waitFor(() -> {
            if (index(page, chapterId, itemPosition) >= 0) return true;
            page.getRecyclerView().scrollBy(0, 2000);
            return false;
        });
        int index = index(page, chapterId, itemPosition);
        page.linearLayoutManager.scrollToPositionWithOffset(index, 0);
        waitFor(() -> page.linearLayoutManager.findViewByPosition(index) != null
                && page.getCurrentReadBean() == page.scaleAdapter.getItem(index));
        page.getRecyclerView().scrollBy(0, 1);
        waitFor(() -> true);
        return index;
    }

    static int index(ReaderPagerFragment page, String chapterId, int itemPosition) {
        for (int i = 0; i < page.scaleAdapter.getItemCount(); i++) {
            ReadBean b = page.scaleAdapter.getItem(i);
            if (b.getType() == 0 && chapterId.equals(b.getChapter_id()) && b.getItemPosition() == itemPosition) return i;
        }
        return -1;
    }

    /** Opens the send dialog from the control bar, types the text and taps send. */
    static Dialog sendDanmu(ReaderPagerFragment page, String text) {
        page.getView().findViewById(R.id.tv_danmu_send).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof MainDanMuSendDialog);
        ((EditText) dialog.findViewById(R.id.et_content)).setText(text);
        dialog.findViewById(R.id.tv_send).performClick();
        return dialog;
    }

    /** The danmu view of the page now shown at that position (views are rebound as the strip updates). */
    static DanmuBackView danmuView(ReaderPagerFragment page, int position) {
        return page.linearLayoutManager.findViewByPosition(position).findViewById(R.id.danmu_view);
    }

    static java.util.List<String> messages(ReaderPagerFragment page, int position) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (DanmuInfo d : danmuView(page, position).danmu_list) out.add(d.msg);
        return out;
    }

    /** Like TestServer.waitFor, but the main looper's clock moves on too (the reader loads a page after a delay). */
    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition, 50);
    }
}
