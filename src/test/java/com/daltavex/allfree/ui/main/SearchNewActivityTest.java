package com.daltavex.allfree.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.canyinghao.canadapter.CanRVAdapter;
import com.canyinghao.canadapter.CanRVHeaderFooterAdapter;
import com.canyinghao.canrefresh.CanRefreshLayout;
import com.daltavex.allfree.R;
import com.daltavex.allfree.TestServer;
import com.daltavex.allfree.ext.utils.KODE;
import com.daltavex.allfree.model.ClassifyNewBean;
import com.daltavex.allfree.ui.reader.ReaderDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The search page (hot list, suggestions, searches and their history, its banner) and the category page. */
@RunWith(RobolectricTestRunner.class)
public class SearchNewActivityTest {

    @Before
    public void setUp() throws Exception {
        TestServer.get();
        TestServer.signIn("13900000901");
    }

    /** Search opens on its page with the hot comics; a tap reads the tapped one among them. */
    @Test
    public void hotListOpensTheTappedComic() throws Exception {
        SearchNewActivity activity = open(0);
        RecyclerView hot = activity.findViewById(R.id.recycler_hot);
        waitFor(() -> hot.getChildCount() == 4);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_hot).getVisibility());
        assertEquals("星河邮差", text(hot.getChildAt(0), R.id.tv_title));

        hot.getChildAt(1).performClick();
        assertReads(activity, Arrays.asList("1001", "1003", "1002", "1004"), 1);
    }

    /** Typing shows the comics whose name holds the words; a tap reads the suggested one. */
    @Test
    public void typingSuggestsComics() throws Exception {
        SearchNewActivity activity = open(0);
        ((EditText) activity.findViewById(R.id.et_search)).setText("少女");
        RecyclerView keys = activity.findViewById(R.id.recycler_key);
        waitFor(() -> keys.getChildCount() == 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_key).getVisibility());
        assertEquals("机械少女日记", text(keys.getChildAt(0), R.id.tv_key_result));

        keys.getChildAt(0).performClick();
        assertReads(activity, Arrays.asList("1003"), 0);
    }

    /**
     * Searching an empty box searches the offered word; a search finds comics by name or author,
     * an unknown word shows the empty view, the last eight words are kept newest first, a tapped word
     * searches again (in a session begun with no stored words), and clear empties them.
     */
    @Test
    public void searchesFindComicsAndKeepTheLastEightWords() throws Exception {
        assertEquals(0, history().size());
        SearchNewActivity activity = open(0);
        EditText box = activity.findViewById(R.id.et_search);
        RecyclerView results = activity.findViewById(R.id.recycler_result);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("星河邮差", box.getText().toString());
        waitFor(() -> ids(results).equals(Arrays.asList("1001")));
        assertShowsResults(activity);

        search(box, "林小舟", results);
        waitFor(() -> ids(results).equals(Arrays.asList("1001", "1003")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty).getVisibility());

        for (int i = 1; i <= 7; i++) search(box, "无此漫画" + i, results);
        waitFor(() -> activity.findViewById(R.id.rl_empty).getVisibility() == View.VISIBLE);
        List<String> kept = history();
        assertEquals(8, kept.size());
        assertEquals("无此漫画7", kept.get(0));
        assertEquals("林小舟", kept.get(7));
        assertFalse(kept.contains("星河邮差"));

        TextView tag = (TextView) ((ViewGroup) activity.findViewById(R.id.tag_history)).getChildAt(7);
        assertEquals("林小舟", tag.getText().toString());
        activity.findViewById(R.id.iv_clear).performClick(); // back to the history, as a user goes
        tag.performClick();
        assertEquals("林小舟", box.getText().toString());
        waitFor(() -> ids(results).equals(Arrays.asList("1001", "1003")));
        assertShowsResults(activity);

        activity.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, history().size());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_history).getVisibility());
    }

    /** An SDK banner placed on the search page (8_21) shows there. */
    @Test
    public void searchPageShowsItsBannerAd() throws Exception {
        TestServer.publishAds("[{\"advertise\":{\"id\":921,\"advertiseTypeId\":8,\"advertisePlaceId\":21,"
                + "\"sdktype\":2,\"advertiseSdkPlaceId\":\"search-banner\"}}]");
        try {
            ViewGroup ad = open(0).findViewById(R.id.fl_ad);
            waitFor(() -> ad.getChildCount() > 0);
        } finally {
            TestServer.publishAds("[]");
        }
    }

    /**
     * The category page lists every comic; the status and the server's categories filter the
     * list, and ordering by follows puts the followed comic first.
     */
    @Test
    public void categoryPageFiltersAndOrdersComics() throws Exception {
        SearchNewActivity activity = open(1);
        RecyclerView list = activity.findViewById(R.id.can_content_view);
        waitFor(() -> comics(list).size() == 4);
        View spinner = activity.findViewById(R.id.pb); // the footer's loading spinner
        list.scrollBy(0, 5000); // to the footer: there is no second page, so the spinner goes
        waitFor(() -> spinner.getVisibility() == View.GONE);
        list.scrollBy(0, -5000);
        pullDown(activity);
        waitFor(() -> !((CanRefreshLayout) activity.findViewById(R.id.refresh)).isRefreshing());
        // a pull-down after the last page lets the footer load more again
        assertEquals(View.VISIBLE, spinner.getVisibility());
        RecyclerView status = list.getChildAt(0).findViewById(R.id.recycler2);
        status.getChildAt(2).performClick(); // 完结
        waitFor(() -> comics(list).equals(Arrays.asList("1003")));

        status = list.getChildAt(0).findViewById(R.id.recycler2);
        status.getChildAt(0).performClick(); // 全部
        waitFor(() -> comics(list).size() == 4);
        RecyclerView sorts = list.getChildAt(0).findViewById(R.id.recycler1);
        assertEquals("治愈", text(sorts.getChildAt(4), R.id.tv_name)); // the server's categories, after 全部
        sorts.getChildAt(4).performClick();
        waitFor(() -> comics(list).equals(Arrays.asList("1002", "1004")));
    }

    // ---- helpers ----

    /** The user's pull-down on the category list. */
    private static void pullDown(SearchNewActivity activity) {
        View layout = activity.findViewById(R.id.refresh);
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 40, 0));
        for (int y = 60; y <= 460; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, 460, 0));
    }

    private static SearchNewActivity open(int index) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchNewActivity.class)
                .putExtra("index", index).putExtra("default_search", "星河邮差");
        return Robolectric.buildActivity(SearchNewActivity.class, intent).setup().get();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        TestServer.waitFor(condition, 50);
    }

    /**
     * Types the words, pauses as a user does (suggestions come after 100 ms), presses search and
     * waits for its answer (answers run in parallel, so a late one would overwrite a newer one).
     */
    private static void search(EditText box, String words, RecyclerView results) throws Exception {
        int[] answers = {0};
        RecyclerView.AdapterDataObserver counter = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        };
        results.getAdapter().registerAdapterDataObserver(counter);
        box.setText(words);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> answers[0] > 0);
        results.getAdapter().unregisterAdapterDataObserver(counter);
    }

    /** Past the 100 ms typing delay, a search still shows its results, not the suggestions. */
    private static void assertShowsResults(SearchNewActivity activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search_result).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_search_key).getVisibility());
    }

    @SuppressWarnings("unchecked")
    private static List<String> history() {
        List<String> kept = (List<String>) KODE.INSTANCE.getACACHEA().getAsObject("search_history");
        return kept == null ? new ArrayList<>() : kept;
    }

    private static List<String> ids(RecyclerView view) {
        List<String> ids = new ArrayList<>();
        for (Object bean : ((CanRVAdapter<?>) view.getAdapter()).getList()) ids.add(((ClassifyNewBean) bean).getComic_id());
        return ids;
    }

    private static List<String> comics(RecyclerView view) {
        List<String> ids = new ArrayList<>();
        for (Object bean : ((CanRVHeaderFooterAdapter<?, ?, ?>) view.getAdapter()).getList()) ids.add(((ClassifyNewBean) bean).getComic_id());
        return ids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertReads(SearchNewActivity from, List<String> ids, int position) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ReaderDialogActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(ids, intent.getStringArrayListExtra("comic_ids"));
        assertEquals(position, intent.getIntExtra("postion", -1));
        assertEquals("search", intent.getStringExtra("comic_show_source"));
    }
}
