/*
 * One Robolectric test of the help centre for a user with no feedback. It checks the four hot
 * questions and expands one to show its answer. It then follows the link to send feedback and
 * opens a category from the footer row, checking that the category screen lists only that
 * category's questions. rowWith finds an attached row by its title, or finds the footer row when
 * given null.
 */
package com.daltavex.allfree.ui.mine;

import static com.daltavex.allfree.ui.mine.FeedbackTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The help centre's hot questions, a category's questions, and the way to send feedback. */
@RunWith(RobolectricTestRunner.class)
public class HelpCenterActivityTest {

    @Test
    public void hotQuestionsOpenTheirAnswersAndACategoryListsItsOwn() throws Exception {
        // A fresh number has sent no feedback, so the unread dot must stay hidden.
        TestServer.signIn("13900000404");
        UserFeedBackNewActivity help = Robolectric.buildActivity(UserFeedBackNewActivity.class).setup().get();
        RecyclerView list = help.findViewById(R.id.can_content_view);
        TestServer.waitFor(() -> texts(list, R.id.tv_title).size() == 4);
        assertEquals(List.of("积分有什么用？", "如何下载漫画离线看？", "如何删除已下载的漫画？", "看漫画时卡顿怎么办？"), texts(list, R.id.tv_title));
        assertEquals(View.GONE, help.findViewById(R.id.view_tips).getVisibility()); // no feedback yet

        View second = rowWith(list, "如何下载漫画离线看？");
        // Tapping the title expands the answer; the row is looked up again afterwards because the
        // list may rebind its views on the change.
        second.findViewById(R.id.rl_title).performClick();
        View answer = rowWith(list, "如何下载漫画离线看？").findViewById(R.id.tv_content);
        assertEquals(View.VISIBLE, answer.getVisibility());
        assertEquals("在目录中点击“批量下载”，选择章节后开始下载，可在“我的-我的下载”查看。", ((android.widget.TextView) answer).getText().toString());

        help.findViewById(R.id.rl_to_feedback).performClick();
        assertEquals(MyFeedbackSendActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        // A null title selects the footer row, the one holding ll_q2.
        rowWith(list, null).findViewById(R.id.ll_q2).performClick(); // footer: 日常操作
        Intent category = shadowOf(help).getNextStartedActivity();
        assertEquals(UserFeedBackNewMoreActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("日常操作", category.getStringExtra("title"));
        // Building the screen from the captured intent hands it the same title extra.
        UserFeedBackNewMoreActivity more = Robolectric.buildActivity(UserFeedBackNewMoreActivity.class, category).setup().get();
        RecyclerView questions = more.findViewById(R.id.can_content_view);
        TestServer.waitFor(() -> texts(questions, R.id.tv_title).size() == 3);
        assertEquals(List.of("如何下载漫画离线看？", "如何删除已下载的漫画？", "如何修改昵称？"), texts(questions, R.id.tv_title));
    }

    /** The row whose title is this text (null: the footer, the row with the category links). */
    private static View rowWith(RecyclerView list, String title) {
        // texts is called only to lay out the rows; its result is not used.
        texts(list, R.id.tv_title);
        for (int k = 0; k < list.getChildCount(); k++) {
            View row = list.getChildAt(k);
            // For null, the first row holding ll_q2 matches; otherwise a row matches only if its
            // tv_title is a TextView whose text equals the title, and rows without one are
            // skipped.
            if (title == null ? row.findViewById(R.id.ll_q2) != null
                    : row.findViewById(R.id.tv_title) instanceof android.widget.TextView
                    && title.equals(((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + title);
    }
}
