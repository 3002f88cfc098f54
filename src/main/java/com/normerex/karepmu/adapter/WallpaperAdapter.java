/*
 * Shows wallpapers as a grid of thumbnails with null entries as loading rows, opens SlideActivity
 * on a tap, and reports binding near the end of the list to a PaginationListener. getItemViewType
 * gives each row its type from whether its item is null. onCreateViewHolder picks a layout by that
 * type, and onBindViewHolder switches on it. The listener is called from binding without a null
 * check, so it must be set before any wallpaper row is bound.
 */
package com.normerex.karepmu.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normerex.karepmu.AdBannerHelper;
import com.normerex.karepmu.AppConfig;
import com.normerex.karepmu.R;
import com.normerex.karepmu.activity.FavoriteActivity;
import com.normerex.karepmu.activity.SlideActivity;
import com.normerex.karepmu.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These are compile-time constants, which lets them serve as case labels in onBindViewHolder.
     */
    private final int typeWallpaper = 0;
    private final int typeLoading = 1;

    private Context context;
    private List<Wallpaper> wallpapers;
    private LayoutInflater inflater;
    private PaginationListener listener;

    public interface PaginationListener {
        void onLastItemReached(int position);

        void onNearEnd(int position);
    }

    public void setListener(PaginationListener listener) {
        this.listener = listener;
    }

    public WallpaperAdapter(Context context, List<Wallpaper> wallpapers) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.wallpapers = wallpapers;
        listener = null;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return (wallpapers == null) ? 0 : wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null item becomes the loading row.
        return (wallpapers.get(position) == null) ? typeLoading : typeWallpaper;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            case typeWallpaper:
                WallpaperViewHolder itemHolder = (WallpaperViewHolder) holder;

                // The "/s1600/" and "/originals/" segments become "/s320/" and "/564x/". A
                // pinimg.com address not ending in "jpg" has its last three characters replaced
                // with "jpg".
                String url = wallpapers.get(position).getUrl().replace("/s1600/", "/s320/").replace("/originals/", "/564x/");
                if (url.toLowerCase().contains("pinimg.com") && !url.substring(url.length() - 3).equals("jpg")) {
                    url = url.substring(0, url.length() - 3) + "jpg";
                }

                // Loads a 5% size preview first, center-crops to the cell, and caches source and
                // transformed images on disk.
                Glide.with(context).load(url).thumbnail(0.05f).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(itemHolder.thumbnail);
                itemHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AdBannerHelper.onItemClick();

                        // The extras carry the wallpapers to page through, with null loading rows
                        // skipped, plus the clicked wallpaper's index among them.
                        Intent intent = new Intent(context, SlideActivity.class);

                        // clickedIndex ends up as the clicked item's index in the list sent to
                        // SlideActivity.
                        int clickedIndex = 0, sentCount = 0;
                        ArrayList<Wallpaper> wallpaperArray = new ArrayList<>();
                        // Below 150 items, each wallpaper goes in at its own adapter index, so the
                        // clicked index equals the adapter position.
                        if (wallpapers.size() < 150) {
                            for (int i = 0; i < wallpapers.size(); i++) {
                                if (wallpapers.get(i) != null) wallpaperArray.add(i, wallpapers.get(i));
                            }
                            clickedIndex = position;
                            intent.putParcelableArrayListExtra("dataWallpaperImportant", wallpaperArray);
                        } else {
                            // large lists only pass the wallpapers within 75 items of the clicked one
                            int wallpaperSize = position + 75;
                            // Only positions strictly within 75 of the click are sent. For
                            // example, clicking 200 in 300 items sends positions 126 to 274, and
                            // clickedIndex is 74, the count added before it.
                            for (int i = 0; i < wallpapers.size(); i++) {
                                if (wallpapers.get(i) != null) {
                                    if (i == position) clickedIndex = sentCount;
                                    if ((i > position - 75) && (i < wallpaperSize)) {
                                        wallpaperArray.add(sentCount, wallpapers.get(i));
                                        sentCount++;
                                    }
                                }
                            }
                            intent.putParcelableArrayListExtra("dataWallpaperImportant", wallpaperArray);
                        }
                        intent.putExtra("dataWallpaperImportantPosition", clickedIndex);
                        // FavoriteActivity gets the slider's result back through request code 33;
                        // other contexts start it as a new task.
                        if (context instanceof FavoriteActivity) {
                            ((FavoriteActivity) context).startActivityForResult(intent, 33);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });

                // onNearEnd fires for every bound position from two-thirds of the list onward, not
                // just once. With 60 items it is called for each binding of positions 40 to 58,
                // while 59 gets onLastItemReached instead, so receivers must tolerate repeated
                // calls.
                if (position == wallpapers.size() - 1)
                    listener.onLastItemReached(position);
                else if (position >= ((wallpapers.size() * 2) / 3))
                    listener.onNearEnd(position);
                break;
            case typeLoading:
                LoadingViewHolder footerHolder = (LoadingViewHolder) holder;
                // The loading row only shows an indeterminate spinner.
                footerHolder.progressBar.setIndeterminate(true);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than typeLoading gets the wallpaper layout.
        if (viewType != typeLoading) {
            View view = inflater.inflate(R.layout.item_wallpaper, parent, false);

            // height is 3:2 of the cell width below three columns, else 16:9
            int w = parent.getMeasuredWidth() / AppConfig.columnCount;
            // The cell width is the parent width divided by the columns. The height is 3/2 of that
            // below 3 columns and 16/9 otherwise, e.g. 1080 px with 4 columns gives 270 and then
            // 480.
            if (AppConfig.columnCount < 3) w = w * 3 / 2;
            else w = w * 16 / 9;
            view.setMinimumHeight(w);

            ImageView thumbnail = (ImageView) view.findViewById(R.id.imageViewThumbnail);
            thumbnail.getLayoutParams().height = w;

            Random rnd = new Random();
            // A random opaque background is chosen once per created cell and shows until the image
            // is drawn.
            thumbnail.setBackgroundColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));

            return new WallpaperViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_loading, parent, false);
            return new LoadingViewHolder(view);
        }
    }

    /**
     * Holds the thumbnail view found by id for reuse across bindings.
     */
    private class WallpaperViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;

        WallpaperViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.imageViewThumbnail);
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;

        LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        }
    }
}
