/*
 * Builds the app's About screen as two cards of items: app details and support links. Most items
 * open other screens or outside pages through click listeners kept as fields. The Clear Cache item
 * first measures the internal and external cache folders, then deletes them recursively and
 * reports the measured size in a toast.
 */
package com.normerex.karepmu.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.marcoscg.easyabout.EasyAboutFragment;
import com.normerex.karepmu.AppConfig;
import com.normerex.karepmu.R;
import com.normerex.karepmu.activity.DisclaimerActivity;

import java.io.File;
import java.text.DecimalFormat;

public class AboutScreen extends EasyAboutFragment {

    // Builds the about cards
    @Override
    protected void configureFragment(final Context context, View rootView, Bundle savedInstanceState) {

        // App card
        addCard(
                new com.marcoscg.easyabout.items.AboutCard.Builder(context)
                        .addItem(com.marcoscg.easyabout.helpers.AboutItemBuilder.generateAppTitleItem(context).setSubtitle("Developed by " + AppConfig.DEVELOPER_NAME))
                        .addItem(com.marcoscg.easyabout.helpers.AboutItemBuilder.generateAppVersionItem(context, false).setIcon(R.drawable.ic_version))
                        .addItem(new com.marcoscg.easyabout.items.NormalAboutItem.Builder(context).setTitle("Licenses").setSubtitle("View open source licenses")
                                .setIcon(R.drawable.ic_open_source).setOnClickListener(licenseOnClickListener).build())
                        .addItem(new com.marcoscg.easyabout.items.NormalAboutItem.Builder(context).setTitle("Storage Location")
                                .setSubtitle(AppConfig.STORAGE_PATH + getResources().getString(R.string.app_name))
                                .setIcon(R.drawable.ic_storage).build())
                        .addItem(new com.marcoscg.easyabout.items.NormalAboutItem.Builder(context).setTitle("Clear Cache").setSubtitle("Click to clear app cache")
                                .setIcon(R.drawable.ic_cache).setOnClickListener(clearCacheOnClickListener).build())
                        .build()
        );

        // Support card
        addCard(
                new com.marcoscg.easyabout.items.AboutCard.Builder(context).setTitle("Support").setTitleColorRes(android.R.color.white)
                        .addItem(com.marcoscg.easyabout.helpers.AboutItemBuilder.generatePlayStoreItem(context).setTitle("Rate Application")
                                .setSubtitle("Please support us with your positive review").setIcon(R.drawable.ic_menu_rate))
                        .addItem(new com.marcoscg.easyabout.items.NormalAboutItem.Builder(context).setTitle("More Apps").setSubtitle("Check our other apps in the market")
                                .setIcon(R.drawable.ic_menu_more).setOnClickListener(moreAppsOnClickListener).build())
                        .addItem(new com.marcoscg.easyabout.items.NormalAboutItem.Builder(context).setTitle("Share").setSubtitle("Recommend our app to your friends and family")
                                .setIcon(R.drawable.ic_share).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final Intent intent = new Intent(Intent.ACTION_SEND);
                                        intent.setType("text/plain");

                                        // A Play Store link built from this app's package name is
                                        // sent as plain text.
                                        final String link = "https://play.google.com/store/apps/details?id="
                                                + context.getPackageName() + " \n";
                                        intent.putExtra(Intent.EXTRA_SUBJECT,
                                                "Check out \"" + getResources().getString(R.string.app_name) + "\"");
                                        intent.putExtra(Intent.EXTRA_TEXT, link);

                                        // The chooser lets the user pick the sharing app every
                                        // time.
                                        startActivity(Intent.createChooser(intent,
                                                "Share \"" + getResources().getString(R.string.app_name) + "\" via"));
                                    }
                                }).build())
                        .addItem(com.marcoscg.easyabout.helpers.AboutItemBuilder.generateEmailItem(context, AppConfig.CONTACT_EMAIL).setTitle("Contact")
                                .setSubtitle("Help us to improve our application").setIcon(R.drawable.ic_contact))
                        .addItem(new com.marcoscg.easyabout.items.NormalAboutItem.Builder(context).setTitle("Disclaimer").setSubtitle("Disclaimer about content of this app")
                                .setOnClickListener(disclaimerOnClickListener).setIcon(R.drawable.ic_disclaimer).build())
                        .addItem(new com.marcoscg.easyabout.items.NormalAboutItem.Builder(context).setTitle("Privacy Policy").setSubtitle("Please check our privacy policy here")
                                .setOnClickListener(privacyActionOnClickListener).setIcon(R.drawable.ic_privacy_policy).build())
                        .build()
        );
    }

    // Opens the privacy policy page
    View.OnClickListener privacyActionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.PRIVACY_POLICY_URL));
            try {
                startActivity(intent);
            } catch (android.content.ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }
    };

    // Opens the disclaimer screen
    View.OnClickListener disclaimerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getActivity() is used as the Context for the explicit intent.
            final Intent disclaimerIntent = new Intent(getActivity(), DisclaimerActivity.class);
            startActivity(disclaimerIntent);
        }
    };

    // Opens the open source licenses screen
    View.OnClickListener licenseOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Intent intent = new Intent(getContext(), OssLicensesMenuActivity.class);
            startActivity(intent);
        }
    };

    // Opens the developer's other apps
    View.OnClickListener moreAppsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.MORE_APPS_URL)));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    // Clears the app cache
    View.OnClickListener clearCacheOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fragment's activity serves as the context for locating the cache folders.
            clearCache(getActivity());
        }
    };

    // Deletes the internal and external cache and reports the freed size
    private void clearCache(Context context) {
        // This is to determine the size of the cache files before deleting them and displays them in a toast for the user
        String tmpSize = formatCacheSize(context);

        // The size is measured before deletion, because afterwards the folders would report
        // nothing.
        try {
            // A null external cache directory is handled in deleteRecursive, which returns false
            // for it.
            deleteRecursive(context.getCacheDir());
            deleteRecursive(context.getExternalCacheDir());
            Toast.makeText(context, "Successfully cleared " +
                    tmpSize + " of cache", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Deletes a file or a whole directory tree
    private boolean deleteRecursive(File tmpFile) {
        // Children are deleted depth-first, since a directory can only be removed once it is
        // empty.
        if (tmpFile!=null&&tmpFile.isDirectory()) {
            String[] children = tmpFile.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(tmpFile, children[i]));
                if (!success) {
                    // The first child that cannot be deleted stops the walk and leaves the rest in
                    // place.
                    return false;
                }
            }
            // Deletes the directory itself, including the top cache folder.
            return tmpFile.delete();
        } else if(tmpFile!=null&&tmpFile.isFile()) {
            return tmpFile.delete();
        }else{
            // Returned for a null input or a path that is neither a file nor a directory.
            return false;
        }
    }

    // This determines the size of the cache files and then return it as a formatted string
    private String formatCacheSize(Context context) {
        long tmpSize = 0;
        // Each folder is summed through getFolderSize, which counts a null folder as 0.
        long cacheSize = getFolderSize(context.getCacheDir());
        cacheSize += getFolderSize(context.getExternalCacheDir());

        tmpSize = tmpSize + cacheSize;
        // Scale to the largest fitting unit so that the size is readable to the user
        if (tmpSize <= 0) {
            // Handled here because log10 of 0 is negative infinity and would give an invalid unit
            // index.
            return "0 B";
        }
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        // This is the base-1024 exponent rounded down. For example, 1,572,864 bytes gives log1024
        // of about 2.06, so 2, and the result is 1.5 MB. For 1000 bytes it gives 0, and the result
        // is 1,000 B.
        int digitGroups = (int) (Math.log10(tmpSize) / Math.log10(1024));
        DecimalFormat newFormat = new DecimalFormat("#,##0.#");
        return newFormat.format (tmpSize / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * Sums regular file lengths recursively. Null folders and unlistable ones count as 0, and
     * entries that are neither files nor directories are skipped.
     */
    public long getFolderSize(File directory) {
        if (directory == null) {
            return 0;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return 0;
        }
        long size = 0;
        for (File file : files) {
            if (file!=null&&file.isDirectory()) {
                size += getFolderSize(file);
            } else if(file!=null&&file.isFile()) {
                size += file.length();
            }
        }
        return size;
    }
}
