/*
 * Shows one print record's details, loaded by the id the list screen passes in. It offers three
 * actions: replacing the thumbnail with a picked gallery image, sharing the thumbnail, and
 * printing the same file again; the slicing parameter rows open the parameter lists. onCreate
 * binds the views, opens a PrintRecordDao and fills the views through InitialRecord; the option
 * button opens a dialog with the image and share actions. Results return through onActivityResult
 * keyed by RESULT_LOAD_IMAGE or REQ_PRINTAGAIN. A saved image change is reported to the caller as
 * RESULT_OK when the user leaves with back, and the DAO's database is closed in onDestroy.
 */
package com.belvanex.xyzprinthub.app.history;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.dashboard.SlicingGode.FileSelectPrinterActivity;
import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.dashboard.history.PrintRecordDao;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.control.dialog.XyzDialogBuilder;

import java.io.File;

public class HistoryPrintRecordActivity extends AppCompatActivity
{
    /**
     * Database id of the shown record; 0 when the launching intent carries no "Id" extra.
     */
    private int recordId = 0;
    /**
     * Stays -1 until an image change is saved; onBackPressed turns any other value into RESULT_OK
     * so the list reloads.
     */
    private int updateRecord = -1;

    private PrintRecordDao printRecordDao;
    /**
     * Record loaded in InitialRecord; the print and share handlers read its file and thumbnail
     * paths.
     */
    private PrintRecord mData;

    private TextView mTime;
    private TextView mFilament;
    private TextView mModelSize;
    private TextView mEstimatedtime;
    private TextView mLayerHeight;
    private TextView mDensity;
    private TextView mLayerHeightTitle;
    private TextView mDensityTitle;
    private ImageView mThumbnail;
    private Button mPrint;
    private ImageView mBackButton;
    private ImageView mOptionButton;

    /**
     * Request codes told apart in onActivityResult: 1 for the gallery pick, 2 for the printer
     * selection.
     */
    private static int RESULT_LOAD_IMAGE = 1;
    private static int REQ_PRINTAGAIN = 2;

    /**
     * Held so the option dialog's row listeners can dismiss it after acting.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        recordId = getIntent().getIntExtra("Id",0);

        setContentView(R.layout.activity_history_print_record);

        mBackButton = (ImageView) findViewById(R.id.back_button);
        mOptionButton = (ImageView) findViewById(R.id.option_button);
        mTime = (TextView) findViewById(R.id.time_value_text);
        mFilament = (TextView) findViewById(R.id.filament_value_text);
        mModelSize = (TextView) findViewById(R.id.modelsize_value_text);
        mEstimatedtime = (TextView) findViewById(R.id.estimatedtime_value_text);
        mLayerHeight = (TextView) findViewById(R.id.layerheight_value_text);
        mDensity = (TextView) findViewById(R.id.density_value_text);
        mThumbnail = (ImageView) findViewById(R.id.file_thumbnail);
        mPrint = (Button)findViewById(R.id.printagain);
        mLayerHeightTitle = (TextView) findViewById(R.id.layerheight_text);
        mDensityTitle = (TextView) findViewById(R.id.density_text);
        // Drops the unit suffix from the shared string resources, since the value texts carry
        // their own units.
        mLayerHeightTitle.setText(getString(R.string.Layer_Height).replace("(mm)",""));
        mDensityTitle.setText(getString(R.string.Infill_Density).replace("(%)", ""));

        printRecordDao = new PrintRecordDao(this);

        InitialLayoutOnClickListener();
        InitialRecord();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        printRecordDao.closeDB();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        // 0 is Activity.RESULT_CANCELED, which tells the list that nothing changed.
        if(updateRecord == -1)
        {
            Intent intent = new Intent();
            HistoryPrintRecordActivity.this.setResult(0, intent);
        }
        else
        {
            Intent intent = new Intent();
            HistoryPrintRecordActivity.this.setResult(Activity.RESULT_OK, intent);
        }

        super.onBackPressed();
    }

    private void InitialLayoutOnClickListener()
    {
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onBackPressed();
            }
        });

        mOptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showListDialog();
            }
        });

        // The slicing parameter rows open the lists of all slicing parameters.
        View.OnClickListener showParameters = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HistoryPrintRecordActivity.this, HistoryRecordActivity.class));
            }
        };
        ((View) mLayerHeightTitle.getParent()).setOnClickListener(showParameters);
        ((View) mDensityTitle.getParent()).setOnClickListener(showParameters);

        mPrint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Re-prints from the stored file path. Nothing is marked for slicing and this file
                // is marked ready to print, then printer selection starts with "Parent" naming
                // this screen.
                File file = new File(mData.getPrintfilename());

                Configs.saveReadyToSliceFile(null, file.getName());
                Configs.saveReadyToPrintFile(file, file.getName());

                Intent intent = new Intent(getApplicationContext(), FileSelectPrinterActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("Parent", "HistoryPrintRecordActivity");
                intent.putExtras(bundle);
                startActivityForResult(intent, REQ_PRINTAGAIN);
            }
        });
    }

    private void InitialRecord()
    {
        // A null record leaves every view with its layout defaults.
        mData = printRecordDao.getRecordsById(recordId);

        if(mData != null)
        {
            String timeString = DateFormat.format("yyyy/MM/dd HH:mm:ss", mData.getPrintDateTime()).toString();
            mTime.setText(timeString);

            // Estimated usage is divided by 1000 and shown with three decimals after the filament
            // name, e.g. 12345 becomes "12.345 m".
            String filamentString = FilamentInfo.getFilamentNameByType(mData.getMaterialType()) + " / " + String.format("%.3f", mData.getEstimatedUsage() / 1000.0f) + " m";
            mFilament.setText(filamentString);

            String modelSizeString = mData.getModelSize() + " mm";
            mModelSize.setText(modelSizeString);

            // Two decimals, e.g. 0.2 is shown as "0.20 mm".
            String layerHeightString = String.format("%.02f mm", mData.getLayerHeight());
            mLayerHeight.setText(layerHeightString);

            String densityString = mData.getInfillDensity() + " %";
            mDensity.setText(densityString);

            String estimatedString = DaysTimeFormat(mData.getEstimatedTime());
            mEstimatedtime.setText(estimatedString);

            // The stored image is decoded only when a path is recorded and that file still exists;
            // otherwise the placeholder is shown.
            if (mData.getThumbnail().compareTo("") != 0)
            {
                File temp = new File(mData.getThumbnail());
                if (temp.exists())
                {
                    Bitmap savedBitmap = BitmapFactory.decodeFile(mData.getThumbnail());
                    mThumbnail.setImageBitmap(savedBitmap);
                }
                else
                {
                    mThumbnail.setImageResource(R.drawable.pic_no_models);
                }
            }
            else
            {
                mThumbnail.setImageResource(R.drawable.pic_no_models);
            }

            File temp = new File(mData.getPrintfilename());
            // The print button is offered only while the print file is still on disk; INVISIBLE
            // keeps its space in the layout.
            if (temp.exists())
            {
                mPrint.setVisibility(View.VISIBLE);
            }
            else
            {
                mPrint.setVisibility(View.INVISIBLE);
            }

        }
    }

    /**
     * Splits a duration in seconds into days, hours and minutes and drops leftover seconds. For
     * 93784: days 93784/86400 = 1, hours (93784/3600)%24 = 26%24 = 2, minutes (93784/60)%60 =
     * 1563%60 = 3, giving "01d 02h 03m". The day field appears only when days or hours are
     * non-zero, so 2700 gives "00h 45m".
     */
    private String DaysTimeFormat(int second)
    {
        String estimated_time_text = "";

        int estimated_time = second;

        int estimated_time_m = (estimated_time / 60) % 60;
        int estimated_time_h = (estimated_time / 3600) % 24;
        int estimated_time_d = estimated_time / 86400;


        if (estimated_time_d > 0 || estimated_time_h > 0 )
            estimated_time_text = String.format("%02dd %02dh %02dm", estimated_time_d, estimated_time_h, estimated_time_m);
        else
            estimated_time_text = String.format("%02dh %02dm", estimated_time_h, estimated_time_m);

        return estimated_time_text;
    }

