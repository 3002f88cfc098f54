/*
 * Displays one image inside a slide, loading the URL from the imageURL argument with Glide into a
 * view that starts with a random background colour. On failure it switches to a white background
 * and passes an error message to an optional listener set by the host. On success it crops the
 * image to fill the view.
 */
package com.normerex.karepmu.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.normerex.karepmu.R;

import java.util.Random;

public class SlideImageFragment extends Fragment {

    /**
     * Set by the host through setErrorListener and may stay null, which is why the failure
     * callback checks it before use.
     */
    ErrorListener errorListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_slide_image, container, false);

        final ImageView imageView = (ImageView) v.findViewById(R.id.imageView);

        //random color imageview's background
        Random random = new Random();
        int nextColor = Color.argb(255, random.nextInt(256), random.nextInt(256), random.nextInt(256));
        imageView.setBackgroundColor(nextColor);

        // Without arguments no load starts, and only the coloured placeholder is shown.
        if (getArguments() != null) {
            String imageURL = getArguments().getString("imageURL");

            // Glide is bound to the activity, so the load is skipped if the fragment is not
            // attached.
            if (getActivity() != null) {
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH);

                Glide.with(getActivity())
                    .asBitmap()
                    .apply(options)
                    .load(imageURL)
                    .thumbnail(0.05f)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            imageView.setBackgroundColor(Color.WHITE);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            // The message is read from this fragment's resources, so it is in the
                            // app's current language.
                            if (errorListener != null) {
                                errorListener.onError(SlideImageFragment.this.getString(R.string.error_image));
                            }
                            // Returning false lets Glide still place the error drawable into the
                            // view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // CENTER_CROP fills the slide and trims the overflow on one axis.
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            return false;
                        }
                    })
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.error_image))
                    .into(imageView);
            }
        }

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be set before the load fails to receive its message, since the failure callback reads
     * the field at that time.
     */
    public void setErrorListener(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Receives a user-facing message when the image cannot be loaded.
     */
    public interface ErrorListener {
        void onError(String message);
    }
}
