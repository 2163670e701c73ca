/*
 * Drives a new phone number through the one-key login to the invite-code screen, then submits two
 * codes there. The first code is one the server refuses; the second is the seed code that it
 * accepts. After the refusal, the test checks that no screen was started and no user row was
 * stored. After acceptance, it checks that the reader opens and the stored user JSON holds a uid
 * and an ismkxq value of 1.
 */
package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.MapBean;
import com.daltavex.allfree.ui.reader.ReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The invite code a new account needs (ICodeActivity), reached here from a one-key login of a new number. */
@RunWith(RobolectricTestRunner.class)
public class ICodeActivityTest {

    @Before
    public void setUp() throws Exception {
        // Gets the shared test server before the database is touched, so the app talks to it from
        // the first request.
        TestServer.get();
        // no stored user, as on a new install (KODE keeps the database of the first test in this JVM)
        KODE.INSTANCE.getDBA().userMapDao().deleteMapBeans();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void newNumberIsRefusedAWrongCodeAndLogsInWithTheSeedCode() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // A ready SIM plus a line number let the one-key login read this number. The number has no
        // account, so the flow should lead to ICodeActivity.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number("13900000202");
        Activity page = LoginActionActivityTest.openPage(Robolectric.buildActivity(LoginActionActivity.class).setup().get());
        ((CheckBox) page.findViewById(R.id.authsdk_checkbox_view)).setChecked(true);
        page.findViewById(R.id.btn_umeng_login).performClick();
        Intent toCode = LoginActionActivityTest.nextStarted(page);
        assertEquals(ICodeActivity.class.getName(), toCode.getComponent().getClassName());

        // Building from the started intent hands ICodeActivity the extras the login put there.
        ICodeActivity activity = Robolectric.buildActivity(ICodeActivity.class, toCode).setup().get();
        EditText code = activity.findViewById(R.id.et_invitation_code);
        code.setText("NOPE99");
        activity.findViewById(R.id.tv_send_code).performClick();
        // Polls until the latest toast's view shows the invalid-code text, which also covers the
        // toast not yet existing.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null
                && "邀请码无效".contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText()));
        // Peeking leaves the started-activity queue alone, so an unexpected start would still fail
        // the later check.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user"));

        code.setText("WELCOME8");
        activity.findViewById(R.id.tv_send_code).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent that the wait above only peeked at.
        assertEquals(ReaderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MapBean stored = KODE.INSTANCE.getDBA().userMapDao().queryMapBean("user");
        assertNotNull(stored);
        assertNotNull(JSON.parseObject(stored.getV()).getString("uid"));
        assertEquals(1, JSON.parseObject(stored.getV()).getIntValue("ismkxq")); // the account of that number
    }
}
