/*
 * Jobs F1 and F2 from the Print page of the main screen: the Drive and Dropbox tiles pick a file
 * through the other app (its content comes back as a content URI read through the resolver) and
 * hand an .stl to the 3D preview and a .3cp to the send screen; My downloads opens the downloads
 * browser; the 3D gallery asks for a login first (against the stand-in cloud). The downloads
 * browser lists the model files and folders of Downloads, filters, sorts and deletes in edit mode.
 */
package com.belvanex.xyzprinthub.app.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.dashboard.SlicingGode.FileSelectPrinterActivity;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.dashboard.SliceAnd3DViewerActivity;
import com.belvanex.xyzprinthub.app.gallery.GalleryActivity;
import com.belvanex.xyzprinthub.app.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The first test drives the Print page's picker, download and gallery tiles; the second fills the
 * public Downloads folder with files and walks through the downloads browser.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintPageTest {
    /**
     * Package names of the two picker apps. They also prefix the content authorities that
     * PickedDocuments is registered under in the first test.
     */
    private static final String DRIVE = "com.google.android.apps.docs", DROPBOX = "com.dropbox.android";
    private MainActivity main;

    /** Stands in for the document and media providers of other apps: names, paths and bytes of picked files. */
    public static class PickedDocuments extends ContentProvider {
        /**
         * Static, so the test code and every registered provider instance share one table from
         * document URI to the temp file holding its bytes.
         */
        public static final Map<Uri, File> FILES = new HashMap<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // One row with three columns: the display name, the size and the file path.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.DATA});
            // The display name comes from the URI's "name" query parameter, for example cup.stl
            // for the Drive document; the size and path come from the mapped temp file.
            c.addRow(new Object[]{uri.getQueryParameter("name"), FILES.get(uri).length(), FILES.get(uri).getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The app reads the picked bytes from the mapped temp file, opened read-only.
            return ParcelFileDescriptor.open(FILES.get(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override public String getType(Uri uri) { return "application/octet-stream"; }
        /**
         * The pick flow needs no writes, so insert, delete and update do nothing.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Granted before any screen is built, because both tests read or write external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        // Only the first test calls startStandIns; stopping them runs after both tests.
        AppHost.stopStandIns();
    }

    private void openPrintPage() throws Exception {
        // setup() takes the main activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Selects the Print page as if the drawer item had been chosen.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_print));
        // The condition is never true, so idleUntil serves only as a wait for its whole 200 limit.
        AppHost.idleUntil(200, () -> false);
    }

    private static void installApp(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // The resolve info is tied to a launcher intent limited to pkg, so a lookup with that
        // intent finds the other app as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    /** Taps a picker tile and answers the other app's picker with the given document. */
    private Intent pick(int tile, String pkg, Uri document, byte[] content) throws Exception {
        // The content goes into a temp file keyed by the document URI, ready for PickedDocuments
        // to serve.
        File stored = File.createTempFile("picked", ".bin");
        Files.write(stored.toPath(), content);
        PickedDocuments.FILES.put(document, stored);
        // The tile must start a GET_CONTENT pick aimed at pkg, as the next two asserts check.
        main.findViewById(tile).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(pkg, picker.intent.getPackage());
        // Answers the pick the way the other app would: RESULT_OK, with the document URI as the
        // data.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        // Returns the screen the main activity starts after it has read the picked file.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void printPageOpensPickedFilesDownloadsAndTheGalleryAfterLogin() throws Exception {
        AppHost.startStandIns();
        installApp(DRIVE);
        installApp(DROPBOX);
        // One provider is created for each authority used by the URIs below: DRIVE + ".storage"
        // and DROPBOX + ".FileCache".
        Robolectric.buildContentProvider(PickedDocuments.class).create(DRIVE + ".storage");
        Robolectric.buildContentProvider(PickedDocuments.class).create(DROPBOX + ".FileCache");
        openPrintPage();

        // A minimal ASCII STL; the .stl name is what routes it to the 3D preview.
        byte[] stl = "solid cup\nendsolid cup\n".getBytes("US-ASCII");
        Intent next = pick(R.id.linear_drive, DRIVE,
                Uri.parse("content://" + DRIVE + ".storage/document/acc%3D1%3Bdoc%3D7?name=cup.stl"), stl);
        assertEquals(SliceAnd3DViewerActivity.class.getName(), name(next));
        // The picked bytes must be copied unchanged into the ready-to-slice file.
        assertArrayEquals(stl, Files.readAllBytes(Configs.getReadyToSliceFile().toPath()));

        // These bytes are only compared back after the copy; the .3cp name is what routes the file
        // to printer selection.
        byte[] job = {'P', 'K', 3, 4, 1, 2, 3};
        next = pick(R.id.linear_dropbox, DROPBOX,
                Uri.parse("content://" + DROPBOX + ".FileCache/filecache/a1b2/job.3cp?name=job.3cp"), job);
        assertEquals(FileSelectPrinterActivity.class.getName(), name(next));
        assertArrayEquals(job, Files.readAllBytes(Configs.getReadyToPrintFile().toPath()));
        // The name kept for printing is the display name the provider returned.
        assertEquals("job.3cp", Configs.getReadyToPrintFileName());

        main.findViewById(R.id.linear_download).performClick();
        // The downloads tile starts its browser directly, not for a result.
        assertEquals(MyDownloadActivity.class.getName(), name(shadowOf(main).getNextStartedActivity()));

        // Logged out, the gallery tile asks for a login first; a good login goes on to the gallery.
        main.findViewById(R.id.linear_xyzgallery).performClick();
        // The login is started for a result, so the main screen can go on to the gallery once it
        // returns.
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), name(login.intent));
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) loginScreen.findViewById(R.id.auto_email)).setText("alice@example.com");
        ((EditText) loginScreen.findViewById(R.id.edt_password)).setText("alice-pass1");
        loginScreen.findViewById(R.id.btn_login).performClick();
        // Waits with a limit of 10000 for the login screen to finish after it has talked to the
        // cloud.
        assertTrue(AppHost.idleUntil(10000, loginScreen::isFinishing));
        // The login screen's result is handed back to the main screen, which then starts the
        // gallery.
        shadowOf(main).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        assertEquals(GalleryActivity.class.getName(), name(shadowOf(main).getNextStartedActivity()));
    }

    /**
     * Each adapter item is cast to File. In the grouped list the header rows are Files too, and
     * their names are compared with the filter strings.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    /**
     * Writes size zero bytes and then sets the modification time, so the time sort does not depend
     * on when the file was written.
     */
    private static File write(File dir, String name, int size, long time) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        // Set after the stream is closed, since writing would move the time again.
        f.setLastModified(time);
        return f;
    }

    /** Taps a choice in the open filter or sort dialog. */
    private static void choose(int radio) {
        // The latest dialog is the filter or sort dialog just opened, and picking a choice must
        // also close it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radio).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void myDownloadsListsFiltersSortsAndDeletesModelFiles() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Offsets from t give the modification order notes.txt, b.stl, c.3cp, a.3w; the sizes give
        // the order c.3cp (1000), a.3w (3000), b.stl (5000).
        long t = 1_700_000_000_000L;
        write(downloads, "b.stl", 5000, t + 1000);
        File threeW = write(downloads, "a.3w", 3000, t + 3000);
        write(downloads, "c.3cp", 1000, t + 2000);
        // Not a model file, so it never appears in any list.
        write(downloads, "notes.txt", 10, t);
        openPrintPage(); // MainActivity has copied its samples to Downloads/XYZ gallery/Sample
        main.findViewById(R.id.linear_download).performClick();
        MyDownloadActivity screen = Robolectric.buildActivity(MyDownloadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        ListView grouped = screen.findViewById(R.id.listview_filetype);
        TextView sortText = screen.findViewById(R.id.sort_text);

        // In name order the three model files come first, then the "XYZ gallery" folder that
        // MainActivity created; notes.txt is left out.
        assertEquals(Arrays.asList("a.3w", "b.stl", "c.3cp", "XYZ gallery"), names(list));
        screen.findViewById(R.id.filter_button).performClick();
        choose(R.id.radio_stl);
        // The STL filter leaves b.stl alone.
        assertEquals(Arrays.asList("b.stl"), names(list));
        screen.findViewById(R.id.filter_button).performClick();
        choose(R.id.radio_all);

        screen.findViewById(R.id.sort_relative).performClick();
        choose(R.id.radio_size);
        assertEquals(screen.getString(R.string.sort_by_size), sortText.getText().toString());
        // Ascending by size puts c.3cp and a.3w first and b.stl last, with the folder placed
        // between them by the size the screen gives it.
        assertEquals(Arrays.asList("c.3cp", "a.3w", "XYZ gallery", "b.stl"), names(list));
        screen.findViewById(R.id.sort_relative).performClick();
        choose(R.id.radio_time);
        // Ascending by time gives b.stl (t+1000), c.3cp (t+2000), a.3w (t+3000), with the folder
        // last.
        assertEquals(Arrays.asList("b.stl", "c.3cp", "a.3w", "XYZ gallery"), names(list));
        screen.findViewById(R.id.sort_relative).performClick();
        choose(R.id.radio_type);
        // Sorting by type hides the flat list and shows the grouped one: a header row for each
        // type followed by its files, and no folder.
        assertTrue(grouped.isShown() && !list.isShown());
        assertEquals(Arrays.asList(screen.getString(R.string.filter_by_stl), "b.stl", screen.getString(R.string.filter_by_3cp), "c.3cp",
                screen.getString(R.string.filter_by_3w), "a.3w"), names(grouped));
        screen.findViewById(R.id.sort_relative).performClick();
        choose(R.id.radio_name);

        // Edit mode lists the model files with check boxes; Remove deletes the checked one.
        screen.findViewById(R.id.edit_button).performClick();
        // Edit mode lists only the model files, so the folder drops out.
        assertEquals(Arrays.asList("a.3w", "b.stl", "c.3cp"), names(list));
        // getView builds row 0, which is a.3w, and tapping its checkbox checks that file.
        list.getAdapter().getView(0, null, list).findViewById(R.id.file_checkbox).performClick();
        assertTrue(screen.mRemoveButton.isEnabled());
        screen.mRemoveButton.performClick();
        // Remove deletes the checked file from disk, not just from the list.
        assertFalse(threeW.exists());
        assertEquals(Arrays.asList("b.stl", "c.3cp"), names(list));
        // Leaving edit mode brings the folder back, at position 2 after b.stl and c.3cp.
        screen.findViewById(R.id.edit_button).performClick();

        // Folders open; the sample model opens in the 3D preview.
        list.performItemClick(null, 2, 0);
        list.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("Candle_Holder.stl"), names(list));
        // Tapping a model file makes it the ready-to-slice file and starts the 3D preview.
        list.performItemClick(null, 0, 0);
        assertEquals(SliceAnd3DViewerActivity.class.getName(), name(shadowOf(screen).getNextStartedActivity()));
        assertEquals("Candle_Holder.stl", Configs.getReadyToSliceFile().getName());
    }
}
