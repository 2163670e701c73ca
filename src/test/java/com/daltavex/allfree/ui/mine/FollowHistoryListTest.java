/*
 * Robolectric tests of the follow list and the reading history, checked against both the server
 * and the phone's local tables. Each test seeds data through the server endpoints, using
 * MineActivityTest.post, or through the local DAO, then opens FocusActivity or HistoryActivity. It
 * waits with shown() until both first loads have finished and then checks the names in the
 * adapter. It then opens, deletes or clears entries and waits until both the server records and
 * the local tables reflect the change. A separate test covers the notification banner that offers
 * the app's settings.
 */
package com.daltavex.allfree.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.canyinghao.canadapter.CanRVAdapter;
import com.daltavex.allfree.App;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.base.BaseViewModel;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.FocusBean;
import com.daltavex.allfree.model.HistoryBean;
import com.daltavex.allfree.model.UserBean;
import com.daltavex.allfree.ui.reader.ReaderDialogActivity;
import com.daltavex.allfree.view.toolbar.MyToolBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

/** The follow list (list, open, delete); the reading history (list, open, delete one, clear all). */
@RunWith(RobolectricTestRunner.class)
public class FollowHistoryListTest {

    @Before
    public void setUp() throws Exception {
        // The test server is touched first; the two deletes empty the local follow and history
        // tables, so rows left by an earlier test can't show up in a list.
        TestServer.get();
        KODE.INSTANCE.getDBA().focusDao().deleteAll();
        KODE.INSTANCE.getDBA().historyDao().deleteAll();
    }

