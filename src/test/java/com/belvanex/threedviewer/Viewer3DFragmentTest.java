package com.belvanex.threedviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.discovery.result.XyzPrinter;
import com.belvanex.threedviewer.renderer.XyzRenderer;
import com.belvanex.threedviewer.view.XyzGLSurfaceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Job F3 as the preview screen drives it: addStlFile parses on a worker thread, records the size,
 * and 5 s later sizes the bed from the chosen printer's serial, or else from the spinner's default
 * label (150 mm), and flags a model that does not fit; a file that is no STL shows the parse
 * message and tells the host.
 */
@RunWith(RobolectricTestRunner.class)
public class Viewer3DFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<AppCompatActivity> controller;
    private Viewer3DFragment fragment;
    private XyzRenderer renderer;
    private final Boolean[] reportedError = new Boolean[1];
    private static final float[][] WIDE_MODEL = {
            {0, 0, 0, 160, 0, 0, 0, 40, 0}, {0, 0, 0, 0, 40, 25, 160, 40, 25}};

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(com.belvanex.xyzprinthub.R.style.AppTheme);
        controller.setup();
    }

    /** Adds the viewer to the screen, as the host's layout does. */
    private void open() {
        fragment = new Viewer3DFragment();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        fragment.setOnCallBack(new Viewer3DFragment.OnCallBack() {
            @Override
            public void onError(boolean isParseError) {
                reportedError[0] = isParseError;
            }

            @Override
            public void onMessage() {
            }
        });
        // No GL thread runs here: play its part once, which builds the materials and the bed.
        renderer = ((XyzGLSurfaceView) fragment.getView().findViewById(R.id.modelPreview)).getRenderer();
        renderer.onSurfaceCreated(null, null);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        PrinterController.saveXyzPrinter(null);
        PrinterController.saveXyzPrinterList(new ArrayList<XyzPrinter>());
    }

    /** As the host does: remember the file, load it, then wait for the delayed result. */
    private void load(File file) throws InterruptedException {
        Configs.saveReadyToSliceFile(file);
        fragment.addStlFile(file.getAbsolutePath());
        for (int i = 0; i < 250 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private TextView message() {
        return (TextView) fragment.getView().findViewById(R.id.errorMessage);
    }

    @Test
    public void loadsModelMeasuresItAndWarnsWhenItDoesNotFitTheBed() throws Exception {
        open();
        load(StlFiles.binary(tmp.newFile("wide.stl"), WIDE_MODEL));

        assertEquals(Arrays.asList(160.0, 40.0, 25.0), fragment.modelBounds());
        assertEquals(null, reportedError[0]);
        assertEquals(View.VISIBLE, message().getVisibility());
        assertEquals(fragment.getString(R.string.out_of_bounds), message().getText().toString());

        // The host resizes the bed for the chosen printer and checks again; equal sizes fit.
        fragment.setPrintBedSize(160f);
        assertFalse(fragment.checkOutOfBounds());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, message().getVisibility());
        fragment.setPrintBedSize(150f);
        assertTrue(fragment.checkOutOfBounds());
    }

    @Test
    public void chosenPrintersBedIsUsed() throws Exception {
        XyzPrinter printer = new XyzPrinter();
        printer.serialNumber = "3F1AWXUS00001";
        printer.printerType = "da Vinci 1.0 AiO";
        PrinterController.saveXyzPrinterList(new ArrayList<>(Arrays.asList(printer)));
        PrinterController.saveXyzPrinter(printer);
        open();
        load(StlFiles.binary(tmp.newFile("wide.stl"), WIDE_MODEL));

        assertEquals(200f, renderer.getPrintSpace().getPrintBedSize(), 0f);
        assertFalse(fragment.checkOutOfBounds());
        assertEquals(View.GONE, message().getVisibility());
    }

    @Test
    public void fileThatIsNoStlShowsParseFailureAndReportsIt() throws Exception {
        open();
        load(StlFiles.write(tmp.newFile("notes.stl"),
                "solid x\nfacet normal 0 0 1\nouter loop\nvertex a b c\n".getBytes("US-ASCII")));

        assertEquals(Boolean.TRUE, reportedError[0]);
        assertEquals(View.VISIBLE, message().getVisibility());
        assertEquals(fragment.getString(R.string.message_parse_fail), message().getText().toString());
        assertTrue(fragment.modelBounds().isEmpty());
    }
}
