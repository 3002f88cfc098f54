/*
 * Shows the wallpapers passed in by the launching intent as a swipeable full-screen pager, with
 * actions on the one in view: favorite, save to storage, set as home or lock screen wallpaper,
 * pass to a "set as" chooser, share, or open a zoom view. The index currentPosition ties these
 * together: the pager listener updates it and every action reads the wallpaper at that index.
 * Actions that need the bitmap go through loadImageAndApply, which checks storage permission,
 * downloads the image with Volley and dispatches on an int mode. A denied permission is requested
 * with that mode as the request code, so onRequestPermissionsResult can resume the same action.
 * Favorites are kept as a Gson JSON list in default shared preferences, read in onCreate and
 * rewritten on every toggle.
 */
package com.normerex.karepmu.activity;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.normerex.karepmu.R;
import com.normerex.karepmu.AdBannerHelper;
import com.normerex.karepmu.AppConfig;
import com.normerex.karepmu.myVolley;
import com.normerex.karepmu.adapter.FragmentListPagerAdapter;
import com.normerex.karepmu.ui.SlideImageFragment;
import com.normerex.karepmu.model.Wallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SlideActivity extends AppCompatActivity {
    /**
     * Index into wallpapers of the page on screen, set from the intent in onCreate and on each
     * page selection. Because it is static, every instance of this activity shares it and it keeps
     * its value after the activity ends.
     */
    private static int currentPosition;
    private FloatingActionButton fabBack;
    private FloatingActionButton fabSave, fabSetLockScreen, fabFavorite, fabSetImage, fabShare, fabOptions;
    private FloatingActionButton fabPreview;
    private LinearLayout layoutSave, layoutInfoImage, layoutShare, layoutFavorite, layoutSetLockScreen, layoutPinchZoom;
    private List<Fragment> slideFragments;
    /**
     * Replaced in onCreate by the list from the intent, so this initial empty list is never used
     * for display.
     */
    private List<Wallpaper> wallpapers = new ArrayList<>();
    /**
     * Copies of favorited wallpapers, matched to pager items by id only. It stays empty unless
     * stored JSON is found in preferences.
     */
    private List<Wallpaper> favorites = new ArrayList<>();
    /**
     * Whether the option buttons are shown. The back key and the options button both read it to
     * decide between collapsing the menu and their normal action.
     */
    private boolean optionsExpanded = false;
    /**
     * Extension with a leading dot, such as ".png", used for saved and shared file names and to
     * pick the compression format.
     */
    private String fileExtension;
    private TextView imageInfoText;
    /**
     * Set while one image download is in flight, so repeated taps on any action button start no
     * second request. Both Volley listeners reset it.
     */
    private boolean loading = false;

    @Override
    public void onBackPressed() {
        // While the option menu is open, the first back press only collapses it; a second one
        // leaves the activity.
        if (optionsExpanded) {
            hideFabMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 16 only the window flag is available; from 16 on, the decor view is asked to
        // lay out behind the status bar while keeping stable insets.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
        }

        setContentView(R.layout.activity_slide);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        slideFragments = new ArrayList<>();
        // The pager, the fragments and every action index into this list, so the caller must pass
        // a non-empty list and a valid position.
        wallpapers = getIntent().getParcelableArrayListExtra("dataWallpaperImportant");
        currentPosition = getIntent().getIntExtra("dataWallpaperImportantPosition", 0);

        // The banner is loaded only when a unit id is configured; an empty id skips it.
        if (AppConfig.bannerUnitId != null && AppConfig.bannerUnitId.length() > 0) {
            AdBannerHelper.loadBanner(this, (LinearLayout) findViewById(R.id.AdBannerContainer));
        }

        Gson gson = new Gson();
        String favoritesStr = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("favorites", "");
        if (favoritesStr != null && favoritesStr.length() > 0) {
            // An anonymous TypeToken subclass keeps the generic type List<Wallpaper> at runtime so
            // Gson can build Wallpaper objects instead of plain maps.
            Type collectionType = new TypeToken<List<Wallpaper>>() {
            }.getType();
            favorites = gson.fromJson(favoritesStr, collectionType);
        }

        // Fragments must exist before the adapter is built, and the adapter must be set before
        // setCurrentItem, or the starting position would not be applied.
        createFragments();
        ViewPager slidePager = (ViewPager) findViewById(R.id.viewPager);
        FragmentListPagerAdapter fpAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), slideFragments);
        slidePager.setAdapter(fpAdapter);
        slidePager.setCurrentItem(currentPosition);

        slidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Updated before refreshImageInfo, which reads the wallpaper at this index for the
                // category text, the favorite state and the view request.
                currentPosition = position;
                refreshImageInfo();
                // Every page change counts toward the interstitial counter kept by AdBannerHelper,
                // followed by a request to show one.
                AdBannerHelper.incrementCounter();
                AdBannerHelper.showInterstitial();
            }
        });

        fabSetImage = (FloatingActionButton) findViewById(R.id.fabSetImage);
        fabOptions = (FloatingActionButton) findViewById(R.id.fabOptions);
        fabBack = (FloatingActionButton) findViewById(R.id.fabBack);
        fabSetLockScreen = (FloatingActionButton) findViewById(R.id.fabSetLockScreen);
        fabPreview = (FloatingActionButton) findViewById(R.id.fabPreview);
        fabFavorite = (FloatingActionButton) findViewById(R.id.fabFavorite);
        fabSave = (FloatingActionButton) findViewById(R.id.fabSave);
        fabShare = (FloatingActionButton) findViewById(R.id.fabShare);
        imageInfoText = (TextView) findViewById(R.id.cvtInfoImage);

        layoutSetLockScreen = (LinearLayout) findViewById(R.id.layoutFabSetLockScreen);
        layoutPinchZoom = (LinearLayout) findViewById(R.id.layoutFabPinchZoom);
        layoutSave = (LinearLayout) findViewById(R.id.layoutFabSave);
        layoutShare = (LinearLayout) findViewById(R.id.layoutFabShare);
        layoutInfoImage = (LinearLayout) findViewById(R.id.layoutFabInfoImage);
        layoutFavorite = (LinearLayout) findViewById(R.id.layoutFabFavorite);

        fabOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionsExpanded) {
                    hideFabMenu();
                } else {
                    showFabMenu();
                }
            }
        });

        // Runs once here, so fileExtension is taken from the starting wallpaper and keeps that
        // value while the user swipes to other pages.
        detectImageExtension();
        setupFavoriteButton();
        setupShareButton();
        setupSaveButton();
        setupBackButton();
        setupLockScreenButton();
        setupSetImageButton();
        setupPreviewButton();

        // Must run before the pre-N branch below: hideFabMenu sets the lock-screen layout to
        // INVISIBLE, and the branch then turns it GONE. showFabMenu leaves that layout alone below
        // N, so it stays GONE.
        hideFabMenu();
        // The pager listener fires only on later page changes, so the first page's category,
        // favorite icon and view request are set up here.
        refreshImageInfo();

        // Lock screen wallpapers need API 24; move the remaining buttons down to fill the gap
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // GONE removes the layout's space, so the info layout gets a fixed bottom margin
            // instead. The 266 value is in dp and is scaled by screen density; at density 2.0 it
            // becomes 532 pixels.
            layoutSetLockScreen.setVisibility(View.GONE);
            final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
            int toMarginFab = (int) (266 * scale);
            ((ViewGroup.MarginLayoutParams) layoutInfoImage.getLayoutParams()).bottomMargin = toMarginFab;
        }
    }

    /**
     * Builds one fragment per wallpaper in list order, so pager index i always shows
     * wallpapers.get(i), which all currentPosition lookups depend on. Each fragment gets the image
     * URL and id as arguments; load errors are only logged.
     */
    private void createFragments() {
        for (int i = 0; i < wallpapers.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("imageURL", wallpapers.get(i).getImageUrl());
            bundle.putInt("wallpaperID", wallpapers.get(i).getId());

            SlideImageFragment fragment = new SlideImageFragment();
            fragment.setErrorListener(new SlideImageFragment.ErrorListener() {
                @Override
                public void onError(String errorMessage) {
                    Log.e("Error Image", errorMessage);
                }
            });
            fragment.setArguments(bundle);

            slideFragments.add(fragment);
        }
    }

    /**
     * Shows the category of the current wallpaper, sets the favorite button's icon and its
     * "true"/"false" tag, and sends the view request for it.
     */
    private void refreshImageInfo() {
        String category = wallpapers.get(currentPosition).getCategory();
        imageInfoText.setText(category);

        if (favorites.size() > 0) {
            // Each id mismatch sets the icon to false, and a match sets it to true and stops the
            // loop, so the tag ends "true" exactly when some favorite has the current id. With
            // favorite ids 3, 7 and current id 7, the tag goes false then true.
            for (int i = 0; i < favorites.size(); i++) {
                if (favorites.get(i).getId() == wallpapers.get(currentPosition).getId()) {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_true);
                    fabFavorite.setTag("true");
                    break;
                } else {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_false);
                    fabFavorite.setTag("false");
                }
            }
        } else {
            // With no favorites the loop would not run at all, so the false state has to be set
            // explicitly here.
            fabFavorite.setImageResource(R.drawable.ic_favorite_false);
            fabFavorite.setTag("false");
        }

        // Hit the view endpoint for this wallpaper; the response is ignored
        String url = AppConfig.viewUrl + wallpapers.get(currentPosition).getId();
        // Both listeners are empty, so a failed request has no visible effect. It is sent on
        // startup and on every page selection, so each page shown sends one request.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        myVolley.getInstance().addToRequestQueue(stringRequest);
    }

    private void setupBackButton() {
        fabBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass directly, skipping this class's onBackPressed, so this
                // button leaves the activity even while the option menu is expanded.
                SlideActivity.super.onBackPressed();
            }
        });
    }

    /**
     * INVISIBLE keeps each layout's space in the screen layout, so the positions of the other
     * views do not move when the menu toggles.
     */
    private void hideFabMenu() {
        layoutSave.setVisibility(View.INVISIBLE);
        layoutSetLockScreen.setVisibility(View.INVISIBLE);
        layoutInfoImage.setVisibility(View.INVISIBLE);
        layoutShare.setVisibility(View.INVISIBLE);
        layoutFavorite.setVisibility(View.INVISIBLE);
        layoutPinchZoom.setVisibility(View.INVISIBLE);
        fabOptions.setImageResource(R.drawable.ic_fab_options);
        optionsExpanded = false;
    }

    private void showFabMenu() {
        // Lock screen wallpapers are set only from API 24 on, so below that the layout is left in
        // the GONE state that onCreate gives it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            layoutSetLockScreen.setVisibility(View.VISIBLE);
        }

        layoutSave.setVisibility(View.VISIBLE);
        layoutInfoImage.setVisibility(View.VISIBLE);
        layoutShare.setVisibility(View.VISIBLE);
        layoutFavorite.setVisibility(View.VISIBLE);
        layoutPinchZoom.setVisibility(View.VISIBLE);
        fabOptions.setImageResource(R.drawable.ic_fab_close);
        optionsExpanded = true;
    }

    private void setupFavoriteButton() {
        fabFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag written by refreshImageInfo or by the previous click decides the
                // direction of the toggle. Adding happens only from the "false" state, so one
                // click cannot add the same id twice.
                if (String.valueOf(fabFavorite.getTag()).equals("false")) {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_true);
                    fabFavorite.setTag("true");

                    // A new Wallpaper holds copies of five fields of the current item, and only
                    // those fields are stored in the favorites JSON.
                    Wallpaper favorite = new Wallpaper();
                    favorite.setId(wallpapers.get(currentPosition).getId());
                    favorite.setViewCount(wallpapers.get(currentPosition).getViewCount());
                    favorite.setCategory(wallpapers.get(currentPosition).getCategory());
                    favorite.setDescription(wallpapers.get(currentPosition).getDescription());
                    favorite.setImageUrl(wallpapers.get(currentPosition).getImageUrl());

                    favorites.add(favorite);
                } else {
                    fabFavorite.setImageResource(R.drawable.ic_favorite_false);
                    fabFavorite.setTag("false");

                    if (favorites.size() > 0) {
                        // Removes only the first entry whose id matches; the break also keeps the
                        // index from moving past the shifted list after remove.
                        for (int i = 0; i < favorites.size(); i++) {
                            if (favorites.get(i).getId() == wallpapers.get(currentPosition).getId()) {
                                favorites.remove(i);
                                break;
                            }
                        }
                    }
                }

                // The full list is serialized again and written under the same "favorites" key
                // that onCreate reads. apply writes the change to disk asynchronously.
                SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                Gson gson = new Gson();
                String json = gson.toJson(favorites);
                sharedPrefEditor.putString("favorites", json);
                sharedPrefEditor.apply();
            }
        });
    }

    private void detectImageExtension() {
        // Takes the last three characters of the lowercased URL. For "img.JPEG" that is "peg",
        // which maps to ".jpeg"; an ending such as "ebp" from ".webp" falls to the default ".jpg".
        String ext = wallpapers.get(currentPosition).getImageUrl()
                .toLowerCase().substring(wallpapers.get(currentPosition).getImageUrl().length() - 3);
        switch (ext) {
            case "jpg":
                fileExtension = ".jpg";
                break;
            case "peg":
                fileExtension = ".jpeg";
                break;
            case "png":
                fileExtension = ".png";
                break;
            case "gif":
                fileExtension = ".gif";
                break;
            default:
                fileExtension = ".jpg";
                break;
        }
    }

    private void setupShareButton() {
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 4 is not one of the values that loadImageAndApply tests, so it takes the
                // final branch, which shares the image.
                loadImageAndApply(4);
            }
        });
    }

    private void setupLockScreenButton() {
        fabSetLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageAndApply(2);
            }
        });
    }

    private void setupSetImageButton() {
        fabSetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageAndApply(3);
            }
        });
        // A long press sets the image as the home screen wallpaper
        fabSetImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the short click handler for mode 3
                // does not also run.
                loadImageAndApply(1);
                return true;
            }
        });
    }

    private void setupSaveButton() {
        fabSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the download request for the current id before and apart from the image
                // fetch, with empty listeners. It goes out even if the image step is later stopped
                // by the permission check.
                String url = AppConfig.downloadUrl + wallpapers.get(currentPosition).getId();
                StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }
                        });
                myVolley.getInstance().addToRequestQueue(stringRequest);

                loadImageAndApply(0);
            }
        });
    }

    private void setupPreviewButton() {
        fabPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SlideActivity.this, ZoomActivity.class);
                intent.putExtra("WallpaperURL", wallpapers.get(currentPosition).getImageUrl());
                startActivity(intent);
            }
        });
    }

    /**
     * Writes the bitmap under AppConfig.storageRoot plus the app name, asks the media scanner to
     * index it and shows a success dialog. On any exception it shows only the save error toast.
     */
    private void saveImage(Bitmap image) {
        // The target directory is created on first use. If mkdirs fails, nothing is written and no
        // dialog appears, only the save error.
        String root = AppConfig.storageRoot + getResources().getString(R.string.app_name) + "/";
        File myDir = new File(root);

        boolean success = true;
        if (!myDir.exists()) {
            success = myDir.mkdirs();
        }

        if (success) {
            // The file name is the category and id joined by a space, with every space turned into
            // an underscore and the result lowercased. Category "Sea View" and id 42 give
            // "sea_view_42.jpg" when fileExtension is ".jpg".
            String rawName = wallpapers.get(currentPosition).getCategory() + " " + wallpapers.get(currentPosition).getId();
            String baseName = rawName.replaceAll(" ", "_").toLowerCase();
            String fileName = baseName + fileExtension;
            // An existing file with the same name is overwritten, since FileOutputStream truncates
            // it.
            File file = new File(myDir, fileName);
            try {
                OutputStream fOut = new FileOutputStream(file);
                // Only ".png" selects PNG; every other extension, including ".gif", is encoded as
                // JPEG. Quality 100 is used for both.
                Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                switch (fileExtension) {
                    case ".jpg":
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                    case ".jpeg":
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                    case ".png":
                        format = Bitmap.CompressFormat.PNG;
                        break;
                    case ".gif":
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                }
                try {
                    image.compress(format, 100, fOut);
                    fOut.flush();
                } finally {
                    fOut.close();
                }

                // From KitKat on, the scan broadcast names the one new file. Older versions get a
                // MEDIA_MOUNTED broadcast for the whole external storage root instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file.getAbsoluteFile());
                    mediaScanIntent.setData(contentUri);
                    sendBroadcast(mediaScanIntent);
                } else {
                    sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + Environment.getExternalStorageDirectory())));
                }

                // Showing a dialog while the activity is finishing can throw a window token error,
                // so the dialog is skipped in that state. The same guard appears before each
                // dialog in this class.
                if (!isFinishing()) {
                    SweetAlertDialog sweetDialog = new SweetAlertDialog(SlideActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    sweetDialog.setTitleText("Success!");
                    sweetDialog.setContentText("Completely downloaded image");
                    sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();
                            // The interstitial runs only after the user confirms, and only when a
                            // positive interval is configured; that interval is first copied into
                            // AdBannerHelper.
                            if (AppConfig.interstitialInterval > 0) {
                                AdBannerHelper.interstitialInterval = AppConfig.interstitialInterval;
                                AdBannerHelper.showInterstitial();
                            }
                        }
                    });

                    sweetDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), R.string.error_save, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.error_save, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 23 storage permission is granted at install time, so the method returns true
     * without checking.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * isHome true sets the wallpaper with setBitmap(image). false sets only the lock screen and
     * does so only on API 24 and up; below that nothing happens and no dialog is shown.
     */
    private void setWallpaper(Bitmap image, boolean isHome) {
        WallpaperManager wpm = WallpaperManager.getInstance(this);
        try {
            if (isHome) {
                wpm.setBitmap(image);
                if (!isFinishing()) {
                    SweetAlertDialog sweetDialog = new SweetAlertDialog(SlideActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                    sweetDialog.setTitleText("Success!");
                    sweetDialog.setContentText("Home screen wallpaper has been set");
                    sweetDialog.show();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    int width = displayMetrics.widthPixels;
                    // extractThumbnail scales the image to cover the screen and crops its center.
                    // A 2000x2000 image on a 1080x1920 screen is scaled to 1920x1920, and the
                    // middle 1080 pixels of its width are kept.
                    Bitmap croppedImage = ThumbnailUtils.extractThumbnail(image, width, height);
                    // A null crop hint uses the whole cropped bitmap; true allows the wallpaper to
                    // be backed up, and FLAG_LOCK limits the change to the lock screen.
                    wpm.setBitmap(croppedImage, null, true, WallpaperManager.FLAG_LOCK);
                    if (!isFinishing()) {
                        SweetAlertDialog sweetDialog = new SweetAlertDialog(SlideActivity.this, SweetAlertDialog.SUCCESS_TYPE);
                        sweetDialog.setTitleText("Success!");
                        sweetDialog.setContentText("Lock screen wallpaper has been set");
                        sweetDialog.show();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), R.string.error_wallpaper, Toast.LENGTH_SHORT).show();
        }
    }

    // mode: 0 save, 1 home screen wallpaper, 2 lock screen wallpaper, 3 "set as", anything else share
    private void loadImageAndApply(final int mode) {
        // Without permission the request is sent and this call ends. If the user grants it,
        // onRequestPermissionsResult calls back here with the same mode.
        if (!hasStoragePermission()) {
            requestStoragePermission(mode);
        } else {
            if (!loading) {
                loading = true;

                final SweetAlertDialog sweetDialog = new SweetAlertDialog(SlideActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                sweetDialog.setTitleText("Loading");
                // The progress dialog can be cancelled, but that does not cancel the Volley
                // request. loading stays true until one of its listeners runs.
                sweetDialog.setCancelable(true);
                if (!isFinishing()) {
                    sweetDialog.show();
                }

                // Width and height 0 ask Volley for the full-size bitmap with no scaling, and the
                // null config leaves the decode format to Volley.
                ImageRequest imageRequest = new ImageRequest(wallpapers.get(currentPosition).getImageUrl(),
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                if (!isFinishing()) {
                                    sweetDialog.dismiss();
                                }
                                if (mode == 0) {
                                    saveImage(bitmap);
                                } else if (mode == 1) {
                                    setWallpaper(bitmap, true);
                                } else if (mode == 2) {
                                    setWallpaper(bitmap, false);
                                } else if (mode == 3) {
                                    // Mode 3 writes the bitmap to a cache file and sends
                                    // ACTION_ATTACH_DATA through a "Set as" chooser. If no Uri
                                    // could be made, nothing is shown.
                                    Uri screenshotUri = createShareUri(bitmap, true);
                                    if (screenshotUri != null) {
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                            intent.setDataAndType(screenshotUri, "image/*");
                                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            intent.putExtra(getResources().getString(R.string.app_name), "image/*");

                                            List<ResolveInfo> resInfoList =
                                                    getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                            // Read and write access to the content Uri is granted
                                            // to every package that can handle the intent, because
                                            // the chooser does not say which app the user will
                                            // pick.
                                            for (ResolveInfo resolveInfo : resInfoList) {
                                                String packageName = resolveInfo.activityInfo.packageName;
                                                getApplicationContext().grantUriPermission(packageName,
                                                        screenshotUri,
                                                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                            }
                                            startActivity(Intent.createChooser(intent, "Set as"));
                                        } catch (Exception e) {
                                            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else {
                                    shareImage(bitmap);
                                }

                                // Reset after any mode finishes, so the next tap can start a new
                                // download.
                                loading = false;
                            }
                        }, 0, 0, ImageView.ScaleType.FIT_CENTER, null, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading = false;
                        // The dialog is dismissed here without the isFinishing check used on the
                        // success path.
                        sweetDialog.dismiss();
                        Toast.makeText(getApplicationContext(), R.string.error_image, Toast.LENGTH_SHORT).show();
                    }
                });

                myVolley.getInstance().addToRequestQueue(imageRequest);
            }
        }
    }

    /**
     * Shares the bitmap through an ACTION_SEND chooser, using the Uri from createShareUri in both
     * the data and EXTRA_STREAM. When no Uri is available it shows the image error toast.
     */
    private void shareImage(Bitmap image) {
        Uri screenshotUri = createShareUri(image, true);
        if (screenshotUri != null) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.setDataAndType(screenshotUri, "image/*");
            sharingIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            sharingIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            List<ResolveInfo> resInfoList =
                    getApplicationContext().getPackageManager().queryIntentActivities(sharingIntent, PackageManager.MATCH_DEFAULT_ONLY);
            // As with "set as", the read and write grant goes to every package that can receive
            // the share, since the chosen target is not known in advance.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getApplicationContext().grantUriPermission(packageName,
                        screenshotUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            startActivity(Intent.createChooser(sharingIntent, "Share Image"));
        } else {
            Toast.makeText(getApplicationContext(), R.string.error_image, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap to a new temporary file and returns a Uri for it, or null when the bitmap
     * is null, the directory check fails or writing throws IOException. Both callers pass cached
     * true, so the file goes to the app cache directory.
     */
    private Uri createShareUri(Bitmap image, boolean cached) {
        if (image == null) {
            return null;
        }

        Uri bmpUri = null;
        String downloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        File myDir = new File(downloadPath);

        // The public Downloads directory is checked, and created if missing, even when the file
        // goes to the cache, and a failed mkdirs makes the method return null.
        boolean success = true;
        if (!myDir.exists()) {
            success = myDir.mkdirs();
        }

        if (success) {
            try {
                // String concatenation binds tighter than the conditional, so the prefix is either
                // "share_image_temp" or "share_image_" plus the current time. createTempFile adds
                // its own unique part, so each call makes a new file.
                File file =
                        File.createTempFile(cached ? "share_image_temp" : "share_image_" + System.currentTimeMillis(),
                                fileExtension,
                                cached ? getCacheDir() : myDir);
                FileOutputStream out = new FileOutputStream(file);

                try {
                    // Same rule as saveImage: PNG for ".png", otherwise JPEG at quality 100.
                    image.compress(fileExtension.equals(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                            100, out);
                    out.flush();
                } finally {
                    out.close();
                }

                // Up to KitKat a plain file Uri is returned. Later versions use FileProvider with
                // the authority package name plus ".provider", which has to match a provider
                // declared for the app or getUriForFile throws.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    bmpUri = Uri.fromFile(file);
                } else {
                    bmpUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        return bmpUri;
    }

    /**
     * The mode is passed as the request code, so the permission result knows which action to
     * resume. Modes 0 to 4 fit the range that request codes allow.
     */
    private void requestStoragePermission(final int actionMode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // If the user has denied before, a non-cancellable explanation dialog comes first
                // and its confirm button sends the actual request. Otherwise the request goes out
                // at once.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!isFinishing()) {
                        SweetAlertDialog sweetDialog = new SweetAlertDialog(SlideActivity.this, SweetAlertDialog.WARNING_TYPE);
                        sweetDialog.setTitleText("Permission Required");
                        sweetDialog.setCancelable(false);
                        sweetDialog.setContentText("Please grant all required permissions" +
                                " to enjoy all app features")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                actionMode);
                                    }
                                });
                        sweetDialog.show();
                    }
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, actionMode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // When granted, the request code is the original mode, so the action the user tapped runs
        // again with no second tap.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImageAndApply(requestCode);
        } else {
            SweetAlertDialog sweetDialog;
            // After a plain denial the rationale check returns true and only an error dialog is
            // shown. After a denial with "don't ask again" it returns false, and the dialog offers
            // to open this app's settings screen.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (!isFinishing()) {
                    sweetDialog = new SweetAlertDialog(SlideActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetDialog.setTitleText("Error!");
                    sweetDialog.setContentText("You need to grant all required" +
                            " permissions to enjoy all app features");
                } else {
                    // Each branch either assigns sweetDialog or returns, so the variable is always
                    // set when the show call below is reached.
                    return;
                }
            } else {
                if (!isFinishing()) {
                    sweetDialog = new SweetAlertDialog(SlideActivity.this, SweetAlertDialog.ERROR_TYPE);
                    sweetDialog.setTitleText("Permission Required");
                    sweetDialog.setContentText("Open app setting" +
                            " and grant the required permission?");
                    sweetDialog.setCancelable(false);
                    sweetDialog.setConfirmText("Yes");
                    sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismiss();

                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The settings screen is started in a new task, apart from this
                            // activity's task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    });
                    sweetDialog.showCancelButton(true);
                    sweetDialog.setCancelText("No");
                    sweetDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                        }
                    });
                } else {
                    return;
                }
            }
            sweetDialog.show();
        }
    }
}
