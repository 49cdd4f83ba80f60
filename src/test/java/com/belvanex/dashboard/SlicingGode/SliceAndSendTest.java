/*
 * Job F4 from the 3D preview's menu against a stand-in da Vinci Jr. WiFi Pro: the parameter screen
 * reads the printer, a parameter group is edited (supports on) and the edit sticks; Next slices the
 * model through the native slicer stand-in to temp.gcode and temp.3w, shows the 3w information,
 * uploads the job, copies it to Downloads/History, writes the print record and the slicing usage
 * log (F7), and the screens close back to the app.
 */
package com.belvanex.dashboard.SlicingGode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.ScreenFlow;
import com.belvanex.dashboard.SlicingGode.fragment.SliceAdvanceParameterFragment;
import com.belvanex.dashboard.fragment.dialog.Information3WDialog;
import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.dashboard.history.PrintRecordDao;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.upload_log.WebServerAESCrypto;
import com.belvanex.threedviewer.Viewer3DFragment;
import com.belvanex.threedviewer.view.XyzGLSurfaceView;
import com.belvanex.xyzndk.slice.XyzNdkSlice;
import com.belvanex.xyzprinthub.app.dashboard.SliceAnd3DViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.printer.StandInPrinter;

/**
 * Runs under Robolectric, so the activities, dialogs and Environment folders used below all work
 * on the JVM. Each test gets a printer from setUp, and tearDown clears ScreenFlow and closes that
 * printer.
 */
@RunWith(RobolectricTestRunner.class)
public class SliceAndSendTest {
    /**
     * The printer the screens talk to. The test later reads printFile() and serial from it to
     * check what arrived and what was recorded.
     */
    private StandInPrinter printer;

    @Before
    public void setUp() throws Exception {
        // Storage permissions are granted first because the test writes the STL into public
        // Downloads and expects the sent job to be copied to Downloads/History.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        printer = StandInPrinter.start(0, false);
        // The printer is started before it is chosen, so it is already running when the parameter
        // screen asks for its status.
        ScreenFlow.choose(printer, "da Vinci Jr. WiFi Pro");
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so the printer is closed each time.
        ScreenFlow.reset();
        printer.close();
    }

