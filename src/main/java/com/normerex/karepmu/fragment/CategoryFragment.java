/*
 * Shows the category list in a pull-to-refresh list. onCreateView inflates the layout, wires the
 * swipe gesture to loadCategories, builds the adapter over the shared categories list and starts a
 * first load when nothing is shown yet. loadCategories sends one Volley GET and turns each element
 * of the HD_WALLPAPER array into a Category. It writes the results into the same list the adapter
 * reads, so the adapter must exist before any response arrives. The success and error paths both
 * stop the refresh spinner and show the empty text only when the list holds nothing.
 */
package com.normerex.karepmu.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.normerex.karepmu.AppConfig;
import com.normerex.karepmu.R;
import com.normerex.karepmu.adapter.CategoryAdapter;
import com.normerex.karepmu.model.Category;
import com.normerex.karepmu.myVolley;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends Fragment {

    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyText;

    /**
     * Shared with the adapter built in setupList. It is changed in place and never replaced, so
     * the adapter always reads the current contents.
     */
    List<Category> categories = new ArrayList<>();
    CategoryAdapter adapter;

    FragmentActivity activity;

    public CategoryFragment() {
    }

    /**
     * With refresh true the fetched items replace the current contents; with false they are
     * appended after them. Nothing is returned: the result is applied later in the callbacks
     * below.
     */
    private void loadCategories(boolean refresh) {
        JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, AppConfig.URL_CATEGORY, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Parsing json object response
                            // response will be a json object
                            JSONArray array = response.getJSONArray("HD_WALLPAPER");

                            // Items are parsed into a separate list first, so a JSONException
                            // partway through the array leaves the shown categories untouched.
                            List<Category> list = new ArrayList<Category>();

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                // A missing key or a value of the wrong type throws JSONException,
                                // which abandons the whole response, not just this entry.
                                Category category = new Category(
                                        obj.getInt("cid"),
                                        obj.getInt("category_total_wall"),
                                        obj.getString("category_name"),
                                        obj.getString("category_image"),
                                        obj.getString("category_image_thumb"));

                                list.add(category);
                            }

                            if (refresh) {
                                categories.clear();
                            }
                            categories.addAll(list);

                            if (refresh) {
                                adapter.notifyDataSetChanged();
                            } else {
                                // New items sit at the end, so 10 existing plus 5 new gives size
                                // 15 and fromPos 15 - 5 = 10.
                                int fromPos = categories.size() - list.size();
                                adapter.notifyItemRangeInserted(fromPos, list.size());
                            }

                            if (swipeRefresh.isRefreshing()) {
                                swipeRefresh.setRefreshing(false);
                            }

                            if (emptyText.getVisibility() == View.VISIBLE) {
                                emptyText.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            swipeRefresh.setRefreshing(false);
                            // The empty text only appears when nothing was ever loaded; a failed
                            // refresh keeps earlier data visible.
                            if (categories.size() < 1) {
                                emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }

                if (categories.size() < 1) {
                    emptyText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Adding request to request queue
        myVolley.getInstance().addToRequestQueue(jsonReq);
    }

    /**
     * Must run before loadCategories, so the adapter exists when a response calls its notify
     * methods.
     */
    private void setupList() {
        // Creating adapter object
        adapter = new CategoryAdapter(getContext(), categories);

        // Setting adapter to RecyclerView
        recyclerView.setAdapter(adapter);

        // Creating a layout Manager
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());

        // Setting the layout Manager
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tab_category, container, false);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCategories(true);
            }
        });
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Posted, so the spinner is turned on once the view is attached rather than during
        // inflation.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewCategory);
        emptyText = (TextView) v.findViewById(R.id.txtEmpty);

        setupList();
        // The fragment, and so its list, can outlive its view. A recreated view that finds data
        // already there skips the network call. It posts a spinner-off after the spinner-on posted
        // above, so the spinner ends up off.
        if (categories.size() < 1 || recyclerView.getVisibility() != View.VISIBLE) {
            loadCategories(true);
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

        // Stored only when the context is an Activity; the cast then requires it to be an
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
