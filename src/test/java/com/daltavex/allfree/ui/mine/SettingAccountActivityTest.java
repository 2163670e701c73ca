/*
 * Covers the account and security screen. Opening it waits for the masked phone. The real-name row
 * reflects an ID card status fetched asynchronously and hands that status to UserVerifiedActivity.
 * Cancelling the account goes through an overlay dialog that refuses until its agreement box is
 * ticked, after which the user is signed out for good. The static helpers open, overlay and text
 * are shared with UserVerifiedActivityTest, which starts from this screen.
 */
package com.daltavex.allfree.ui.mine;

import static com.daltavex.allfree.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.model.UserIdCardStatusBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account & security overview and cancelling the account (SettingAccountActivity). */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountActivityTest {

    @Test
    public void showsTheMaskedPhoneAndOpensRealNameVerificationWithItsState() throws Exception {
        TestServer.signIn("13800138001");
        SettingAccountActivity act = open("138****8001");
        // The status bean arrives asynchronously, and the label only reflects it once the bean is
        // set.
        TestServer.waitFor(() -> act.getUserIdCardStatusBean() != null);
        assertEquals(act.getString(R.string.user_id_card_verifi), text(act, R.id.tv_real_name));

        act.findViewById(R.id.ll_real_name).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(UserVerifiedActivity.class.getName(), next.getComponent().getClassName());
        // A freshly signed-in number has no card bound, so the bean passed in the intent reports
        // isBind false.
        assertFalse(((UserIdCardStatusBean) next.getSerializableExtra("bean")).isBind());
    }

    @Test
    public void cancellingNeedsTheAgreementThenEndsTheAccountForGood() throws Exception {
        UserBean user = TestServer.signIn("13800138002");
        SettingAccountActivity act = open("138****8002");
        act.findViewById(R.id.ll_account_written_off).performClick();
        View dialog = overlay(act);
        assertEquals("绑定手机：138****8002", text(dialog, R.id.tv_phone));
        TextView action = dialog.findViewById(R.id.tv_action);
        // With the box unticked, the tap only raises the agreement toast and the user stays signed
        // in.
        action.performClick(); // not agreed yet
        assertEquals("请确认阅读并同意《用户协议》", toast());
        assertTrue(App.INSTANCE.getUserInfo() != null);

        // view_cb_auto_buy is the dialog's agreement check box; ticking it is what lets the action
        // go through.
        dialog.findViewById(R.id.view_cb_auto_buy).performClick();
        assertTrue(action.isEnabled());
        action.performClick();
        TestServer.waitFor(() -> act.isFinishing());
        assertEquals(null, App.INSTANCE.getUserInfo());
        // The stored user entry is emptied rather than deleted: queryMapBean still returns a row,
        // with an empty value.
        assertEquals("", KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user").getV());
        // the number now signs up a new account
        assertNotEquals(user.getUid(), TestServer.signIn("13800138002").getUid());
    }

    /** Opens the screen and waits until the bound phone is shown. */
    static SettingAccountActivity open(String phone) throws Exception {
        SettingAccountActivity act = Robolectric.buildActivity(SettingAccountActivity.class).setup().get();
        // The phone field fills only after the user info loads, so returning earlier would hand
        // callers an empty field.
        TestServer.waitFor(() -> phone.equals(text(act, R.id.tv_phone)));
        return act;
    }

    /** The dialog laid over the activity window last (the app's CanBaseDialog dialogs are views). */
    static View overlay(android.app.Activity act) {
        android.view.ViewGroup root = (android.view.ViewGroup) act.getWindow().getDecorView();
        // A newly shown CanBaseDialog is the decor view's last child, and the assertion fails at
        // once if something else is on top.
        View last = root.getChildAt(root.getChildCount() - 1);
        assertTrue(last instanceof com.canyinghao.candialog.CanBaseDialog);
        return last;
    }

    static String text(android.app.Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    /**
     * Same as the activity overload, but it looks inside a given view such as an overlay dialog.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
