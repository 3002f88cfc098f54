package com.normerex.karepmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.normerex.karepmu.activity.AboutActivity;
import com.normerex.karepmu.activity.DisclaimerActivity;
import com.normerex.karepmu.activity.FavoriteActivity;
import com.normerex.karepmu.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private AboutActivity about;
    private View screen;

    @Before
    public void setUp() throws Exception {
        // no server: nothing the launcher loads is cached
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_favorites);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_about);
        Intent intent = shadowOf(main).getNextStartedActivity();
        about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        screen = about.findViewById(android.R.id.content);
    }

    /** Clicks the row whose title is this text, and returns the activity it started. */
    private Intent clickRow(String title) {
        View text = Server.withText(screen, title);
        assertNotNull(title, text);
        ((View) text.getParent().getParent()).performClick();
        return shadowOf(about).getNextStartedActivity();
    }

    @Test
    public void theAboutScreenShowsBothCardsAndItsRowsStartTheirScreens() {
        String[] rows = {"Karepmu", "Developed by " + AppConfig.DEVELOPER_NAME, "Version", "1.0", "Licenses",
                "Storage Location", "Clear Cache", "Support", "Rate Application", "More Apps", "Share", "Contact",
                "Disclaimer", "Privacy Policy"};
        for (String row : rows) {
            assertNotNull(row, Server.withText(screen, row));
        }

        Intent licenses = clickRow("Licenses");
        assertEquals(OssLicensesMenuActivity.class.getName(), licenses.getComponent().getClassName());
        OssLicensesMenuActivity list = Robolectric.buildActivity(OssLicensesMenuActivity.class, licenses).setup().get();
        ListView libraries = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(8, libraries.getCount());

        Intent disclaimer = clickRow("Disclaimer");
        DisclaimerActivity shown = Robolectric.buildActivity(DisclaimerActivity.class, disclaimer).setup().get();
        assertNotNull(Server.withText(shown.findViewById(android.R.id.content), shown.getString(R.string.disclaimer)));

        assertEquals(AppConfig.PRIVACY_POLICY_URL, clickRow("Privacy Policy").getDataString());
        assertEquals(AppConfig.MORE_APPS_URL, clickRow("More Apps").getDataString());
        assertEquals("mailto:" + AppConfig.CONTACT_EMAIL, clickRow("Contact").getDataString());
        assertEquals("market://details?id=com.normerex.karepmu", clickRow("Rate Application").getDataString());
        Intent share = clickRow("Share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains("id=com.normerex.karepmu"));
    }

    @Test
    public void clearCacheEmptiesTheCacheAndReportsItsSize() throws Exception {
        try (Stream<Path> cached = Files.walk(about.getCacheDir().toPath())) {
            cached.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        File dir = new File(about.getCacheDir(), "images");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "a.png"))) {
            out.write(new byte[3000]);
        }
        clickRow("Clear Cache");
        assertEquals("Successfully cleared 2.9 kB of cache", ShadowToast.getTextOfLatestToast());
        assertFalse(dir.exists());
    }
}
