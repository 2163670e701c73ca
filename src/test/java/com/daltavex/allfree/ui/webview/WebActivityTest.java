package com.daltavex.allfree.ui.webview;

import static com.daltavex.allfree.TestServer.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.comment.CommentReplyActivity;
import com.daltavex.allfree.ui.mine.WelfareCenterActivity;
import com.daltavex.allfree.ui.reader.ReaderDialogActivity;
import com.daltavex.allfree.view.dialog.WebMoreDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The in-app browser and its allfreeapp:// bridge, the page router behind allfreeapp://goto. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private String base;

    @Before
    public void setUp() throws Exception {
        base = TestServer.get().baseUrl();
    }

    /** A page opens with its site shown; the page's share link opens the share sheet, whose copy puts the link on the clipboard. */
    @Test
    public void aPageSharesItsLink() throws Exception {
        TestServer.signIn("13900005001");
        WebActivity web = open(base + "/page/share");
        assertEquals("此网页由 127.0.0.1:" + Uri.parse(base).getPort() + " 提供", text(web, R.id.tv_from));

        tap(web, "allfreeapp://share?title=" + Uri.encode("好漫画") + "&link=" + Uri.encode(base + "/page/share?from=app")
                + "&callback=onShared");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof WebMoreDialog);
        sheet.findViewById(R.id.ll_share_lj).performClick();
        assertEquals("链接已复制", toast());
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "/page/share?from=app", clip.getText().toString());
    }

    /** The more button asks the page for its share settings (getShareConf) and shares those; agreement pages have no button. */
    @Test
    public void theMoreButtonSharesWhatThePageOffers() throws Exception {
        TestServer.signIn("13900005005");
        WebActivity web = open(base + "/page/invite");
        web.findViewById(R.id.iv_more).performClick();
        assertTrue(shadowOf(system(web)).getLastEvaluatedJavascript().contains("getShareConf()"));
        shadowOf(system(web)).getLastEvaluatedJavascriptCallback()
                .onReceiveValue("{\"title\":\"邀请好友\",\"url\":\"" + base + "/page/invite?code=AB12\"}");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof WebMoreDialog);
        sheet.findViewById(R.id.ll_share_lj).performClick();
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(base + "/page/invite?code=AB12", clip.getText().toString());

        assertEquals(android.view.View.INVISIBLE, open(base + "/page/agreement").findViewById(R.id.iv_more).getVisibility());
    }

    /** getuser hands the signed-in user (with the token) to the page's callback; signed out, the callback gets nothing. */
    @Test
    public void thePageGetsTheSignedInUser() throws Exception {
        UserBean user = TestServer.signIn("13900005002");
        WebActivity web = open(base + "/page/invite");
        tap(web, "allfreeapp://getuser?callback=gotUser");
        String js = shadowOf(system(web)).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:gotUser({"));
        assertTrue(js.contains(user.getAccess_token()));
    }

    /** allfreeapp://goto pages open their screens: the welfare centre, a comment thread, a comic. */
    @Test
    public void gotoLinksOpenTheirScreens() throws Exception {
        TestServer.signIn("13900005003");
        WebActivity web = open(base + "/page/share");
        tap(web, "allfreeapp://goto?page=welfarecenter");
        assertEquals(WelfareCenterActivity.class.getName(), next(web).getComponent().getClassName());
        tap(web, "allfreeapp://goto?page=commentdetail&comment_id=12");
        Intent thread = next(web);
        assertEquals(CommentReplyActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("12", thread.getStringExtra("COMMENT_ID"));
        tap(web, "allfreeapp://goto?page=dir&comic_id=1002&chapter_id=100201");
        Intent comic = next(web);
        assertEquals(ReaderDialogActivity.class.getName(), comic.getComponent().getClassName());
        assertEquals("100201", comic.getStringExtra("chapter_id"));
    }

    /** An unknown page, or a comment link without its id, opens nothing. */
    @Test
    public void unknownGotoLinksOpenNothing() throws Exception {
        TestServer.signIn("13900005004");
        WebActivity web = open(base + "/page/share");
        tap(web, "allfreeapp://goto?page=nosuchpage");
        tap(web, "allfreeapp://goto?page=commentdetail");
        tap(web, "allfreeapp://goto?page=dir");
        assertNull(next(web));
    }

    // ---- helpers ----

    /** Opens the browser with the intent WebActivity.startActivity builds. */
    static WebActivity open(String url) {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        WebActivity.Companion.startActivity(from, url, 0);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** The system WebView under the X5 view. */
    static android.webkit.WebView system(WebActivity web) {
        return (android.webkit.WebView) web.getWebView().getView();
    }

    /** The page navigating to a link, as a tap in the page would: the web view asks the activity's client. */
    static void tap(WebActivity web, String url) {
        android.webkit.WebView view = system(web);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    static Intent next(WebActivity web) {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String text(WebActivity web, int id) {
        return ((TextView) web.findViewById(id)).getText().toString();
    }
}
