/*
 * Shows the most viewed or most downloaded wallpapers in a paged grid, with an options menu to
 * switch between the two. loadWallpapers appends the page number to sortUrl, parses HD_WALLPAPER
 * entries and either replaces or extends the list the adapter reads. checkLoadMore is guarded by
 * the loading and appending flags. It inserts a null placeholder row and fetches the next page
 * until totalCount is reached. Picking a menu item changes sortUrl, stores a message and forces a
 * refresh. The message shows once as a toast after the next response reaches the success listener,
 * and is then cleared.
 */
package com.normerex.karepmu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class PopularFragment extends Fragment {

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefresh;
    TextView emptyText;

    List<Wallpaper> wallpapers = new ArrayList<>();
    SafeWallpaperAdapter adapter;

    /**
     * Next page to request. It is reset to 1 on refresh and incremented after each parsed
     * response.
     */
    int page = 0;
    /**
     * Total reported by the server's num field, and 0 until a non-empty response arrives.
     * checkLoadMore stops once the adapter count reaches it.
     */
    int totalCount = 0;

    /**
     * True from checkLoadMore until a callback runs; blocks a second page request.
     */
    boolean loading = false;
    /**
     * True while the null placeholder is at the end of wallpapers.
     */
    boolean appending = false;

    FragmentActivity activity;

    /**
     * Toast text set by the menu, shown after the next response reaches the success listener and
     * then emptied.
     */
    String message;
    /**
     * Base URL for the current sort order, with the page number appended to it. onCreateView
     * resets it to the most-viewed URL each time the view is created, before the first load.
     */
    String sortUrl;

    public PopularFragment() {
    }

    /**
     * refresh true restarts from page 1 and replaces the list under the current sortUrl; false
     * appends the current page.
     */
    private void loadWallpapers(final boolean refresh) {

        if (refresh) {
            page = 1;  // refresh view
        }

        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, sortUrl + page, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The placeholder is removed before new items are appended, keeping the
                        // insert positions below correct.
                        if (appending) {
                            appending = false;
                            wallpapers.remove(wallpapers.size() -1);
                            adapter.notifyItemRemoved(wallpapers.size());
                        }
                        try {
                            // Parsing json object response
                            // response will be a json object
                            JSONArray array = response.getJSONArray("HD_WALLPAPER");

                            List<Wallpaper> list = new ArrayList<Wallpaper>();

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Wallpaper wallpaper = new Wallpaper();
                                wallpaper.setId(obj.getInt("id"));
                                wallpaper.setTotalViews(obj.getInt("total_views"));
                                wallpaper.setWallpaperImage(obj.getString("wallpaper_image"));
                                wallpaper.setCategoryName(obj.getString("category_name"));
                                wallpaper.setWallTags(obj.getString("wall_tags"));

                                list.add(wallpaper);

                                // The last entry's value wins; an empty array keeps the old total.
                                totalCount = obj.getInt("num");
                            }

                            if (refresh) {
                                wallpapers.clear();
                            }
                            // Skipped when parsing fails, so the same page is requested next time.
                            page ++;
                            wallpapers.addAll(list);

                            if (refresh) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // For 20 shown and 20 new, size 40 gives fromPos 40 - 20 = 20.
                                int fromPos = wallpapers.size() - list.size();
                                adapter.notifyItemRangeInserted(fromPos, list.size());
                            }

                            if (emptyText.getVisibility() == View.VISIBLE) {
                                emptyText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Turned off after every response, parsed or not.
                        swipeRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        });

                        loading = false;

                        // Shown even if parsing failed, but only after a response rather than an
                        // error.
                        if (message != null && message.length() > 0) {
                            if (getActivity() != null) // null once the fragment is detached
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            // Emptied so later page loads do not repeat the same toast.
                            message = "";
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (appending) {
                    appending = false;
                    wallpapers.remove(wallpapers.size() -1);
                    adapter.notifyItemRemoved(wallpapers.size());
                }

                // Default text, narrowed by error class. Timeouts and missing connections map to
                // the connection message.
                int errMsg = R.string.volley_error_others;
                if (error instanceof TimeoutError || error instanceof com.android.volley.NoConnectionError
                        || error instanceof NetworkError) {
                    errMsg = R.string.volley_error_connection;
                } else if (error instanceof ServerError) {
                    errMsg = R.string.volley_error_server;
                } else if (error instanceof ParseError) {
                    errMsg = R.string.volley_error_parse;
                }
                if (getActivity() != null) // null once the fragment is detached
                    Toast.makeText(getActivity(), errMsg, Toast.LENGTH_SHORT).show();

                swipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                });

                // Existing items stay after a failed fetch; the empty text appears only for an
                // empty list.
                if (wallpapers.size() < 1) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                loading = false;

            }
        });

        // Adding request to request queue
        myVolley.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Loads more only when 0 < item count < totalCount and nothing is in flight. For example, 40
     * of 55 loads more, while 55 of 55 does not.
     */
    private void checkLoadMore() {
        if (adapter.getItemCount() > 0 && adapter.getItemCount() < totalCount) {
            if (!loading) {
                loading = true;

                // Posted, so the list change and request happen after the adapter callback that
                // led here has returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (wallpapers.size() > 0) {
                            if (!appending) {
                                appending = true;
                                wallpapers.add(null);
                                adapter.notifyItemInserted(wallpapers.size() - 1);
                            }
                        }
                        loadWallpapers(false);
                    }
                });
            }
        }
    }

    /**
     * Must run before the first loadWallpapers, so the adapter exists when a callback notifies it.
     */
    private void setupList() {
        // Creating adapter object
        adapter = new SafeWallpaperAdapter(getContext(), wallpapers);

        // Setting adapter to RecyclerView
        recyclerView.setAdapter(adapter);

        // Setting the scroll listener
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

        // pagination listener
        adapter.setListener(new SafeWallpaperAdapter.PaginationListener() {
            @Override
            public void onLastItemReached(int position) {
                checkLoadMore();
            }

            @Override
            public void onNearEnd(int position) {
                checkLoadMore();
            }
        });

        // Creating a layout Manager
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), AppConfig.GRID_SPAN_COUNT);
        // Reads the span count from the layout manager itself, so the loading row stays full width
        // for any GRID_SPAN_COUNT.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading row spans the full width
                return (adapter.getItemViewType(position) == adapter.typeLoading)
                        ? layoutManager.getSpanCount() : 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_popular, container, false);
        // Reset here, so a recreated view always starts on the most-viewed order.
        sortUrl = AppConfig.URL_MOST_VIEWED;
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadWallpapers(true);
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewPopular);
        emptyText = (TextView) v.findViewById(R.id.txtEmpty);

        setupList();
        // With data already held from an earlier view, the load is skipped and the spinner is
        // switched off by a later post.
        if (wallpapers.size() < 1 || recyclerView.getVisibility() != View.VISIBLE) {
            loadWallpapers(true);
        } else {
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }

        return v;

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        if (activity instanceof Activity) {
            // Stored only for an Activity context, which must then be an AppCompatActivity.
            this.activity = (AppCompatActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tab_popular_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known item sets the sort URL and its toast text. Other items go to the superclass
        // without a reload.
        switch (item.getItemId()) {
            case R.id.tab_menu_most_view:
                sortUrl = AppConfig.URL_MOST_VIEWED;
                message = getResources().getString(R.string.action_most_view);
                break;
            case R.id.tab_menu_most_download:
                sortUrl = AppConfig.URL_MOST_DOWNLOADED;
                message = getResources().getString(R.string.action_most_download);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // A refresh restarts at page 1 and replaces the list, so items from the previous sort
        // order are not mixed in.
        loadWallpapers(true);
        return true;
    }
}
