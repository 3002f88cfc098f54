/*
 * Shows one wallpaper full screen in a zoomable PhotoView, laid out behind the system bars with
 * the action bar hidden. The image URL comes from the WallpaperURL intent extra. Glide loads it,
 * and its callbacks switch the background and scale type once the load succeeds or fails.
 */
package com.normerex.karepmu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.github.chrisbanes.photoview.PhotoView;
import com.normerex.karepmu.R;

import java.util.Random;

public class ZoomActivity extends AppCompatActivity {

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // May be null if the extra is missing. Glide then receives a null model and reports a
        // failure.
        String imagePath = intent.getStringExtra("WallpaperURL");

        //Lay out behind the system bars
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {   //Jelly_Bean API 16
            // Before API 16 the system UI layout flags are unavailable, so the window flag is used
            // instead.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // From API 19 the status and navigation bars are made translucent so the image shows
        // beneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_zoom);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        photoView = (PhotoView) findViewById(R.id.photoView);

        //random color photoview's background
        Random random = new Random();
        // Full alpha with random RGB gives an opaque placeholder colour while the image loads.
        int nextColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        photoView.setBackgroundColor(nextColor);

        Glide.with(this)
            .asBitmap()
            .load(imagePath)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    photoView.setBackgroundColor(Color.WHITE);
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // Returning false lets Glide still place the error drawable into the view.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    photoView.setBackgroundColor(Color.BLACK);
                    // CENTER shows the bitmap unscaled on a black background until the user zooms.
                    photoView.setScaleType(ImageView.ScaleType.CENTER);
                    return false;
                }
            })
            .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.error_image))
            .into(photoView);
    }
}
