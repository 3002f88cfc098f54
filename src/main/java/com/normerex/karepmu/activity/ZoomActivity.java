package com.normerex.karepmu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.e;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.b.a.c.a_2;
import com.b.a.c.b.i;
import com.b.a.c.b.p;
import com.b.a.c_2;
import com.b.a.g.a.h;
import com.b.a.g.d;
import com.github.chrisbanes.photoview.PhotoView;
import com.normerex.karepmu.R;

import java.util.Random;

/**
 * Full-screen view of one wallpaper, taken from the "WallpaperURL" extra.
 */
public class ZoomActivity extends e {

    private PhotoView photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("WallpaperURL");

        //Lay out behind the system bars
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {   //Jelly_Bean API 16
            // The SYSTEM_UI_FLAG_LAYOUT_* flags exist only from API 16, so older releases fall
            // back to the window flag.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        // Translucent status and navigation bars, available from API 19, let the image draw
        // underneath them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_zoom);

        android.support.v7.app.a actionBar = h();
        if (actionBar != null)
            actionBar.b();

        photoView = (PhotoView) findViewById(R.id.photoView);

        //random color photoview's background
        Random random = new Random();
        // Alpha is fixed at 255 so the placeholder colour is opaque; each channel is 0 to 255.
        int nextColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        photoView.setBackgroundColor(nextColor);

        c_2.a(this)
            .f()
            .a(imagePath)
            .a(new d<Bitmap>() {
                @Override
                public boolean a(p e, Object model, h<Bitmap> target, boolean isFirstResource) {
                    // On failure the error drawable is shown fitted on white. Returning false does
                    // not consume the event.
                    photoView.setBackgroundColor(Color.WHITE);
                    photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    return false;
                }

                @Override
                public boolean a(Bitmap resource, Object model, h<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                    // On success CENTER shows the bitmap unscaled on black, and zooming is left to
                    // the PhotoView.
                    photoView.setBackgroundColor(Color.BLACK);
                    photoView.setScaleType(ImageView.ScaleType.CENTER);
                    return false;
                }
            })
            .a(new com.b.a.g.e().b(i.a).a(R.drawable.error_image))
            .a(photoView);
    }
}
