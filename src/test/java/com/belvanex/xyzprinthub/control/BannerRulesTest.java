/*
 * Banner rules: the cache keeps only groups whose end time is still to come (and forgets a type
 * when none is left); the cover banner dialog shows one banner per group by bannerOrder, moves on
 * every 5 s and can be closed only after 5 s.
 */
package com.belvanex.xyzprinthub.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.storage.SoftwareBannerManager;
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBanner;
import com.belvanex.xyzprinthub.webapi.json.banner.SoftwareBannerList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {

    /**
     * FUTURE lies far ahead of and PAST behind any run of the test, so one group is always still
     * running and the other always over.
     */
    private static final String FUTURE = "2099-01-01 00:00:00.0", PAST = "2020-01-01 00:00:00.0";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The cache is read back from the app's storage before each test, so every test starts
        // from what was last stored.
        SoftwareBannerManager.load(context);
    }

    @Test
    public void onlyGroupsStillRunningAreKept() {
        // Three groups go in: one ended, one still running, and one whose end text is not a date.
        // Only the running one is kept, so the size is 1.
        SoftwareBannerManager.setCoverBannerList(list(banner(1, PAST, "/old"), banner(2, FUTURE, "/new"),
                banner(3, "next spring", "/bad")));
        assertEquals(1, SoftwareBannerManager.getCoverBannerList().size());
        // Reloading from storage still gives the running group, so the filtered list is what was
        // saved.
        SoftwareBannerManager.load(context);
        assertEquals("/new", SoftwareBannerManager.getCoverBannerList().get(0).get(0).imageLink);

        // When no group is left, the type is forgotten: null in memory, and an empty list after a
        // reload.
        SoftwareBannerManager.setCoverBannerList(list(banner(1, PAST, "/old")));
        assertNull(SoftwareBannerManager.getCoverBannerList());
        SoftwareBannerManager.load(context);
        assertEquals(0, SoftwareBannerManager.getCoverBannerList().size());
    }

    @Test
    public void coverDialogShowsBannersByOrderAndClosesAfterFiveSeconds() {
        // The groups go in with orders 3, 1, 2. The dialog must start from order 1, so its link
        // comes first.
        SoftwareBannerManager.setCoverBannerList(list(banner(3, FUTURE, "/c"), banner(1, FUTURE, "/a"),
                banner(2, FUTURE, "/b")));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CoverBannerDialogFragment dialog = new CoverBannerDialogFragment();
        dialog.show(host.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        View close = dialog.getDialog().findViewById(R.id.imageButtonClose);

        assertEquals("/a", tap(host, dialog));
        // At first the close button is invisible and the dialog cannot be cancelled.
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertTrue(!dialog.isCancelable());
        // Each 5 s on the looper clock moves to the next banner, wrapping from the third back to
        // the first. After the 15 s of the loop, close shows and cancelling is allowed.
        for (String next : Arrays.asList("/b", "/c", "/a")) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(next, tap(host, dialog));
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        assertTrue(dialog.isCancelable());
    }

    private static String tap(AppCompatActivity host, CoverBannerDialogFragment dialog) {
        // Tapping the banner starts an activity whose URI path is the banner's link. Reading the
        // next started activity consumes it, so each tap reads a fresh intent.
        dialog.getDialog().findViewById(R.id.imageButtonCoverBanner).performClick();
        return shadowOf(host).getNextStartedActivity().getData().getPath();
    }

    private static SoftwareBanner banner(int order, String end, String link) {
        SoftwareBanner b = new SoftwareBanner();
        b.bannerOrder = order;
        // Group equals order, and list puts each banner in its own inner list, so every banner is
        // a group of one.
        b.imageGroup = order;
        b.endDatetime = end;
        b.imageLink = link;
        b.imageFileUrl = "http://127.0.0.1:18600/banner/images/b" + order + ".png";
        return b;
    }

    private static SoftwareBannerList list(SoftwareBanner... groups) {
        SoftwareBannerList list = new SoftwareBannerList();
        list.Banners = new ArrayList<>();
        for (SoftwareBanner b : groups) list.Banners.add(new ArrayList<>(Collections.singletonList(b)));
        return list;
    }
}