    /**
     * Walks the view tree depth first and adds the text of each TextView to the given list in
     * child order, then returns that same list. For example, a layout holding a title TextView and
     * a row with two TextViews yields three strings, title first.
     */
    static List<String> texts(View view, List<String> into) {
        if (view instanceof TextView) into.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void slicesWithTheEditedParametersSendsAndRecordsTheJob() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File stl = new File(downloads, "Candle_Holder.stl");
        downloads.mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Candle_Holder.stl")) {
            Files.copy(in, stl.toPath());
        }
        // Registers the copied STL as the file to slice, which is what the preview activity built
        // next opens.
        Configs.saveReadyToSliceFile(stl, stl.getName());
        SliceAnd3DViewerActivity preview = Robolectric.buildActivity(SliceAnd3DViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SliceAnd3DViewerActivity.class)).setup().get();
        Viewer3DFragment viewer = (Viewer3DFragment) preview.getSupportFragmentManager().findFragmentById(R.id.fragment_3d_viewer);
        ((XyzGLSurfaceView) viewer.getView().findViewById(com.belvanex.threedviewer.R.id.modelPreview))
                .getRenderer().onSurfaceCreated(null, null);
        assertTrue(ScreenFlow.runUntil(10000, () -> viewer.modelBounds().size() == 3));

        // The preview's menu opens the parameter screen, which waits for the printer's status.
        ((Toolbar) preview.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.hub_menu_slice, 0);
        ShadowActivity.IntentForResult toParameters = shadowOf(preview).getNextStartedActivityForResult();
        // The preview passes the measured size to the parameter screen as string extras. "60.0"
        // matches the 60x60x25 size that is checked later.
        assertEquals("60.0", toParameters.intent.getStringExtra("SizeX"));
        SliceParameterActivity parameters = Robolectric.buildActivity(SliceParameterActivity.class, toParameters.intent).setup().get();
        TextView next = parameters.findViewById(R.id.text_button_title);
        // The Next bar shows the upper-cased button_prepare text only once the printer's status
        // has been read, so the test polls for up to 15000 ms.
        assertTrue(ScreenFlow.runUntil(15000, () -> next.isShown()
                && next.getText().toString().equals(parameters.getString(R.string.button_prepare).toUpperCase())));

        // Supports group: switch supports on; the edit is kept for slicing.
        parameters.findViewById(R.id.slice_Support_btn).performClick();
        Intent toGroup = shadowOf(parameters).getNextStartedActivity();
        // The Supports button opens the group screen with the extra "Title" set to "Support".
        assertEquals("Support", toGroup.getStringExtra("Title"));
        ParameterSettingActivity group = Robolectric.buildActivity(ParameterSettingActivity.class, toGroup).setup().get();
        ScreenFlow.runUntil(200, () -> false);
        // The first row of the group's list must be Enable Supports. Clicking its switch is the
        // edit under test.
        View supportsRow = ((RecyclerView) group.findViewById(R.id.recycler_parameter)).getChildAt(0);
        assertEquals(group.getString(R.string.Enable_Supports),
                ((TextView) supportsRow.findViewById(R.id.text_title_parameter)).getText().toString());
        supportsRow.findViewById(R.id.switch_parameter).performClick();
        group.finish();
        // The edit is read from the static mSliceAdvanceParam right after the group screen
        // finishes, with no result passed back. This shows that the edit is held in that shared
        // field.
        assertTrue(SliceAdvanceParameterFragment.mSliceAdvanceParam.EnableSupports);

        // Next: "slicing cannot be stopped", go on; the 3w information, go on.
        parameters.findViewById(R.id.button_next).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Slicing runs in the background. The 3w information dialog appears only after it ends,
        // hence the poll of up to 15000 ms.
        assertTrue(ScreenFlow.runUntil(15000, () -> ShadowDialog.getLatestDialog() instanceof Information3WDialog));
        Dialog info = ShadowDialog.getLatestDialog();
        List<String> shown = texts(info.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(shown.toString(), shown.contains("Candle_Holder.stl") && shown.contains("60x60x25 (mm)"));
        File threeW = new File(parameters.getCacheDir(), "temp.3w");
        // Once slicing has finished, temp.3w is in the cache directory and temp.gcode is not.
        assertTrue(threeW.exists() && !new File(parameters.getCacheDir(), "temp.gcode").exists());
        info.findViewById(R.id.info_dialog_confirm).performClick();
        // Confirming starts the upload. The parameter screen finishes only after the job is sent
        // and recorded, so the test waits up to 30000 ms.
        assertTrue(ScreenFlow.runUntil(30000, parameters::isFinishing));

        // The job reached the printer, was kept in Downloads/History and recorded.
        byte[] sent = printer.printFile();
        assertArrayEquals(Files.readAllBytes(threeW.toPath()), sent);
        // The bytes received equal temp.3w. A support material value of "1" in its header shows
        // that the switched-on supports reached the slicer.
        assertEquals("1", XyzNdkSlice.get3wHeader(threeW.getPath()).getDetail().getSupportMaterial());
        // Records are read ordered by "_DATETIME". Exactly one is expected, for this session.
        List<PrintRecord> records = new PrintRecordDao(parameters).findAllRecords("_DATETIME");
        assertEquals(1, records.size());
        PrintRecord record = records.get(0);
        assertEquals("Candle_Holder.stl", record.getFilename());
        assertEquals(printer.serial, record.getPrinterSN());
        assertEquals("60x60x25", record.getModelSize());
        assertTrue(record.getEnableSupports());
        File kept = new File(record.getPrintfilename());
        // The kept copy must sit directly in Downloads/History and match the sent bytes.
        assertEquals(new File(downloads, "History"), kept.getParentFile());
        assertArrayEquals(sent, Files.readAllBytes(kept.toPath()));

        // The slicing usage log holds this session, from start to the sent job.
        String log = WebServerAESCrypto.decrypt(new String(Files.readAllBytes(new File(
                parameters.getExternalFilesDir("/belvanex/machine_log"), "SlicedaVinci.json").toPath()), StandardCharsets.UTF_8));
        // A Slicing_finish value starting with the digits 20 shows that a finish time was written.
        // The next check requires send_job_finish to be non-empty.
        assertTrue(log, log.contains("\"file_name\":\"Candle_Holder.stl\"") && log.contains("\"Slicing_finish\":\"20"));
        assertFalse(log, log.contains("\"send_job_finish\":\"\""));

        // Result 11 closes the preview too, with RESULT_OK.
        assertEquals(11, shadowOf(parameters).getResultCode());
        // Result code 11, together with the parameter screen's result intent, is fed back to the
        // preview. The preview then finishes itself with RESULT_OK.
        shadowOf(preview).receiveResult(toParameters.intent, 11, shadowOf(parameters).getResultIntent());
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
    }
}
