/*
 * Drives SlideActivity end to end under Robolectric against the local Server. open taps a
 * thumbnail on MainActivity's Latest tab, and start builds the slideshow from the recorded intent
 * and stores it in slide; click and the per-test checks then use slide, so every test calls open
 * first. The Latest tab's own list is kept in latest, so a test can index the same Wallpaper
 * objects the adapter shows. Server counters such as views and downloads are read straight from
 * its JSON to check what the app reported. Wallpaper changes are caught by the
 * RecordingWallpaperManager shadow, which setUp empties when it restarts the server.
 */
package com.normerex.karepmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;
import com.normerex.karepmu.activity.FavoriteActivity;
import com.normerex.karepmu.activity.MainActivity;
import com.normerex.karepmu.activity.SlideActivity;
import com.normerex.karepmu.activity.ZoomActivity;
import com.normerex.karepmu.model.Wallpaper;
import com.normerex.karepmu.pager.TabsPagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Native graphics gives bitmaps real pixels, which the lock-screen width check and the saved
 * file's first byte rely on; the shadow entry routes the app's WallpaperManager.setBitmap calls
 * into the recorder below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SlideActivityTest.RecordingWallpaperManager.class)
public class SlideActivityTest {

    /**
     * Robolectric 4.18.1's own WallpaperManager shadow names a class that SDK 35 lacks, so this
     * one stands in for it and records what was set, by flag.
     */
    @Implements(WallpaperManager.class)
    public static class RecordingWallpaperManager {
        /**
         * Keyed by the which flags the app passes, so a second set with the same flags replaces
         * the first; it is static, so it outlives a test and is emptied in setUp.
         */
        static final Map<Integer, Bitmap> wallpapers = new HashMap<>();

