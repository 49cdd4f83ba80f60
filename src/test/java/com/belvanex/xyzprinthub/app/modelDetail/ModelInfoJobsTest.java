/*
 * Job C6, a model's detail (ModelInfoActivity), signed in against the stand-in cloud and opened as
 * a gallery card opens it: header, picture carousel and full-screen preview, tags, Details and
 * Files tabs, share and collect; the file actions: download all into Downloads, an STL into the 3D
 * preview, a bought .3w sent to the stand-in printer, a colour model in the web view. Then the
 * rules: which .3w files may be printed, and how picture URLs are built.
 */
package com.belvanex.xyzprinthub.app.modelDetail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.dashboard.ScreenFlow;
import com.belvanex.dashboard.SlicingGode.FileSelectPrinterActivity;
import com.belvanex.dashboard.fragment.dialog.Information3WDialog;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.dashboard.SliceAnd3DViewerActivity;
import com.belvanex.xyzprinthub.app.gallery.GallerySession;
import com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments.ModelWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Each test builds ModelInfoActivity from an intent, as a gallery card would. Downloaded and
 * printed bytes are compared with the files the cloud serves from CLOUD_FILES.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelInfoJobsTest {
    /**
     * This relative path resolves against the working directory, so the tests must run where the
     * stubs folder lies.
     */
    private static final File CLOUD_FILES = new File("stubs/servers/cloud-data/files");
    /**
     * Expected picture URLs are this base, followed by the owner-ID part, "thumbnail/" and the
     * file name.
     */
    private static final String BLOB = "http://127.0.0.1:18600/blob/";

    @Before
    public void setUp() throws Exception {
        // Fixed screen qualifiers give predictable layouts, so the carousel and Files-tab rows are
        // laid out as children that can be found.
        RuntimeEnvironment.setQualifiers("w411dp-h891dp");
        // Granting storage permissions up front lets the download code write to Downloads without
        // a runtime prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The Downloads folder is created so that galleryFolder's parent exists before any
        // download writes into it.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        AppHost.startStandIns();
        // The gallery session signs in the first test account before each test. The designer check
        // later switches to the second account.
        GallerySession.logIn("alice@example.com", "alice-pass1");
    }

    @After
    public void tearDown() {
        // ScreenFlow's printer selection is reset so a printer chosen in one test does not carry
        // over to the next.
        ScreenFlow.reset();
        AppHost.stopStandIns();
        GallerySession.logOut();
    }

    /** The detail screen as a gallery card opens it, once the model is shown. */
    private static ActivityController<ModelInfoActivity> open(String modelId) throws Exception {
        // The model is chosen only by the "xyz-model-id" extra, as a gallery card sets it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelInfoActivity.class).putExtra("xyz-model-id", modelId);
        ActivityController<ModelInfoActivity> controller = Robolectric.buildActivity(ModelInfoActivity.class, intent).setup();
        final ModelInfoActivity info = controller.get();
        // The detail is loaded once the reload spinner is hidden and the model name is filled.
        // Waiting for both avoids reading a half-filled header.
        assertTrue(AppHost.idleUntil(3000, () -> !info.findViewById(R.id.reloadProgressBar).isShown()
                && ((TextView) info.findViewById(R.id.modelName)).length() > 0));
        return controller;
    }

    /** The Files tab's row for the file of that name. */
    private static View fileRow(ModelInfoActivity info, String name) throws Exception {
        ((TabLayout) info.findViewById(R.id.modelTabLayout)).getTabAt(1).select();
        // The condition is never true, so this runs the looper for 200 ms to let the tab switch
        // and the file list settle.
        AppHost.idleUntil(200, () -> false);
        // Only rows currently attached to the list are searched, so a file is found only if its
        // row has been laid out.
        RecyclerView files = ((ViewPager) info.findViewById(R.id.modelInfoFragmentPager)).findViewById(R.id.stlFiles);
        for (int i = 0; i < files.getChildCount(); i++) {
            if (((TextView) files.getChildAt(i).findViewById(R.id.fileName)).getText().toString().equals(name)) return files.getChildAt(i);
        }
        throw new AssertionError("no file row " + name);
    }

    private static byte[] cloudFile(String name) throws Exception {
        return Files.readAllBytes(new File(CLOUD_FILES, name).toPath());
    }

    private static File galleryFolder(String modelId) {
        // Downloads land in "XYZ gallery", in a subfolder named after the model ID.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "XYZ gallery/" + modelId);
    }

    @Test
    public void detailShowsTheModelItsPicturesAndTagsAndSharesAndCollectsIt() throws Exception {
        // visibleTexts gathers the text shown on screen. Header, date, counts, rating, tags,
        // description and both file names must all be present.
        ActivityController<ModelInfoActivity> controller = open("1001");
        final ModelInfoActivity info = controller.get();
        assertTrue(AppHost.visibleTexts(info).containsAll(Arrays.asList("Candle Holder", "Alice", "2023/03/01", "121", "4.5",
                "candle", "home", "decor", "A sturdy holder for tea-light candles.", "Candle holder.stl", "Candle holder.3w")));
        assertEquals("1", ((TextView) info.findViewById(R.id.modelCollectionInfoValue)).getText().toString());

        // the carousel's pictures, full screen from the tapped one
        RecyclerView carousel = info.findViewById(R.id.recycleView);
        // Two pictures are listed. Tapping the first opens ThumbnailPreview with the full list of
        // picture URLs.
        assertEquals(2, carousel.getAdapter().getItemCount());
        carousel.getChildAt(0).performClick();
        final ThumbnailPreview preview = GallerySession.follow(info, ThumbnailPreview.class);
        // Both URLs use "101", the owner-ID part derived as the last check in this class traces,
        // and the cloud's picture file names.
        assertEquals(Arrays.asList(BLOB + "101thumbnail/1001_1.png", BLOB + "101thumbnail/1001_2.png"),
                preview.getIntent().getStringArrayListExtra("thumbnail_url"));
        final ViewPager pictures = preview.findViewById(R.id.viewPager_thumnail);
        // The preview counts as shown only once the first page's ImageView holds a decoded bitmap
        // rather than a placeholder.
        assertTrue(AppHost.idleUntil(3000, () -> pictures.getChildCount() > 0 && ((ImageView) pictures.getChildAt(0)
                .findViewById(R.id.imgPreview)).getDrawable() instanceof BitmapDrawable));

        // share: a chooser with the model's gallery page
        Toolbar toolbar = info.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.model_share, 0);
        Intent chooser = shadowOf(info).getNextStartedActivity();
        // Sharing wraps the send intent in a chooser. Its subject is the model name and its text
        // contains the model ID.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Candle Holder", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1001"));

        // collect: counted at once, kept by the service when the screen closes
        toolbar.getMenu().performIdentifierAction(R.id.model_collection, 0);
        // The collection count rises at once on screen. The cloud only records the collection
        // after the screen is destroyed, so the test waits for it there.
        assertEquals("2", ((TextView) info.findViewById(R.id.modelCollectionInfoValue)).getText().toString());
        controller.pause().stop().destroy();
        assertTrue(AppHost.idleUntil(3000, () -> AppHost.cloud.data().collectedModels("100101").contains("1001")));
    }

    @Test
    public void leavingADetailOpenedOfflineKeepsACollectedModel() throws Exception {
        // Opened without a network, the detail never loads; the network is back when the user leaves.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is saved so the network can be restored after building the screen
        // offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // A null active network makes the screen start offline, so the detail never loads.
        network.setActiveNetworkInfo(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelInfoActivity.class).putExtra("xyz-model-id", "1002");
        ActivityController<ModelInfoActivity> controller = Robolectric.buildActivity(ModelInfoActivity.class, intent).setup();
        network.setActiveNetworkInfo(online);
        controller.pause().stop().destroy();
        // The condition is never true, so this runs the looper for one second for any work done on
        // leaving.
        AppHost.idleUntil(1000, () -> false);
        // The cloud still lists 1002 among the member's collected models after the screen closes.
        assertTrue(AppHost.cloud.data().collectedModels("100101").contains("1002"));
    }

    @Test
    public void downloadAllUnpacksTheModelIntoDownloadsAndAnStlOpensInThe3DPreview() throws Exception {
        ModelInfoActivity info = open("1001").get();
        info.findViewById(R.id.model_info_download).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final File folder = galleryFolder("1001");
        // The saved picture file serves as the sign that download-all finished. The success toast
        // and file contents are checked only after it appears.
        assertTrue(AppHost.idleUntil(5000, () -> new File(folder, "1001.jpg").isFile()));
        assertEquals(info.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(cloudFile("1001_candle_holder.stl"), Files.readAllBytes(new File(folder, "1001_candle_holder.stl").toPath()));
        assertArrayEquals(cloudFile("1001_candle_holder.3w"), Files.readAllBytes(new File(folder, "1001_candle_holder.3w").toPath()));
        // The picture is saved as 1001.jpg but holds the unchanged bytes of the first picture,
        // 1001_1.png.
        assertArrayEquals(cloudFile("1001_1.png"), Files.readAllBytes(new File(folder, "1001.jpg").toPath()));

        // The STL button saves the file under its display name in the same folder. It then opens
        // the 3D viewer with that absolute path and stages it in Configs for slicing.
        fileRow(info, "Candle holder.stl").findViewById(R.id.stlButton).performClick();
        final File stl = new File(folder, "Candle holder.stl");
        assertTrue(AppHost.idleUntil(5000, stl::isFile));
        assertArrayEquals(cloudFile("1001_candle_holder.stl"), Files.readAllBytes(stl.toPath()));
        SliceAnd3DViewerActivity viewer = GallerySession.follow(info, SliceAnd3DViewerActivity.class);
        assertEquals(stl.getAbsolutePath(), viewer.getIntent().getStringExtra("Stl_File_AbsolutePath"));
        assertEquals(stl, Configs.getReadyToSliceFile());
    }

    @Test
    public void aBought3wIsSentToThePrinterAndAColourModelOpensInTheWebView() throws Exception {
        // The printer AppHost provides is selected by its model name before printing, so
        // FileSelectPrinterActivity has a target.
        ScreenFlow.choose(AppHost.printer, "da Vinci Jr. WiFi Pro");
        ModelInfoActivity info = open("1004").get();
        Button print = fileRow(info, "Phone stand.3w").findViewById(R.id.stlButton);
        // For a bought .3w, the row's button is labelled as a print button.
        assertEquals(info.getString(R.string.button_print), print.getText().toString());
        print.performClick();
        final FileSelectPrinterActivity send = GallerySession.follow(info, FileSelectPrinterActivity.class);
        // Before sending, the downloaded .3w is staged in Configs, byte-identical to the cloud
        // copy and kept under its display name.
        assertArrayEquals(cloudFile("1004_phone_stand.3w"), Files.readAllBytes(Configs.getReadyToPrintFile().toPath()));
        assertEquals("Phone stand.3w", Configs.getReadyToPrintFileName());
        ScreenFlow.runUntil(200, () -> false);
        send.findViewById(com.belvanex.dashboard.R.id.printing_button).performClick();
        final TextView bar = send.findViewById(com.belvanex.dashboard.R.id.text_button_title);
        // The send-to-print title appears only after the printer is ready, so this allows up to 15
        // s.
        assertTrue(ScreenFlow.runUntil(15000, () -> bar.isShown() && bar.getText().toString().equals(send.getString(R.string.send_to_print))));
        send.findViewById(com.belvanex.dashboard.R.id.button_next).performClick();
        // Next shows Information3WDialog. Its confirm button starts the transfer, and the screen
        // finishes when the transfer is done.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Information3WDialog);
        ShadowDialog.getLatestDialog().findViewById(com.belvanex.dashboard.R.id.info_dialog_confirm).performClick();
        assertTrue(ScreenFlow.runUntil(30000, send::isFinishing));
        // The printer received exactly the cloud's .3w bytes.
        assertArrayEquals(cloudFile("1004_phone_stand.3w"), AppHost.printer.printFile());

        ModelInfoActivity colour = open("1006").get();
        // For a colour model, the row's button opens ModelWebView instead of downloading.
        fileRow(colour, "Dragon (colour)").findViewById(R.id.stlButton).performClick();
        ModelWebView web = GallerySession.follow(colour, ModelWebView.class);
        String link = web.getIntent().getStringExtra("model_link");
        // The link carries the model's file address after "?url=", which is five characters long.
        // For example, "…?url=X" yields X, and fetching X must return the cloud's zip.
        try (InputStream model = new URL(link.substring(link.indexOf("?url=") + 5)).openStream()) {
            assertArrayEquals(cloudFile("1006_dragon_colour.zip"), model.readAllBytes());
        }
        // The web view loaded the full link, not only the file address.
        assertEquals(link, shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void a3wIsPrintableWhenTheModelIsFreeOrBoughtAndPictureUrlsUseTheOwnersIdEnd() throws Exception {
        // alice bought 1004; bob, its designer, has not
        assertEquals(View.VISIBLE, fileRow(open("1004").get(), "Phone stand.3w").findViewById(R.id.stlButton).getVisibility());
        // After switching to the second account, the row for the same file hides its print button.
        // Model 1001's .3w stays printable.
        GallerySession.logIn("bob@example.com", "bob-pass2");
        assertEquals(View.INVISIBLE, fileRow(open("1004").get(), "Phone stand.3w").findViewById(R.id.stlButton).getVisibility());
        assertEquals(View.VISIBLE, fileRow(open("1001").get(), "Candle holder.3w").findViewById(R.id.stlButton).getVisibility());

        android.content.Context app = RuntimeEnvironment.getApplication();
        // The owner-ID part keeps the last three characters of an ID: "100101" gives "101" and
        // "101" stays "101". A shorter ID such as "7" is used whole, and a null ID yields an empty
        // URL.
        assertEquals(BLOB + "101thumbnail/a.png", com.belvanex.xyzprinthub.unit.Configs.generateImageUrl(app, "100101", "a.png"));
        assertEquals(BLOB + "101thumbnail/a.png", com.belvanex.xyzprinthub.unit.Configs.generateImageUrl(app, "101", "a.png"));
        assertEquals(BLOB + "7thumbnail/a.png", com.belvanex.xyzprinthub.unit.Configs.generateImageUrl(app, "7", "a.png"));
        assertEquals("", com.belvanex.xyzprinthub.unit.Configs.generateImageUrl(app, null, "a.png"));
    }
}
