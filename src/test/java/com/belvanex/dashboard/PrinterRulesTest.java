/*
 * The rules the printer screens rest on: printer state, action and error codes to the texts the
 * screens show (StateConverter), the busy check a maintenance task makes before it starts, and a
 * printer whose serial names a model the app does not support, which is not added.
 */
package com.belvanex.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.belvanex.AppHost;
import com.belvanex.dashboard.PrinterList.AddByIPActivity;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.state.StateConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.printer.StandInPrinter;

/**
 * Runs under Robolectric, so string resources resolve and activities can be built in the JVM; each
 * test leaves the printer state to tearDown to clear.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterRulesTest {
    /**
     * Second printer listener, started only by the unsupported-model test; the other tests leave
     * it null, which is why tearDown checks it before closing.
     */
    private StandInPrinter other;

    /**
     * Runs after each test, used listeners or not: clears the library and in-memory printers,
     * stops AppHost's listeners, then closes the extra one if it was started.
     */
    @After
    public void tearDown() {
        PrinterScreensTest.forget();
        AppHost.stopStandIns();
        if (other != null) other.close();
    }

    @Test
    public void stateActionAndErrorCodesGiveTheScreenTexts() {
        // Expected texts are read from the same resources, so the assertions hold for whatever the
        // resource strings say.
        Context c = RuntimeEnvironment.getApplication();
        assertEquals(c.getString(R.string.printing_none), StateConverter.toStateText(c, 9511));
        assertEquals(c.getString(R.string.printing), StateConverter.toStateText(c, 9505));
        assertEquals(c.getString(R.string.printing_task_paused), StateConverter.toStateText(c, 9601));
        assertEquals(c.getString(R.string.print_complete), StateConverter.toStateText(c, 9602));
        assertEquals(c.getString(R.string.printing_heating), StateConverter.toStateText(c, 9502));
        // The one state checked against a fixed English text rather than a resource string.
        assertEquals("Extruder homing", StateConverter.toStateText(c, 9534));
        assertEquals(c.getString(R.string.printing_busy), StateConverter.toStateText(c, 9530));

        // toActionText takes a state and an action code; state 9530 gives three different texts
        // for actions 11, 12 and 0, so the action code picks the text within a state.
        assertEquals(c.getString(R.string.printing_heating), StateConverter.toActionText(c, 9530, 11));
        assertEquals(c.getString(R.string.printing_load_filament), StateConverter.toActionText(c, 9530, 12));
        assertEquals(c.getString(R.string.button_load_filament), StateConverter.toActionText(c, 9530, 0));
        assertEquals(c.getString(R.string.printing_unload_filament), StateConverter.toActionText(c, 9531, 22));
        // State 9536 with action 51 gives the same heating text as 9530 with 11, while action 52
        // gives the clean-nozzle button text.
        assertEquals(c.getString(R.string.printing_heating), StateConverter.toActionText(c, 9536, 51));
        assertEquals(c.getString(R.string.button_clean_nozzle), StateConverter.toActionText(c, 9536, 52));
        assertEquals(c.getString(R.string.button_calibrate), StateConverter.toActionText(c, 9535, 44));
        assertEquals(c.getString(R.string.button_z_offset), StateConverter.toActionText(c, 9540, 80));
        assertEquals(c.getString(R.string.button_jog_mode), StateConverter.toActionText(c, 9532, 30));
        // With state 9505 and action 7 the result equals what toStateText gives for 9505.
        assertEquals(c.getString(R.string.printing), StateConverter.toActionText(c, 9505, 7));

        // The second code is checked as given; only the mapping to its resource text is asserted.
        assertEquals(c.getString(R.string.error_front_door_open), StateConverter.toErrorText(c, 1026));
        assertEquals(c.getString(R.string.error_filament_jam_2), StateConverter.toErrorText(c, 536871427));
        // A code with no text falls back to a message with the code in hex: 516 = 2×256 + 0×16 +
        // 4, printed as 0x204.
        assertEquals("UNKNOWN ERROR CODE: 0x204", StateConverter.toErrorText(c, 516));
    }

    @Test
    public void aMaintenanceTaskRefusesABusyPrinter() throws Exception {
        // Listeners are started inside this test because the code-mapping test in this class needs
        // none.
        AppHost.startStandIns();
        // saved() writes the printer to preferences and then clears memory, so the next line must
        // read it back as a fresh start would.
        PrinterScreensTest.saved();
        // Reloads the chosen printer from the preferences saveSharedPreferences wrote, since
        // saved() left PrinterController's in-memory printer null.
        PrinterController.getSharedPreferences(RuntimeEnvironment.getApplication(), 0);
        // Starts a print before the screen opens; that printing state is the busy condition the
        // task must refuse.
        AppHost.printer.printFromStorage("G28\n".getBytes("UTF-8"));
        MaintenanceActivity screen = Robolectric.buildActivity(MaintenanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MaintenanceActivity.class)).setup().get();

        // Picks the load-filament task; waitFor with a condition that is never true just runs the
        // looper for 200 ms so the click's work is done before Start.
        screen.findViewById(R.id.btn_load_filament).performClick();
        PrinterScreensTest.waitFor(200, () -> false);
        screen.findViewById(R.id.button_start).performClick();
        // Polls with the looper running in 100 ms steps for up to 10 s until some dialog is
        // showing.
        assertTrue(PrinterScreensTest.waitFor(10000, () -> ShadowAlertDialog.getLatestDialog() != null
                && ShadowAlertDialog.getLatestDialog().isShowing()));
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog must carry the busy message, not some other error.
        assertEquals(screen.getString(R.string.error_machine_busy), shadowOf(alert).getMessage().toString());
        // The load command never reached the printer and it is still printing, so the refusal came
        // before anything was sent.
        assertFalse(AppHost.printer.commands().contains("XYZv3/action=load:new"));
        assertEquals(StandInPrinter.PRINTING, AppHost.printer.state());
    }

    @Test
    public void aPrinterOfAnUnsupportedModelIsNotAdded() throws Exception {
        // A da Vinci nano answers at 127.0.0.1:9100; the app keeps that model hidden.
        other = StandInPrinter.start(9100, false, "3FNAWXUS0000001", "dv1NW0A000");
        // Built directly, with no calling screen, so only its own result and PrinterController are
        // checked.
        AddByIPActivity add = Robolectric.buildActivity(AddByIPActivity.class).setup().get();
        EditText ip = add.findViewById(R.id.ipaddress);
        ip.setText("127.0.0.1");
        // Enter key-down on the address field starts the add, as typing does in the app.
        ip.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        // An unsupported model is reported like an unreachable address: the field error reads
        // Unable_to_connect.
        assertTrue(PrinterScreensTest.waitFor(10000, () -> add.getString(R.string.Unable_to_connect).equals(String.valueOf(ip.getError()))));
        // Yet the printer was reached and got the status query, so the refusal came from its
        // answer, not from the network.
        assertTrue(other.commands().contains("XYZv3/query=a"));
        // The screen stays open for another address and the printer list stays empty.
        assertFalse(add.isFinishing());
        assertTrue(PrinterController.getXyzXyzPrinterList().isEmpty());
    }
}
