package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.TestServer.toast;
import static com.daltavex.allfree.ui.reader.ReaderDanmuTest.openComic;
import static com.daltavex.allfree.ui.reader.ReaderDanmuTest.openPage;
import static com.daltavex.allfree.ui.reader.ReaderDanmuTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.ReadBean;
import com.daltavex.allfree.ui.mine.BindPhoneActivity;
import com.daltavex.allfree.view.dialog.CommentInputSheetDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The chapter-end footer - liking the chapter and its comments (hot list, count, post, like). */
@RunWith(RobolectricTestRunner.class)
public class ReaderChapterEndTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.bindDownLoadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** A like counts once per reader; the second tap is refused, and the next reader adds to it. */
    @Test
    public void chapterLikeCountsOncePerReader() throws Exception {
        TestServer.signIn("13900000901");
        ReaderPagerFragment first = openPage();
        String comic = first.getComicBean().getComic_id();
        String chapter = chapter(first, 2);
        ReadFooterView footer = footer(openComic(first.getActivity(), comic, chapter), chapter);

        footer.findViewById(R.id.ll_chapter_like).performClick();
        waitFor(() -> text(footer, R.id.tv_like_num).matches("\\d+"));
        int likes = Integer.parseInt(text(footer, R.id.tv_like_num));
        footer.findViewById(R.id.ll_chapter_like).performClick();
        assertEquals("您已赞过了", toast());

        TestServer.signIn("13900000902");
        ReadFooterView other = footer(openComic(first.getActivity(), comic, chapter), chapter);
        waitFor(() -> "送花".equals(text(other, R.id.tv_like_num)));
        other.findViewById(R.id.ll_chapter_like).performClick();
        waitFor(() -> String.valueOf(likes + 1).equals(text(other, R.id.tv_like_num)));
    }

    /** A comment posted at the chapter end is counted; the next reader sees it in the hot list and likes it. */
    @Test
    public void chapterCommentIsPostedCountedListedAndLiked() throws Exception {
        TestServer.signIn("13900000903");
        ReaderPagerFragment first = openPage();
        String comic = first.getComicBean().getComic_id();
        String chapter = chapter(first, 1);
        ReadFooterView footer = footer(openComic(first.getActivity(), comic, chapter), chapter);
        int count = commentCount(footer);

        writeComment(footer, "这一话的分镜很有味道");
        waitFor(() -> "发送成功，审核通过后展示".equals(toast()));
        assertEquals(count + 1, commentCount(footer));

        TestServer.signIn("13900000904");
        ReadFooterView other = footer(openComic(first.getActivity(), comic, chapter), chapter);
        assertEquals(count + 1, commentCount(other));
        View row = null;
        ViewGroup rows = other.findViewById(R.id.ll_comments);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("这一话的分镜很有味道".equals(text(rows.getChildAt(i), R.id.tv_content).trim())) row = rows.getChildAt(i);
        }
        View liked = row;
        assertEquals("送花", text(liked, R.id.tv_flower_num));
        liked.findViewById(R.id.iv_flower).performClick();
        waitFor(() -> "1".equals(text(liked, R.id.tv_flower_num)));
    }

    /**
     * Checks: input stops at 500 characters, a comment with sensitive words is refused and not
     * counted, and without a bound phone the user is sent to bind one.
     */
    @Test
    public void overLongSensitiveAndUnboundCommentsAreRefused() throws Exception {
        TestServer.signIn("13900000905");
        ReaderPagerFragment page = openPage();
        ReadFooterView footer = footer(page, page.getComicBean().getChapters().get(0).getChapter_id());
        int count = commentCount(footer);

        footer.findViewById(R.id.tv_send_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        EditText input = sheet.findViewById(R.id.et_content);
        input.setText(new String(new char[500]).replace('\0', '长'));
        input.append("尾");
        assertEquals(500, input.getText().length());
        assertEquals("最多输入500个字", toast());
        sheet.dismiss();

        writeComment(footer, "加微信带你刷单");
        waitFor(() -> "内容含有敏感词，请修改后再发送".equals(toast()));
        assertEquals(count, commentCount(footer));

        App.INSTANCE.getUserInfo().setIsmkxq(0);
        writeComment(footer, "没有绑定手机也想评论");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    /** Scrolls the strip to the chapter's end and returns its footer once its comments have arrived. */
    static ReadFooterView footer(ReaderPagerFragment page, String chapterId) throws Exception {
        int index = -1;
        for (int i = 0; i < page.scaleAdapter.getItemCount(); i++) {
            ReadBean b = page.scaleAdapter.getItem(i);
            if (b.getType() == 20 && chapterId.equals(b.getChapter_id())) index = i;
        }
        int at = index;
        page.linearLayoutManager.scrollToPositionWithOffset(at, 0);
        ReadFooterView[] footer = new ReadFooterView[1];
        waitFor(() -> {
            View item = page.linearLayoutManager.findViewByPosition(at);
            footer[0] = item == null ? null : item.findViewById(R.id.read_foot_view);
            // loaded once the hot list is in; the count comes by its own request
            return footer[0] != null && footer[0].getLoaded()
                    && (((ViewGroup) footer[0].findViewById(R.id.ll_comments)).getChildCount() == 0 || commentCount(footer[0]) > 0);
        });
        return footer[0];
    }

    /** The id of the comic's chapter counted from its end (0 = the last one). */
    static String chapter(ReaderPagerFragment page, int fromEnd) {
        java.util.List<com.daltavex.allfree.model.ChapterBean> all = page.getComicBean().getChapters();
        return all.get(all.size() - 1 - fromEnd).getChapter_id();
    }

    /** The footer's comment count, from "全部评论（n）". */
    static int commentCount(ReadFooterView footer) {
        String all = text(footer, R.id.tv_comment_all);
        return Integer.parseInt(all.substring(all.indexOf('（') + 1, all.indexOf('）')));
    }

    /** Taps "write a comment", types the text and sends it. */
    static void writeComment(ReadFooterView footer, String text) {
        footer.findViewById(R.id.tv_send_comment).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof CommentInputSheetDialog);
        ((EditText) sheet.findViewById(R.id.et_content)).setText(text);
        sheet.findViewById(R.id.tv_send).performClick();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
