/*
 * Printer jobs P1-P5 and P8 driven through the app's screens, as the app joins them, against the
 * stand-in printer (TCP 9100, UDP discovery) on loopback: connect from home, add by IP (printer
 * list and the slice panel's printer spinner), edit the saved list, the dashboard tabs while
 * printing, pause/resume/cancel, and the help pages. Each
 * started activity is built from the intent the screen sent, and results go back the same way.
 */
package com.belvanex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.BelvaNex;
import com.belvanex.dashboard.PrinterList.AddByIPActivity;
import com.belvanex.dashboard.PrinterList.EditPrintListActivity;
import com.belvanex.dashboard.PrinterList.SelectPrintActivity;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.dialog.SetPrinterIPDialog;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.dashboard.fragment.dashboard.Support3Activity;
import com.belvanex.dashboard.fragment.dashboard.Support4Activity;
import com.belvanex.dashboard.fragment.dashboard.Support5Activity;
import com.belvanex.dashboard.fragment.dashboard.Support6Activity;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.xyzprinthub.app.MainActivity;
import com.belvanex.xyzprinthub.app.dashboard.SliceAnd3DViewerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.printer.StandInPrinter;

/**
 * Drives the real activities under Robolectric; started activities are not launched by the
 * framework, so next() and returnTo() build and join them by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterScreensTest {
    /**
     * A fresh folder for each test, used for the STL the slice test writes; JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Each test here talks to AppHost's printer, so its listeners start before every test and
        // stop in tearDown.
        AppHost.startStandIns();
    }

    @After
    public void tearDown() {
        // Clears in-memory printer state before the listeners stop, so each test begins with no
        // printer chosen.
        forget();
        AppHost.stopStandIns();
    }

    /** Stops the printer library and forgets the in-memory printer state, as a new process would. */
    static void forget() {
        // Ends the library's running work so the next test starts with none of it.
        BelvaNex.getInstance().destroy();
        PrinterController.getInstance().clearQueryFragment();
        // Only memory is cleared; the saved preferences stay, which is what lets saved() and the
        // restart check in the connect test read them back.
        PrinterController.saveXyzPrinter(null);
        PrinterController.saveXyzPrinterList(null);
    }

    /** The state after an earlier pick: the stand-in chosen and saved as the app saves it. */
    static XyzPrinter saved(XyzPrinter... others) {
        // choose() already stores a one-element list and the chosen printer; the list is replaced
        // on the next lines.
        XyzPrinter p = ScreenFlow.choose(AppHost.printer, "da Vinci Jr. WiFi Pro");
        List<XyzPrinter> list = new ArrayList<>(Arrays.asList(others));
        list.add(0, p);
        PrinterController.saveXyzPrinterList(list);
        // Only the preferences outlive the forget() that follows, so any screen built afterwards
        // must load the printer from them, as after a new process start.
        PrinterController.saveSharedPreferences(RuntimeEnvironment.getApplication(), 0);
        forget();
        return p;
    }

    static MainActivity home() {
        // setup() runs create, start and resume and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Builds the activity the screen just started, from the intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Peeks first so the started class can be checked, then consumes the intent, so a later
        // next() on the same screen sees the activity started after this one.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        shadowOf(from).getNextStartedActivity();
        // Built from the very intent sent, so extras the screen put in reach the new activity.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands the finished activity's result back to the one that started it. */
    static void returnTo(Activity caller, Activity done) {
        // Only a finishing activity has a result to hand back; the caller receives it with the
        // request intent, result code and result data it set.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static boolean shows(Activity a, String... texts) {
        // True only if every text is among the visible texts; order and extra texts do not matter.
        return AppHost.visibleTexts(a).containsAll(Arrays.asList(texts));
    }

    static boolean waitFor(long ms, Callable<Boolean> condition) throws Exception {
        // Each step moves the looper clock 100 ms but sleeps 10 ms of real time, so the clock runs
        // ahead of ms; with a condition that is never true it just advances the looper until ms
        // have passed.
        return ScreenFlow.runUntil(ms, condition);
    }

    /** Taps the shown view with this text, or the nearest clickable view holding it (a list row). */
    static void tap(Activity a, String text) {
        // Walks up from the matched text view to the first ancestor with a click listener, since
        // list rows take the click rather than their label.
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no " + text + " on screen", v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    private static View find(View v, String text) {
        // Depth first, in child order, skipping views not shown; the first TextView (buttons
        // included) whose trimmed text equals the wanted one wins, so " Name " matches "Name".
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString().trim())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Presses the positive button of the latest AlertDialog; with no dialog shown the cast target
     * is null and the test fails there.
     */
    static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String pref(String key) {
        // A missing key gives an empty string, so contains() checks on it fail instead of
        // throwing.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        return prefs.getString(key, "");
    }

    @Test
    public void connectFromHomeListsTheDiscoveredPrinterSavesItAndShowsItsDashboard() throws Exception {
        MainActivity main = home();
        // Before anything is chosen, home shows the no-printer text.
        assertTrue(shows(main, main.getString(R.string.dashfrag_no_printer_yet)));
        main.findViewById(R.id.button_connect).performClick();
        SelectPrintActivity select = next(main, SelectPrintActivity.class);

        // Listed from the UDP discovery reply; a printer found in one round can be tapped from the next.
        String name = AppHost.printer.name;
        // Needs both the name and the model type listed and the row clickable; 20 s allows more
        // than one discovery round.
        assertTrue(waitFor(20000, () -> shows(select, name, "da Vinci Jr. WiFi Pro") && clickableRow(select, name)));
        tap(select, name);
        // Picking a row closes the list; the pick reaches preferences possibly a little later, so
        // that is polled too.
        assertTrue(waitFor(2000, select::isFinishing));
        assertTrue(waitFor(2000, () -> pref("CurrentPrinter").contains(AppHost.printer.serial)));
        assertTrue(pref("CurrentPrinterList").contains(AppHost.printer.serial));

        returnTo(main, select);
        // Home shows the printer with the idle text only after the list's result reaches it.
        assertTrue(waitFor(10000, () -> shows(main, name, main.getString(R.string.printing_none))));
        // The dashboard got that state by sending its status query to the printer.
        assertTrue(AppHost.printer.commands().contains("XYZv3/query=a"));

        // A new start restores the saved printer in MainActivity itself, before home is drawn.
        forget();
        Robolectric.buildActivity(MainActivity.class).create();
        assertNotNull(PrinterController.getXyzPrinter());
        assertEquals(AppHost.printer.serial, PrinterController.getXyzPrinter().serialNumber);
        // Exactly the one picked printer was saved and restored.
        assertEquals(1, PrinterController.getXyzXyzPrinterList().size());
    }

    private static boolean clickableRow(Activity a, String text) {
        // Same walk as tap() but null-safe and without asserting, so it can be polled while the
        // list is still empty.
        View v = find(a.getWindow().getDecorView(), text);
        while (v != null && !v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        return v != null && v.hasOnClickListeners();
    }

    @Test
    public void addByIpShowsTheErrorsOfBadAddressesAndAddsAReachablePrinter() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.button_connect).performClick();
        SelectPrintActivity select = next(main, SelectPrintActivity.class);
        tap(select, select.getString(R.string.add_printer_by_IP));
        AddByIPActivity add = next(select, AddByIPActivity.class);
        EditText ip = add.findViewById(R.id.ipaddress);

        // Checked right after enter's 100 ms wait, so the three-part address is rejected without
        // waiting for any network reply.
        enter(ip, "127.0.0");
        assertEquals(add.getString(R.string.invalid_ip_address), String.valueOf(ip.getError()));

        enter(ip, "127.0.0.2"); // nothing listens there
        // A well-formed address that gives no answer shows Unable_to_connect and keeps the screen
        // open for another try.
        assertTrue(waitFor(10000, () -> add.getString(R.string.Unable_to_connect).equals(String.valueOf(ip.getError()))));
        assertFalse(add.isFinishing());

        enter(ip, "127.0.0.1");
        // Success closes the screen with RESULT_OK and makes the reached printer the chosen one,
        // on port 9100 and marked conntcted.
        assertTrue(waitFor(10000, add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        XyzPrinter added = PrinterController.getXyzPrinter();
        assertEquals(AppHost.printer.serial, added.serialNumber);
        assertEquals(9100, added.port);
        assertTrue(added.conntcted);
        assertTrue(waitFor(2000, () -> pref("CurrentPrinterList").contains(AppHost.printer.serial)));

        // Results go back up the chain: add to list, which then closes, then list to home, which
        // then shows the printer and its idle state.
        returnTo(select, add);
        assertTrue(waitFor(2000, select::isFinishing));
        returnTo(main, select);
        assertTrue(waitFor(10000, () -> shows(main, AppHost.printer.name, main.getString(R.string.printing_none))));
    }

    @Test
    public void addByIpTakesAnAddressTypedWithASpaceAround() throws Exception {
        AddByIPActivity add = Robolectric.buildActivity(AddByIPActivity.class).setup().get();
        enter(add.findViewById(R.id.ipaddress), " 127.0.0.1 ");
        assertTrue(waitFor(10000, add::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The surrounding spaces are dropped before the address is stored.
        assertEquals("127.0.0.1", PrinterController.getXyzPrinter().ip);
    }

    @Test
    public void setPrinterIpFromTheSlicePanelsPrinterSpinner() throws Exception {
        // The 3D preview of an STL from My downloads; its slice panel holds the printer spinner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File stl = tmp.newFile("part.stl");
        // One ASCII STL facet, a single triangle, is the whole model.
        Files.write(stl.toPath(), ("solid part\n facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 10 0 0\n"
                + "   vertex 0 10 0\n  endloop\n endfacet\nendsolid part\n").getBytes("UTF-8"));
        // Stores the STL as the file to slice and null as the file to print, both under the name
        // part.stl.
        Configs.saveReadyToSliceFile(stl, stl.getName());
        Configs.saveReadyToPrintFile(null, stl.getName());
        SliceAnd3DViewerActivity preview = Robolectric.buildActivity(SliceAnd3DViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SliceAnd3DViewerActivity.class)).setup().get();
        Spinner spinner = preview.findViewById(R.id.spinner);

        // 1.2.3 has three parts, so Save leaves the dialog open with the invalid-address error.
        EditText ip = setIp(spinner);
        ip.setText("1.2.3");
        ShadowDialog.getLatestDialog().findViewById(R.id.SaveButton).performClick();
        assertEquals(preview.getString(R.string.invalid_ip_address), String.valueOf(ip.getError()));
        ip.setText("127.0.0.2");
        ShadowDialog.getLatestDialog().findViewById(R.id.SaveButton).performClick();
        // The refusal text is the resource with its xxx.xxx.xxx.xxx placeholder replaced by the
        // address tried, here 127.0.0.2.
        String refused = preview.getString(R.string.cannot_connect_printer).replace("xxx.xxx.xxx.xxx", "127.0.0.2");
        assertTrue(waitFor(10000, () -> ShadowAlertDialog.getLatestDialog() != null
                && refused.equals(String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()))));
        // Closes the refusal so it does not hide the next dialog setIp waits for.
        ShadowAlertDialog.getLatestDialog().dismiss();

        setIp(spinner).setText("127.0.0.1");
        ShadowDialog.getLatestDialog().findViewById(R.id.SaveButton).performClick();
        // Success shows as a chosen printer plus the spinner selecting the entry with the
        // listener's printer name.
        assertTrue(waitFor(10000, () -> PrinterController.getXyzPrinter() != null
                && AppHost.printer.name.equals(((XyzPrinter) spinner.getSelectedItem()).printerName)));
        assertEquals(AppHost.printer.serial, PrinterController.getXyzPrinter().serialNumber);
        assertEquals("127.0.0.1", PrinterController.getXyzPrinter().ip);
        // Finished by hand since nothing else ends this preview.
        preview.finish();
    }

    /** Opens the spinner and picks its last entry, "set IP"; returns the address field of the dialog. */
    private static EditText setIp(Spinner spinner) throws Exception {
        // The 200 ms wait lets the pop-up open; the focus call then reports it closed, and
        // selecting index count - 1, the last entry, must open a SetPrinterIPDialog.
        spinner.performClick();
        waitFor(200, () -> false);
        spinner.onWindowFocusChanged(true); // the pop-up closed, the window has the focus again
        spinner.setSelection(spinner.getCount() - 1);
        assertTrue(waitFor(2000, () -> ShadowDialog.getLatestDialog() instanceof SetPrinterIPDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog().findViewById(R.id.ipaddress);
    }

    private static void enter(EditText field, String text) throws Exception {
        // Enter key-down triggers the field's action; the 100 ms looper wait lets a local error
        // show before the caller checks.
        field.setText(text);
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(100, () -> false);
    }

    @Test
    public void removedPrintersAreGoneFromTheSavedListAndFromHome() throws Exception {
        // A second saved entry with its own serial, so preferences can show which of the two was
        // removed.
        XyzPrinter other = new XyzPrinter();
        other.printerName = "Workshop";
        other.printerType = "da Vinci Jr. Pro X";
        other.serialNumber = "3FJSPXUS0000077";
        other.ip = "127.0.0.1";
        other.port = 9101;
        other.conntcted = true;
        saved(other);

        MainActivity main = home();
        assertTrue(waitFor(10000, () -> shows(main, AppHost.printer.name, main.getString(R.string.printing_none))));
        // The printer card on home opens the printer list.
        main.findViewById(R.id.printer_card).performClick();
        SelectPrintActivity select = next(main, SelectPrintActivity.class);
        tap(select, select.getString(R.string.menu_title_edit));
        EditPrintListActivity edit = next(select, EditPrintListActivity.class);
        assertTrue(shows(edit, AppHost.printer.name, "Workshop"));

        // Tapping the row selects it; Remove then deletes the selected printer.
        tap(edit, AppHost.printer.name);
        edit.findViewById(R.id.remove_button).performClick();
        waitFor(500, () -> false);
        assertFalse(shows(edit, AppHost.printer.name));
        // Nothing stays selected after removal, so Remove is disabled.
        assertFalse(edit.findViewById(R.id.remove_button).isEnabled());
        assertTrue(shows(edit, "Workshop"));
        String list = pref("CurrentPrinterList");
        assertFalse(list.contains(AppHost.printer.serial));
        assertTrue(list.contains(other.serialNumber));
        // Removing the chosen printer stores the text "null" as CurrentPrinter, not an empty
        // value, so pref() returns "null".
        assertEquals("null", pref("CurrentPrinter"));

        // Back on both screens returns their results down the chain; home then shows no printer
        // although Workshop is still saved.
        edit.onBackPressed();
        returnTo(select, edit);
        select.onBackPressed();
        returnTo(main, select);
        assertTrue(waitFor(5000, () -> shows(main, main.getString(R.string.dashfrag_no_printer_yet))));
        assertFalse(shows(main, AppHost.printer.name));
    }

    @Test
    public void dashboardTabsShowThePrintersStatusWhilePrinting() throws Exception {
        saved();
        // The cartridge serial inserted here is read back later on the filament section.
        AppHost.printer.insertCartridge("PPP1XTW0000000", 120000);
        MainActivity main = home();
        // The idle state shows once home has its first status.
        assertTrue(waitFor(10000, () -> shows(main, main.getString(R.string.printing_none))));

        AppHost.printer.printFromStorage("G28\n".getBytes("UTF-8"));
        // The stand-in reports 10 % more per status query, 6 min elapsed per %, 600 min left.
        TextView percent = main.findViewById(R.id.text_percent);
        // Per the comment above, 20 needs two status queries at 10 % each.
        assertTrue(waitFor(20000, () -> percent.getText().toString().equals("20")));
        // 600 minutes left reads as 10h:0m; 20 % × 6 min = 120 min elapsed, with the 600 left
        // making 720 min, 12h:0m.
        assertTrue(shows(main, main.getString(R.string.printing), main.getString(R.string.time_left), "10h:0m", "12h:0m"));

        // The info panel and its printer, filament and extruder sections are opened by taps before
        // their values are checked; the extruder header is tapped twice.
        main.findViewById(R.id.btn_printer_info).performClick();
        assertTrue(waitFor(8000, () -> shows(main, "210°C", "120/200m")));
        main.findViewById(R.id.layout_printer).performClick();
        main.findViewById(R.id.layout_filament).performClick();
        main.findViewById(R.id.layout_Extruder).performClick();
        main.findViewById(R.id.layout_Extruder).performClick();
        assertTrue(waitFor(8000, () -> shows(main, "0.4mm", "PLA", "PPP1XTW0000000",
                "1.1.1,1.2.3,2.0.0", AppHost.printer.serial, "127.0.0.1")));

        // The error code set on the printer must reach the notification tab as the front-door
        // text, with the error icon shown.
        AppHost.printer.setErrorCodes(1026);
        main.findViewById(R.id.btn_notification).performClick();
        assertTrue(waitFor(8000, () -> shows(main, main.getString(R.string.error_front_door_open))));
        assertTrue(main.findViewById(R.id.error_image_s).isShown());
    }

    @Test
    public void pauseResumeAndCancelFromTheDashboardReachThePrinter() throws Exception {
        saved();
        MainActivity main = home();
        AppHost.printer.printFromStorage("G28\n".getBytes("UTF-8"));
        View pause = main.findViewById(R.id.btn_dahboard_pause);
        View stop = main.findViewById(R.id.btn_dahboard_stop);
        // Waits for the dashboard to enable Pause once it sees the print.
        assertTrue(waitFor(10000, pause::isEnabled));

        // The same button pauses and resumes; each click asks for confirmation, which confirm()
        // accepts.
        pause.performClick();
        confirm();
        // Both the printer's own state and the screen must change, so the command reached the
        // printer and the new status came back.
        assertTrue(waitFor(20000, () -> AppHost.printer.state() == StandInPrinter.PAUSED
                && shows(main, main.getString(R.string.printing_task_paused), main.getString(R.string.button_resume))));

        pause.performClick();
        confirm();
        assertTrue(waitFor(20000, () -> AppHost.printer.state() == StandInPrinter.PRINTING
                && shows(main, main.getString(R.string.printing), main.getString(R.string.button_paused))));

        // Stop is pressed after resuming; once the printer is idle the screen disables it.
        assertTrue(waitFor(10000, stop::isEnabled));
        stop.performClick();
        confirm();
        assertTrue(waitFor(20000, () -> AppHost.printer.state() == StandInPrinter.IDLE
                && shows(main, main.getString(R.string.printing_none))));
        assertFalse(stop.isEnabled());
    }

    @Test
    public void helpShowsSixPagesAndOpensEach() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.button_learn_more).performClick();
        SupportActivity help = next(main, SupportActivity.class);
        String[] titles = {help.getString(R.string.support_item_title_TOU),
                help.getString(R.string.support_item_title_can_not_find_printer),
                help.getString(R.string.support_item_title_unable_to_connect_by_ip),
                help.getString(R.string.support_item_title_how_to_find_ip),
                help.getString(R.string.support_item_title_how_to_connect_wifi),
                help.getString(R.string.support_item_title_how_do_i_connect)};
        // All six titles are listed on the help screen.
        assertTrue(shows(help, titles));

        // The first two pages open inside SupportActivity itself; up-navigation brings the list
        // back, and the final check shows they started no activity.
        tap(help, titles[0]);
        assertTrue(waitFor(1000, () -> shows(help, help.getString(R.string.dashfrag_support1_text))));
        help.onSupportNavigateUp();
        assertTrue(waitFor(1000, () -> shows(help, titles)));
        tap(help, titles[1]);
        assertTrue(waitFor(1000, () -> shows(help, help.getString(R.string.dashfrag_support2_text))));
        help.onSupportNavigateUp();
        assertTrue(waitFor(1000, () -> shows(help, titles)));

        Class<?>[] pages = {Support3Activity.class, Support4Activity.class, Support5Activity.class, Support6Activity.class};
        String[] content = {titles[3], titles[4], help.getString(R.string.dashfrag_support5_text),
                help.getString(R.string.dashfrag_support6_text)};
        // pages[i - 2] and content[i - 2] pair with titles[i]: i = 3 taps titles[3] and expects
        // Support4Activity showing titles[4].
        for (int i = 2; i < 6; i++) {
            tap(help, titles[i]);
            Activity page = next(help, pages[i - 2].asSubclass(Activity.class));
            assertTrue(titles[i], shows(page, content[i - 2]));
        }
        // next() consumed each started page, so nothing else may have been started.
        assertNull(shadowOf(help).getNextStartedActivity());
    }
}
