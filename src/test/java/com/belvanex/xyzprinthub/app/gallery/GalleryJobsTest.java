/*
 * Job C3, the 3D gallery (GalleryActivity, GalleryListFragment, GalleryRecyclerViewAdapter), signed
 * in against the stand-in cloud: the four tabs, liking a model, pull to refresh; then the list rules
 * the tabs rest on: paging at the end of a list, the no-data, token-expired and no-server answers.
 */
package com.belvanex.xyzprinthub.app.gallery;

import static com.belvanex.xyzprinthub.app.gallery.GallerySession.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.gallery.galleryAdapter.GalleryRecyclerViewAdapter;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.app.modelDetail.ModelInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Exercises GalleryActivity's four tabs against the service data under Robolectric, with each test
 * signing in first and out last. The helpers select a tab, find its page fragment by the pager's
 * tag and read the cards shown in its grid. The lists load in the background, so every check waits
 * with AppHost.idleUntil. One test covers listing, liking, history and uploads. One shrinks the
 * page sizes by reflection before the activity starts, to drive paging. One walks through an empty
 * collection, an expired session that leads back to login, and a stopped server.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {
    /**
     * Each test sets this before calling grid or page, and both helpers read their views from it.
     */
    private GalleryActivity gallery;

    @Before
    public void setUp() throws Exception {
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        AppHost.startStandIns();
        GallerySession.logIn("alice@example.com", "alice-pass1");
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
        GallerySession.logOut();
    }

    /**
     * Selects the tab and waits about 200 ms so the pager can create and lay out that page.
     * Without the wait, the fragment for a tab not yet visited may be missing, and page would fail
     * on the null lookup.
     */
    private RecyclerView grid(int tab) throws Exception {
        ((TabLayout) gallery.findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Because the condition never holds, this is a plain wait for the full 200 ms.
        AppHost.idleUntil(200, () -> false);
        return page(tab).findViewById(R.id.recycler_view);
    }

    private View page(int tab) {
        // The tag follows FragmentPagerAdapter's "android:switcher:<pager id>:<position>" form, so
        // tab 1 looks up "android:switcher:", then the pager id, then ":1".
        return gallery.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.gallery_viewPager + ":" + tab).getView();
    }

    /**
     * Returns true only when every name has a shown card, and true when no names are given. Cards
     * scrolled out of the grid are not children, so they count as missing.
     */
    private static boolean shows(RecyclerView grid, String... names) {
        for (String name : names) if (card(grid, name) == null) return false;
        return true;
    }

    @Test
    public void tabsListTheModelsTheCollectionTheHistoryAndTheUploadsAndALikeIsKept() throws Exception {
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        final RecyclerView models = grid(0);
        assertTrue(AppHost.idleUntil(5000, () -> shows(models, "Colour Dragon", "Gear Set", "Phone Stand", "Spiral Vase", "Robot Toy", "Candle Holder")));
        // the card's picture comes from the image host at the URL built from the owner's id
        final ImageView picture = card(models, "Gear Set").findViewById(R.id.imageModel);
        assertTrue(AppHost.idleUntil(3000, () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64));

        // like: the service keeps it, and the collection shows it after pulling to refresh
        card(models, "Gear Set").findViewById(R.id.collectionView).performClick();
        // The test waits for the like to reach the service's data, not the screen, before it
        // checks the collection tab.
        assertTrue(AppHost.idleUntil(3000, () -> AppHost.cloud.data().collectedModels("100101").contains("1005")));
        final RecyclerView collection = grid(1);
        assertTrue(AppHost.idleUntil(3000, () -> shows(collection, "Spiral Vase", "Robot Toy")));
        GallerySession.pullToRefresh((SwipeRefreshLayout) page(1).findViewById(R.id.laySwipe));
        assertTrue(AppHost.idleUntil(3000, () -> shows(collection, "Gear Set", "Spiral Vase", "Robot Toy")));

        // a model looked at is in the history
        grid(0);
        // models still refers to the tab 0 grid taken earlier, so after switching back the test
        // clicks in that same view.
        card(models, "Candle Holder").performClick();
        ModelInfoActivity info = GallerySession.follow(gallery, ModelInfoActivity.class);
        assertTrue(AppHost.idleUntil(3000, () -> AppHost.visibleTexts(info).contains("Candle Holder")));
        final RecyclerView history = grid(2);
        assertTrue(AppHost.idleUntil(3000, () -> shows(history, "Candle Holder")));

        final RecyclerView uploads = grid(3);
        assertTrue(AppHost.idleUntil(3000, () -> shows(uploads, "Colour Dragon", "Spiral Vase", "Candle Holder")));
        assertEquals(null, card(uploads, "Gear Set"));
    }

    @Test
    public void aListLoadsItsNextPageAtTheEndUntilItHoldsTheTotal() throws Exception {
        // Only create() runs here. The fragments in fragmentList exist but have not loaded yet, so
        // PAGE_ITEMS can be changed on each before start and resume set off the first loads.
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).create();
        gallery = controller.get();
        // pages of two, so the three uploads take two pages; the six models take two pages of four
        Field pages = GalleryActivity.class.getDeclaredField("fragmentList");
        pages.setAccessible(true);
        Field size = GalleryListFragment.class.getDeclaredField("PAGE_ITEMS");
        size.setAccessible(true);
        // Index 3 is the uploads tab and index 0 the models tab. At two per page, the three
        // uploads load as 2 then 1; at four per page, the six models load as 4 then 2.
        size.setInt(((List<?>) pages.get(gallery)).get(3), 2);
        size.setInt(((List<?>) pages.get(gallery)).get(0), 4);
        controller.start().resume().visible();
        final RecyclerView models = grid(0);
        // A count of exactly 4 shows that the first page stopped at the new page size.
        assertTrue(AppHost.idleUntil(3000, () -> models.getAdapter().getItemCount() == 4));
        // The drag from y 400 up to 100 reaches the end of the list, which asks for the next page.
        GallerySession.swipeUp(models);
        assertTrue(AppHost.idleUntil(3000, () -> shows(models, "Colour Dragon", "Gear Set", "Phone Stand", "Spiral Vase", "Robot Toy", "Candle Holder")));

        final RecyclerView uploads = grid(3);
        assertTrue(AppHost.idleUntil(3000, () -> shows(uploads, "Colour Dragon", "Spiral Vase")));
        // After the first page of two, the third upload has not loaded yet.
        assertEquals(null, card(uploads, "Candle Holder"));
        GallerySession.swipeUp(uploads);
        assertTrue(AppHost.idleUntil(3000, () -> shows(uploads, "Colour Dragon", "Spiral Vase", "Candle Holder")));
        // Once all three uploads are held, another drag must add no rows: after a 500 ms wait the
        // count is still 3.
        GallerySession.swipeUp(uploads);
        AppHost.idleUntil(500, () -> false);
        assertEquals(3, uploads.getAdapter().getItemCount());
    }

    @Test
    public void noDataTokenExpiredAndNoServerAnswers() throws Exception {
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class).setup();
        gallery = controller.get();
        // unliking both collected models empties the collection: the no-data panel, no toast
        final RecyclerView collection = grid(1);
        assertTrue(AppHost.idleUntil(3000, () -> shows(collection, "Spiral Vase", "Robot Toy")));
        card(collection, "Spiral Vase").findViewById(R.id.collectionView).performClick();
        final GalleryRecyclerViewAdapter cards = (GalleryRecyclerViewAdapter) collection.getAdapter();
        // The test waits for both the adapter's isReady and the service's list, so the second
        // click never comes while the first is still being handled.
        assertTrue(AppHost.idleUntil(3000, () -> cards.isReady() && AppHost.cloud.data().collectedModels("100101").equals(Arrays.asList("1002"))));
        card(collection, "Robot Toy").findViewById(R.id.collectionView).performClick();
        assertTrue(AppHost.idleUntil(3000, () -> cards.isReady() && AppHost.cloud.data().collectedModels("100101").isEmpty()));
        // The toast count is taken before the refresh and compared after it, so an empty answer
        // must show the no-data panel without a toast.
        int toasts = ShadowToast.shownToastCount();
        GallerySession.pullToRefresh((SwipeRefreshLayout) page(1).findViewById(R.id.laySwipe));
        assertTrue(AppHost.idleUntil(3000, () -> page(1).findViewById(R.id.noData).isShown()));
        assertEquals(toasts, ShadowToast.shownToastCount());

        // the session ran out: access denied, then "log in again" leads to the login screen
        AppHost.cloud.data().expireSessions("alice@example.com");
        // Switches back to the models tab so the refresh below asks the service with the expired
        // session.
        grid(0);
        GallerySession.pullToRefresh((SwipeRefreshLayout) page(0).findViewById(R.id.laySwipe));
        assertTrue(AppHost.idleUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        assertEquals(gallery.getString(R.string.message_access_denied), ShadowToast.getTextOfLatestToast());
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expiry dialog's positive button starts LoginActivity with Parent set to "Gallery".
        expired.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginActivity login = GallerySession.follow(gallery, LoginActivity.class);
        assertEquals("Gallery", login.getIntent().getStringExtra("Parent"));
        // The gallery is paused while signing in and resumed afterwards, as when returning from
        // the login screen. The models tab is then expected to show Gear Set again.
        controller.pause();
        GallerySession.logIn(login, "alice@example.com", "alice-pass1");
        controller.resume();
        assertTrue(AppHost.idleUntil(3000, () -> shows((RecyclerView) page(0).findViewById(R.id.recycler_view), "Gear Set")));

        // no server: the no-data panel with the network error toast
        AppHost.cloud.stop();
        // With the service stopped, the refresh must end with the no-data panel and the network
        // error toast, so this wait is five seconds instead of three.
        GallerySession.pullToRefresh((SwipeRefreshLayout) page(0).findViewById(R.id.laySwipe));
        assertTrue(AppHost.idleUntil(5000, () -> page(0).findViewById(R.id.noData).isShown()));
        assertEquals(gallery.getString(R.string.message_network_io_error), ShadowToast.getTextOfLatestToast());
    }
}
