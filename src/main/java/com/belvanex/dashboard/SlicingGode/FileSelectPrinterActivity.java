/*
 * Lets the user pick a file to print and hosts a SendFiletoPrinterFragment whose page mode
 * ("init", "RO_select" or "RO_Info") drives the toolbar title and the back behaviour. Tapping the
 * choose button either requests storage permissions or opens the system content picker. A local
 * copy of the picked content is saved in Configs as both the slice and the print file, and the
 * fragment is rebuilt in "init" mode. The optional "Parent" intent extra sets the starting mode and
 * makes back simply finish. The fragment's send callback returns RESULT_OK and closes the activity.
 */
package com.belvanex.dashboard.SlicingGode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.belvanex.dashboard.BaseToolBarActivity;
import com.belvanex.dashboard.R;
import com.belvanex.dashboard.fragment.dashboard.SendFiletoPrinterFragment;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.dashboard.util.PermissionUtil;
import com.belvanex.xyzprinthub.app.print.PrintFragment;

import java.io.File;

public class FileSelectPrinterActivity extends BaseToolBarActivity {

    /**
     * Request code checked in onActivityResult to recognise the picker's result.
     */
    private static final int PICKUP_FILE = 1;
    private File mFile;
    private Button mButtonChoose;
    private SendFiletoPrinterFragment mfragment;
    /**
     * Set only from the "Parent" extra; null means no parent page, which turns on the RO_select to
     * RO_Info step in onBackPressed.
     */
    private String parentPage;
    private static final int GOHOME_CODE = 11;

    private static final int REQUEST_FOR_PERMISSION = 200;
    /**
     * Both storage permissions are checked and requested together under REQUEST_FOR_PERMISSION.
     */
    final String[] PERMISIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_select_printer);
        mButtonChoose = (Button) findViewById(R.id.button2);
        final Context mContext= this;
        mButtonChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a permission still needs asking, this tap only requests it and does not
                // open the picker; a later tap opens the picker once nothing needs asking.
                if(PermissionUtil.shouldAsk(mContext,PERMISIONS)){
                   ActivityCompat.requestPermissions(FileSelectPrinterActivity.this,PERMISIONS,REQUEST_FOR_PERMISSION);
                }else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    startActivityForResult(intent, PICKUP_FILE);
                }
            }
        });
        // Any exception while reading the saved file's name, for example when no file is saved
        // yet, falls back to the generic print title.
        try {
            initToolBarTitle(Configs.getReadyToPrintFile().getName());
        } catch (Exception E) {
            initToolBarTitle(getResources().getString(R.string.title_print));
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentPage = bundle.getString("Parent");
        }
        // No parent starts the fragment in "init" mode; any parent value starts it in "RO_select"
        // mode.
        if (parentPage == null) {
            initFragment("init");
        } else {
            initFragment("RO_select");
        }


    }


    void initFragment(String page) {
        // Each call creates a new fragment that replaces the old one in the frame, so switching
        // modes means calling this again. The listener is attached after commit but before the
        // transaction runs, because commit is asynchronous.
        mfragment = new SendFiletoPrinterFragment(page);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_file, mfragment).commit();

        mfragment.setbackSendFileActivity(new SendFiletoPrinterFragment.backSendFileActivity() {
            @Override
            public void sendfilecallback() {
                Log.d("Finsh", "finshx");

                // RESULT_OK tells the caller that the file was sent.
                setResult(RESULT_OK, new Intent());


                finish();

            }

            @Override
            public void sendPageToInfoPage() {
                initToolBarTitle(getResources().getString(R.string.title_print));

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // mfragment is set in onCreate before onResume runs; any exception here, such as a missing
        // saved file name, falls back to the print title.
        try {
            if (mfragment.getPage().equals("RO_select")) {
                initToolBarTitle(getResources().getString(R.string.title_print));
            } else {
                Configs.getReadyToPrintFile();
                initToolBarTitle(Configs.getReadyToPrintFileName());
            }
        } catch (Exception E) {
            initToolBarTitle(getResources().getString(R.string.title_print));
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {
        // Without a parent, back from RO_select rebuilds the fragment as RO_Info and retitles the
        // toolbar instead of leaving; every other case finishes.
        if (parentPage == null) {
            if (mfragment.getPage().equals("RO_select")) {
                initFragment("RO_Info");
                initToolBarTitle(Configs.getReadyToPrintFileName());
            } else finish();
        } else {
            finish();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is null when the picker is cancelled
        if (requestCode == PICKUP_FILE && data != null && data.getData() != null) {
            Uri uri = data.getData();

            String mString = uri.getPath();

            if (uri.getPath().lastIndexOf(".3cp") > -1) {
                mFile = new File(mString);
            } else {
                mFile = new File(uri.getPath());
            }

            if (mFile.getName() != null) {
                if (mFile.getName().indexOf(".3w") > 0) {
                } else if (mFile.getName().indexOf(".3cp") > 0) {

                }
            }

            // The picked content is read through the resolver into a local copy; what cannot be
            // read keeps the URI's path.
            String picked = PrintFragment.getRealPathFromURI_API19(this, uri);
            mFile = new File(picked != null ? picked : uri.getPath());
            // The picked path becomes both the slice target and the print target, then the
            // fragment is rebuilt in "init" mode so it shows the new file.
            Configs.saveReadyToSliceFile(mFile);
            Configs.saveReadyToPrintFile(mFile);
            Configs.saveReadyToPrintFile(mFile,"teste",null);
            initFragment("init");
        }
    }


}
