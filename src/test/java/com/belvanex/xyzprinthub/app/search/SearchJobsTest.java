/*
 * Job C5, searching the gallery, signed in against the stand-in cloud: the gallery's search icon
 * opens SearchModelActivity (the service's keywords, typed suggestions, search), which opens
 * SearchModelResultActivity with the keyword; a model's tag chip opens SearchModelByTagActivity.
 * Then the results' rules: no models for a keyword, and an expired session asking to log in again.
 */
package com.belvanex.xyzprinthub.app.search;

import static com.belvanex.xyzprinthub.app.gallery.GallerySession.card;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.gallery.GalleryActivity;
import com.belvanex.xyzprinthub.app.gallery.GallerySession;
import com.belvanex.xyzprinthub.app.login.LoginActivity;
import com.belvanex.xyzprinthub.app.modelDetail.ModelInfoActivity;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * All three tests run logged in: setUp logs in, and tearDown logs out after stopping the services.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    @Before
    public void setUp() throws Exception {
        // The screen size is fixed before any activity is built, so every test lays out the same
        // screen.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        AppHost.startStandIns();
        // Logging in needs the cloud, so it comes after startStandIns.
        GallerySession.logIn("alice@example.com", "alice-pass1");
    }

    @After
    public void tearDown() {
        AppHost.stopStandIns();
        GallerySession.logOut();
    }

    /**
     * The keyword list holds plain strings, so each item is cast to String.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add((String) list.getAdapter().getItem(i));
        return rows;
    }

    /**
     * Builds the results screen straight from an intent carrying the "keyword" extra, without
     * going through the search screen.
     */
    private static SearchModelResultActivity results(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchModelResultActivity.class).putExtra("keyword", keyword);
        return Robolectric.buildActivity(SearchModelResultActivity.class, intent).setup().get();
    }

    @Test
    public void theSearchIconOpensKeywordsAndASearchOpensItsResults() throws Exception {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        gallery.findViewById(R.id.gallery_search).performClick();
        // follow takes the activity the gallery started and returns the built search screen.
        SearchModelActivity search = GallerySession.follow(gallery, SearchModelActivity.class);
        final ListView keywords = search.findViewById(R.id.search_keyword_list);
        // with nothing typed: the most searched keywords first
        assertTrue(AppHost.idleUntil(3000, () -> rows(keywords).size() > 3));
        // "vase" is expected to be the most searched keyword, so it heads the list.
        assertEquals("vase", rows(keywords).get(0));

        EditText field = search.findViewById(R.id.search_keyword);
        // Typing part of a keyword switches the list to suggestions; "gea" must offer "Gear Set".
        field.setText("gea");
        assertTrue(AppHost.idleUntil(3000, () -> rows(keywords).contains("Gear Set")));
        field.setText("gear set");
        // The keyboard's search action searches the field's text as typed, in lower case.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchModelResultActivity found = GallerySession.follow(search, SearchModelResultActivity.class);
        // The results toolbar shows the keyword exactly as it was typed.
        assertEquals("gear set", ((TextView) found.findViewById(R.id.gallery_toolbar_title)).getText().toString());
        final RecyclerView grid = found.findViewById(R.id.recycler_view_modelsearch);
        assertTrue(AppHost.idleUntil(3000, () -> card(grid, "Gear Set") != null));
        // Exactly one model matches, and the counter shows it.
        assertEquals("1", ((TextView) found.findViewById(R.id.search_countTotal)).getText().toString());

        // the service keeps the keyword searched
        assertTrue(AppHost.idleUntil(3000, () -> AppHost.cloud.data().keywordCount("gear set") == 1));
    }

    @Test
    public void aTagChipOnAModelOpensTheModelsWithThatTag() throws Exception {
        // Opens the model page for model "1003" through the "xyz-model-id" extra.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ModelInfoActivity.class).putExtra("xyz-model-id", "1003");
        ModelInfoActivity info = Robolectric.buildActivity(ModelInfoActivity.class, open).setup().get();
        final RecyclerView tags = info.findViewById(R.id.modelTag);
        // The model has three tag chips, and the one at index 1 is "decor".
        assertTrue(AppHost.idleUntil(3000, () -> tags.getChildCount() == 3));
        TextView decor = tags.getChildAt(1).findViewById(R.id.modelTagView);
        assertEquals("decor", decor.getText().toString());
        decor.performClick();
        SearchModelByTagActivity tagged = GallerySession.follow(info, SearchModelByTagActivity.class);
        final RecyclerView grid = tagged.findViewById(R.id.recycler_view_modeltags);
        assertTrue(AppHost.idleUntil(3000, () -> card(grid, "Candle Holder") != null
                && card(grid, "Spiral Vase") != null && card(grid, "Colour Dragon") != null));
        // Gear Set lacks the tag, so the grid holds exactly the three tagged models.
        assertNull(card(grid, "Gear Set"));
        assertEquals("3", ((TextView) tagged.findViewById(R.id.countTotal)).getText().toString());

        // leaving drops the tag keyword, and nothing else the app saved
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(tagged);
        // An unrelated preference is saved first, to show that leaving removes only the tag
        // keyword.
        prefs.edit().putString("CurrentPrinter", "{\"serialNumber\":\"3FJ1XPUS5CA68P\"}").apply();
        // The tag screen stored the tapped tag under "modelkeyword".
        assertEquals("decor", prefs.getString("modelkeyword", null));
        Toolbar toolbar = tagged.findViewById(R.id.toolbar);
        // The toolbar's navigation icon is its ImageButton child; clicking it leaves the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        assertTrue(tagged.isFinishing());
        assertFalse(prefs.contains("modelkeyword"));
        assertTrue(prefs.contains("CurrentPrinter"));
    }

    @Test
    public void aKeywordWithoutModelsShowsNoModelsAndAnExpiredSessionAsksToLogInAgain() throws Exception {
        final SearchModelResultActivity none = results("zebra");
        // "zebra" matches no models, so the empty view is shown and the counter reads "0".
        assertTrue(AppHost.idleUntil(3000, () -> none.findViewById(R.id.noData).isShown()));
        assertTrue(AppHost.visibleTexts(none).contains(none.getString(R.string.no_model)));
        assertEquals("0", ((TextView) none.findViewById(R.id.search_countTotal)).getText().toString());

        // The sessions are expired on the cloud side while the token is still held locally, so the
        // next request is refused.
        AppHost.cloud.data().expireSessions("alice@example.com");
        SearchModelResultActivity expired = results("vase");
        assertTrue(AppHost.idleUntil(3000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // built on the results screen, not on the application
        Context owner = dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertEquals(expired, owner);
        // Accepting the dialog opens the login screen, finishes the results screen and clears the
        // stored token.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        GallerySession.follow(expired, LoginActivity.class);
        assertTrue(expired.isFinishing());
        assertNull(LoginHelper.getToken());
    }
}
