/*
 * Follows a country-code choice from the login screen through AreaCodeActivity and back. It checks
 * the grouped, sorted list and the pinyin search. The chosen result is then fed back to the login
 * screen, and sending a code must use the chosen country. The picker screen is built from the
 * exact intent the login screen started it with, and the result is delivered by hand.
 */
package com.daltavex.allfree.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ui.login.LoginActivity;
import com.daltavex.allfree.ui.login.VCodeActivity;
import com.daltavex.allfree.view.areacode.AreaCode;
import com.daltavex.allfree.view.areacode.AreaCodeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking the country code on the login screen (AreaCodeActivity). */
@RunWith(RobolectricTestRunner.class)
public class AreaCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.loadConfig(); // as the start screen left it
    }

    @Test
    public void groupedSearchableListReturnsTheChoiceToTheLoginScreen() throws Exception {
        // Starting the picker for a result lets the choice come back through receiveResult below.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_area_code).performClick();
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AreaCodeActivity.class.getName(), started.intent.getComponent().getClassName());

        // Building from the captured intent keeps the same request the login screen made.
        AreaCodeActivity areas = Robolectric.buildActivity(AreaCodeActivity.class, started.intent).setup().get();
        RecyclerView list = areas.findViewById(R.id.recycler_view);
        AreaCodeAdapter all = (AreaCodeAdapter) list.getAdapter();
        // The list fills after setup, so the test waits for the adapter to hold entries.
        TestServer.waitFor(() -> all.getItemCount() > 0);
        List<String> names = new ArrayList<>(), groups = new ArrayList<>();
        for (AreaCode c : all.getList()) {
            names.add(c.CountryName);
            // Only the first entry of each group has isTop set, so this collects each group letter
            // once.
            if (c.isTop) groups.add(c.groupName);
        }
        // sorted by pinyin, China (added by the app) among the Z group
        assertEquals(Arrays.asList("韩国", "马来西亚", "美国", "日本", "新加坡", "英国", "中国", "中国澳门", "中国台湾", "中国香港"), names);
        // Six groups for ten countries; the four Chinese regions all fall under Z.
        assertEquals(Arrays.asList("H", "M", "R", "X", "Y", "Z"), groups);

        ((EditText) areas.findViewById(R.id.appcompat_et)).setText("riben");
        RecyclerView found = areas.findViewById(R.id.recycler_search);
        AreaCodeAdapter results = (AreaCodeAdapter) found.getAdapter();
        assertEquals(1, results.getItemCount());
        assertEquals("日本", results.getItem(0).CountryName);
        // Idling lets the search list lay out its row so getChildAt(0) is not null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        found.getChildAt(0).performClick();
        assertTrue(areas.isFinishing());
        // A picked row closes the picker with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(areas).getResultCode());

        // Robolectric does not route results between screens built separately, so the result
        // intent is passed to the login screen by hand.
        shadowOf(login).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        TextView areaCode = login.findViewById(R.id.tv_area_code);
        assertEquals("+81", areaCode.getText().toString());
        // The view's tag holds the ISO region code next to the shown prefix.
        assertEquals("JP", areaCode.getTag());

        // the code is sent for the chosen country
        ((EditText) login.findViewById(R.id.et_invitation_code)).setText("9012345678");
        // Ticks the user agreement before sending.
        login.findViewById(R.id.cb_user_agreement).performClick();
        login.findViewById(R.id.tv_send_code).performClick();
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VCodeActivity.class.getName(), next.getComponent().getClassName());
        // The code request carries the region picked above, not the default.
        assertEquals("JP", next.getStringExtra("countryCode"));
        assertEquals("+81", next.getStringExtra("countryName"));
    }
}
