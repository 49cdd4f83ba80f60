/*
 * Job C4, the gallery filter, signed in against the stand-in cloud: FilterActivity's sort, file
 * format and category chips (categories from the service) and Done, which opens ModelListActivity
 * with ModelListFragment listing the chosen category in the chosen order; opening the filter keeps
 * the printer the app has saved.
 */
package com.belvanex.xyzprinthub.app.filter;

import static com.belvanex.xyzprinthub.app.gallery.GallerySession.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.adroitandroid.chipcloud.ChipCloud;
import com.belvanex.AppHost;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.gallery.GalleryActivity;
import com.belvanex.xyzprinthub.app.gallery.GallerySession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Drives the gallery filter through its screens under Robolectric, signing in before the test and
 * out after it. The test saves a connected printer, opens FilterActivity from GalleryActivity's
 * filter button, reads each chip group, picks the second chip in every group and presses Done.
 * Each next screen is built by GallerySession.follow from the intent the previous screen started,
 * so a click must come before its follow. The started ModelListActivity is then checked for its
 * title, its card order and the total it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterJobTest {

    @Before
    public void setUp() throws Exception {
        // Sets one phone-sized screen of 411 by 891 dp so the chips and the grid lay out the same
        // way on every run.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        // The services must be running before signing in, because logIn waits up to five seconds
        // for the login screen to finish and then asserts a member id.
        AppHost.startStandIns();
        GallerySession.logIn("alice@example.com", "alice-pass1");
    }

    @After
    public void tearDown() {
        // Undoes the printer this test saved, so tests that run later in the same process don't
        // start with it.
        PrinterController.saveXyzPrinter(null);
        AppHost.stopStandIns();
        GallerySession.logOut();
    }

    /**
     * Joins the chip labels in child order with "|", so the format group gives "All|STL|3W"; every
     * child is cast to TextView.
     */
    private static String text(ChipCloud chips) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chips.getChildCount(); i++) s.append(i > 0 ? "|" : "").append(((TextView) chips.getChildAt(i)).getText());
        return s.toString();
    }

    @Test
    public void chipsPickSortFormatAndCategoryAndDoneListsThoseModels() throws Exception {
        XyzPrinter printer = new XyzPrinter();
        printer.serialNumber = "3FJ1XPUS5CA68P";
        printer.conntcted = true;
        PrinterController.saveXyzPrinter(printer);
        // The printer is written to preferences before the gallery opens, so the check after
        // opening the filter shows that its serial is still in the default preferences'
        // CurrentPrinter entry.
        PrinterController.saveSharedPreferences(RuntimeEnvironment.getApplication(), 0);

        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.gallery_filer).performClick();
        final FilterActivity filter = GallerySession.follow(gallery, FilterActivity.class);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(gallery).getString("CurrentPrinter", "").contains("3FJ1XPUS5CA68P"));

        final ChipCloud categories = filter.findViewById(R.id.filter_chip_category);
        // The category chips come from the service, so the group is given up to three seconds to
        // fill before its labels are read.
        assertTrue(AppHost.idleUntil(3000, () -> categories.getChildCount() > 0));
        assertEquals("All|Art|Toys & Games|Household|Tools|Education", text(categories));
        ChipCloud sort = filter.findViewById(R.id.filter_chip_sortby);
        ChipCloud format = filter.findViewById(R.id.filter_chip_fileformat);
        assertEquals("Newest|Top rated|Most downloaded|Most viewed|Most collected", text(sort));
        assertEquals("All|STL|3W", text(format));

        // Index 1 is the second chip of each group: "Top rated", "STL" and "Art" in the labels
        // asserted above.
        sort.getChildAt(1).performClick();
        format.getChildAt(1).performClick();
        categories.getChildAt(1).performClick();
        filter.findViewById(R.id.filter_done_button).performClick();
        assertTrue(filter.isFinishing());
        ModelListActivity list = GallerySession.follow(filter, ModelListActivity.class);
        assertEquals("Art", ((TextView) list.findViewById(R.id.toolbar_title)).getText().toString());
        final RecyclerView grid = list.findViewById(R.id.recycler_view);
        // The list loads from the service, so the test waits for a card before it reads the order.
        assertTrue(AppHost.idleUntil(3000, () -> card(grid, "Spiral Vase") != null));
        // Art models only, best rated first
        assertEquals(card(grid, "Colour Dragon"), grid.getChildAt(0));
        assertEquals(card(grid, "Spiral Vase"), grid.getChildAt(1));
        // card finds only children that are shown, so a total of 2 and no Candle Holder card mean
        // the list holds just the two Art models.
        assertEquals("2", ((TextView) list.findViewById(R.id.countTotal)).getText().toString());
        assertEquals(null, card(grid, "Candle Holder"));
    }
}
