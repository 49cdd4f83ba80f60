/*
 * Job F5 (with F7's uploads) from the Print page: My downloads hands a ready .3w to the send
 * screen, whose status check against the stand-in da Vinci Jr. WiFi Pro finds a printer error and
 * the job made for another machine and lists them on the error screen; a matching job picked through the screen's
 * own picker (a content URI, read through the resolver) is sent after its 3w information, while one
 * too large for the bed is refused with the retry dialog; the
 * slicing and printing usage logs go to the stand-in cloud.
 */
package com.belvanex.dashboard.SlicingGode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.ScreenFlow;
import com.belvanex.dashboard.fragment.dialog.Information3WDialog;
import com.belvanex.dashboard.state.ErrorMessageActivity;
import com.belvanex.dashboard.state.StateConverter;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.upload_log.SliceUploadLog;
import com.belvanex.service.upload_log.WebServerAESCrypto;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.print.MyDownloadActivity;
import com.belvanex.xyzprinthub.app.print.PrintPageTest;
import com.belvanex.xyzprinthub.storage.LoginHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SendReadyFileTest {

    @After
    public void tearDown() {
        ScreenFlow.reset();
        AppHost.stopStandIns();
    }

    /** A ready job as the slicer stand-in writes it: header lines, then G-code. */
    private static byte[] job(String machine, String dimension) {
        return ("; filename = cup.stl\n; machine = " + machine + "\n; filamentid = 50,50\n"
                + "; dimension = " + dimension + "\n; print_time = 5400\n; total_filament = 4200.5\n"
                + "; extruder_filament = 4200.5:0\nG28\nG1 X10 Y10\n").getBytes(StandardCharsets.US_ASCII);
    }

    private static String decrypted(List<String> logs) {
        assertEquals(1, logs.size());
        return WebServerAESCrypto.decrypt(logs.get(0));
    }

    /** Picks a job with the send screen's picker, checks the printer and confirms its information. */
    private static void pickAndSend(FileSelectPrinterActivity send, String name, byte[] content) throws Exception {
        File stored = File.createTempFile("picked", ".bin");
        Files.write(stored.toPath(), content);
        Uri document = Uri.parse("content://com.android.providers.downloads.documents/document/" + name + "?name=" + name);
        PrintPageTest.PickedDocuments.FILES.put(document, stored);
        send.findViewById(R.id.button2).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(send).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(document));
        ScreenFlow.runUntil(200, () -> false);
        send.findViewById(R.id.printing_button).performClick();
        TextView sendBar = send.findViewById(R.id.text_button_title);
        assertTrue(ScreenFlow.runUntil(15000, () -> sendBar.isShown()
                && sendBar.getText().toString().equals(send.getString(R.string.send_to_print))));
        send.findViewById(R.id.button_next).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Information3WDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.info_dialog_confirm).performClick();
    }

    @Test
    public void sendScreenChecksThePrinterListsProblemsAndSendsAPickedJob() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost.startStandIns();
        ScreenFlow.choose(AppHost.printer, "da Vinci Jr. WiFi Pro");
        new LoginHelper(app).setPrivacyPolicy(true); // "Allow" on the privacy screen
        SliceUploadLog earlierSlice = new SliceUploadLog(app); // as an earlier slice left it
        earlierSlice.rootLog.slice_model.file_name = "cup.stl";
        earlierSlice.WriteMachineLog(null, "1.0", "XYZprint Hub", "2024-05-01T10:00:00.000+00:00");
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "mini.3w").toPath(), job("dv1MW0A000", "60.00:60.00:25.00"));

        AppHost.printer.setErrorCodes(264);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationItemSelected(new RoboMenuItem(com.belvanex.xyzprinthub.R.id.nav_print));
        ScreenFlow.runUntil(200, () -> false);
        main.findViewById(com.belvanex.xyzprinthub.R.id.linear_download).performClick();
        MyDownloadActivity downloadsScreen = Robolectric.buildActivity(MyDownloadActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = downloadsScreen.findViewById(com.belvanex.xyzprinthub.R.id.listview);
        list.performItemClick(null, 0, 0); // mini.3w
        FileSelectPrinterActivity send = Robolectric.buildActivity(FileSelectPrinterActivity.class,
                shadowOf(downloadsScreen).getNextStartedActivity()).setup().get();

        // The file's information, then Next to the printer's status.
        ScreenFlow.runUntil(200, () -> false);
        List<String> shown = AppHost.visibleTexts(send);
        assertTrue(shown.toString(), shown.contains("mini.3w") && shown.contains("0 d 1 h 30 m"));
        send.findViewById(R.id.printing_button).performClick();
        TextView bar = send.findViewById(R.id.text_button_title);
        assertTrue(ScreenFlow.runUntil(15000, () -> bar.isShown()
                && bar.getText().toString().equals(send.getString(R.string.title_error_message))));
        send.findViewById(R.id.button_next).performClick();
        Intent problems = shadowOf(send).getNextStartedActivity();
        assertEquals(ErrorMessageActivity.class.getName(), problems.getComponent().getClassName());
        ErrorMessageActivity errors = Robolectric.buildActivity(ErrorMessageActivity.class, problems).setup().get();
        ScreenFlow.runUntil(200, () -> false);
        assertTrue(AppHost.visibleTexts(errors).containsAll(Arrays.asList(
                StateConverter.toErrorText(send, 264), send.getString(R.string.p_type_not_match))));
        AppHost.printer.setErrorCodes(0); // the problem is seen to

        Robolectric.buildContentProvider(PrintPageTest.PickedDocuments.class)
                .create("com.android.providers.downloads.documents");
        // A job larger than the Jr. WiFi Pro's 150 mm bed is refused with the retry dialog.
        pickAndSend(send, "big.3w", job("dv1JPWA000", "190.00:160.00:3.00"));
        assertTrue(ScreenFlow.runUntil(15000, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)));
        TextView refusal = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(send.getString(R.string.message_out_of_bounds), refusal.getText().toString());
        ScreenFlow.runUntil(500, () -> false);
        assertTrue(!send.isFinishing() && AppHost.printer.printFile() == null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        // The matching job, picked with the screen's picker, is sent.
        byte[] jr = job("dv1JPWA000", "60.00:60.00:25.00");
        pickAndSend(send, "jr.3w", jr);
        assertTrue(ScreenFlow.runUntil(30000, send::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(send).getResultCode());
        assertArrayEquals(jr, AppHost.printer.printFile());
        assertTrue(ScreenFlow.runUntil(10000, () -> !AppHost.cloud.data().uploadedLogs("slicing").isEmpty()
                && !AppHost.cloud.data().uploadedLogs("machine").isEmpty()));
        assertTrue(decrypted(AppHost.cloud.data().uploadedLogs("slicing")).contains("\"file_name\":\"cup.stl\""));
        String machineLog = decrypted(AppHost.cloud.data().uploadedLogs("machine"));
        assertTrue(machineLog, machineLog.contains(AppHost.printer.serial) && machineLog.contains("XYZprint hub"));
    }

    /** The 3w information rows are filled in where the decimal separator is a comma, too. */
    @Test
    public void fileInformationIsShownUnderACommaDecimalLocale() throws Exception {
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cup.3w");
            Files.write(file.toPath(), job("dv1JPWA000", "60.00:60.00:25.00"));
            Configs.saveReadyToPrintFile(file, "cup.3w");
            List<String> texts = new ArrayList<>();
            for (Map<String, String> row : Configs.get3wFileInformation(RuntimeEnvironment.getApplication())) {
                texts.add(row.get("text"));
            }
            assertTrue(texts.toString(), texts.contains("PLA/4.2 meters") && texts.contains("60x60x25 (mm)"));
        } finally {
            Locale.setDefault(before);
        }
    }
}
