/*
 * Shows a model file in a 3D viewer fragment inside a drawer layout, and starts
 * SliceParameterActivity when the toolbar menu item is pressed. initModel finds the model path in
 * the intent extras. The viewer's error callback turns slicing off through a Handler, and opening
 * the drawer checks the model against the current printer's build size. When the parameter screen
 * returns result code GOHOME_CODE, this activity reports RESULT_OK and finishes.
 */
package com.belvanex.xyzprinthub.app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanex.dashboard.SlicingGode.SliceParameterActivity;
import com.belvanex.dashboard.control.PrinterController;
import com.belvanex.dashboard.fragment.SliceSettingFragment;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.threedviewer.Viewer3DFragment;
import com.belvanex.xyzndk.slice.SlicerParam;
import com.belvanex.xyzprinthub.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SliceAnd3DViewerActivity extends AppCompatActivity {

    /**
     * Read by the toolbar menu handler; mHandler sets it to false when the viewer reports an
     * error, and only an enableslice message sets it back to true.
     */
    public boolean enableSlice = true;
    private SliceSettingFragment mSliceSettingFragment;

    private DrawerLayout mDrawerLayout;
    private Viewer3DFragment mViewer3DFragment;
    private File mFile;
    private static final String TAG = "SliceAnd3DViewer";
    private Context mContext;

    private String fileCategoryID;
    private long fileMoldeID;
    private String StartSlicingTime;

    /**
     * Model sizes along x, y and z in indices 0, 1 and 2, refreshed from the viewer on every menu
     * press.
     */
    List<Double> modelBounds = new ArrayList<Double>();

    /**
     * Message codes for mHandler: 0 turns slicing off and 1 turns it on.
     */
    private static final int disableslice = 0;
    private static final int enableslice = 1;
    Message msg = new Message();


    /**
     * Request code for SliceParameterActivity; onActivityResult also compares the result code
     * against it.
     */
    private final int GOHOME_CODE = 11;
    private String mTitlename = "Print";
    private TextView mTitle;

    final String[] PERMISIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * onRequestPermissionsResult matches this code to retry loading the model after storage access
     * is granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 123;
    private static final int REQUEST_FOR_PERMISSION = 200;
    boolean PolicySendLog = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tool_bar_print, menu);

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slice_and3_dviewer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        mTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);


        Drawable drawable = getResources().getDrawable(R.drawable.icon_back);
        toolbar.setNavigationIcon(drawable);


        Intent intent = getIntent();
        intent.getData();
        // The MIME type is only logged; initModel locates the model from string extras.
        String type = intent.getType();
        if (type != null) {
            if (type.indexOf("image/") != -1) {
                Log.d(TAG, "image/");
            } else if (type.equals("text/plain")) {
                Log.d(TAG, "text/plain");
            } else if (type.equals("application/sla")) {
                Log.d(TAG, "application/sla");
            }
        }


        // The toolbar becomes the action bar before the listeners are attached. Its built-in title
        // is blanked because a separate TextView inside the toolbar serves as the title.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");


        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The viewer must return at least three values, or the get calls below throw
                // IndexOutOfBoundsException.
                modelBounds = mViewer3DFragment.modelBounds();
                if (enableSlice) {
                    Intent mIntent = new Intent(SliceAnd3DViewerActivity.this, SliceParameterActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("SizeX", String.valueOf(modelBounds.get(0)));
                    bundle.putString("SizeY", String.valueOf(modelBounds.get(1)));
                    bundle.putString("SizeZ", String.valueOf(modelBounds.get(2)));
                    // The sizes are both passed as string extras and saved to Configs before the
                    // parameter screen starts.
                    Configs.saveStlSize(modelBounds.get(0), modelBounds.get(1), modelBounds.get(2));
                    mIntent.putExtras(bundle);
                    startActivityForResult(mIntent, GOHOME_CODE);
                }
                // Returning false leaves the menu event unconsumed.
                return false;
            }
        });


        mTitle.setText("");


        mContext = this;

        // The viewer must be looked up before initModel, which adds the model file to it.
        initViewer3DFragment();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    // If no printer is selected or either fragment is missing, the resulting
                    // NullPointerException is caught and only logged, so the out-of-bounds flag is
                    // not updated.
                    float printer_round = SlicerParam.getPrinterBoxSize(PrinterController.getXyzPrinter().serialNumber);

                    mViewer3DFragment.setPrintBedSize(printer_round);
                    boolean isOut = mViewer3DFragment.checkOutOfBounds();

                    mSliceSettingFragment.setOutOfBounds(isOut);
                } catch (NullPointerException e) {
                    Log.e(TAG, "Out of bounds ==> Check fail!!!");
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        initModel();


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 0 equals RESULT_CANCELED, so the caller sees a cancel.
                setResult(0, new Intent());
                finish();
            }
        });


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // On grant the model is loaded again, and any IllegalStateException from that
                // reload is swallowed; on denial a toast is shown.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        initModel();
                    } catch (IllegalStateException e) {
                    }
                } else {
                    Toast.makeText(mContext, getResources().getText(R.string.message_access_denied), Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    private void initViewer3DFragment() {
        mViewer3DFragment = (Viewer3DFragment) getSupportFragmentManager().
                findFragmentById(R.id.fragment_3d_viewer);
        // The quick slice panel in the drawer; a job it sends ends this screen as the parameter
        // screen's does.
        mSliceSettingFragment = (SliceSettingFragment) getSupportFragmentManager().findFragmentById(R.id.hub_slice_setting);
        mSliceSettingFragment.setOnSliceToPrintFinishListener(new SliceSettingFragment.OnSliceToPrintFinishListener() {
            public void onSliceStart() { }
            public void onSliceFinish() { }
            public void onSendSuccess(String printerQueryInfo) { setResult(RESULT_OK, new Intent()); finish(); }
            public void onSendCancel() { }
        });

        mViewer3DFragment.setOnCallBack(new Viewer3DFragment.OnCallBack() {

            @Override
            public void onMessage() {

            }

            @Override
            public void onError(boolean error) {

                Log.d(TAG, "disenable slice");
                // Every error report, whatever its flag, disables slicing by posting to mHandler
                // rather than writing the field directly.
                mHandler.sendEmptyMessage(disableslice);
            }
        });

    }

    // Switches slicing on or off according to messages from the 3D viewer callback
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case disableslice:
                    enableSlice = false;
                    break;
                case enableslice:
                    enableSlice = true;
                    break;
            }
        }


    };


    /**
     * Category and model ID extras fall back to an empty string and 0. A model loads only when
     * Stl_File_Url is absent: an absolute-path extra takes priority, and otherwise the file saved
     * in Configs is reused.
     */
    private void initModel() {
        Intent intent = getIntent();

        String StlFileName = "";
        String StlTempPath = intent.getStringExtra("Stl_File_Url");

        try {
            if (getIntent().getStringExtra("Stl_File_CategoryID") == null) {
                fileCategoryID = "";
            } else {
                fileCategoryID = getIntent().getStringExtra("Stl_File_CategoryID");
            }
        } catch (Exception e) {
            fileCategoryID = "";
        }

        try {
            if (getIntent().getStringExtra("Stl_File_ModelID") == null) {
                fileMoldeID = 0;
            } else {
                // For example, "42" gives 42, while "abc" throws NumberFormatException and the
                // catch sets 0.
                fileMoldeID = Long.valueOf(getIntent().getStringExtra("Stl_File_ModelID"));
            }
        } catch (Exception e) {
            fileMoldeID = 0;
        }

        if (StlTempPath == null) {
            String StlUrlPath = intent.getStringExtra("Stl_File_AbsolutePath");
            if (StlUrlPath != null) {
                try {
                    mFile = new File(StlUrlPath);
                    // A missing or unreadable file returns early, without touching the viewer or
                    // Configs.
                    if (!mFile.exists() || !mFile.canRead()) {
                        mFile = null;
                        return;
                    }
                } catch (Exception e) {
                    return;
                }

                // The check uses contains, not endsWith, in lower case, so "/x/Model.STL" gives
                // the name Model.STL. A path with none of these extensions saves an empty name.
                if (StlUrlPath.toLowerCase().contains(".stl") || StlUrlPath.toLowerCase().contains(".3w") || StlUrlPath.toLowerCase().contains(".3cp")) {
                    StlFileName = mFile.getName();
                }
                // The file becomes the pending slice input, and the pending print file is set to
                // null while keeping the same name.
                Configs.saveReadyToSliceFile(mFile, StlFileName);
                Configs.saveReadyToPrintFile(null, StlFileName);
                mViewer3DFragment.addStlFile(mFile.getAbsolutePath());

            } else {
                // Without a path extra, the slice file saved earlier in Configs is shown again.
                mFile = Configs.getReadyToSliceFile();
                mViewer3DFragment.addStlFile(mFile.getAbsolutePath());
            }


        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "requestCode: " + requestCode + ", resultCode: " + resultCode);
        // GOHOME_CODE * 1 is just 11. The parameter screen must return that as its result code,
        // not RESULT_OK, for this activity to close with RESULT_OK.
        if (resultCode == GOHOME_CODE * 1) {
            Intent goActivity = new Intent();
            setResult(RESULT_OK, goActivity);

            finish();
        }

    }

}