    /** The server's follows are listed newest first and stored; a tap reads them; deleting removes them everywhere. */
    @Test
    public void followListOpensAndDeletes() throws Exception {
        UserBean user = TestServer.signIn("13900001401");
        follow(user, "1001");
        // The short pause gives the two follows distinct times, so newest first puts 1003 above
        // 1001, as the comic_ids assertion below confirms.
        Thread.sleep(5);
        follow(user, "1003");
        FocusActivity focus = Robolectric.buildActivity(FocusActivity.class).setup().get();
        RecyclerView list = focus.findViewById(R.id.can_content_view);
        // shown() waits for the store load and the server load, and pulls to refresh if the
        // store's result landed last.
        shown(focus.getViewModel(), focus::onRefresh, () -> names(list).size() == 2);
        assertEquals(2, KODE.INSTANCE.getDBA().focusDao().loadAll().size());
        assertEquals(Arrays.asList("机械少女日记", "星河邮差"), names(list));

        // Tapping the second row sends every listed id in display order to the reader, together
        // with position 1.
        list.getChildAt(1).findViewById(R.id.rl_root).performClick();
        Intent read = shadowOf(focus).getNextStartedActivity();
        assertEquals(ReaderDialogActivity.class.getName(), read.getComponent().getClassName());
        // The extra keys are read exactly as the activity spells them.
        assertEquals("[1003, 1001]", String.valueOf(read.getStringArrayListExtra("comic_ids")));
        assertEquals(1, read.getIntExtra("postion", -1));

        ((MyToolBar) focus.findViewById(R.id.toolbar)).getTv_right().performClick(); // edit
        focus.findViewById(R.id.rl_select_all).performClick();
        // After select all, the delete button shows the count of selected rows: 2 here.
        assertEquals("删除（2）", ((TextView) focus.findViewById(R.id.tv_delete)).getText().toString());
        focus.findViewById(R.id.rl_delete).performClick();
        // Confirms in the dialog that asks before deleting.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // A deletion is only done once it has reached both the server's user_collect records and
        // the local table.
        TestServer.waitFor(() -> records(user, "user_collect").isEmpty() && KODE.INSTANCE.getDBA().focusDao().loadAll().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    /** When the server can't be asked (session gone) the list keeps the phone's own follows. */
    @Test
    public void withTheSessionGoneTheLocalFollowsStay() throws Exception {
        TestServer.signIn("13900001402");
        FocusBean local = new FocusBean();
        local.setComic_id("1002");
        local.setComic_name("青瓦巷的猫");
        KODE.INSTANCE.getDBA().focusDao().insert(local);
        // Overwriting the token makes the server refuse this screen's requests.
        App.INSTANCE.getUserInfo().setAccess_token("expired");
        FocusActivity focus = Robolectric.buildActivity(FocusActivity.class).setup().get();
        RecyclerView list = focus.findViewById(R.id.can_content_view);
        TestServer.waitFor(() -> names(list).size() == 1);
        // The pause and the trivial waitFor let the refused server call finish and its result be
        // handled, so a late change to the list would show up in the asserts.
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertEquals(Arrays.asList("青瓦巷的猫"), names(list));
        assertEquals(1, KODE.INSTANCE.getDBA().focusDao().loadAll().size());
    }

    /** With notifications off a banner offers the app's settings; closing it keeps it away. */
    @Test
    public void notificationBannerOpensSettingsOrStaysClosed() throws Exception {
        TestServer.signIn("13900001404");
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // The shadow reports notifications as disabled, which is what makes the banner appear.
        shadowOf(notifications).setNotificationsEnabled(false);
        FocusActivity focus = Robolectric.buildActivity(FocusActivity.class).setup().get();
        assertEquals(View.VISIBLE, focus.findViewById(R.id.ll_notice_tips).getVisibility());
        focus.findViewById(R.id.iv_open).performClick();
        // The open button starts the system screen with this app's details.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(focus).getNextStartedActivity().getAction());

        focus.findViewById(R.id.iv_close).performClick();
        // After closing, the banner stays hidden on the history screen too, so the closed state
        // outlives this screen.
        assertEquals(View.GONE, focus.findViewById(R.id.ll_notice_tips).getVisibility());
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        assertEquals(View.GONE, history.findViewById(R.id.ll_notice_tips).getVisibility());
    }

    /** The server's history shows newest first; a long press deletes one, "clear" deletes the rest, on the server too. */
    @Test
    public void historyDeletesOneThenClearsAll() throws Exception {
        UserBean user = TestServer.signIn("13900001403");
        // The three reads are spaced by pauses so that their order is fixed; newest first puts the
        // 1004 read at the top.
        read(user, "1001", "100101");
        Thread.sleep(5);
        read(user, "1002", "100201");
        Thread.sleep(5);
        read(user, "1004", "100402");
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = history.findViewById(R.id.can_content_view);
        shown(history.getViewModel(), history::onRefresh, () -> names(list).size() == 3);
        assertEquals(3, KODE.INSTANCE.getDBA().historyDao().loadAll().size());
        assertEquals("云端料理店", names(list).get(0));

        // A long press on the middle row, the 1002 read, asks for its deletion, as the
        // loadByComicId check confirms.
        list.getChildAt(1).findViewById(R.id.rl_root).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        TestServer.waitFor(() -> records(user, "user_read").size() == 2 && names(list).size() == 2);
        assertNull(KODE.INSTANCE.getDBA().historyDao().loadByComicId("1002"));

        ((MyToolBar) history.findViewById(R.id.toolbar)).getTv_right().performClick(); // clear
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        // the local deletes reload the list as they finish, so the empty view shows once the last one has
        TestServer.waitFor(() -> records(user, "user_read").isEmpty() && KODE.INSTANCE.getDBA().historyDao().loadAll().isEmpty()
                && history.findViewById(R.id.loadingView).getVisibility() == View.VISIBLE);
        // loadingView is the view the screen shows when nothing is left.
        assertEquals(View.VISIBLE, history.findViewById(R.id.loadingView).getVisibility());
    }

    static void follow(UserBean user, String comic) throws Exception {
        // setusercollect reports success as a boolean status, while adduserread reports it as
        // status 0.
        assertEquals(true, MineActivityTest.post("setusercollect", user, "comic_id", comic, "action", "add").getBoolean("status"));
    }

    static void read(UserBean user, String comic, String chapter) throws Exception {
        assertEquals(0, MineActivityTest.post("adduserread", user, "comic_id", comic, "chapter_id", chapter, "chapter_page", "2").getIntValue("status"));
    }

    static JSONArray records(UserBean user, String which) throws Exception {
        // getuserrecord returns both kinds of record; which picks the array: user_collect or
        // user_read.
        return MineActivityTest.post("getuserrecord", user, "myuid", user.getUid(), "autologo", "1").getJSONArray(which);
    }

    /**
     * Waits until the screen's first loads (the phone's store, then the server) have both landed. On a loaded
     * machine the store's read can land after the server's list and show the older store; the user then pulls
     * to refresh, which asks the server alone.
     */
    static void shown(BaseViewModel model, Runnable pullToRefresh, Callable<Boolean> serverList) throws Exception {
        // The first wait covers both the store load and the server load; if the list does not yet
        // match, the store's result landed last, so a refresh asks the server alone and the test
        // waits again.
        TestServer.waitFor(() -> loaded(model));
        if (!serverList.call()) pullToRefresh.run();
        TestServer.waitFor(() -> loaded(model) && serverList.call());
    }

    static boolean loaded(BaseViewModel model) {
        // Loaded means no child job of the view model's scope is still active, that is, every
        // coroutine launched there has ended.
        return !SequencesKt.any(JobKt.getJob(ViewModelKt.getViewModelScope(model).getCoroutineContext()).getChildren(), Job::isActive);
    }

    /** The comic names the list shows, top to bottom. */
    static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // The adapter holds FocusBean or HistoryBean items; any other kind fails the cast to
        // HistoryBean.
        for (Object bean : ((CanRVAdapter<?>) list.getAdapter()).getList()) {
            out.add(bean instanceof FocusBean ? ((FocusBean) bean).getComic_name() : ((HistoryBean) bean).getComic_name());
        }
        return out;
    }
}