    private void showListDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialog_layout = inflater.inflate(R.layout.dialog_history_record_edit, null);
        builder.setTitle("");
        builder.setView(dialog_layout);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);

        RelativeLayout photoLayout = (RelativeLayout) dialog_layout.findViewById(R.id.photo_edit_relative);
        RelativeLayout shareLayout = (RelativeLayout) dialog_layout.findViewById(R.id.share_relative);

        photoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Lets the user pick any image; the choice comes back as RESULT_LOAD_IMAGE in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, RESULT_LOAD_IMAGE);
                dialog.dismiss();
            }
        });

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sharing needs a recorded thumbnail path; with none, an informational dialog is
                // shown instead.
                if (mData.getThumbnail().compareTo("") != 0)
                {
                    Uri imgUri;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    {
                        File file = new File(mData.getThumbnail());
                        imgUri =  FileProvider.getUriForFile(HistoryPrintRecordActivity.this, getPackageName() + ".provider", file);
                    }
                    else
                    {
                        imgUri = Uri.fromFile(new File(mData.getThumbnail()));
                    }

                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                }
                else
                {
                    new XyzDialogBuilder(HistoryPrintRecordActivity.this)
                            .buildAlertDialog(
                                    getString(R.string.no_share_dialog_title),
                                    getString(R.string.no_share_dialog_message),
                                    getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    }).show();
                }

                // The option dialog closes in both branches.
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_buttons));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked image is resolved to a filesystem path through the MediaStore DATA column,
        // decoded for display and stored as the record's image (shared from now on). updateRecord
        // is then set so that back reports RESULT_OK.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data)
        {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
            if (cursor == null)
                return;
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (picturePath == null)
                return;

            Bitmap savedBitmap = BitmapFactory.decodeFile(picturePath);
            mThumbnail.setImageBitmap(savedBitmap);

            printRecordDao.updateRecordImage(recordId, picturePath);
            mData.setThumbnail(picturePath);

            updateRecord = 1;
        }
        else if (requestCode == REQ_PRINTAGAIN && resultCode == Activity.RESULT_OK)
        {
            // Once a print has started, an ACTION_MAIN broadcast with "go_folder" set to "0" is
            // sent and this screen finishes.
            Intent mainActivityIntent = new Intent(Intent.ACTION_MAIN);
            mainActivityIntent.putExtra("go_folder", "" + 0);

            sendBroadcast(mainActivityIntent);

            finish();
        }
    }
}
