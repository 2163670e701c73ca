/*
 * Starts CoverActivity as on a first run, with no stored user. It checks that agreeing in the
 * privacy dialog records consent, fetches the config, stores it and then opens the login screen.
 */
package com.daltavex.allfree.ui.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.MapBean;
import com.daltavex.allfree.model.SetConfigBean;
import com.daltavex.allfree.ui.login.LoginActionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        // no stored user, as on a new install (KODE keeps the database of the first test in this JVM)
        KODE.INSTANCE.getDBA().userMapDao().deleteMapBeans();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @Test
    public void consentFetchesAndStoresConfigThenOpensLogin() throws Exception {
        CoverActivity activity = Robolectric.buildActivity(CoverActivity.class).setup().get();
        // The privacy dialog is the latest dialog once setup ends, and tv_ok is its agree button.
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotNull(privacy);
        privacy.findViewById(R.id.tv_ok).performClick();
        assertTrue(SetConfigBean.isAgreePrivacy(activity));

        // Login is started asynchronously, so the test polls for a started activity before taking
        // it.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActionActivity.class.getName(), next.getComponent().getClassName());
        // The fetched config is both applied, giving Api an interfaceapi, and stored in the user
        // map table under the key config.
        assertNotNull(Api.INSTANCE.getInterfaceapi());
        MapBean stored = KODE.INSTANCE.getDBA().userMapDao().queryMapBean("config");
        assertNotNull(stored);
        assertTrue(stored.getV().contains("interfaceapi"));
    }
}
