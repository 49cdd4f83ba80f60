/*
 * Main shell (S2) banners: MainActivity fetches the cover and cycle banners from the stand-in cloud
 * and caches their images; at the next open the cover banner dialog and the cycle banner strip show
 * them, and a tap opens the banner's link.
 */
package com.belvanex.xyzprinthub.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageButton;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.control.CoverBannerDialogFragment;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainBannersJobTest {

    /**
     * The served banner files are found through this relative path, resolved from the test's
     * working directory.
     */
    private static final File FILES = new File("stubs/servers/cloud-data/files");
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppHost.startStandIns();
        new LoginHelper(context);
        // The token is removed so that MainActivity opens logged out.
        LoginHelper.removeToken();
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
    }

    @Test
    public void coverAndCycleBannersShowTheServicesBanners() throws Exception {
        // The first launch only fetches and caches the banners; the dialog and the strip are
        // checked on the second launch, once the cache is filled.
        Robolectric.buildActivity(MainActivity.class).setup();
        String[] cached = {"CoverBanner/banner_cover_shop.png", "CoverBanner/banner_cover_spring.png",
                "CycleBanner/banner_cycle_gallery.png"};
        // The wait ends when every cached copy, named "banner_" plus the folder and file, has the
        // same length as the served file.
        assertTrue(AppHost.idleUntil(10000, () -> {
            for (String name : cached) {
                File copy = new File(context.getCacheDir(), "banner_" + name);
                // split("/")[1] drops the folder name, because the served files are looked up by
                // file name alone.
                if (copy.length() != new File(FILES, name.split("/")[1]).length()) return false;
            }
            return true;
        }));

        // On this second launch the banners come from the cache filled above.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idleUntil(200, () -> false);
        CoverBannerDialogFragment cover = null;
        // The cover dialog is found by type among the activity's fragments; if there are several,
        // the last one matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof CoverBannerDialogFragment) cover = (CoverBannerDialogFragment) f;
        assertNotNull(cover);
        ImageButton coverImage = cover.getDialog().findViewById(R.id.imageButtonCoverBanner);
        assertShows("banner_cover_shop.png", coverImage);
        coverImage.performClick();
        assertEquals("http://127.0.0.1:18600/web/shop", shadowOf(main).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, main.findViewById(R.id.cyclebanner).getVisibility());
        ImageButton cycleImage = main.findViewById(R.id.imageButtonCycleBanner);
        assertShows("banner_cycle_gallery.png", cycleImage);
        cycleImage.performClick();
        assertEquals("http://127.0.0.1:18600/web/gallery/", shadowOf(main).getNextStartedActivity().getDataString());

        // shown banners are reported to the service: cover group 12 (order 1) and cycle group 21
        assertTrue(AppHost.idleUntil(10000, () -> AppHost.cloud.data().bannerCounts(12)[1] == 1
                && AppHost.cloud.data().bannerCounts(21)[1] == 1));

        // ten seconds on, the strip shows its close button, and a tap hides the strip
        ImageButton close = main.findViewById(R.id.imageButtonClose);
        // Moving the main looper's clock forward 10 seconds runs the delayed step that shows the
        // close button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // Closing the strip makes it INVISIBLE rather than GONE, so it keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.cyclebanner).getVisibility());
    }

    /** The button shows the picture the service serves under that name. */
    private static void assertShows(String served, ImageButton image) {
        // The test compares size plus one pixel at (5, 5) rather than every pixel, which is enough
        // to tell the served images apart.
        Bitmap expected = BitmapFactory.decodeFile(new File(FILES, served).getPath());
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        assertEquals(expected.getWidth() + "x" + expected.getHeight(), shown.getWidth() + "x" + shown.getHeight());
        assertEquals(expected.getPixel(5, 5), shown.getPixel(5, 5));
    }
}
