/*
 * Shows a grid of wallpapers fetched from one remote JSON endpoint, with pull-to-refresh.
 * onCreateView inflates the layout, starts the refresh spinner, builds the adapter over the
 * wallpapers list, and calls loadWallpapers when nothing is loaded yet; each swipe calls the same
 * method. loadWallpapers sends a Volley GET whose success listener parses the HD_WALLPAPER array
 * into that list and redraws the grid. Its error listener shows a toast chosen by error type and
 * reveals the empty-state text if the list is still empty. Every outcome ends with the spinner
 * stopped.
 */
package com.normerex.karepmu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.normerex.karepmu.adapter.WallpaperAdapter;
import com.normerex.karepmu.model.Wallpaper;
import com.normerex.karepmu.myVolley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RandomFragment extends Fragment {
    RecyclerView recyclerView;
    WallpaperAdapter adapter;
    SwipeRefreshLayout swipeRefresh;
    FragmentActivity activity;
    /**
     * Created once with the fragment instance, so it outlives the views and keeps earlier results
     * when onCreateView runs again on the same instance; it is the list object handed to the
     * adapter.
     */
    List<Wallpaper> wallpapers = new ArrayList<>();
    TextView emptyText;

    private void setupRecyclerView() {
        adapter = new WallpaperAdapter(getContext(), wallpapers);
        recyclerView.setAdapter(adapter);

        // Column count comes from AppConfig.GRID_SPAN_COUNT, so every screen using that constant
        // shares the same grid width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), AppConfig.GRID_SPAN_COUNT);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Both callbacks are empty, so scrolling to the end never requests more; one request
        // returns the whole set shown.
        adapter.setListener(new WallpaperAdapter.PaginationListener() {
            @Override
            public void onNearEnd(int position) {
                // do nothing
            }

            @Override
            public void onLastItemReached(int position) {
                // do nothing
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.tab_random, container, false);

        // Lookup the swipe container view
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always refetches the whole list, replacing what is shown rather than
                // appending to it.
                loadWallpapers();
            }
        });
        // Configure the refreshing colors
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Posted rather than called directly, so the spinner is set once the view is attached and
        // laid out.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewRandom);
        emptyText = (TextView) rootView.findViewById(R.id.txtEmpty);

        // A new adapter is always set up; a fetch starts only when nothing is loaded yet or the
        // list view is not visible. Otherwise the list already held in the field is kept.
        setupRecyclerView();
        // Example: returning with 20 loaded items and a visible grid takes the else branch and
        // makes no request; an empty list always fetches.
        if(wallpapers.size() < 1 || recyclerView.getVisibility() != View.VISIBLE) {
            loadWallpapers();
        } else {
            // Also posted, so it runs after the earlier posted setRefreshing(true) in the same
            // queue and cancels the spinner that call turns on.
            swipeRefresh.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefresh.setRefreshing(false);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof Activity){
            activity=(android.support.v7.app.AppCompatActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void loadWallpapers(){

        JsonObjectRequest jsonReq =
                new JsonObjectRequest(Request.Method.GET, AppConfig.RANDOM_WALLPAPER_URL, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // A missing HD_WALLPAPER key throws JSONException and goes to
                                    // the catch branch, leaving the current list untouched.
                                    JSONArray array = response.getJSONArray("HD_WALLPAPER");
                                    // Results go into a separate list first, so a bad entry
                                    // halfway through discards the whole response instead of
                                    // leaving a half-filled grid.
                                    List<Wallpaper> tempWallpapers = new ArrayList<>();

                                    for (int i = 0; i < array.length(); i++) {

                                        JSONObject c = array.getJSONObject(i);

                                        Wallpaper wp = new Wallpaper();

                                        // getInt and getString throw when a field is missing or
                                        // cannot be converted, so one malformed entry fails the
                                        // entire response.
                                        wp.setId(c.getInt("id"));
                                        wp.setTotalViews(c.getInt("total_views"));
                                        wp.setWallpaperImage(c.getString("wallpaper_image"));
                                        wp.setCategoryName(c.getString("category_name"));
                                        wp.setWallTags(c.getString("wall_tags"));

                                        // adding wallpaper to wallpaper array
                                        tempWallpapers.add(wp);
                                    }

                                    // The list is refilled in place rather than replaced, keeping
                                    // the same object the adapter was built with before notifying
                                    // it. An empty array clears the grid.
                                    wallpapers.clear();
                                    wallpapers.addAll(tempWallpapers);
                                    adapter.notifyDataSetChanged();

                                    //stopping swipe refresh
                                    if (swipeRefresh.isRefreshing()) {
                                        swipeRefresh.setRefreshing(false);
                                    }

                                    // This hides the empty text even when the array was empty, so
                                    // an empty but valid response shows a blank grid with no
                                    // message.
                                    if(emptyText.getVisibility() == View.VISIBLE){
                                        emptyText.setVisibility(View.GONE);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Unlike the success path, this stops the spinner without
                                    // checking whether it is running.
                                    swipeRefresh.setRefreshing(false);
                                    if (getActivity() != null)
                                        Toast.makeText(getActivity(), R.string.volley_error_parse, Toast.LENGTH_SHORT).show();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {
                                if (getActivity() != null) { // null once the fragment is detached
                                    // Timeouts, missing connectivity and other network failures
                                    // all map to the same connection message.
                                    if(e instanceof TimeoutError || e instanceof com.android.volley.NoConnectionError || e instanceof NetworkError){
                                        Toast.makeText(getActivity(), R.string.volley_error_connection, Toast.LENGTH_SHORT).show();
                                    }
                                    else if(e instanceof ServerError){
                                        Toast.makeText(getActivity(), R.string.volley_error_server, Toast.LENGTH_SHORT).show();
                                    }
                                    else if(e instanceof ParseError){
                                        Toast.makeText(getActivity(), R.string.volley_error_parse, Toast.LENGTH_SHORT).show();
                                    }
                                    else {
                                        Toast.makeText(getActivity(), R.string.volley_error_others, Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // The spinner is stopped whether or not a toast was shown, so it
                                // also stops after the fragment has lost its activity.
                                if (swipeRefresh.isRefreshing()) {
                                    swipeRefresh.setRefreshing(false);
                                }

                                // The empty text appears only when nothing was ever loaded; if
                                // earlier results exist they stay on screen after a failed
                                // refresh.
                                if(wallpapers.size() < 1){
                                    emptyText.setVisibility(View.VISIBLE);
                                }
                            }
                        });

        // Adding request to request queue
        myVolley.getInstance().addToRequestQueue(jsonReq);
    }
}
