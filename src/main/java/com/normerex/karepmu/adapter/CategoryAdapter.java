/*
 * Shows categories as full-width cells, each with a title and a thumbnail loaded by Glide, and
 * opens WallpaperByRequestActivity for the tapped category. onCreateViewHolder sizes each new cell
 * once from the parent's measured width. onBindViewHolder fills the cell from the category at that
 * position, and its click handler passes that position to openCategory, which reads the same list
 * again to build the intent extras. The constructor keeps the caller's list reference, so the
 * list's contents at click time decide what is sent.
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
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.normerex.karepmu.AdBannerHelper;
import com.normerex.karepmu.R;
import com.normerex.karepmu.activity.WallpaperByRequestActivity;
import com.normerex.karepmu.model.Category;

import java.util.List;
import java.util.Random;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Category> categories;
    private Context context;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, List<Category> categories) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories = categories;
    }

    private void openCategory(int position) {
        Intent intent = new Intent(context, WallpaperByRequestActivity.class);
        // Starting an activity from a Context that is not an Activity requires this flag, and the
        // constructor accepts any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("categoryID", categories.get(position).getId());
        intent.putExtra("categoryName", categories.get(position).getName());
        intent.putExtra("categoryChild", categories.get(position).getChild());
        // Marks the launch as coming from a category, alongside the id, name and child values read
        // from the category at the clicked position.
        intent.putExtra("categoryActivity", true);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return (categories == null) ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryViewHolder itemHolder = (CategoryViewHolder) holder;

        itemHolder.title.setText(categories.get(position).getName());

        // The "/s1600/" and "/originals/" path segments become "/s320/" and "/736x/". For
        // pinimg.com addresses, the last three characters are replaced by "jpg" unless they
        // already equal it, so ".../a.png" becomes ".../a.jpg". The host check ignores case but
        // the suffix check does not, so "JPG" is rewritten too.
        String url = categories.get(position).getThumbnail().replace("/s1600/", "/s320/").replace("/originals/", "/736x/");
        if (url.toLowerCase().contains("pinimg.com") && !url.substring(url.length() - 3).equals("jpg")) {
            url = url.substring(0, url.length() - 3) + "jpg";
        }

        // Glide first shows a version at 5% size while the full image loads, center-crops it to
        // the cell, and caches both the source and the transformed result on disk.
        Glide.with(context).load(url).thumbnail(0.05f).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(itemHolder.thumbnail);

        // Only the title reacts to taps; AdBannerHelper is notified first, then the category at
        // the position this holder was bound to is opened.
        itemHolder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdBannerHelper.onItemClick();
                openCategory(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_category, parent, false);

        // resize height to 16:9
        int w = parent.getMeasuredWidth() * 9 / 16;
        // Height is 9/16 of the parent's width with integer division, e.g. 1080 px gives 607; an
        // unmeasured parent reports 0, giving a height of 0.
        itemView.setMinimumHeight(w);

        ImageView thumbnail = (ImageView) itemView.findViewById(R.id.imageViewCategoryThumbnail);
        thumbnail.getLayoutParams().height = w;

        TextView title = (TextView) itemView.findViewById(R.id.textViewCategory);
        // The title is given the same height as the thumbnail.
        title.getLayoutParams().height = w;

        Random rnd = new Random();
        // A random opaque color is set once per created cell and stays visible behind the
        // thumbnail until an image is drawn; recycled cells keep their color.
        thumbnail.setBackgroundColor(Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256)));

        return new CategoryViewHolder(itemView);
    }

    /**
     * Holds the two views found by id so binding does not search the layout again.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;

        CategoryViewHolder(View itemView) {
            super(itemView);

            thumbnail = (ImageView) itemView.findViewById(R.id.imageViewCategoryThumbnail);
            title = (TextView) itemView.findViewById(R.id.textViewCategory);
        }
    }
}
