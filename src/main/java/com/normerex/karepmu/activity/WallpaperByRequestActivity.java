/*
 * Shows a paginated grid of wallpapers fetched as JSON, either for one category or for a search
 * query carried by the launching intent. handleIntent picks the source and sets the title, and
 * setupRecyclerView wires the adapter and the span rules. loadPage then issues a Volley GET whose
 * callbacks fill or extend the shared items list and update the empty view and the refresh
 * spinner. When the adapter reports the list end, loadMore appends a null placeholder row and
 * requests the next page. The loading, loadingMore and page fields are shared across these
 * callbacks so that only one next-page request and one placeholder exist at a time.
 */
package com.normerex.karepmu.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.normerex.karepmu.AdBannerHelper;
import com.normerex.karepmu.AppConfig;
import com.normerex.karepmu.R;
import com.normerex.karepmu.adapter.SafeWallpaperAdapter;
import com.normerex.karepmu.model.Wallpaper;
import com.normerex.karepmu.myVolley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperByRequestActivity extends AppCompatActivity {
    SwipeRefreshLayout swipeRefresh;

    TextView emptyText;

    RecyclerView recyclerView;

    /**
     * Read from the intent and used only to build the category URL; it defaults to 0 when the
     * extra is absent.
     */
    private int categoryId;
    String url;
    /**
     * loading blocks overlapping next-page requests. categoryActivity selects the per-page
     * category URL over the fixed search URL. loadingMore means a null placeholder row sits at the
     * end of items.
     */
    private boolean loading = false,
            categoryActivity = false, loadingMore = false;
    SafeWallpaperAdapter adapter;
    /**
     * Shared with the adapter, which renders from this same list, so every change here must be
     * followed by a matching notify call.
     */
    List<Wallpaper> items = new ArrayList<>();

    /**
     * page is the next page to request. totalCount is the category size from the intent and caps
     * paging in loadMore.
     */
    int page = 0, totalCount = 0;

    /**
     * When clear is true, the request restarts from page 1 and replaces the list on success. When
     * it is false, the response is appended after the existing rows.
     */
    private void loadPage(final boolean clear) {
        if (clear) {
            page = 1;
        }

        // Rebuilt on every call so the current page is included. A search keeps the URL set once
        // in handleIntent, and no page number is added to it.
        if (categoryActivity)
            url = AppConfig.CATEGORY_WALLPAPERS_URL + categoryId + "&page=" + page;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Remove List Item Loading Progress
                        if (loadingMore) {
                            loadingMore = false;
                            // Drops the null placeholder added by loadMore before real rows are
                            // appended. After removal, items.size() is the placeholder's former
                            // index.
                            items.remove(items.size() - 1);
                            adapter.notifyItemRemoved(items.size());
                        }

                        List<Wallpaper> tempItems = new ArrayList<>();
                        try {
                            // A missing or non-array HD_WALLPAPER key throws here, so the catch
                            // below leaves items, page and the views unchanged.
                            JSONArray feedArray = response.getJSONArray("HD_WALLPAPER");

                            for (int i = 0; i < feedArray.length(); i++) {
                                JSONObject feedObj = feedArray.getJSONObject(i);

                                Wallpaper wallpaper = new Wallpaper();
                                // Each field is optional, and absent keys keep the Wallpaper's
                                // defaults.
                                if (feedObj.has("id"))
                                    wallpaper.setId(feedObj.getInt("id"));

                                if (feedObj.has("total_views"))
                                    wallpaper.setTotalViews(feedObj.getInt("total_views"));

                                if (feedObj.has("wallpaper_image"))
                                    wallpaper.setImageUrl(feedObj.getString("wallpaper_image"));

                                if (feedObj.has("category_name"))
                                    wallpaper.setCategoryName(feedObj.getString("category_name"));

                                if (feedObj.has("wall_tags"))
                                    wallpaper.setTags(feedObj.getString("wall_tags"));

                                tempItems.add(wallpaper);
                            }

                            // Clearing only after the whole array has parsed keeps the old rows if
                            // parsing fails partway.
                            if (clear)
                                items.clear();

                            // Add All data from temporary List
                            page++;
                            // page was just advanced, so after a refresh it goes 1 to 2 and the
                            // next loadMore asks for page 2.
                            items.addAll(tempItems);

                            // Notifying the adapter about data changes
                            if (clear) adapter.notifyDataSetChanged();
                            else {
                                // The new rows sit at the tail. For example, with 20 rows before
                                // and 10 added, size is 30 and the insert range starts at 20 with
                                // count 10.
                                int start = items.size() - tempItems.size();
                                adapter.notifyItemRangeInserted(start, tempItems.size());
                            }

                            // Visibility follows the size of the whole list, so an empty later
                            // page leaves the items already shown.
                            if (items.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                emptyText.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // The spinner is still stopped below even when parsing fails.
                            e.printStackTrace();
                        }

                        // stopping swipe refresh
                        loading = false;
                        // Posted so the call runs on the view's message queue.
                        swipeRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Remove List Item Loading Progress
                if (loadingMore) {
                    loadingMore = false;
                    items.remove(items.size() - 1);
                    adapter.notifyItemRemoved(items.size());
                }

                String message;
                // Timeouts and missing connections are shown with the same connection message.
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError || error instanceof NetworkError) {
                    message = getApplicationContext().getString(R.string.volley_error_connection);
                } else if (error instanceof ServerError) {
                    message = getApplicationContext().getString(R.string.volley_error_server);
                } else if (error instanceof ParseError) {
                    message = getApplicationContext().getString(R.string.volley_error_parse);
                } else {
                    message = getApplicationContext().getString(R.string.volley_error_others);
                }
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                        .show();

                // An error on a later page keeps the rows already shown. Only an empty list
                // switches to the empty text.
                if (items.size() < 1) {
                    recyclerView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }

                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });

                // Reset on both success and error so that a later loadMore can run again.
                loading = false;
            }
        });

        // Adding request to request queue
        myVolley.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * A search intent sets a URL-encoded query URL. Any other intent is treated as a category and
     * reads its id, count, name and flag from extras.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String queryString = intent.getStringExtra(SearchManager.QUERY);

            // Searching URL
            url = AppConfig.SEARCH_URL + Uri.encode(queryString);

            // The raw query, not the encoded one, is used as the title.
            setTitle(queryString);
        } else {
            // Category ID
            categoryId = intent.getIntExtra("categoryID", 0);

            // Total wallpapers in category
            totalCount = intent.getIntExtra("categoryChild", 0);

            // Category Name
            if (intent.getStringExtra("categoryName") != null &&
                    intent.getStringExtra("categoryName").length() > 0)
                setTitle(intent.getStringExtra("categoryName"));

            // If come from category activity
            categoryActivity = intent.getBooleanExtra("categoryActivity", true);
        }
    }


    /**
     * Must run before the first loadPage, because both response callbacks call notify methods on
     * adapter.
     */
    private void setupRecyclerView() {
        adapter = new SafeWallpaperAdapter(getApplicationContext(), items);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Both callbacks lead to loadMore, whose loading flag absorbs repeated triggers while a
        // request is pending.
        adapter.setListener(new SafeWallpaperAdapter.PaginationListener() {
            @Override
            public void onLastItemReached(int index) {
                loadMore();
            }

            @Override
            public void onNearEnd(int index) {
                loadMore();
            }
        });

        // The loading row (view type 1) spans the full width
        final GridLayoutManager layoutManager = new GridLayoutManager(getBaseContext(), AppConfig.GRID_COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Returning the full span count makes the placeholder row occupy a whole grid
                // line. Every wallpaper cell takes one column.
                if (adapter.getItemViewType(position) == adapter.typeLoading) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Requests the next page only when some rows exist and fewer than totalCount are counted. For
     * a search, totalCount stays 0, so this check does not pass.
     */
    private void loadMore() {
        // Check by limit ...
        if (adapter.getItemCount() > 0 && adapter.getItemCount() < totalCount) {
            // loading is set before the post, so a second trigger arriving before the runnable
            // runs is ignored.
            if (!loading) {
                loading = true;
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The loadingMore check keeps a second placeholder from being added.
                        if (items.size() > 0 && !loadingMore) {
                            // Load More List Progress View
                            loadingMore = true;
                            // The null entry is the placeholder that the adapter renders as the
                            // loading row. The response callbacks remove it again.
                            items.add(null);
                            adapter.notifyItemInserted(items.size() - 1);
                        }

                        // Runs whether or not a placeholder was added and appends to the current
                        // list.
                        loadPage(false);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is handled before the views are looked up, so the title is already set by the
        // time the layout is shown.
        setContentView(R.layout.activity_wallpaper_request);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Banner Ads
        LinearLayout container = (LinearLayout) findViewById(R.id.AdBannerContainer);
        AdBannerHelper.showBanner(this, container);

        // Must precede loadPage, which reads url, categoryId and categoryActivity.
        handleIntent(getIntent());

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // swipe refresh is performed, fetching the latest data
                loadPage(true);
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // showing refresh animation before making http call
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        emptyText = (TextView) findViewById(R.id.txtEmpty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewByRequest);

        // If have items from saved condition
        if (items.size() < 1 || recyclerView.getVisibility() != View.VISIBLE) {
            // items starts empty in a new instance, so on creation this branch sets up the grid
            // and fetches page 1.
            setupRecyclerView();

            // Load first page
            loadPage(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the fields and title are updated. No request is sent here, so new values take
        // effect on the next loadPage call, such as from a swipe refresh.
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
