/*
 * Job P6 through the screens against the stand-in printer: the dashboard's maintenance tab opens
 * MaintenanceActivity, and each task walks its steps as the printer reports them, to its end.
 * Every printer action costs seconds (the executor pauses 5 s after each task), so two tests walk
 * the tasks in sequence; the first also checks that the dashboard polls the printer again after
 * the maintenance screen closes.
 */
package com.belvanex.dashboard;

import static com.belvanex.dashboard.PrinterScreensTest.home;
import static com.belvanex.dashboard.PrinterScreensTest.next;
import static com.belvanex.dashboard.PrinterScreensTest.returnTo;
import static com.belvanex.dashboard.PrinterScreensTest.saved;
import static com.belvanex.dashboard.PrinterScreensTest.shows;
import static com.belvanex.dashboard.PrinterScreensTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.AppHost;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.xyzprinthub.app.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.printer.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceScreensTest {
    private MaintenanceActivity screen;

    @Before
    public void setUp() throws Exception {
        AppHost.startStandIns();
        saved();
    }

    @After
    public void tearDown() {
        PrinterScreensTest.forget();
        AppHost.stopStandIns();
    }

    private boolean showing(int... strings) {
        for (int s : strings) if (!shows(screen, screen.getString(s))) return false;
        return true;
    }

    private View view(int id) {
        return screen.findViewById(id);
    }

    /** Taps a task in the list and lets its screen open. */
    private void open(int task) throws Exception {
        view(task).performClick();
        waitFor(200, () -> false);
    }

    /** Taps a task in the list and its Start button, and waits until the printer reports its end. */
    private void start(int task, int stepOneText) throws Exception {
        assertTrue(waitFor(20000, () -> AppHost.printer.state() == StandInPrinter.IDLE));
        open(task);
        view(R.id.button_start).performClick();
        assertTrue(waitFor(30000, () -> showing(stepOneText) && view(R.id.button_finish).isShown()));
    }

    @Test
    public void filamentNozzleAndCalibrationTasksRunToTheirEnd() throws Exception {
        MainActivity main = home();
        assertTrue(waitFor(10000, () -> shows(main, main.getString(R.string.printing_none))));
        main.findViewById(R.id.btn_maintenances).performClick();
        waitFor(200, () -> false);
        screen = next(main, MaintenanceActivity.class);
        assertTrue(showing(R.string.button_load_filament, R.string.button_unload_filament, R.string.button_clean_nozzle,
                R.string.button_calibrate, R.string.button_jog_mode, R.string.button_z_offset, R.string.button_others));

        // Load: heating (the extruder readout follows the printer), then loading, then Finish.
        open(R.id.btn_load_filament);
        view(R.id.button_start).performClick();
        TextView temperature = (TextView) view(R.id.extruder_temperatures);
        assertTrue(waitFor(20000, () -> showing(R.string.heating_desc) && temperature.getText().toString().equals("210")));
        assertTrue(waitFor(20000, () -> showing(R.string.load_filament_desc_finish) && view(R.id.button_finish).isShown()));
        view(R.id.button_finish).performClick();

        start(R.id.btn_unload_filament, R.string.unload_filament_desc_finish);
        view(R.id.button_finish).performClick();

        start(R.id.btn_clean_nozzle, R.string.clean_nozzle_desc_finish);
        view(R.id.button_finish).performClick();

        // Calibrate: press button A on the printer, Next, then finished.
        assertTrue(waitFor(20000, () -> AppHost.printer.state() == StandInPrinter.IDLE));
        open(R.id.btn_calibration);
        view(R.id.button_start).performClick();
        assertTrue(waitFor(20000, () -> showing(R.string.calibration_desc_press_button_a) && view(R.id.button_next).isShown()));
        view(R.id.button_next).performClick();
        assertTrue(waitFor(20000, () -> showing(R.string.calibration_desc_finish) && view(R.id.button_finish).isShown()));
        view(R.id.button_finish).performClick();
        assertTrue(waitFor(20000, () -> AppHost.printer.state() == StandInPrinter.IDLE));

        List<String> sent = AppHost.printer.commands();
        for (String c : new String[]{"load:new", "load:cancel", "unload:new", "unload:cancel", "cleannozzle:new",
                "cleannozzle:cancel", "calibratejr:new", "calibratejr:detectorok", "calibratejr:release"}) {
            assertTrue(c, sent.contains("XYZv3/action=" + c));
        }

        // Leaving the maintenance screen brings back a dashboard that follows the printer again.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        returnTo(main, screen);
        AppHost.printer.printFromStorage("G28\n".getBytes("UTF-8"));
        assertTrue(waitFor(15000, () -> shows(main, main.getString(R.string.printing))));
    }

    @Test
    public void jogZOffsetAndPrinterSettingsRunToTheirEnd() throws Exception {
        // The saved printer, loaded as home loads it before its maintenance tab opens this screen.
        PrinterController.getSharedPreferences(RuntimeEnvironment.getApplication(), 0);
        screen = Robolectric.buildActivity(MaintenanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class)).setup().get();

        // Jog: home first (controls stay off until it ends), then move Z up 10 mm.
        open(R.id.btn_jog_mode);
        View up = view(R.id.button_positive);
        assertFalse(up.isEnabled());
        view(R.id.button_home).performClick();
        assertTrue(waitFor(30000, up::isEnabled));
        view(R.id.button_z_axis).performClick();
        up.performClick();
        assertFalse(up.isEnabled());
        assertTrue(waitFor(30000, up::isEnabled));
        List<String> sent = AppHost.printer.commands();
        assertTrue(sent.indexOf("XYZv3/action=home") < sent.indexOf("XYZv3/action=jog:{\"axis\":\"z\",\"dir\":\"+\",\"len\":\"10\"}"));
        screen.onBackPressed();

        // Z offset: read 1.50 mm, up 0.05, reset to the value read, down 0.05, accept.
        open(R.id.btn_z_offset);
        View zUp = view(R.id.button_up);
        TextView before = (TextView) view(R.id.before_value);
        TextView after = (TextView) view(R.id.after_value);
        view(R.id.button_start).performClick();
        assertTrue(waitFor(30000, zUp::isEnabled));
        assertEquals("1.5mm", before.getText().toString());
        zUp.performClick();
        assertTrue(waitFor(20000, () -> zUp.isEnabled() && after.getText().toString().equals("1.55 mm")));
        assertEquals(155, AppHost.printer.zOffset());
        view(R.id.button_reset).performClick();
        assertTrue(waitFor(40000, () -> zUp.isEnabled() && AppHost.printer.zOffset() == 150));
        view(R.id.button_down).performClick();
        assertTrue(waitFor(20000, () -> zUp.isEnabled() && after.getText().toString().equals("1.45 mm")));
        view(R.id.button_accept).performClick();
        waitFor(200, () -> false);
        assertEquals(145, AppHost.printer.zOffset());

        // Other settings: the switches show the printer's settings; changes and a restore reach it.
        open(R.id.btn_others);
        Switch autoLevel = (Switch) view(R.id.autoLevel);
        Switch buzzer = (Switch) view(R.id.buzzer);
        assertTrue(waitFor(20000, autoLevel::isEnabled));
        assertTrue(autoLevel.isChecked() && buzzer.isChecked());
        autoLevel.performClick();
        buzzer.performClick();
        view(R.id.button_finish).performClick();
        assertTrue(waitFor(30000, () -> autoLevel.isEnabled() && !autoLevel.isChecked() && !buzzer.isChecked()));
        assertFalse(AppHost.printer.autoLevel() || AppHost.printer.buzzer());
        view(R.id.restoreDefault).performClick();
        assertTrue(waitFor(30000, () -> autoLevel.isEnabled() && autoLevel.isChecked() && buzzer.isChecked()));
        assertTrue(AppHost.printer.autoLevel() && AppHost.printer.buzzer());
        assertEquals(150, AppHost.printer.zOffset());
    }
}
