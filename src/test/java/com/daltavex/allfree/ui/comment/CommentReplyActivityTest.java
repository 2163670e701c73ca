/*
 * Drives CommentReplyActivity under Robolectric against the shared TestServer. Comments are seeded
 * through the app's own CommentActRepository as one signed-in user, and the screen is then opened
 * as another user through the same intent a comment link builds. Assertions read rows straight
 * from the screen's RecyclerView. Network work finishes asynchronously, so every check after a
 * user action goes through waitFor, which polls until the condition holds. The user signed in at
 * each postComment call becomes the writer of that comment.
 */
package com.daltavex.allfree.ui.comment;

import static com.daltavex.allfree.TestServer.toast;
import static com.daltavex.allfree.TestServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.CommentPublicRequest;
import com.daltavex.allfree.model.WanResponse;
import com.daltavex.allfree.ui.comment.helper.CommentActRepository;
import com.daltavex.allfree.view.dialog.CommentInputSheetDialog;
import com.daltavex.allfree.view.progress.ProgressLoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** A comment's thread in CommentReplyActivity - the comment, its replies, replying, liking, deleting. */
@RunWith(RobolectricTestRunner.class)
public class CommentReplyActivityTest {

    @Before
    public void setUp() throws Exception {
        // Touches the shared test server before each test so it is running when the repository and
        // the activity make requests.
        TestServer.get();
    }

    /** Opened by id (as a comment link does): the comment heads the thread, a reply is posted and listed, the comment liked. */
    @Test
    public void replyToACommentAndLikeIt() throws Exception {
        TestServer.signIn("13900003101");
        // fatherId 0 makes a top-level comment, and the id returned here is what open passes to
        // the screen.
        String id = postComment("第一话的分镜真好看", 0);
        // Switching user before opening means the reply and the like below come from someone other
        // than the comment's writer.
        TestServer.signIn("13900003102");
        CommentReplyActivity activity = open(id);
        // Position 0 is the thread's own comment, so its text appearing shows that the load by id
        // has finished.
        waitFor(() -> "第一话的分镜真好看".equals(rowText(activity, 0)));

        // Tapping the inline field opens the input sheet rather than accepting text itself; that
        // sheet is then the latest dialog.
        activity.findViewById(R.id.et_content).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof CommentInputSheetDialog);
        ((EditText) sheet.findViewById(R.id.et_content)).setText("同意，线条很干净");
        sheet.findViewById(R.id.tv_send).performClick();
        // The toast only confirms the server took the reply; the reply is not yet listed, which is
        // why the thread is refreshed next.
        waitFor(() -> "发送成功，审核通过后展示".equals(toast()));

        // onRefresh reloads the thread from the server, so the new reply shows up at position 1,
        // under the comment.
        activity.onRefresh();
        waitFor(() -> "同意，线条很干净".equals(rowText(activity, 1))); // what was typed, not the "reply to" placeholder

        // Likes the head comment; a count of 1 afterwards shows the like reached the server and
        // the row was rebound.
        row(activity, 0).findViewById(R.id.iv_flower).performClick();
        waitFor(() -> "1".equals(((TextView) row(activity, 0).findViewById(R.id.tv_flower_num)).getText().toString()));
    }

    /** The writer of a reply can delete it from the thread; the thread's own comment offers no delete. */
    @Test
    public void ownReplyCanBeDeletedButNotTheComment() throws Exception {
        TestServer.signIn("13900003111");
        String id = postComment("结局猜不到", 0);
        TestServer.signIn("13900003112");
        // Parsing the first comment's id into fatherId makes this a reply to it, written by the
        // second user.
        postComment("我也猜不到", Integer.parseInt(id));
        CommentReplyActivity activity = open(id);
        waitFor(() -> "我也猜不到".equals(rowText(activity, 1)));

        // Long-pressing a row opens a PopupWindow menu; for the head comment its delete entry
        // tip_text2 must be GONE.
        row(activity, 0).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, menu.getContentView().findViewById(R.id.tip_text2).getVisibility());
        menu.dismiss();

        row(activity, 1).performLongClick();
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tip_text2).performClick();
        // The row disappearing at position 1 shows the local list dropped the reply; the refresh
        // and settle then confirm the server no longer returns it while the head comment stays.
        waitFor(() -> rowText(activity, 1) == null);
        activity.onRefresh();
        settle();
        assertNull(rowText(activity, 1));
        assertEquals("结局猜不到", rowText(activity, 0));
    }

    /** A comment that does not exist (deleted, or a wrong link) shows the failed state, not a thread. */
    @Test
    public void anUnknownCommentShowsNothing() throws Exception {
        TestServer.signIn("13900003121");
        // An id the server has no comment for, so the load fails instead of producing a thread.
        CommentReplyActivity activity = open("987654");
        ProgressLoadingView loading = activity.findViewById(R.id.loadingView);
        // Waits on the loading view rather than on rows, because a failed load adds none; an empty
        // position 0 then shows nothing was listed.
        waitFor(() -> !loading.isProgress());
        assertNull(rowText(activity, 0));
    }

    // ---- helpers ----

    /** Starts the screen with the intent CommentReplyActivity.startActivity(context, id) builds (as a comment link does). */
    static CommentReplyActivity open(String commentId) {
        // A bare Activity serves only as the context whose startActivity call Robolectric records,
        // so the intent can be taken back out.
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        CommentReplyActivity.Companion.startActivity(from, commentId);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Starting the real screen from the recorded intent means its extras are exactly the ones
        // startActivity put in.
        return Robolectric.buildActivity(CommentReplyActivity.class, intent).setup().get();
    }

    /** Posts a comment on comic 1001 (or a reply to fatherId) as the signed-in user, through the app's repository; returns its id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String postComment(String text, int fatherId) throws Exception {
        CommentPublicRequest request = new CommentPublicRequest();
        request.setSsid(1001);
        // fatherId 0 posts a top-level comment on comic 1001; any other value posts a reply to the
        // comment with that id.
        request.setFatherId(fatherId);
        request.setRelateId("0");
        request.setContent(text);
        CommentActRepository repo = new CommentActRepository();
        // The suspend function is called through runBlocking with a raw Continuation, since Java
        // cannot call it directly; runBlocking returns Object, hence the unchecked cast.
        WanResponse<String> r = (WanResponse<String>) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                (scope, c) -> repo.postAddComment(request, (kotlin.coroutines.Continuation) c));
        assertNotNull(r);
        // A missing id fails with the server's message as the assertion text, so a refused post
        // explains itself.
        assertNotNull(r.getMessage(), r.getData());
        return r.getData();
    }

    /**
     * Measures and lays the list out at a fixed 1080x4000 on every call so that the adapter binds
     * holders; without a layout, findViewHolderForAdapterPosition finds nothing, and a position
     * that is not bound yields null.
     */
    static View row(CommentReplyActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.can_content_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String rowText(CommentReplyActivity activity, int position) {
        View row = row(activity, position);
        // Trimmed text of a row's comment view, or null when the row is absent, which the tests
        // use to check that a row is gone.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_comment)).getText().toString().trim();
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition);
    }
}
