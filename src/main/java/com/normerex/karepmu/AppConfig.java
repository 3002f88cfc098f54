package com.normerex.karepmu;

import android.os.Environment;

/**
 * App-wide settings: the wallpaper server's calls, the grid, the storage folder, ads and the
 * about screen's contact details.
 */
public class AppConfig {

    /**
     * Base address of the wallpaper server. The system property "wallpaper.server" overrides it;
     * the default is the server stand-in (stubs/) on this machine.
     */
    public static final String SERVER_URL = System.getProperty("wallpaper.server", "http://localhost:8089/");

    // The page number, id or query is appended to each of these
    public static final String URL_CATEGORY = SERVER_URL + "api/categories";
    public static final String URL_LATEST = SERVER_URL + "api/latest?page=";
    public static final String URL_MOST_VIEWED = SERVER_URL + "api/most_viewed?page=";
    public static final String URL_MOST_DOWNLOADED = SERVER_URL + "api/most_downloaded?page=";
    public static final String RANDOM_WALLPAPER_URL = SERVER_URL + "api/random";
    public static final String CATEGORY_WALLPAPERS_URL = SERVER_URL + "api/category?id=";
    public static final String SEARCH_URL = SERVER_URL + "api/search?q=";
    public static final String viewUrl = SERVER_URL + "api/view?id=";
    public static final String downloadUrl = SERVER_URL + "api/download?id=";

    // Columns of the wallpaper grids
    public static final int GRID_SPAN_COUNT = 3;
    public static final int GRID_COLUMNS = GRID_SPAN_COUNT;
    public static final int columnCount = GRID_SPAN_COUNT;

    // Folder that saved wallpapers go to (in a sub-folder named after the app)
    public static final String storageRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    public static final String STORAGE_PATH = storageRoot;

    // Ads: the banner's unit id, and how many slide changes or taps come before an interstitial
    public static final String bannerUnitId = "ca-app-pub-3940256099942544/6300978111";
    public static final int interstitialInterval = 5;

    // About screen
    public static final String DEVELOPER_NAME = "Normerex";
    public static final String CONTACT_EMAIL = "support@normerex.com";
    public static final String PRIVACY_POLICY_URL = SERVER_URL + "privacy.html";
    public static final String MORE_APPS_URL = "https://play.google.com/store/apps/developer?id=" + DEVELOPER_NAME;
}
