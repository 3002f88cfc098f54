package com.normerex.karepmu.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.g;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.b.a.c.a_2;
import com.b.a.c.b.i;
import com.b.a.c.b.p;
import com.b.a.c_2;
import com.b.a.g.a.h;
import com.b.a.g.d;
import com.b.a.g.e;
import com.b.a.g_2;
import com.normerex.karepmu.R;

import java.util.Random;

/**
 * Page that shows one image from the "imageURL" argument and reports load failures through an
 * optional ErrorListener.
 */
public class SlideImageFragment extends g {

    ErrorListener errorListener = null;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slide_image, container, false);

        final ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

        //random color imageview's background
        Random random = new Random();
        // Opaque random colour shown until the bitmap arrives.
        int nextColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        imageView.setBackgroundColor(nextColor);

        if (i() != null) {
            String imageURL = i().getString("imageURL");

            if (k() != null) {
                e options = new e()
                        .b(i.a)
                        .a(g_2.HIGH);

                c_2.b(k())
                    .f()
                    .a(options)
                    .a(imageURL)
                    .a(0.05f)
                    .a(new d<Bitmap>() {
                        @Override
                        public boolean a(p e, Object model, h<Bitmap> target, boolean isFirstResource) {
                            // On failure the error drawable is fitted on white, and the listener,
                            // if set, receives the text of R.string.error_image. Returning false
                            // does not consume the event.
                            imageView.setBackgroundColor(Color.WHITE);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            if (errorListener != null) {
                                errorListener.onError(SlideImageFragment.this.a(R.string.error_image));
                            }
                            return false;
                        }

                        @Override
                        public boolean a(Bitmap resource, Object model, h<Bitmap> target, a_2 dataSource, boolean isFirstResource) {
                            // A loaded image fills the page, cropping whatever overflows.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    })
                    .a(new e().b(i.a).a(R.drawable.error_image))
                    .a(imageView);
            }
        }

        return v;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    /**
     * May stay null; failures are then shown only as the error drawable. Set it before the image
     * fails to load, or that failure is not reported.
     */
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    public interface ErrorListener {
        void onError(String message);
    }
}
