/*
 * Shows the newest wallpapers in a grid that loads more results as the user nears the end.
 * loadWallpapers requests AppConfig.URL_LATEST with the page number appended and parses
 * HD_WALLPAPER entries into Wallpaper objects. It then replaces or extends the list the adapter
 * reads. The adapter's pagination callbacks lead to checkLoadMore, which uses the loading flag to
 * allow one page request at a time. The appending flag tracks a single null placeholder row at the
 * end, which the response or error handler removes. totalCount, taken from the server's num field,
 * tells checkLoadMore when every item has been loaded.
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

public class LatestFragment extends Fragment {

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefresh;
    TextView emptyText;

    List<Wallpaper> wallpapers = new ArrayList<>();
    SafeWallpaperAdapter adapter;

    /**
     * Next page number to request. It is set to 1 on refresh and incremented after each parsed
     * response, so after a refresh that loads page 1 it holds 2.
     */
    int page = 0;
    /**
     * Total item count reported in each entry's num field. It stays 0 until a response with at
     * least one entry arrives, and while it is 0 checkLoadMore does nothing.
     */
    int totalCount = 0;

    /**
     * Set by checkLoadMore and cleared by either callback; while true no further page request is
     * started.
     */
    boolean loading = false;
    /**
     * True while a null placeholder sits at the end of wallpapers; whichever callback runs first
     * removes it once.
     */
    boolean appending = false;

    FragmentActivity activity;

    public LatestFragment() {
    }

    /**
     * refresh true restarts from page 1 and replaces the list; false requests the current page and
     * appends to it.
     */
    private void loadWallpapers(final boolean refresh) {
        if (refresh) {
            page = 1;  // refresh view
        }
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, AppConfig.URL_LATEST + page, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The placeholder must go before the new items are added, or it would end
                        // up mid-list and the insert positions below would be off by one.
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

                                // Overwritten by every entry, so the last entry's value wins; an
                                // empty array leaves the previous value.
                                totalCount = obj.getInt("num");
                            }

                            if (refresh) {
                                wallpapers.clear();
                            }
                            // Reached only when parsing succeeded, so a malformed response leaves
                            // page unchanged and the same page is asked for again.
                            page ++;
                            wallpapers.addAll(list);

                            if (refresh) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // With 20 items shown and 20 new, size is 40 and fromPos is 40 -
                                // 20 = 20.
                                int fromPos = wallpapers.size() - list.size();
                                adapter.notifyItemRangeInserted(fromPos, list.size());
                            }

                            if (emptyText.getVisibility() == View.VISIBLE) {
                                emptyText.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs whether or not parsing succeeded, so a response never leaves the
                        // spinner on.
                        swipeRefresh.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                        // Reset on every response, including unparseable ones, so later scrolling
                        // can trigger another request.
                        loading = false;
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (appending) {
                    appending = false;
                    wallpapers.remove(wallpapers.size() -1);
                    adapter.notifyItemRemoved(wallpapers.size());
                }

                // Default text, narrowed below by Volley error class. Timeouts and missing
                // connections count as connection errors.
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

                // A failed page fetch keeps existing items visible; the empty text appears only if
                // nothing is loaded.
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
     * Asks for the next page only when some items are shown but fewer than totalCount and no
     * request is running. For example, 40 of a reported 55 loads more, while 55 of 55 does not.
     */
    private void checkLoadMore() {
        if (adapter.getItemCount() > 0 && adapter.getItemCount() < totalCount) {
            if (!loading) {
                loading = true;

                // Deferred to a later message on this thread's looper, so the placeholder is
                // inserted and the request sent after the adapter callback that triggered this has
                // returned.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // No placeholder is added to an empty list, though the request is still
                        // sent.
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

    private void setupList() {

        // Creating adapter object
        adapter = new SafeWallpaperAdapter(getContext(), wallpapers);

        // Setting adapter to RecyclerView
        recyclerView.setAdapter(adapter);

        // Creating a layout Manager
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), AppConfig.GRID_SPAN_COUNT);
        // Wallpaper cells take one column, and the loading row takes the full width so it sits on
        // its own line.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                if (viewType == adapter.typeWallpaper) {
                    return 1;
                } else if (viewType == adapter.typeLoading) {
                    return AppConfig.GRID_SPAN_COUNT;
                }

                return -1;
            }
        });

        // Setting the layout Manager
        recyclerView.setLayoutManager(layoutManager);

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
            // Both callbacks lead to the same guarded check, so firing both starts at most one
            // request.
            @Override
            public void onLastItemReached(int position) {
                checkLoadMore();
            }

            @Override
            public void onNearEnd(int position) {
                checkLoadMore();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.tab_latest, container, false);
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

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewLatest);
        emptyText = (TextView) v.findViewById(R.id.txtEmpty);

        setupList();
        // The list survives view recreation. With data present the load is skipped, and a later
        // post turns off the spinner posted above.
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

        // Stored only when the context is an Activity; the cast then requires an
        // AppCompatActivity.
        if (activity instanceof Activity) {
            this.activity = (AppCompatActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
