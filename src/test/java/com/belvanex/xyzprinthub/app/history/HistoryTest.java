/*
 * Job F6 from the History page of the main screen, over records as the slicing screen stores them:
 * the list and its sorting, a record's details, changing and sharing its picture, its slicing
 * parameter lists, print again, and deleting records with their files; then the history store's
 * sort orders.
 */
package com.belvanex.xyzprinthub.app.history;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.dashboard.SlicingGode.FileSelectPrinterActivity;
import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.dashboard.history.PrintRecordDao;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.print.PrintPageTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tests the print history under Robolectric over three records stored before each test, each with
 * a small copy file in a History folder under Downloads. The screen tests open the history page of
 * MainActivity and build each screen it starts from the captured intent. Results are handed back
 * with receiveResult. The last test calls PrintRecordDao.findAllRecords directly with each sort
 * key. The records' names, sizes, printer serials and materials are chosen so that name, printer
 * and time order give three different lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * The application context, used by the store and by the content resolver calls.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private File historyDir;

    @Before
    public void setUp() throws Exception {
        // Granted up front so the screens can read and write external storage without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // As on a device, the public folders lie in the external storage (the file provider's root).
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // The History folder holds each record's copy file, and mkdirs creates it when it is
        // missing.
        historyDir = new File(downloads, "History");
        historyDir.mkdirs();
        PrintRecordDao dao = new PrintRecordDao(app);
        // The records are inserted out of order: cup has the earliest time, vase the middle one
        // and bowl the latest. Sizes 300, 200 and 100 and materials P, G and A follow the same
        // order, so sorting by time, size or material lists bowl, vase, cup.
        dao.add(record("cup.stl", "20240101120000", 300, "3FJPWXUS0001234", "P"));
        dao.add(record("bowl.stl", "20240301120000", 100, "3FM1WXUS0000042", "A"));
        dao.add(record("vase.stl", "20240201120000", 200, "3F1AWXUS0000007", "G"));
    }

    /** A record as the slicing screen writes it after sending, with its copy in Downloads/History. */
    private PrintRecord record(String name, String time, int kb, String serial, String material) throws Exception {
        // Each copy is named after its record's time stamp with a .3w ending and holds one line
        // naming the file. Print again and delete are both checked against this file.
        File copy = new File(historyDir, time + ".3w");
        Files.write(copy.toPath(), ("; filename = " + name + "\n").getBytes("US-ASCII"));
        PrintRecord r = new PrintRecord();
        r.setFilename(name);
        r.setPrintDateTime(time);
        r.setFileSize(kb);
        r.setPrinterSN(serial);
        r.setMaterialType(material);
        // The record points at its copy. Print again hands this path to Configs, and deleting the
        // record removes the file.
        r.setPrintfilename(copy.getPath());
        r.setModelSize("60x60x25");
        // These values come back formatted on the record screen: 5400 as "00d 01h 30m", 4200 with
        // material P as "PLA / 4.200 m", 0.2f as "0.20 mm" and 10 as "10 %".
        r.setEstimatedTime(5400);
        r.setEstimatedUsage(4200);
        r.setLayerHeight(0.2f);
        r.setInfillDensity(10);
        r.setThumbnail("");
        return r;
    }

    /**
     * Selects the history entry through onNavigationItemSelected instead of the drawer, then waits
     * 200 ms for the page to fill its list.
     */
    private MainActivity openHistory() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_history));
        AppHost.idleUntil(200, () -> false);
        return main;
    }

    /**
     * Reads the file names of the rows that are laid out, in screen order.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.file_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void historyListsSortsAndShowsARecordWhosePictureCanBeChangedAndShared() throws Exception {
        MainActivity main = openHistory();
        RecyclerView list = main.findViewById(R.id.recycler_view);
        assertEquals(Arrays.asList("bowl.stl", "vase.stl", "cup.stl"), names(list)); // newest first
        // The sort button opens a dialog, and choosing the name option reorders the list
        // alphabetically.
        main.findViewById(R.id.sort_relative).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio_name).performClick();
        AppHost.idleUntil(200, () -> false);
        assertEquals(Arrays.asList("bowl.stl", "cup.stl", "vase.stl"), names(list));

        // After the name sort, row 1 is cup.stl. Its row starts HistoryPrintRecordActivity for a
        // result, with the record's Id in the intent.
        list.getChildAt(1).findViewById(R.id.file_relative).performClick();
        ShadowActivity.IntentForResult toRecord = shadowOf(main).getNextStartedActivityForResult();
        HistoryPrintRecordActivity record = Robolectric.buildActivity(HistoryPrintRecordActivity.class, toRecord.intent).setup().get();
        List<String> shown = AppHost.visibleTexts(record);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("2024/01/01 12:00:00", "PLA / 4.200 m",
                "60x60x25 mm", "00d 01h 30m", "0.20 mm", "10 %")));
        assertTrue(record.findViewById(R.id.printagain).isShown());

        // The parameter rows open the slicing parameter lists.
        ((android.view.View) record.findViewById(R.id.layerheight_text).getParent()).performClick();
        // Clicking the parent of the layer height row starts HistoryRecordActivity as a plain
        // start, not one for a result.
        Intent toParameters = shadowOf(record).getNextStartedActivity();
        assertEquals(HistoryRecordActivity.class.getName(), toParameters.getComponent().getClassName());
        HistoryRecordActivity parameters = Robolectric.buildActivity(HistoryRecordActivity.class, toParameters).setup().get();
        AppHost.idleUntil(100, () -> false);
        assertTrue(((RecyclerView) parameters.findViewById(R.id.recycler_view)).getChildCount() > 0);

        // A picture picked from the gallery becomes the record's thumbnail.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "XYZ gallery/Sample/Sample.jpg"); // copied by the main screen
        // The content URI is mapped to the sample picture, and PickedDocuments is registered under
        // the "media" authority, so the record screen can read the picked image through the
        // resolver.
        Uri image = Uri.parse("content://media/external/images/media/5");
        PrintPageTest.PickedDocuments.FILES.put(image, picture);
        Robolectric.buildContentProvider(PrintPageTest.PickedDocuments.class).create("media");
        record.findViewById(R.id.option_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_edit_relative).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Delivers the picked URI as the result of the ACTION_PICK start.
        shadowOf(record).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // The Id extra from the row's intent (0 if it is absent) reloads the record from the
        // store. Its thumbnail is now the picture's file path, not the URI.
        int id = toRecord.intent.getIntExtra("Id", 0);
        assertEquals(picture.getPath(), new PrintRecordDao(app).getRecordsById(id).getThumbnail());

        // Sharing hands the picture to other apps through the app's file provider.
        shadowOf(record).clearNextStartedActivities();
        record.findViewById(R.id.option_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_relative).performClick();
        Intent chooser = shadowOf(record).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent in EXTRA_INTENT, and that intent's stream URI uses
        // the app's "<package>.provider" authority.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", shared.getAuthority());
        // (left open: closing a descriptor needs java.io opened to Robolectric on this JDK)
        assertArrayEquals(Files.readAllBytes(picture.toPath()), readAll(app.getContentResolver().openInputStream(shared)));

        // Print again goes to the send screen with the kept job; once sent, the record closes.
        record.findViewById(R.id.printagain).performClick();
        ShadowActivity.IntentForResult again = shadowOf(record).getNextStartedActivityForResult();
        assertEquals(FileSelectPrinterActivity.class.getName(), again.intent.getComponent().getClassName());
        // Print again stores cup.stl's copy, the file named by its time stamp, as the file ready
        // to print, before the send screen returns.
        assertEquals(new File(historyDir, "20240101120000.3w"), Configs.getReadyToPrintFile());
        // A RESULT_OK from the send screen makes the record screen finish.
        shadowOf(record).receiveResult(again.intent, Activity.RESULT_OK, new Intent());
        assertTrue(record.isFinishing());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies the stream in 8 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    @Test
    public void editScreenDeletesCheckedRecordsAndTheirFiles() throws Exception {
        MainActivity main = openHistory();
        // Edit opens HistoryRecordEditActivity for a result, and its remove button stays disabled
        // until a record is checked.
        main.findViewById(R.id.edit_button).performClick();
        ShadowActivity.IntentForResult toEdit = shadowOf(main).getNextStartedActivityForResult();
        HistoryRecordEditActivity edit = Robolectric.buildActivity(HistoryRecordEditActivity.class, toEdit.intent).setup().get();
        RecyclerView list = edit.findViewById(R.id.edit_list);
        AppHost.idleUntil(200, () -> false);
        assertFalse(edit.findViewById(R.id.remove_button).isEnabled());
        list.getChildAt(2).findViewById(R.id.histiory_checkbox).performClick(); // cup.stl, the oldest
        edit.findViewById(R.id.remove_button).performClick();
        AppHost.idleUntil(200, () -> false);

        // Removing cup.stl leaves two rows, deletes its copy file and keeps the copies of the
        // others.
        assertEquals(2, list.getChildCount());
        assertFalse(new File(historyDir, "20240101120000.3w").exists());
        assertTrue(new File(historyDir, "20240201120000.3w").exists());
        // Pressing back sets the edit screen's result. Handing that code and intent to the main
        // screen makes it reload its list, now without cup.stl.
        edit.onBackPressed();
        shadowOf(main).receiveResult(toEdit.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        AppHost.idleUntil(200, () -> false);
        assertEquals(Arrays.asList("bowl.stl", "vase.stl"), names((RecyclerView) main.findViewById(R.id.recycler_view)));
    }

    @Test
    public void storeSortsByTimeNameSizePrinterAndFilament() {
        PrintRecordDao dao = new PrintRecordDao(app);
        // Time, size and material give bowl, vase, cup, and name gives bowl, cup, vase. The
        // printer serials differ first after "3F", where 1 sorts before J and J before M, which
        // gives vase, cup, bowl.
        assertEquals(Arrays.asList("bowl.stl", "vase.stl", "cup.stl"), files(dao.findAllRecords("_DATETIME")));
        assertEquals(Arrays.asList("bowl.stl", "cup.stl", "vase.stl"), files(dao.findAllRecords("_FILENAME")));
        assertEquals(Arrays.asList("bowl.stl", "vase.stl", "cup.stl"), files(dao.findAllRecords("_FILESIZE")));
        assertEquals(Arrays.asList("vase.stl", "cup.stl", "bowl.stl"), files(dao.findAllRecords("_PRINTERSN")));
        assertEquals(Arrays.asList("bowl.stl", "vase.stl", "cup.stl"), files(dao.findAllRecords("_MATERIALTYPE")));
        // Any other key sorts newest first.
        assertEquals(Arrays.asList("bowl.stl", "vase.stl", "cup.stl"), files(dao.findAllRecords("_filename")));
    }

    /**
     * Maps the records to their file names, in the order the store returned them.
     */
    private static List<String> files(List<PrintRecord> records) {
        List<String> names = new ArrayList<>();
        for (PrintRecord r : records) names.add(r.getFilename());
        return names;
    }
}
