/*
 * Robolectric tests that drive the search screen against the local backend: typing, tapping
 * suggestions, hot tags and tabs, paging the result grid and checking the stored keyword history.
 * setUp redirects the IO scheduler to a TestScheduler, so a request only runs when a test triggers
 * it. frames() does this together with 16 ms steps of the main looper until a condition holds,
 * which keeps each check tied to a frame. launch() and search() use frames() to wait for the hot
 * tags and the first result page. The history store is emptied before every test, so stored()
 * returns only what that test added.
 */
package com.gartatia.videomanager.presentation.search.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartatia.videomanager.R;
import com.gartatia.videomanager.Waits;
import com.gartatia.videomanager.presentation.common.pojo.GridListDefaultItemPOJO;
import com.gartatia.videomanager.presentation.common.view.BaseActivity;
import com.gartatia.videomanager.presentation.search.adapter.GridResultAdapter;
import com.gartatia.videomanager.presentation.search.adapter.SearchResultPagerAdapter;
import com.gartatia.videomanager.presentation.search.history.SearchHistory;
import com.gartatia.videomanager.presentation.search.history.SearchHistoryDbHelper;
import com.gartatia.videomanager.presentation.webview.activity.H5Activity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;
import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    /** Requests wait here until the next frame has run, as on a device, where the network is slower. */
    private final TestScheduler network = new TestScheduler();
    /**
     * Database helper singleton that the screen reads and writes; tests assert its exact contents,
     * so setUp empties it first.
     */
    private SearchHistoryDbHelper history;
    private SearchActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once for the class, before any activity fetches from it.
        BackendServer.start(null);
    }

    @Before
    public void setUp() {
        // Every Schedulers.io() use returns the test scheduler, so fetches wait in its queue
        // instead of running on real threads; without this the frame-by-frame checks would race
        // the network.
        RxJavaHooks.setOnIOScheduler(scheduler -> network);
        history = SearchHistoryDbHelper.getInstance(RuntimeEnvironment.getApplication());
        // Deletes every stored keyword so that exact-list assertions see only this test's entries.
        for (SearchHistory old : history.queryAll()) {
            history.delete(old.getKeyword());
        }
    }

    @After
    public void tearDown() {
        // Drops the hook so the test scheduler cannot reach code that runs after this test.
        RxJavaHooks.reset();
    }

    /**
     * Each poll advances the main looper by one 16 ms frame, then runs the network actions already
     * queued, then reads the condition. Work posted in that frame and the requests it queued both
     * run before the check.
     */
    private void frames(String what, BooleanSupplier condition) {
        Waits.until(what, () -> {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            network.triggerActions();
            return condition.getAsBoolean();
        });
    }

    private void launch() {
        // setup() takes the activity through create, start and resume; hot tags need one fetch
        // through the test scheduler, so the method waits for them.
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        frames("hot tags", () -> hotTags().getChildCount() > 0);
    }

    private ViewGroup hotTags() {
        return activity.findViewById(R.id.search_tag_hot_layout);
    }

    private List<String> texts(ViewGroup tags) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Each tag is a ViewGroup whose first child is the TextView with the keyword; another
            // tag layout would break these casts.
            out.add(((TextView) ((ViewGroup) tags.getChildAt(i)).getChildAt(0)).getText().toString());
        }
        return out;
    }

    private List<String> stored() {
        List<String> out = new ArrayList<>();
        // Keeps queryAll's order; the expectations below read oldest first, e.g. b, c, d, e, then
        // the new keyword.
        for (SearchHistory each : history.queryAll()) {
            out.add(each.getKeyword());
        }
        return out;
    }

    private RecyclerView grid(int tab) {
        ViewPager pager = activity.findViewById(R.id.search_pager);
        // The pager adapter holds one fragment per tab; this walks from the tab's fragment view to
        // its listContainer grid.
        return ((SearchResultPagerAdapter) pager.getAdapter()).getFragments().get(tab).getView()
                .findViewById(R.id.listContainer);
    }

    private void search(String typed) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(typed);
        activity.findViewById(R.id.search_bt).performClick();
        // The null check comes first, so getAdapter is not called before the grid exists.
        frames("first result page", () -> grid(0) != null && grid(0).getAdapter().getItemCount() > 0);
    }

    @Test
    public void typingFetchesRecommendationsHalfASecondLaterAndATapOnOneSearchesIt() {
        launch();
        ListView recommend = activity.findViewById(R.id.search_recommend);
        ((EditText) activity.findViewById(R.id.search_edit)).setText("猫");
        // 400 ms plus one frame is under the half second named by the test, so the recommendation
        // list must still be hidden here; frames() then steps on until it shows.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        network.triggerActions();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, recommend.getVisibility());

        frames("recommendations", () -> recommend.getVisibility() == View.VISIBLE);
        // The backend answers with three suggestions, and the hot-tag fragment is hidden while
        // they show.
        assertEquals(3, recommend.getAdapter().getCount());
        assertFalse(activity.searchHotFragment.isVisible());

        // Tapping position 1 searches that suggestion; it becomes the first stored keyword and the
        // list hides.
        shadowOf(recommend).performItemClick(1);
        frames("results", () -> activity.searchResultFragment.isVisible() && grid(0) != null
                && grid(0).getAdapter().getItemCount() > 0);
        assertEquals(View.GONE, recommend.getVisibility());
        assertEquals("猫咪跳舞", stored().get(0));

        ((EditText) activity.findViewById(R.id.search_edit)).setText("");
        // Emptying the box returns to the hot-tag fragment, whose history row now lists the picked
        // keyword.
        frames("hot tags again", () -> activity.searchHotFragment.isVisible());
        assertFalse(activity.searchResultFragment.isVisible());
        assertEquals(List.of("猫咪跳舞"), texts(activity.findViewById(R.id.search_tag_history_layout)));
    }

    @Test
    public void searchNormalisesAndStoresTheKeywordKeepingFiveAndShowsThreeTabs() {
        launch();
        // Five entries fill the history, so the next search pushes the oldest one out.
        for (String old : new String[] {"a", "b", "c", "d", "e"}) {
            SearchHistory entry = new SearchHistory();
            entry.setKeyword(old);
            history.insert(entry);
        }
        // Full-width letters, an ideographic space and outer spaces are expected to become "cat
        // video": trimmed, width-folded, with the inner run collapsed to one space.
        search("  ｃａｔ　 video ");

        // "a" is dropped and the new keyword goes last, keeping five.
        List<String> expected = new ArrayList<>(List.of("b", "c", "d", "e", "cat video"));
        assertEquals(expected, stored());
        TabLayout tabs = activity.findViewById(R.id.search_tab_layout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals("用户", tabs.getTabAt(1).getText().toString());
        assertEquals("话题", tabs.getTabAt(2).getText().toString());

        tabs.getTabAt(1).select();
        // Tab 1's first page has two items, plus one footer row.
        frames("tab 1 page", () -> grid(1).getAdapter().getItemCount() == 2 + 1);
        tabs.getTabAt(2).select();
        // Tab 2's grid is checked for null because its page may not exist yet; it expects four
        // items plus the footer.
        frames("tab 2 page", () -> grid(2) != null && grid(2).getAdapter().getItemCount() == 4 + 1);
    }

    @Test
    public void gridPagesOnMetaNextToItsEndAndATapOpensTheItemsTarget() {
        launch();
        search("cat");
        RecyclerView grid = grid(0);
        // The result grid lays out three columns.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Waits for the second page to load by itself: 6 first-page items plus 3 more put the
        // footer at index 9, showing the end-of-list text.
        frames("second page and end footer", () -> {
            int last = grid.getAdapter().getItemCount() - 1;
            View footer = grid.getLayoutManager().findViewByPosition(last);
            return last == 6 + 3 && footer != null
                    && "木有更多了".equals(((TextView) footer.findViewById(R.id.statusText)).getText().toString());
        });

        // Position 7 is the eighth item, the second on page two; its target ends in video8.html
        // and opens in H5Activity under the "url" extra.
        grid.getLayoutManager().findViewByPosition(7).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").endsWith("search/video8.html"));
    }

    @Test
    public void aTapOnAHotTagAndTheKeyboardSearchActionRunTheSearch() {
        launch();
        // The third hot tag; its keyword is expected in the edit box and as the only stored entry.
        hotTags().getChildAt(2).performClick();
        frames("results of the tag", () -> activity.searchResultFragment.isVisible() && grid(0) != null
                && grid(0).getAdapter().getItemCount() > 0);
        EditText edit = activity.findViewById(R.id.search_edit);
        assertEquals("萌宠", edit.getText().toString());
        assertEquals(List.of("萌宠"), stored());

        // The grid's parent is the result page; an IME search hides it synchronously, and it shows
        // again once the new results arrive.
        View page = (View) grid(0).getParent();
        edit.setText("dog");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.GONE, page.getVisibility());
        frames("results of the typed keyword", () -> page.getVisibility() == View.VISIBLE);
    }

    @Test
    public void hotTagsShowSixteenAPageAndFetchAgainWhenThePagesRunOut() {
        launch();
        // The first tag page holds 16 tags.
        assertEquals(16, hotTags().getChildCount());
        assertEquals("舞蹈", texts(hotTags()).get(0));
        View refresh = activity.findViewById(R.id.search_tag_hot_refresh);

        // The next page comes without a network step, from tags already fetched: six remain after
        // the first 16.
        refresh.performClick();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(List.of("宝宝", "美妆", "街拍", "风景", "读书", "校园"), texts(hotTags()));

        // With no page left the six stay shown until the refetch lands, and then 16 are shown
        // again.
        refresh.performClick();
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        assertEquals(6, hotTags().getChildCount());
        frames("refetched first page", () -> hotTags().getChildCount() == 16);
    }

    @Test
    public void historyShowsTheLastFiveAndCleanDeletesAll() {
        // Seven entries are stored before launch; the screen is expected to show and keep only the
        // last five.
        for (String old : new String[] {"a", "b", "c", "d", "e", "f", "g"}) {
            SearchHistory entry = new SearchHistory();
            entry.setKeyword(old);
            history.insert(entry);
        }
        launch();
        ViewGroup shown = activity.findViewById(R.id.search_tag_history_layout);
        assertEquals(List.of("c", "d", "e", "f", "g"), texts(shown));
        assertEquals(List.of("c", "d", "e", "f", "g"), stored());

        // Clean empties the store and hides the row at once, with no frame run.
        activity.findViewById(R.id.search_tag_history_clean).performClick();
        assertTrue(stored().isEmpty());
        assertEquals(0, shown.getChildCount());
        assertEquals(View.GONE, shown.getVisibility());
    }

    @Test
    public void aFailedNextPageOrHotTagRefetchIsTriedAgain() throws Exception {
        BackendServer server = BackendServer.start(null);
        // The "Missing" answer makes the page-two request fail; answering null later restores the
        // normal reply.
        server.answer("Search.Video.Page2", "Missing");
        launch();
        search("cat");
        RecyclerView grid = grid(0);
        server.nextRequest("Search.Video.Page2");
        // Position 6 is the footer after the six first-page items; once it leaves the loading
        // text, the failure has been shown.
        frames("the failed page", () -> !"加载中...".equals(((TextView) grid.getLayoutManager()
                .findViewByPosition(6).findViewById(R.id.statusText)).getText().toString()));
        server.answer("Search.Video.Page2", null);
        // Shrinking the grid to 40 px lets a scroll reach its end, which starts the page-two fetch
        // again.
        grid.getLayoutParams().height = 40;
        grid.requestLayout();
        frames("a short grid", () -> grid.getHeight() == 40);
        grid.scrollBy(0, 1000);
        // 9 items plus the footer means the retried page arrived.
        frames("the second page", () -> grid.getAdapter().getItemCount() == 9 + 1);

        View refresh = activity.findViewById(R.id.search_tag_hot_refresh);
        // The first refresh moves to the six-tag page, so the second refresh has to refetch, this
        // time against the failing answer.
        refresh.performClick();
        server.answer("Search.Tag", "Missing");
        refresh.performClick();
        network.triggerActions();
        server.nextRequest("Search.Tag");
        // A condition that is already true runs one frame, so the failed refetch is delivered.
        frames("the failed refetch", () -> true);
        server.answer("Search.Tag", null);
        refresh.performClick();
        frames("refetched first page", () -> hotTags().getChildCount() == 16);
    }

    @Test
    public void aTabSwipedToWhileTheSearchLoadsLoadsOnceTabZeroHasCome() {
        launch();
        ((EditText) activity.findViewById(R.id.search_edit)).setText("cat");
        activity.findViewById(R.id.search_bt).performClick();
        // One frame after the search starts, before tab 0 has results, the pager moves to tab 1;
        // tab 1 is expected to load once tab 0's results arrive.
        ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        ((ViewPager) activity.findViewById(R.id.search_pager)).setCurrentItem(1);
        frames("tab 1 page", () -> grid(1) != null && grid(1).getAdapter().getItemCount() == 2 + 1);
    }

    @Test
    public void aReusedGridCellWithoutATargetOpensNothing() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        GridResultAdapter adapter = new GridResultAdapter(host);
        // The first item has a target URL and the second has none.
        adapter.setItems(new Gson().fromJson("[{\"cover\":{\"url\":\"http://localhost/a.png\"},\"targetUrl\":\"jalmelio://contents/message\"},"
                + "{\"cover\":{\"url\":\"http://localhost/b.png\"}}]", new TypeToken<ArrayList<GridListDefaultItemPOJO>>() { }.getType()));
        // One holder is bound to item 0 and then item 1, as a RecyclerView reuses cells; the click
        // must start nothing, so the first item's target must not outlive the rebind.
        GridResultAdapter.GridItemHolder cell = adapter.createItemHolder(null, adapter.TYPE_ITEM);
        adapter.bindItem(cell, 0);
        adapter.bindItem(cell, 1);
        cell.itemView.performClick();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
