/*
 * Checks what a wallpaper adapter puts in the slideshow intent when a thumbnail is tapped: rows
 * are bound by hand without a RecyclerView, and the intent is read back from the activity's
 * shadow.
 */
package com.normerex.karepmu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.normerex.karepmu.adapter.SafeWallpaperAdapter;
import com.normerex.karepmu.adapter.WallpaperAdapter;
import com.normerex.karepmu.model.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperAdapterTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Ids run 1000 + i, so an id shows the index it came from: id 1026 was index 26.
     */
    private static List<Wallpaper> wallpapers(int count) {
        List<Wallpaper> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            Wallpaper w = new Wallpaper();
            w.setId(1000 + i);
            w.setImageUrl("http://localhost/images/" + i + ".jpg");
            list.add(w);
        }
        return list;
    }

    /** Binds the row at this position, taps its thumbnail and returns the slideshow's intent. */
    private Intent tap(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, int position) {
        // A bare FrameLayout serves as parent and 0 as view type; bindViewHolder then fills the
        // row for position.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(activity), 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.findViewById(R.id.imageViewThumbnail).performClick();
        // Null if the click started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aLargeListSendsOnlyTheWindowAroundTheTappedWallpaper() {
        List<Wallpaper> large = wallpapers(200);
        List<Wallpaper> small = wallpapers(10);
        small.add(null);
        WallpaperAdapter plain = new WallpaperAdapter(activity, large);
        SafeWallpaperAdapter safe = new SafeWallpaperAdapter(activity, large);
        // No-op listeners are set before any bind, so the adapters' end-of-list callbacks do
        // nothing here.
        WallpaperAdapter.PaginationListener none = new WallpaperAdapter.PaginationListener() {
            public void onLastItemReached(int position) {
            }

            public void onNearEnd(int position) {
            }
        };
        plain.setListener(none);
        safe.setListener(new SafeWallpaperAdapter.PaginationListener() {
            public void onLastItemReached(int position) {
            }

            public void onNearEnd(int position) {
            }
        });

        // The same window is expected from both adapter classes.
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{plain, safe}) {
            Intent intent = tap(adapter, 100);
            List<Wallpaper> sent = intent.getParcelableArrayListExtra("dataWallpaperImportant");
            // Tapping 100 of 200 sends 149 items, indexes 26 to 174: 74 on each side of the tap,
            // which sits at 74 in the sent list as id 1100.
            assertEquals(149, sent.size());
            assertEquals(1026, sent.get(0).getId());
            assertEquals(74, intent.getIntExtra("dataWallpaperImportantPosition", -1));
            assertEquals(1100, sent.get(74).getId());
        }

        // a short list is sent whole, without its loading row
        WallpaperAdapter shortList = new WallpaperAdapter(activity, small);
        // Eleven rows, ten wallpapers and a trailing null; tapping 3 sends the ten and keeps
        // position 3, since nothing is cut from the front.
        shortList.setListener(none);
        Intent intent = tap(shortList, 3);
        List<Wallpaper> sent = intent.getParcelableArrayListExtra("dataWallpaperImportant");
        assertEquals(10, sent.size());
        assertEquals(3, intent.getIntExtra("dataWallpaperImportantPosition", -1));
    }
}
