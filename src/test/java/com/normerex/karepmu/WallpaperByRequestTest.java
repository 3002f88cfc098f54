/*
 * Tests WallpaperByRequestActivity against the local Server: category paging, search results with
 * the empty text, and the toast for each Volley error kind. The activity is opened either from
 * MainActivity, through a category title or a submitted search, or from a hand-built intent. Each
 * test gets a restarted server and a fresh MainActivity, and open checks that the next started
 * intent targets the activity before building it. The activity's list is read through its items
 * field, where a null entry marks a row still loading.
 */
package com.normerex.karepmu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.normerex.karepmu.activity.MainActivity;
import com.normerex.karepmu.activity.WallpaperByRequestActivity;
import com.normerex.karepmu.model.Wallpaper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperByRequestTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Server.restart();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Server.stop();
    }

    private WallpaperByRequestActivity open(Intent intent) {
        assertEquals(WallpaperByRequestActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WallpaperByRequestActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search of the view tree for the first ActionMenuView, the toolbar's menu, so
     * that the search item can be reached; null when the tree holds none.
     */
    private static ActionMenuView actionMenu(View view) {
        if (view instanceof ActionMenuView) return (ActionMenuView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuView found = actionMenu(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private WallpaperByRequestActivity search(String query) {
        MenuItem item = actionMenu(main.getWindow().getDecorView()).getMenu().findItem(R.id.action_search);
        // Submitting with true is what makes MainActivity start the SEARCH intent asserted below.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        assertEquals(query, intent.getStringExtra(SearchManager.QUERY));
        return open(intent);
    }

    @Test
    public void aCategoryTitleOpensItsWallpapersAndLoadMoreStopsAtItsCount() throws Exception {
        RecyclerView categories = main.findViewById(R.id.recyclerViewCategory);
        Server.waitFor("categories", () -> categories.getChildCount() > 0);
        categories.getChildAt(0).findViewById(R.id.textViewCategory).performClick();

        WallpaperByRequestActivity nature = open(shadowOf(main).getNextStartedActivity());
        // The first category row is expected to be Nature, whose pages are fetched with category
        // id 1 below.
        assertEquals("Nature", nature.getTitle().toString());
        List<Wallpaper> held = Server.held(nature, "items");
        // Both pages together hold 14, and no null means the loading row is gone, so the second
        // load has finished.
        Server.waitFor("both pages", () -> held.size() == 14 && !held.contains(null));
        List<Integer> expected = Server.ids(AppConfig.CATEGORY_WALLPAPERS_URL + "1&page=1");
        expected.addAll(Server.ids(AppConfig.CATEGORY_WALLPAPERS_URL + "1&page=2"));
        // Order matters: page 1's ids, then page 2's, exactly as the server returns them.
        assertEquals(expected, Server.ids(held));

        // at the category's count, reaching the end asks for no further page
        RecyclerView list = nature.findViewById(R.id.recyclerViewByRequest);
        Server.scrollToEnd(list);
        // Row 13 being bound shows the scroll reached the last of the 14 rows.
        Server.waitFor("last row shown", () -> list.findViewHolderForAdapterPosition(13) != null);
        assertEquals(14, held.size());
        assertEquals(false, held.contains(null));
    }

    @Test
    public void anEmptyLaterPageKeepsTheWallpapersShown() {
        // the category's count says 20 where its pages hold 14
        WallpaperByRequestActivity nature = open(new Intent(main, WallpaperByRequestActivity.class)
                .putExtra("categoryID", 1).putExtra("categoryChild", 20));
        List<Wallpaper> held = Server.held(nature, "items");
        Server.waitFor("both pages", () -> held.size() == 14 && !held.contains(null));
        RecyclerView list = nature.findViewById(R.id.recyclerViewByRequest);
        Server.scrollToEnd(list);
        // The page field reaching 4 marks that the third page was handled; an empty later page
        // must leave the 14 rows in view and the empty text hidden.
        Server.waitFor("the empty third page", () -> ReflectionHelpers.<Integer>getField(nature, "page") >= 4);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, nature.findViewById(R.id.txtEmpty).getVisibility());
    }

    @Test
    public void searchShowsTheMatchesOrTheEmptyText() throws Exception {
        WallpaperByRequestActivity found = search("forest");
        assertEquals("forest", found.getTitle().toString());
        List<Wallpaper> held = Server.held(found, "items");
        Server.waitFor("matches", () -> held.size() == 4);
        assertEquals(Server.ids(AppConfig.SEARCH_URL + "forest"), Server.ids(held));
        assertEquals(View.GONE, found.findViewById(R.id.txtEmpty).getVisibility());

        // The server URL encodes the space as %20; the two-word search is expected to show those
        // same 7 ids in the same order.
        List<Integer> both = Server.ids(AppConfig.SEARCH_URL + "night%20sky");
        assertEquals(7, both.size());
        List<Wallpaper> words = Server.held(search("night sky"), "items");
        Server.waitFor("matches of both words", () -> Server.ids(words).equals(both));

        WallpaperByRequestActivity none = search("volcano");
        View empty = none.findViewById(R.id.txtEmpty);
        Server.waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recyclerViewByRequest).getVisibility());
    }

    @Test
    public void eachErrorTypeShowsItsMessage() throws Exception {
        // Each case gives a status code, a body and the expected message; a null body means the
        // server is stopped, so there is no connection at all. A 200 with a body that is not JSON
        // must read as a parse error, and 401 falls to the catch-all message.
        Object[][] cases = {
                {500, "failed", R.string.volley_error_server},
                {200, "not json", R.string.volley_error_parse},
                {401, "who?", R.string.volley_error_others},
                {0, null, R.string.volley_error_connection},
        };
        for (Object[] c : cases) {
            if (c[1] == null) Server.stop(); else Server.answerAll((Integer) c[0], (String) c[1]);
            Intent intent = new Intent(main, WallpaperByRequestActivity.class)
                    .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sea");
            // A new activity per case, each searching "sea", so every case makes its own first
            // request.
            WallpaperByRequestActivity activity = open(intent);
            String message = main.getString((Integer) c[2]);
            Server.waitFor(message, () -> message.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.txtEmpty).getVisibility());
        }
    }
}