        /**
         * Only this four-argument overload is shadowed, so the app's wallpaper calls are expected
         * to reach it; it records the bitmap and returns a fixed 1 without touching any real
         * wallpaper.
         */
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpapers.put(which, bitmap);
            return 1;
        }
    }

    /**
     * The Latest fragment's own list, read by reference, so indexes in the tests match adapter
     * positions.
     */
    private List<Wallpaper> latest;
    /**
     * Set by start; click and the per-test assertions act on it, so it is null until open or start
     * has run.
     */
    private SlideActivity slide;

    @Before
    public void setUp() throws Exception {
        RecordingWallpaperManager.wallpapers.clear();
        // aFailedImageShowsTheError stops the server partway, so each test starts from a restarted
        // one.
        Server.restart();
    }

    @After
    public void tearDown() {
        Server.stop();
    }

    /** Opens the slideshow from a thumbnail of the Latest tab. */
    private SlideActivity open(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Showing page 1 makes the pager create the Latest fragment, which getCachedFragment(1)
        // then returns.
        pager.setCurrentItem(1);
        Object tab = ((TabsPagerAdapter) pager.getAdapter()).getCachedFragment(1);
        latest = Server.held(tab, "wallpapers");
        RecyclerView list = main.findViewById(R.id.recyclerViewLatest);
        // Rows bind only after the Latest list arrives from the server, so the holder at position
        // may be absent until then.
        Server.waitFor("latest", () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageViewThumbnail).performClick();
        // Under Robolectric the tap only records the intent; start builds the activity from it.
        return start(shadowOf(main).getNextStartedActivity());
    }

    private SlideActivity start(Intent intent) {
        assertEquals(SlideActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the app's own intent keeps its extras, the wallpaper list and position,
        // exactly as the adapter sent them.
        slide = Robolectric.buildActivity(SlideActivity.class, intent).setup().get();
        return slide;
    }

    /**
     * Looks up one wallpaper's total_views in the server's HD_WALLPAPER array, apart from the app;
     * an id missing from that array fails the test with an AssertionError.
     */
    private static int views(int id) throws Exception {
        JSONArray all = new JSONObject(Server.get(AppConfig.RANDOM_WALLPAPER_URL)).getJSONArray("HD_WALLPAPER");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i).getInt("total_views");
        }
        throw new AssertionError("no wallpaper " + id);
    }

    private void click(int id) {
        slide.findViewById(id).performClick();
    }

    /**
     * Waits until the newest dialog is a SweetAlertDialog whose content text equals text exactly,
     * then returns it; a dialog with other text keeps it waiting.
     */
    private SweetAlertDialog waitForDialog(String text) {
        Server.waitFor(text, () -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && text.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    private void grantStorage() {
        // Granted on the application shadow, so the app's later permission checks succeed and
        // saving or setting goes ahead without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aThumbnailOpensTheSlideshowThereAndPagingCountsAView() throws Exception {
        open(2);
        ViewPager pager = slide.findViewById(R.id.viewPager);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(latest.get(2).getCategory(), ((TextView) slide.findViewById(R.id.cvtInfoImage)).getText().toString());

        // The baseline is read before paging, so it excludes the view this page change should
        // count; for example, 10 before means waiting for 11.
        int next = latest.get(3).getId();
        int before = views(next);
        // Volley's RequestQueue runs NetworkDispatcher threads, so a queue made just for this view
        // would raise the count.
        long dispatchers = volleyDispatchers();
        pager.setCurrentItem(3);
        assertEquals(latest.get(3).getCategory(), ((TextView) slide.findViewById(R.id.cvtInfoImage)).getText().toString());
        Server.waitFor("a view counted", () -> {
            try {
                // Exactly one more: if the view were counted twice, this condition would stay
                // false.
                return views(next) == before + 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // the view is counted through the app's one request queue, which starts no threads
        assertEquals(dispatchers, volleyDispatchers());
    }

    private static long volleyDispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void favoriteThenUnfavoriteAndTheFavoritesScreenFollows() {
        open(0);
        View favorite = slide.findViewById(R.id.fabFavorite);
        // The app keeps the favourite state in the button's tag, as the strings "false" and
        // "true".
        assertEquals("false", favorite.getTag());
        favorite.performClick();
        assertEquals("true", favorite.getTag());

        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.recyclerViewFavorite);
        assertEquals(1, list.getAdapter().getItemCount());
        Server.waitFor("favorite shown", () -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewThumbnail).performClick();
        // FavoriteActivity opens the slide for a result; the recorded request keeps the intent so
        // that the result can be handed back to it below.
        Intent forResult = shadowOf(favorites).getNextStartedActivityForResult().intent;

        start(forResult);
        assertEquals("true", slide.findViewById(R.id.fabFavorite).getTag());
        click(R.id.fabFavorite);
        assertEquals("false", slide.findViewById(R.id.fabFavorite).getTag());
        // Robolectric does not pass the slide's result back, so it is delivered by hand; even
        // RESULT_CANCELED is expected to make the favourites list reload, here to empty.
        shadowOf(favorites).receiveResult(forResult, Activity.RESULT_CANCELED, null);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.txtEmpty).getVisibility());
    }

    /** Waits for the save and checks the file named from category and id, in the URL's format. */
    private void assertSaved(Wallpaper shown) throws Exception {
        waitForDialog("Completely downloaded image");
        // The extension runs from the URL's last dot, so ".../abc.png" gives ".png"; a Nature
        // wallpaper with id 5 is then expected at storageRoot + "Karepmu/nature_5.png".
        String extension = shown.getImageUrl().substring(shown.getImageUrl().lastIndexOf('.'));
        File file = new File(AppConfig.storageRoot + "Karepmu/"
                + shown.getCategory().toLowerCase() + "_" + shown.getId() + extension);
        assertTrue(file.getPath(), file.exists());
        // the extension picks the format: PNG for ".png", JPEG otherwise
        assertEquals(extension.equals(".png") ? (byte) 0x89 : (byte) 0xFF, Files.readAllBytes(file.toPath())[0]);
    }

    @Test
    public void saveWritesTheFileNamedFromCategoryAndIdAndCountsADownload() throws Exception {
        open(0);
        Wallpaper shown = latest.get(0);
        int downloads = new JSONObject(Server.get(AppConfig.downloadUrl + shown.getId())).getInt("total_download");
        // Granted first, so the click saves at once instead of asking for the permission.
        grantStorage();
        click(R.id.fabSave);
        assertSaved(shown);
        assertEquals(downloads + 2, new JSONObject(Server.get(AppConfig.downloadUrl + shown.getId())).getInt("total_download"));
    }

    @Test
    public void saveWithoutThePermissionAsksForItThenSaves() throws Exception {
        open(3);
        click(R.id.fabSave);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(slide).getLastRequestedPermission().requestedPermissions[0]);
        // The request code the activity asked with is reused, so the answer below carries that
        // same code.
        int requestCode = shadowOf(slide).getLastRequestedPermission().requestCode;

        // The shadow grant is set as well, so any check the app makes after the callback agrees
        // with the granted result.
        grantStorage();
        slide.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertSaved(latest.get(3));
    }

    @Test
    public void aLongPressSetsTheHomeScreenWallpaper() {
        open(0);
        grantStorage();
        slide.findViewById(R.id.fabSetImage).performLongClick();
        waitForDialog("Home screen wallpaper has been set");
        // FLAG_SYSTEM | FLAG_LOCK is 1 | 2 = 3, so a long press is expected to set the wallpaper
        // in one call under key 3.
        assertNotNull(RecordingWallpaperManager.wallpapers.get(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void theLockScreenButtonSetsTheLockScreenWallpaperAtTheDisplaySize() {
        open(0);
        grantStorage();
        click(R.id.fabSetLockScreen);
        waitForDialog("Lock screen wallpaper has been set");
        // Only the FLAG_LOCK key (2) is read; its bitmap is expected to be exactly as wide as the
        // display in pixels.
        Bitmap lock = RecordingWallpaperManager.wallpapers.get(WallpaperManager.FLAG_LOCK);
        assertEquals(slide.getResources().getDisplayMetrics().widthPixels, lock.getWidth());
    }

    @Test
    public void setAsAndShareStartChoosersWithAContentUriOfTheProvider() {
        open(0);
        grantStorage();
        // Each case pairs a button with the action its chooser must wrap: a short click on
        // fabSetImage gives ATTACH_DATA, and fabShare gives SEND.
        Object[][] cases = {{R.id.fabSetImage, Intent.ACTION_ATTACH_DATA}, {R.id.fabShare, Intent.ACTION_SEND}};
        for (Object[] c : cases) {
            click((Integer) c[0]);
            // peek waits without taking the intent, and getNextStartedActivity then takes it, so
            // the second case cannot see the first case's chooser.
            Server.waitFor((String) c[1], () -> shadowOf(slide).peekNextStartedActivity() != null);
            Intent chooser = shadowOf(slide).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(c[1], target.getAction());
            Uri uri = target.getData();
            assertEquals("content", uri.getScheme());
            // The image goes out as a content URI of the app's provider rather than as a file URI.
            assertEquals("com.normerex.karepmu.provider", uri.getAuthority());
        }
    }

    @Test
    public void previewOpensTheZoomScreenOnThatImage() {
        open(0);
        click(R.id.fabPreview);
        Intent intent = shadowOf(slide).getNextStartedActivity();
        assertEquals(latest.get(0).getImageUrl(), intent.getStringExtra("WallpaperURL"));
        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, intent).setup().get();
        android.widget.ImageView photo = zoom.findViewById(R.id.photoView);
        Server.waitFor("the image", () -> photo.getDrawable() != null);
    }

    @Test
    public void backFirstCollapsesTheOptionsThenLeaves() {
        open(0);
        View save = slide.findViewById(R.id.layoutFabSave);
        assertEquals(View.INVISIBLE, save.getVisibility());
        click(R.id.fabOptions);
        assertEquals(View.VISIBLE, save.getVisibility());
        // The first back press only collapses the open options; the second, with them closed,
        // finishes the activity.
        slide.onBackPressed();
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertFalse(slide.isFinishing());
        slide.onBackPressed();
        assertTrue(slide.isFinishing());
    }

    @Test
    public void aFailedImageShowsTheError() {
        open(0);
        grantStorage();
        // Stopped after open, so the slide itself has started, but the image fetch behind share
        // fails and the error toast appears.
        Server.stop();
        click(R.id.fabShare);
        Server.waitFor("the error", () -> slide.getString(R.string.error_image).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Counts Ads log lines starting with "interstitial", which InterstitialAd logs on each show.
     */
    private static int interstitials() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            if (item.msg.startsWith("interstitial")) shown++;
        }
        return shown;
    }

    @Test
    public void theInterstitialShowsOnTheIntervalsCountAndNotBefore() {
        open(0);
        // One child: the banner AdView the slide adds.
        assertEquals(1, ((ViewGroup) slide.findViewById(R.id.AdBannerContainer)).getChildCount());
        // event 0 is the thumbnail tap, event n the change to page n; each counts once
        List<Integer> shows = new ArrayList<>();
        // A show during open happens before any page change, so it can only be event 0.
        if (interstitials() > 0) shows.add(0);
        ViewPager pager = slide.findViewById(R.id.viewPager);
        for (int page = 1; page < 12; page++) {
            int before = interstitials();
            pager.setCurrentItem(page);
            // A rise in the count during this setCurrentItem marks the page as a show; several log
            // lines still add the page once.
            if (interstitials() > before) shows.add(page);
        }
        // At least two shows in pages 0 to 11, the first before one full interval; with an
        // interval of 5, [3, 8] passes, while [3, 7] or [6, 11] fails.
        assertTrue(shows.toString(), shows.size() >= 2 && shows.get(0) < AppConfig.interstitialInterval);
        for (int i = 1; i < shows.size(); i++) {
            assertEquals(AppConfig.interstitialInterval, shows.get(i) - shows.get(i - 1));
        }
    }
}
