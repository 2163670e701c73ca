package com.daltavex.allfree.ui.reader;

import static com.daltavex.allfree.TestServer.toast;
import static com.daltavex.allfree.ui.reader.ReaderDanmuTest.openPage;
import static com.daltavex.allfree.ui.reader.ReaderDanmuTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.view.dialog.CommentDialog;
import com.daltavex.allfree.view.dialog.CommentInputSheetDialog;
import com.daltavex.allfree.view.progress.ProgressLoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The comic's full comment list in CommentDialog, opened from the reader's control bar. */
@RunWith(RobolectricTestRunner.class)
public class ReaderCommentDialogTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.bindDownLoadService();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** A comment posted in the dialog is listed after a refresh with the count, can be liked, and its writer can delete it. */
    @Test
    public void postedCommentIsListedCountedAndLiked() throws Exception {
        TestServer.signIn("13900000911");
        ReaderPagerFragment page = openPage();
        CommentDialog dialog = openComments(page);
        int count = count(dialog);

        send(dialog, "整部漫画的配色都很舒服");
        waitFor(() -> "发送成功，审核通过后展示".equals(toast()));
        dialog.onRefresh();
        waitFor(() -> count(dialog) == count + 1 && row(dialog, "整部漫画的配色都很舒服") != null);

        View row = row(dialog, "整部漫画的配色都很舒服");
        row.findViewById(R.id.iv_flower).performClick();
        waitFor(() -> "1".equals(((TextView) row(dialog, "整部漫画的配色都很舒服").findViewById(R.id.tv_flower_num)).getText().toString()));

        row(dialog, "整部漫画的配色都很舒服").performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tip_text2).performClick();
        waitFor(() -> row(dialog, "整部漫画的配色都很舒服") == null);
        dialog.dismiss();
        assertNull(row(openComments(page), "整部漫画的配色都很舒服"));
    }

    /**
     * The words from sensitivegets stop a comment with two of them before sending; the server's
     * 429 for a second comment within seconds shows "too fast".
     */
    @Test
    public void sensitiveAndTooFastCommentsAreRefused() throws Exception {
        TestServer.signIn("13900000912");
        CommentDialog dialog = openComments(openPage());
        int count = count(dialog);

        send(dialog, "加微信带你刷单");
        assertEquals("内容含有敏感词，请修改后再发送", toast());

        send(dialog, "第一条评论");
        waitFor(() -> "发送成功，审核通过后展示".equals(toast()));
        send(dialog, "紧接着的第二条");
        waitFor(() -> "发送太快了，请稍后再试".equals(toast()));
        dialog.onRefresh();
        waitFor(() -> count(dialog) == count + 1);
    }

    // ---- helpers ----

    /** Taps the control bar's comment button and waits for the list and its count. */
    static CommentDialog openComments(ReaderPagerFragment page) throws Exception {
        page.getView().findViewById(R.id.iv_comment).performClick();
        CommentDialog[] dialog = new CommentDialog[1];
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof CommentDialog) dialog[0] = (CommentDialog) d;
        assertNotNull(dialog[0]);
        // the list has come once the loading view is hidden or shows "empty"; the count comes by its
        // own request (a count under 10 opens the input sheet by itself)
        ProgressLoadingView loading = dialog[0].findViewById(R.id.loadingView);
        waitFor(() -> (loading.getVisibility() != View.VISIBLE || !loading.isProgress())
                && (count(dialog[0]) > 0 || ShadowDialog.getLatestDialog() instanceof CommentInputSheetDialog));
        return dialog[0];
    }

    /** Writes the text in the dialog's input sheet and taps send. */
    static void send(CommentDialog dialog, String text) {
        dialog.findViewById(R.id.et_content).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof CommentInputSheetDialog);
        ((EditText) sheet.findViewById(R.id.et_content)).setText(text);
        sheet.findViewById(R.id.tv_send).performClick();
    }

    /** The count in the title, from "全部评论（n）". */
    static int count(CommentDialog dialog) {
        String all = ((TextView) dialog.findViewById(R.id.tv_comment_count)).getText().toString();
        return Integer.parseInt(all.substring(all.indexOf('（') + 1, all.indexOf('）')));
    }

    /** The list row showing the comment, after laying the list out, or null. */
    static View row(CommentDialog dialog, String text) {
        RecyclerView list = dialog.findViewById(R.id.can_content_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = list.getChildAt(i).findViewById(R.id.tv_comment);
            if (content != null && text.equals(content.getText().toString().trim())) return list.getChildAt(i);
        }
        return null;
    }
}
