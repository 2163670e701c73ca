/*
 * Checks the terms screen that comes before registration: the commit button is enabled only while
 * both required boxes are ticked. Tapping "agree all" ticks every box, including the optional
 * promotion one. Clearing a required box clears "agree all" and disables commit again.
 */
package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.daltavex.allfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The registration terms (RegisterAgreeActivity; opened by the web/deep link page "registeragree"). */
@RunWith(RobolectricTestRunner.class)
public class RegisterAgreeActivityTest {

    @Test
    public void acceptingTheRequiredTermsOpensRegistration() {
        RegisterAgreeActivity activity = Robolectric.buildActivity(RegisterAgreeActivity.class).setup().get();
        View commit = activity.findViewById(R.id.tv_btn_commit);
        // Nothing is ticked yet, so commit starts disabled.
        assertFalse(commit.isEnabled());

        activity.findViewById(R.id.ll_agree_use).performClick();
        // One required box is not enough.
        assertFalse(commit.isEnabled());
        activity.findViewById(R.id.ll_agree_personal).performClick();
        assertTrue(commit.isEnabled()); // the promotion box is optional
        // "Agree all" stays unticked because the optional box is still clear.
        assertFalse(((CheckBox) activity.findViewById(R.id.check_agree_all)).isChecked());

        commit.performClick();
        // Commit opens the registration screen itself.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void agreeAllChecksEveryBoxAndClearingARequiredOneLocksCommit() {
        RegisterAgreeActivity activity = Robolectric.buildActivity(RegisterAgreeActivity.class).setup().get();
        View commit = activity.findViewById(R.id.tv_btn_commit);

        activity.findViewById(R.id.ll_agree_all).performClick();
        // "Agree all" also ticks the optional promotion box.
        assertTrue(((CheckBox) activity.findViewById(R.id.check_agree_spread)).isChecked());
        assertTrue(commit.isEnabled());

        // Tapping the row toggles its box, here clearing one that "agree all" had ticked.
        activity.findViewById(R.id.ll_agree_personal).performClick();
        assertFalse(((CheckBox) activity.findViewById(R.id.check_agree_all)).isChecked());
        assertFalse(commit.isEnabled());
    }
}
