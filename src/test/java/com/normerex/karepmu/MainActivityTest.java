package com.normerex.karepmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.normerex.karepmu.activity.MainActivity;
import com.normerex.karepmu.model.Wallpaper;
import com.normerex.karepmu.pager.TabsPagerAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        Server.restart();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewPager);
    }

    @After
    public void tearDown() {
        Server.stop();
    }

    private Fragment tab(int index) {
        pager.setCurrentItem(index);
        Server.waitFor("tab " + index, () -> ((TabsPagerAdapter) pager.getAdapter()).getCachedFragment(index) != null);
        return ((TabsPagerAdapter) pager.getAdapter()).getCachedFragment(index);
    }

    @Test
    public void launcherShowsFourTabsAndTheServersCategories() {
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals("Random", tabs.getTabAt(3).getText());
        assertEquals(4, pager.getAdapter().getCount());

        RecyclerView list = tab(0).getView().findViewById(R.id.recyclerViewCategory);
        Server.waitFor("categories", () -> list.getChildCount() == 3);
        TextView first = list.getChildAt(0).findViewById(R.id.textViewCategory);
        assertEquals("Nature", first.getText().toString());
    }

    /**
     * Scrolls a paged tab's grid to its end once two pages are held, and checks that the third,
     * last page is appended after them and notified as the range of the new rows.
     */
    private List<Wallpaper> loadsTheLastPage(Fragment tab, int listId) {
        List<Wallpaper> held = Server.held(tab, "wallpapers");
        Server.waitFor("two pages", () -> held.size() == 24 && !held.contains(null));
        RecyclerView list = tab.getView().findViewById(listId);
        final List<int[]> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[]{start, count});
            }
        });
        Server.scrollToEnd(list);
        Server.waitFor("the last page", () -> held.size() == 30 && !held.contains(null));
        int[] page = inserted.get(inserted.size() - 1);
        assertEquals("start of the new rows", 24, page[0]);
        assertEquals(6, page[1]);
        Server.scrollToEnd(list);
        Server.waitFor("last row shown", () -> list.findViewHolderForAdapterPosition(29) != null);
        return held;
    }

    @Test
    public void latestAppendsItsPagesInOrder() throws Exception {
        List<Wallpaper> held = loadsTheLastPage(tab(1), R.id.recyclerViewLatest);
        List<Integer> expected = Server.ids(AppConfig.URL_LATEST + 1);
        expected.addAll(Server.ids(AppConfig.URL_LATEST + 2));
        expected.addAll(Server.ids(AppConfig.URL_LATEST + 3));
        assertEquals(expected, Server.ids(held));
    }

    @Test
    public void popularSortsByViewsAndTheMenuSwitchesToDownloads() throws Exception {
        Fragment popular = tab(2);
        List<Wallpaper> held = loadsTheLastPage(popular, R.id.recyclerViewPopular);
        for (int i = 1; i < held.size(); i++) {
            assertTrue(held.get(i - 1).getViewCount() >= held.get(i).getViewCount());
        }

        shadowOf(activity).clickMenuItem(R.id.tab_menu_most_download);
        List<Integer> downloads = Server.ids(AppConfig.URL_MOST_DOWNLOADED + 1);
        Server.waitFor("most downloaded", () -> held.size() >= 12 && Server.ids(held).subList(0, 12).equals(downloads));
        assertEquals("Most downloaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void randomReplacesTheListOnRefresh() {
        Fragment random = tab(3);
        List<Wallpaper> held = Server.held(random, "wallpapers");
        Server.waitFor("random", () -> held.size() == 30);
        List<Integer> before = Server.ids(held);

        Server.refresh((SwipeRefreshLayout) random.getView().findViewById(R.id.swipeContainer));
        Server.waitFor("a new order", () -> !Server.ids(held).equals(before));
        assertEquals(new HashSet<>(before), new HashSet<>(Server.ids(held)));
        RecyclerView list = random.getView().findViewById(R.id.recyclerViewRandom);
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void aTabsViewMadeAgainShowsTheListItHolds() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        int[] lists = {R.id.recyclerViewCategory, R.id.recyclerViewLatest, R.id.recyclerViewPopular, R.id.recyclerViewRandom};
        for (int i = 0; i < 4; i++) {
            Fragment tab = tab(i);
            List<?> held = Server.held(tab, i == 0 ? "categories" : "wallpapers");
            Server.waitFor("tab " + i, () -> held.size() > 0 && !held.contains(null));
            fragments.beginTransaction().detach(tab).commitNow();
            fragments.beginTransaction().attach(tab).commitNow();
            SwipeRefreshLayout swipe = tab.getView().findViewById(R.id.swipeContainer);
            Server.waitFor("tab " + i + " settled", () -> !swipe.isRefreshing());
            assertEquals(held.size(), ((RecyclerView) tab.getView().findViewById(lists[i])).getAdapter().getItemCount());
        }
    }

    /** Loads that end after their tab was removed still change its list, and show no toast. */
    @Test
    public void aLoadEndingAfterItsTabIsGoneDoesNotCrash() throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment popular = tab(2);
        Fragment random = ((TabsPagerAdapter) pager.getAdapter()).getCachedFragment(3);
        List<Wallpaper> held = Server.held(popular, "wallpapers");
        Server.waitFor("two pages", () -> held.size() == 24 && !held.contains(null));
        Server.waitFor("random", () -> Server.held(random, "wallpapers").size() == 30);

        shadowOf(activity).clickMenuItem(R.id.tab_menu_most_download);
        fragments.beginTransaction().remove(popular).commitNow();
        List<Integer> downloads = Server.ids(AppConfig.URL_MOST_DOWNLOADED + 1);
        Server.waitFor("most downloaded", () -> Server.ids(held).equals(downloads));

        Server.stop();
        SwipeRefreshLayout swipe = random.getView().findViewById(R.id.swipeContainer);
        Server.refresh(swipe);
        swipe.setRefreshing(true);
        fragments.beginTransaction().remove(random).commitNow();
        Server.waitFor("the failure", () -> !swipe.isRefreshing());
        assertEquals(null, ShadowToast.getLatestToast());
    }

    @Test
    public void aFailedLoadShowsTheErrorAndTheEmptyTextOnlyWhenNothingIsHeld() {
        Fragment random = tab(3);
        List<Wallpaper> held = Server.held(random, "wallpapers");
        Server.waitFor("random", () -> held.size() == 30);

        Server.stop();
        Server.refresh((SwipeRefreshLayout) random.getView().findViewById(R.id.swipeContainer));
        String connection = activity.getString(R.string.volley_error_connection);
        Server.waitFor("the error", () -> connection.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(30, held.size());
        assertEquals(View.GONE, random.getView().findViewById(R.id.txtEmpty).getVisibility());

        // with the server down from the start, every tab shows its empty text
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pager = activity.findViewById(R.id.viewPager);
        for (int i = 0; i < 4; i++) {
            View empty = tab(i).getView().findViewById(R.id.txtEmpty);
            Server.waitFor("empty text of tab " + i, () -> empty.getVisibility() == View.VISIBLE);
        }
    }
}
