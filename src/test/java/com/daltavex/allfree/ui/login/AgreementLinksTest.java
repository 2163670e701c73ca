/*
 * Checks that each agreement and privacy link opens WebActivity with the matching address from the
 * config served by the test server. Setup clears the two cached addresses, starts CoverActivity,
 * and waits for the config load to fill the agreement address. So each test runs after the
 * first-start dialog is up and the config has arrived. A link is found as the ClickableSpan over
 * its words and clicked directly. assertOpensPage then takes the one intent that this click
 * started.
 */
package com.daltavex.allfree.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.constants.Constants;
import com.daltavex.allfree.ui.launch.CoverActivity;
import com.daltavex.allfree.ui.webview.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user agreement and privacy policy links open WebActivity with the addresses from the
 * config: in the privacy dialog on the first start, on the login screen and on the registration terms.
 */
@RunWith(RobolectricTestRunner.class)
public class AgreementLinksTest {
    private String agreement, privacy;
    private CoverActivity cover;

    @Before
    public void setUp() throws Exception {
        // The expected addresses are built from the test server's base URL, so the config it
        // serves must point at these two paths for the assertions to match.
        String base = TestServer.get().baseUrl();
        agreement = base + "/page/agreement";
        privacy = base + "/page/privacy";
        // Granted before any activity is built, so a phone-state read in the start path already
        // has the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a first start: no config loaded yet in this process
        Constants.INSTANCE.setUser_agreement(null);
        // Both addresses are nulled, but only the agreement one is polled below. The privacy
        // assertions rely on the same config load setting the privacy address too.
        Constants.INSTANCE.setUser_ysxy(null);
        cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
        TestServer.waitFor(() -> Constants.INSTANCE.getUser_agreement() != null);
    }

    @Test
    public void privacyDialogOnFirstStartLinksToTheConfigPages() {
        // The privacy dialog must be the latest dialog shown. Any other dialog opened during setup
        // would make this lookup find the wrong view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_privacy);

        clickLink(text, "《用户协议》");
        assertOpensPage(cover, agreement);
        clickLink(text, "《隐私政策》");
        assertOpensPage(cover, privacy);
    }

    @Test
    public void loginAndTermsScreensLinkToTheConfigPages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView text = login.findViewById(R.id.tv_privacy);
        clickLink(text, "《用户协议》");
        assertOpensPage(login, agreement);
        clickLink(text, "《隐私政策》");
        assertOpensPage(login, privacy);

        RegisterAgreeActivity terms = Robolectric.buildActivity(RegisterAgreeActivity.class).setup().get();
        terms.findViewById(R.id.tv_agree_use_see).performClick();
        assertOpensPage(terms, agreement);
        terms.findViewById(R.id.tv_agree_personal_see).performClick();
        assertOpensPage(terms, privacy);
    }

    /** Taps the link over the given words of a text view. */
    private static void clickLink(TextView view, String words) {
        Spanned text = (Spanned) view.getText();
        // The +1 puts the query point inside the words rather than on their first character. An
        // empty range at a span boundary could also return a neighbouring span that ends right
        // there. If the words start at 10, the query is at 11.
        int at = text.toString().indexOf(words) + 1;
        ClickableSpan[] spans = text.getSpans(at, at, ClickableSpan.class);
        // The words are the failure message, so a missing link or two overlapping links names the
        // text that failed.
        assertEquals(words, 1, spans.length);
        spans[0].onClick(view);
    }

    private static void assertOpensPage(Activity from, String url) {
        // getNextStartedActivity removes the intent it returns. Each check therefore sees only
        // what the click just before it started, and a click that started nothing fails here on a
        // null intent.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra(WebActivity.URL));
    }
}
