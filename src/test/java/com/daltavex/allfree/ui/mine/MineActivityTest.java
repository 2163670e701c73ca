/*
 * Robolectric tests of MineActivity, the dashboard a signed-in user sees. The tests set up the
 * account through server endpoints and the local follow table, open the screen, and poll until the
 * values that arrive asynchronously appear. They cover points and the cash line, the 100-point
 * rule, pull to refresh, copying the invite code, the invite page and WeChat sharing, and the
 * screen each hub entry opens. post() calls server endpoints directly with the user's token and is
 * shared with the other tests; Recorder hands the completed share type back to the test.
 */
package com.daltavex.allfree.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.canyinghao.canshare.CanShare;
import com.canyinghao.canshare.listener.ShareListener;
import com.canyinghao.canshare.model.OauthInfo;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.api.Api;
import com.daltavex.allfree.constants.Constants;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.FocusBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.account.AccountActivity;
import com.daltavex.allfree.ui.account.AccountScore2CashActivity;
import com.daltavex.allfree.ui.webview.WebActivity;
import com.daltavex.allfree.view.ultraviewpager.UltraViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The "Mine" dashboard, copying the invite code, inviting friends and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

    @Before
    public void setUp() throws Exception {
        // Local follow and history tables are emptied so that the counts shown come only from what
        // each test inserts.
        TestServer.get();
        KODE.INSTANCE.getDBA().focusDao().deleteAll();
        KODE.INSTANCE.getDBA().historyDao().deleteAll();
    }

    /** Points, today's points, the cash equivalent and new-user hint, the ticker, read minutes, user, follow/history counts. */
    @Test
    public void dashboardShowsTheAccountTickerAndLocalLists() throws Exception {
        UserBean user = TestServer.signIn("13900001101");
        // The new-user gift adds 100 points today, which drives the total, today's points and the
        // cash line checked below.
        assertEquals(0, post("getnewusergift", user, "gift_type", "1").getIntValue("status")); // +100 points today
        FocusBean followed = new FocusBean();
        followed.setComic_id("1002");
        // Only a local follow is inserted, so the follow count reads 1 and the history count 0.
        KODE.INSTANCE.getDBA().focusDao().insert(followed);

        MineActivity mine = open();
        // Points and invite code load asynchronously, so the test waits for both before reading
        // the rest.
        TestServer.waitFor(() -> "100".equals(text(mine, R.id.tv_my_points)) && !text(mine, R.id.tv_invite_code).isEmpty());
        assertEquals("100", text(mine, R.id.tv_today_points));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_cash_out_money).getVisibility());
        // 100 points show as about 1.00; the next test shows that below 100 points the line hides.
        assertEquals("约1.00元", text(mine, R.id.tv_cash_out_money));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_cash_out_hint).getVisibility());
        TestServer.waitFor(() -> "0分钟".equals(text(mine, R.id.tv_today_read_minutes)));
        assertEquals(user.getUname(), text(mine, R.id.tv_name));
        assertEquals("ID：" + user.getUid(), text(mine, R.id.tv_id));
        // The ticker's adapter is set once its data arrives, and it then holds 3 pages.
        TestServer.waitFor(() -> ((UltraViewPager) mine.findViewById(R.id.ultra_viewpager)).getAdapter() != null); // ll_notice shows from the start
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_notice).getVisibility());
        assertEquals(3, ((UltraViewPager) mine.findViewById(R.id.ultra_viewpager)).getAdapter().getCount());
        TestServer.waitFor(() -> "1".equals(text(mine, R.id.tv_catch_up_num)));
        assertEquals("0", text(mine, R.id.tv_read_history_num));
        // With a follow present the follow cover shows; the next test shows it hidden with none.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.rl_focus_cover).getVisibility());
    }

    /** Rule: below 100 points no cash equivalent is offered, and with no follows or history the covers hide. */
    @Test
    public void underAHundredPointsTheCashLineHides() throws Exception {
        TestServer.signIn("13900001102");
        MineActivity mine = open();
        TestServer.waitFor(() -> !text(mine, R.id.tv_invite_code).isEmpty());
        // A new user starts at 0 points, below the 100 needed for the cash line.
        TestServer.waitFor(() -> "0".equals(text(mine, R.id.tv_my_points)));
        assertEquals(View.GONE, mine.findViewById(R.id.ll_cash_out_money).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.rl_focus_cover).getVisibility());
    }

    /** A pull to refresh brings the user as the server has it (here renamed on another phone). */
    @Test
    public void pullToRefreshShowsTheServersUser() throws Exception {
        UserBean user = TestServer.signIn("13900001106");
        MineActivity mine = open();
        // The rename goes straight to the server after the screen has opened, so only a refresh
        // can bring it in.
        assertEquals(true, post("setuserinfo", user, "action", "nickname", "value", "追更的阿澄").getBoolean("status"));
        CanRefreshLayout refresh = mine.findViewById(R.id.refresh);
        refresh.autoRefresh();
        // The wait ends only when the new name shows and the refresh indicator has stopped.
        TestServer.waitFor(() -> "追更的阿澄".equals(text(mine, R.id.tv_name)) && !refresh.isRefreshing());
    }

    /** Tapping the invite code copies it and says so. */
    @Test
    public void tappingTheInviteCodeCopiesIt() throws Exception {
        TestServer.signIn("13900001103");
        MineActivity mine = open();
        TestServer.waitFor(() -> !text(mine, R.id.tv_invite_code).isEmpty());
        String code = text(mine, R.id.tv_invite_code);

        mine.findViewById(R.id.tv_invite_code).performClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item must equal exactly the code that was shown.
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
    }

    /** "invite friends" opens the invite page; WeChat shares the app's invite text and link. */
    @Test
    public void inviteOpensTheInvitePageAndSharesTheApp() throws Exception {
        TestServer.signIn("13900001104");
        MineActivity mine = open();
        mine.findViewById(R.id.ll_invite_friends).performClick();
        Intent web = shadowOf(mine).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The invite page is opened with the invite address and the agreement flag set to true.
        assertEquals(Constants.INSTANCE.getUser_invite_url(), web.getStringExtra("url"));
        assertTrue(Constants.INSTANCE.getUser_invite_url().endsWith("/page/invite"));
        assertTrue(web.getBooleanExtra("agreement", false));

        // A one-element array lets the listener write the share type back to the test.
        int[] shared = {-1};
        CanShare.getInstance().setShareListener(new Recorder(shared));
        mine.findViewById(R.id.ll_wx).performClick();
        // Recorder stores the type on completion, so the test waits until it reads WeChat's code.
        TestServer.waitFor(() -> shared[0] == CanShare.WEIXIN);
        assertEquals("邀请你来看漫画", mine.getShareView().getShareContent().title);
        assertTrue(mine.getShareView().getShareContent().URL.endsWith("/page/share"));
    }

    /** Each entry of the hub opens its screen. */
    @Test
    public void hubEntriesOpenTheirScreens() throws Exception {
        TestServer.signIn("13900001105");
        MineActivity mine = open();
        int[] ids = {R.id.iv_edit_user_info, R.id.ll_read_history, R.id.ll_catch_up, R.id.ll_my_downloads,
                R.id.ll_points_cash_out, R.id.ll_my_account, R.id.ll_feedback, R.id.ll_setting, R.id.ll_contact_us};
        Class<?>[] screens = {UserInfoEditActivity.class, HistoryActivity.class, FocusActivity.class, MyDownLoadActivity.class,
                AccountScore2CashActivity.class, AccountActivity.class, UserFeedBackNewActivity.class, SettingActivity.class, WebActivity.class};
        // Results are collected for every entry and compared once, so a failure lists all entries;
        // an entry that starts nothing is recorded as "nothing".
        List<String> opened = new ArrayList<>(), expected = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            mine.findViewById(ids[i]).performClick();
            Intent next = shadowOf(mine).getNextStartedActivity();
            opened.add(next == null ? "nothing" : next.getComponent().getClassName());
            expected.add(screens[i].getName());
        }
        assertEquals(expected, opened);
    }

    static MineActivity open() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    static String text(MineActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Posts a form to one of the server stand-in's endpoints as the signed-in user, and returns the body. */
    static JSONObject post(String key, UserBean user, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        // The form is given as key, value pairs; an odd count makes the last key read past the
        // array.
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        // The endpoint address comes from the key through Api, and the user's token goes in the
        // access-token header.
        Request request = new Request.Builder().url(Api.INSTANCE.getUrlByinterfaceapi(key))
                .header("access-token", user.getAccess_token()).post(body.build()).build();
        // try-with-resources closes the response once its body has been read and parsed as a JSON
        // object.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JSON.parseObject(response.body().string());
        }
    }

    /**
     * Only onComplete does anything: it records the share type; the other callbacks are left
     * empty.
     */
    static final class Recorder implements ShareListener {
        final int[] type;

        Recorder(int[] type) {
            this.type = type;
        }

        @Override public void onComplete(int shareType, OauthInfo info) { type[0] = shareType; }
        @Override public void onError() { }
        @Override public void onCancel() { }
        @Override public void onWeiXinLogin(String code) { }
        @Override public void onNoInstall(int shareType, String hint) { }
    }
}
