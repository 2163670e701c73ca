/*
 * Checks the account screen against TestServer. Each test signs in its own phone number, so the
 * records it counts are only its own. It seeds server state through
 * AccountScore2CashActivityTest's helpers: the gift points, the real-name check and a withdrawal.
 * It then builds AccountActivity and waits until the views or tab lists show the server's answer.
 * list, row and text are package-level statics so the other account tests can share them.
 */
package com.daltavex.allfree.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.AccountBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.view.dialog.ComicRedBagDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.FormBody;

/** My account overview, its points, withdrawal and limit records, and its red packet (AccountActivity). */
@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {

    @Test
    public void showsPointsTheirCashValueLimitAndRateAndOpensTheWithdrawal() throws Exception {
        // The gift gives 100 points, and every value checked below follows from that: at 100
        // points to the yuan the cash reads about 1.00.
        AccountScore2CashActivityTest.earnGift(TestServer.signIn("13800138201"));
        AccountActivity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // The account loads asynchronously, so the test waits for the score before checking the
        // other views.
        TestServer.waitFor(() -> "100".equals(text(act, R.id.tv_score)));
        assertEquals("约1.00元", text(act, R.id.tv_cash));
        assertEquals(View.VISIBLE, act.findViewById(R.id.tv_cash).getVisibility());
        assertEquals("1.00", text(act, R.id.tv_limit));
        assertEquals("100积分=1元", text(act, R.id.tv_scale));

        act.findViewById(R.id.tv_take_cash).performClick();
        // getNextStartedActivity consumes the intent; its intent_bean extra carries the
        // AccountBean with the score that was shown.
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(AccountScore2CashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(100, ((AccountBean) next.getSerializableExtra("intent_bean")).getScore());
    }

    @Test
    public void theTabsListPointsWithdrawalsAndLimitRecords() throws Exception {
        UserBean user = TestServer.signIn("13800138202");
        AccountScore2CashActivityTest.earnGift(user);
        AccountScore2CashActivityTest.verifyRealName(user, "赵六", "310104200001011239");
        // This posts the withdrawal straight to the server rather than through the app, so the
        // withdrawal tab has exactly one pending record.
        AccountScore2CashActivityTest.post(user, "user_withdraw", new FormBody.Builder().add("number", "1").add("score", "100")
                .add("type", "2").add("dest_account", "13800138202").add("dest_name", "赵六").build());
        AccountActivity act = Robolectric.buildActivity(AccountActivity.class).setup().get();

        RecyclerView points = list(act, AccountScoreFragment.class);
        // Position 0 of the points list is a header, so the one record is at position 1.
        TestServer.waitFor(() -> points.getAdapter().getItemCount() == 2); // the header and one record
        assertEquals("+100", text(row(points, 1), R.id.tv_score));

        RecyclerView cash = list(act, AccountCashFragment.class);
        TestServer.waitFor(() -> cash.getAdapter().getItemCount() == 1);
        assertEquals("待审核", text(row(cash, 0), R.id.tv_status));

        RecyclerView limit = list(act, AccountLimitFragment.class);
        TestServer.waitFor(() -> limit.getAdapter().getItemCount() == 1);
        assertEquals("新用户提现额度", text(row(limit, 0), R.id.tv_title));
        assertEquals("+1.00元", text(row(limit, 0), R.id.tv_money));

        // The expired-points link sits in the header row, at position 0.
        row(points, 0).findViewById(R.id.tv_record).performClick(); // expired points
        assertEquals(AccountPastRecordActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /** A new user's account screen offers a red packet of withdrawal limit once; it adds to the limit and leads to withdrawing. */
    @Test
    public void theNewUsersRedPacketAddsLimitOnceAndLeadsToWithdrawing() throws Exception {
        TestServer.signIn("13800138203");
        AccountActivity act = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Nothing is clicked to open the red packet; the screen shows it by itself after it loads.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ComicRedBagDialog);
        Dialog bag = ShadowDialog.getLatestDialog();
        bag.findViewById(R.id.iv_get).performClick();
        // The second argument moves the looper clock on 100 ms per round, so results the dialog
        // posts with a delay get to run.
        TestServer.waitFor(() -> bag.findViewById(R.id.rl_success_money).getVisibility() == View.VISIBLE, 100);
        assertEquals("0.3", ((TextView) bag.findViewById(R.id.tv_award_money)).getText().toString());

        bag.findViewById(R.id.rl_success_money).performClick();
        // The new-user limit of 1.00 plus the 0.3 from the packet gives 1.30.
        TestServer.waitFor(() -> "1.30".equals(text(act, R.id.tv_limit)), 50);
        assertEquals(AccountScore2CashActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // A second account screen is built; had it offered the packet again, a newer dialog would
        // be the latest one, so the identity check below shows none was shown.
        Robolectric.buildActivity(AccountActivity.class).setup();
        TestServer.waitFor(() -> true);
        assertTrue(ShadowDialog.getLatestDialog() == bag); // not offered again
    }

    static RecyclerView list(AccountActivity act, Class<? extends Fragment> tab) {
        for (Fragment f : act.getSupportFragmentManager().getFragments()) {
            // Every tab's list has the same id, so the search is limited to that fragment's own
            // view.
            if (tab.isInstance(f)) return f.getView().findViewById(R.id.can_content_view);
        }
        throw new AssertionError("no tab " + tab.getSimpleName());
    }

    /** One row of a list, laid out at phone size (the tabs off screen are not laid out). */
    static View row(RecyclerView list, int position) {
        // Lists on tabs off screen are never laid out and have no bound holders, so without this
        // measure and layout findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
