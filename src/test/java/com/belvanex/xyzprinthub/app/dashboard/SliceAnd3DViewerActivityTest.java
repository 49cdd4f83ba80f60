/*
 * Jobs F3 and F4 (quick panel) on the 3D preview as My downloads opens it, with a stand-in
 * da Vinci mini w (150 mm bed) chosen: the preview parses the model, measures it and warns when it
 * is larger than the bed, and opening the drawer tells the quick slice panel, which then refuses to
 * print; a model that fits is sliced from the panel's choices (SlicerParam presets, the native
 * slicer stand-in) and sent, and the preview closes with RESULT_OK.
 */
package com.belvanex.xyzprinthub.app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.TextView;

import com.belvanex.dashboard.ScreenFlow;
import com.belvanex.dashboard.fragment.SliceSettingFragment;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.threedviewer.StlFiles;
import com.belvanex.threedviewer.Viewer3DFragment;
import com.belvanex.threedviewer.view.XyzGLSurfaceView;
import com.belvanex.xyzndk.slice.Xyz3wHeader;
import com.belvanex.xyzndk.slice.XyzNdkSlice;
import com.belvanex.xyzprinthub.R;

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
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import standin.printer.StandInPrinter;

@RunWith(RobolectricTestRunner.class)
public class SliceAnd3DViewerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StandInPrinter printer;
    private SliceAnd3DViewerActivity preview;
    private Viewer3DFragment viewer;
    private SliceSettingFragment panel;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        printer = StandInPrinter.start(0, false, "3FM1WXUS0000042", "dv1MW0A000");
        ScreenFlow.choose(printer, "da Vinci mini w");
    }

    @After
    public void tearDown() {
        if (preview != null) preview.finish();
        ScreenFlow.reset();
        printer.close();
    }

    /** Opens the preview as My downloads does for a picked .stl, and waits for the model. */
    private void open(File stl) throws Exception {
        Configs.saveReadyToSliceFile(stl, stl.getName());
        Configs.saveReadyToPrintFile(null, stl.getName());
        preview = Robolectric.buildActivity(SliceAnd3DViewerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SliceAnd3DViewerActivity.class)).setup().get();
        viewer = (Viewer3DFragment) preview.getSupportFragmentManager().findFragmentById(R.id.fragment_3d_viewer);
        panel = (SliceSettingFragment) preview.getSupportFragmentManager().findFragmentById(R.id.hub_slice_setting);
        // No GL thread runs here: play its part once, which builds the materials and the bed.
        ((XyzGLSurfaceView) viewer.getView().findViewById(com.belvanex.threedviewer.R.id.modelPreview))
                .getRenderer().onSurfaceCreated(null, null);
        assertTrue(ScreenFlow.runUntil(10000, () -> viewer.modelBounds().size() == 3 && !ShadowDialog.getLatestDialog().isShowing()));
        ((DrawerLayout) preview.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.END, false);
    }

    private String panelMessage() {
        View error = panel.getView().findViewById(R.id.errorMessageBlock);
        return error.isShown() ? ((TextView) panel.getView().findViewById(R.id.errorMessage)).getText().toString() : "";
    }

    @Test
    public void modelLargerThanTheChosenPrintersBedIsFlaggedAndNotPrinted() throws Exception {
        open(StlFiles.binary(tmp.newFile("wide.stl"), new float[]{0, 0, 0, 160, 0, 0, 0, 40, 0},
                new float[]{0, 0, 0, 0, 40, 25, 160, 40, 25}));

        assertEquals(Arrays.asList(160.0, 40.0, 25.0), viewer.modelBounds());
        TextView warning = viewer.getView().findViewById(com.belvanex.threedviewer.R.id.errorMessage);
        assertEquals(preview.getString(R.string.out_of_bounds), warning.getText().toString());
        assertTrue(viewer.checkOutOfBounds());
        assertTrue(ScreenFlow.runUntil(15000, () -> panelMessage().equals(preview.getString(R.string.message_out_of_bounds))));
        assertEquals(View.GONE, panel.getView().findViewById(R.id.button_print).getVisibility());
    }

    @Test
    public void quickPanelSlicesTheModelWithItsChoicesAndSendsIt() throws Exception {
        File stl = tmp.newFile("Candle_Holder.stl");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Candle_Holder.stl")) {
            Files.copy(in, stl.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        open(stl);
        View print = panel.getView().findViewById(R.id.button_print);
        assertTrue(ScreenFlow.runUntil(15000, print::isShown));

        panel.getView().findViewById(R.id.quality_excellent).performClick();
        panel.getView().findViewById(R.id.raft).performClick();
        print.performClick();
        // "Slicing cannot be stopped": go on.
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(ScreenFlow.runUntil(30000, preview::isFinishing));

        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        File sent = tmp.newFile("sent.3w");
        Files.write(sent.toPath(), printer.printFile());
        Xyz3wHeader.Detail header = XyzNdkSlice.get3wHeader(sent.getPath()).getDetail();
        assertEquals("dv1MW0A000", header.getMachineId());
        assertEquals("3", header.getRaftLayers());
        assertEquals("60.00:60.00:25.00", header.getDimension());
    }
}
