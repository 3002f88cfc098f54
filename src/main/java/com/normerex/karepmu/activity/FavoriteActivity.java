package com.normerex.karepmu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normerex.karepmu.AppConfig;
import com.normerex.karepmu.R;
import com.normerex.karepmu.adapter.WallpaperAdapter;
import com.normerex.karepmu.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorites that SlideActivity saved (a Gson list under "favorites" in the default
 * preferences). A tap opens the slideshow for result 33; coming back reads the list again.
 */
public class FavoriteActivity extends AppCompatActivity {

    private final List<Wallpaper> favorites = new ArrayList<>();
    private WallpaperAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewFavorite);
        emptyText = (TextView) findViewById(R.id.txtEmpty);

        adapter = new WallpaperAdapter(this, favorites);
        // The favorites are all held at once, so there is nothing more to load
        adapter.setListener(new WallpaperAdapter.PaginationListener() {
            @Override
            public void onLastItemReached(int position) {
            }

            @Override
            public void onNearEnd(int position) {
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, AppConfig.GRID_COLUMNS));
        recyclerView.setAdapter(adapter);

        loadFavorites();
    }

    private void loadFavorites() {
        favorites.clear();
        String json = PreferenceManager.getDefaultSharedPreferences(this).getString("favorites", "");
        if (json != null && json.length() > 0) {
            List<Wallpaper> stored = new Gson().fromJson(json, new TypeToken<List<Wallpaper>>() {
            }.getType());
            favorites.addAll(stored);
        }
        adapter.notifyDataSetChanged();

        emptyText.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(favorites.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 33) {
            loadFavorites();
        }
    }
}
