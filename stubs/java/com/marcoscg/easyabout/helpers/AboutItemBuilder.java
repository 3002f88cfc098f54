package com.marcoscg.easyabout.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.marcoscg.easyabout.items.NormalAboutItem;

/**
 * Stand-in for EasyAbout's ready-made rows (see EasyAboutFragment).
 */
public class AboutItemBuilder {

    public static NormalAboutItem.Builder generateAppTitleItem(Context context) {
        return new NormalAboutItem.Builder(context)
                .setTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()).toString())
                .setIcon(context.getApplicationInfo().icon);
    }

    /**
     * The version name, and the version code after it when withVersionCode is set.
     */
    public static NormalAboutItem.Builder generateAppVersionItem(Context context, boolean withVersionCode) {
        String version;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + (withVersionCode ? " (" + info.versionCode + ")" : "");
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        return new NormalAboutItem.Builder(context).setTitle("Version").setSubtitle(version);
    }

    public static NormalAboutItem.Builder generatePlayStoreItem(final Context context) {
        return new NormalAboutItem.Builder(context).setTitle("Rate").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String id = context.getPackageName();
                try {
                    open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                } catch (ActivityNotFoundException e) {
                    open(context, new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                }
            }
        });
    }

    public static NormalAboutItem.Builder generateEmailItem(final Context context, final String email) {
        return new NormalAboutItem.Builder(context).setTitle("E-mail").setSubtitle(email)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        open(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                    }
                });
    }

    private static void open(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
