/*
 * Lets the user browse 3D model files (.stl, .3cp, .3w) and subfolders under the public Downloads
 * folder, filter them by extension, sort them, delete a selection, and open a file in a
 * slicing/viewer screen or a printer-selection screen. Shared fields carry the state every handler
 * reads: mPath is the folder on screen, mFiles its current listing, mExtension the filter and
 * mSortInt the sort mode (0 name, 1 time, 2 size, 3 grouped by type). The listing methods
 * displayAllFiles, displayFileTypes and filterFile refill mFiles. sortFileList then orders it and
 * pushes it into either the flat list or the grouped list, which are never shown together. When a
 * launched screen returns RESULT_OK, this screen finishes with RESULT_OK too.
 */
package com.belvanex.xyzprinthub.app.print;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvanex.dashboard.SlicingGode.FileSelectPrinterActivity;
import com.belvanex.dashboard.storage.Configs;
import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.dashboard.SliceAnd3DViewerActivity;
import com.belvanex.xyzprinthub.app.print.mydownloadAdapter.MyDownloadAdapter;
import com.belvanex.xyzprinthub.app.print.mydownloadAdapter.MyDownloadFileTypeAdapter;
import com.belvanex.xyzprinthub.unit.MyDownloadFileHelper;
import com.belvanex.xyzprinthub.unit.MyDownloadFileTypeHeader;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Two ListViews share one screen: mListView with MyDownloadAdapter for sort modes 0 to 2, and
 * mListViewFileType with MyDownloadFileTypeAdapter for mode 3; every mode switch hides one and
 * shows the other.
 */
public class MyDownloadActivity extends AppCompatActivity {
    private ImageView mBackButton;
    private ImageView mFilterButton;
    private ImageView mEditButton;
    private ListView mListView;
    private ListView mListViewFileType;
    /**
     * mFiles is the listing that every display, sort and click path reads and overwrites; mFile1,
     * mFile2 and mFile3 hold the per-extension arrays built by sortFileType.
     */
    private File[] mFiles, mFile1, mFile2, mFile3;
    public Button mRemoveButton;
    /**
     * mFileDirectory stays fixed at the Downloads root once initFiles sets it, while mPath moves
     * as the user enters and leaves subfolders.
     */
    private File mFileDirectory, mRoot;
    private File mFile;
    /**
     * Absolute path of the folder currently listed; it stays empty until initFiles runs, and
     * delete paths are built by appending "/" and an item name to it.
     */
    private String mPath = "";
    /**
     * mStl, m3cp and m3w are replaced with fresh lists on every sortFileType call, so earlier
     * groups are never reused.
     */
    private List<File> mFileList, mStl, m3cp, m3w;
    private TextView mSortText;
    private MyDownloadAdapter mMyDownloadAdapter;
    private MyDownloadFileTypeAdapter mCustomAdapter;
    private AlertDialog dialog;
    /**
     * An empty mExtension means no filter; otherwise it holds a dotted suffix such as ".stl" that
     * is matched against lowercased file names.
     */
    private String mExtension, mGalleryPath;
    /**
     * isCancel tracks which icon the edit button shows; isDirectoryFile is true while the user is
     * inside a subfolder, which makes back climb one level instead of leaving the screen.
     */
    private boolean isCancel = false, isDirectoryFile;
    /**
     * Sort mode: 0 name, 1 time, 2 size, 3 grouped by type; showSortDialog and sortFileList map
     * these same values.
     */
    private int mSortInt;
    private RelativeLayout mSortRelative;
    /**
     * Edit-mode flag; it starts false like isCancel and is flipped in the same handler, so the two
     * stay equal.
     */
    public boolean isCheckBoxVisible = false;

    /**
     * One request code serves both launched screens, so onActivityResult treats a result from
     * either one the same way.
     */
    private static final int REQ_MYDOWNLOAD = 3;
    private String TAG = MyDownloadActivity.class.getSimpleName();
    /**
     * Both lists are refilled from the adapters when remove is pressed; their entries are names
     * resolved against mPath, not full paths.
     */
    private LinkedList<String> selectedFile = new LinkedList<String>();
    private LinkedList<String> selectedFileOnFileType = new LinkedList<String>();

    //check permission
    private final int PERMISSION_REQUEST_CODE = 41;
    private static final int CHECK_PERMISSION = 0x47;
    /**
     * Requested together at runtime; onRequestPermissionsResult checks only the first result,
     * which is WRITE_EXTERNAL_STORAGE.
     */
    String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_download);

        //Check Permission
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions(this, PERMISSIONS))
                ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }

        // These two adapters are replaced by the instances initFiles creates at the end of
        // onCreate; clearing the checked map here starts with no selection.
        mMyDownloadAdapter = new MyDownloadAdapter(this, mFileList, this);
        mMyDownloadAdapter.getCheckedFile().values().clear();
        mCustomAdapter = new MyDownloadFileTypeAdapter(this, this);
        mListView = (ListView) findViewById(R.id.listview);
        mListViewFileType = (ListView) findViewById(R.id.listview_filetype);
        mBackButton = (ImageView) findViewById(R.id.back_button);
        mFilterButton = (ImageView) findViewById(R.id.filter_button);
        mEditButton = (ImageView) findViewById(R.id.edit_button);
        mSortText = (TextView) findViewById(R.id.sort_text);
        mSortRelative = (RelativeLayout) findViewById(R.id.sort_relative);
        mRemoveButton = (Button) findViewById(R.id.remove_button);
        // A disabled button at half opacity is the "nothing selected" look; the remove handler and
        // onBackPressed restore exactly this pair.
        mRemoveButton.setEnabled(false);
        mRemoveButton.setAlpha((float) 0.5);

        mListView.setOnItemClickListener(OnItemClickListener);
        mListViewFileType.setOnItemClickListener(OnItemClickListenerSub);

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mFilterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // Toggles edit mode: the icon, isCancel and isCheckBoxVisible all flip together, and the
        // visible list is then redrawn with or without checkboxes.
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCancel) {
                    mEditButton.setImageResource(R.drawable.icon_edit);
                    isCancel = false;
                } else {
                    mEditButton.setImageResource(R.drawable.icon_cancel);
                    isCancel = true;
                }
                isCheckBoxVisible = !isCheckBoxVisible;

                // Modes 0 to 2 use the flat list; mode 3 only changes checkbox visibility on the
                // grouped list, because its contents do not depend on edit mode.
                if (mSortInt != 3) {
                    mListViewFileType.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    mMyDownloadAdapter.setCheckBoxVisibility(isCheckBoxVisible);

                    if (isCheckBoxVisible) {
                        mRemoveButton.setVisibility(View.VISIBLE);

                        List<File> fileList = new ArrayList<File>();
                        // In edit mode the listing goes through checkPath, which leaves out
                        // subfolders unless the current folder is inside the gallery folder, so
                        // folders can only be selected there.
                        checkPath(mExtension, mSortInt);
                        // If the listing is empty, the adapter keeps whatever sortFileList has
                        // already pushed to it.
                        if (mFiles.length > 0) {
                            for (File eFile : mFiles) {
                                fileList.add(eFile);
                            }
                            mMyDownloadAdapter.updateResults(fileList);
                        }
                    } else {
                        mRemoveButton.setVisibility(View.GONE);

                        List<File> fileList = new ArrayList<File>();
                        // Leaving edit mode relists with subfolders included again.
                        displayAllFiles(mExtension, mSortInt);
                        if (mFiles.length > 0) {
                            for (File eFile : mFiles) {
                                fileList.add(eFile);
                            }
                            mMyDownloadAdapter.updateResults(fileList);
                        }
                    }
                } else {
                    mListView.setVisibility(View.GONE);
                    mListViewFileType.setVisibility(View.VISIBLE);

                    mCustomAdapter.setCheckBoxVisibility(isCheckBoxVisible);
                    mCustomAdapter.tableViewNotifyDataChanged();

                    if (isCheckBoxVisible) {
                        mRemoveButton.setVisibility(View.VISIBLE);
                    } else {
                        mRemoveButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        mSortRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSortDialog();
            }
        });

        // Deletes every selected item from the current folder; the flat-list or grouped-list
        // selection is used depending on mSortInt.
        mRemoveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both adapters' selections are read, but only the one that matches the visible
                // list is acted on.
                selectedFile = mMyDownloadAdapter.getSelectedFile();
                selectedFileOnFileType = mCustomAdapter.getSelectedFile();
                StringBuilder sb = new StringBuilder();

                if (mSortInt != 3) {
                    if (selectedFile.size() != 0) {
                        for (Object s : selectedFile)
                            sb.append(s.toString());

                        for (int itemRemaining = 0; itemRemaining < selectedFile.size(); itemRemaining++) {
                            // Names are resolved against mPath, so a selection only deletes the
                            // intended file when it was made in the folder still on screen.
                            File deleteFile = new File(mPath + "/" + selectedFile.get(itemRemaining));
                            // For a folder, its contents, nested subfolders included, are deleted
                            // first, because File.delete returns false without throwing on a
                            // directory that still has entries.
                            if (deleteFile.isDirectory()) {
                                String[] children = deleteFile.list();
                                for (int i = 0; i < children.length; i++) {
                                    deleteRecursive(new File(deleteFile, children[i]));

                                }
                            }

                            // The result of delete is not checked: the adapter entry is removed
                            // and the button disabled whether or not the file is gone.
                            deleteFile.delete();

                            mMyDownloadAdapter.removeFile(deleteFile);
                            mRemoveButton.setEnabled(false);
                            mRemoveButton.setAlpha((float) 0.5);
                        }
                    }
                } else {
                    if (selectedFileOnFileType.size() != 0) {
                        for (Object s : selectedFileOnFileType)
                            sb.append(s.toString());

                        for (int itemRemaining = 0; itemRemaining < selectedFileOnFileType.size(); itemRemaining++) {
                            List<File> fList = new ArrayList<File>();

                            File deleteFile = new File(mPath + "/" + selectedFileOnFileType.get(itemRemaining));
                            if (deleteFile.isDirectory()) {
                                String[] children = deleteFile.list();
                                for (int i = 0; i < children.length; i++) {
                                    deleteRecursive(new File(deleteFile, children[i]));
                                }
                            }

                            // In grouped mode the same full folder removal applies.
                            deleteFile.delete();

                            mCustomAdapter.removeFile(deleteFile);
                            mCustomAdapter.removeList(fList);
                            mRemoveButton.setEnabled(false);
                            mRemoveButton.setAlpha((float) 0.5);

                            // Relists the folder with the active filter after each deletion, so the
                            // section headers match what is left in the folder.
                            checkPath(mExtension, mSortInt);
                        }
                        mCustomAdapter.tableViewNotifyDataChanged();
                    }
                }
            }
        });

        initFiles();
    }

    /**
     * Returns false at the first permission not granted; it returns true for a null context, a
     * null array or an empty array, since none of those is checked.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean deleteRecursive(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursive(child);
                }
            }
        }
        return file.delete();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
                // order in PERMISSIONS.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e("value", "Permission Granted, Now you can use local drive .");
                } else {
                    Log.e("value", "Permission Denied, You cannot use local drive .");

                }
                break;
        }
    }

    /**
     * Sets the root folder and current path, fills the flat list with the unfiltered, name-sorted
     * listing, and attaches both adapters to their ListViews.
     */
    private void initFiles() {
        mFileDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        mPath = mFileDirectory.getAbsolutePath();
        mFile = new File(mPath);
        // If the Downloads folder is missing it is created and the arrays stay unset; getFiles
        // then lists the folder again through displayAllFiles.
        if (mFile.exists()) {
            mFiles = mFile.listFiles();
            mFile1 = mFile.listFiles();
            mFile2 = mFile.listFiles();
            mFile3 = mFile.listFiles();
        } else {
            mFile.mkdirs();
            Log.e("-----MY DOWNLOAD-----", "mFileDirectory is nul!!!!!!");
        }

        // getFiles adds into mFileList, so the empty list has to exist before the call; the call
        // then returns that same list.
        mFileList = new ArrayList<File>();
        mFileList = getFiles();

        // The final flat adapter wraps mFileList, which now holds the first listing.
        mMyDownloadAdapter = new MyDownloadAdapter(this, mFileList, this);
        mListView.setAdapter(mMyDownloadAdapter);

        mCustomAdapter = new MyDownloadFileTypeAdapter(this, this);
        mListViewFileType.setAdapter(mCustomAdapter);
    }

    /**
     * Resets the filter to none and the sort to name, then copies the resulting listing into
     * mFileList and shows a toast if it is empty.
     */
    private List<File> getFiles() {
        mExtension = "";
        mSortInt = 0;
        displayAllFiles(mExtension, mSortInt);

        if (mFiles.length > 0) {
            for (File eFile : mFiles) {
                mFileList.add(eFile);
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources()
                    .getString(R.string.no_model), Toast.LENGTH_SHORT).show();
        }

        // Browsing always starts at the Downloads root, so back leaves the screen until a folder
        // is entered.
        isDirectoryFile = false;

        return mFileList;
    }

    private void showFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.activity_my_download_filter, null);

        builder.setTitle(getString(R.string.filter));
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);

        RadioButton radioButtonAll = (RadioButton) dialogLayout.findViewById(R.id.radio_all);
        RadioButton radioButtonStl = (RadioButton) dialogLayout.findViewById(R.id.radio_stl);
        RadioButton radioButton3cp = (RadioButton) dialogLayout.findViewById(R.id.radio_3cp);
        RadioButton radioButton3w = (RadioButton) dialogLayout.findViewById(R.id.radio_3w);

        // Preselects the radio button for the current filter; a string switch compares with
        // equals, so any other value leaves every button unchecked.
        switch (mExtension) {
            case ".stl":
                radioButtonStl.setChecked(true);
                break;
            case "":
                radioButtonAll.setChecked(true);
                break;
            case ".3cp":
                radioButton3cp.setChecked(true);
                break;
            case ".3w":
                radioButton3w.setChecked(true);
                break;
        }

        RadioGroup filterRadio = (RadioGroup) dialogLayout.findViewById(R.id.filter_radio);
        // Picking any option applies it and closes the dialog straight away; the dialog has only a
        // cancel button and cannot be dismissed by tapping outside.
        filterRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_all:
                        mExtension = "";
                        // "All" in edit mode goes through checkPath, so subfolders stay hidden
                        // outside the gallery folder.
                        if (isCheckBoxVisible) {
                            checkPath(mExtension, mSortInt);
                        } else {
                            displayAllFiles(mExtension, mSortInt);
                        }
                        break;
                    case R.id.radio_stl:
                        // filterFile lists only names ending in the suffix, regardless of edit
                        // mode; mExtension must be set before sortFileList runs below, because
                        // that method reads it.
                        filterFile(".stl");
                        mExtension = ".stl";
                        break;
                    case R.id.radio_3cp:
                        filterFile(".3cp");
                        mExtension = ".3cp";
                        break;
                    case R.id.radio_3w:
                        filterFile(".3w");
                        mExtension = ".3w";
                        break;
                }

                // Applies the current sort to the new mFiles and pushes the result to the visible
                // adapter.
                sortFileList(mSortInt);

                // The listener reaches the dialog through the field, which create() assigns before
                // the user can tap anything.
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
        // getButton only returns the button once the dialog has been shown, so the colour is set
        // after show().
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_buttons));
    }

    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.activity_my_download_sort, null);

        builder.setTitle(getString(R.string.sort));
        builder.setView(dialogLayout);
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.cancel, null);

        RadioButton radioButtonName = (RadioButton) dialogLayout.findViewById(R.id.radio_name);
        RadioButton radioButtonTime = (RadioButton) dialogLayout.findViewById(R.id.radio_time);
        RadioButton radioButtonSize = (RadioButton) dialogLayout.findViewById(R.id.radio_size);
        RadioButton radioButtonType = (RadioButton) dialogLayout.findViewById(R.id.radio_type);

        // Preselects the radio button for the current sort mode.
        switch (mSortInt) {
            case 0:
                radioButtonName.setChecked(true);
                break;
            case 1:
                radioButtonTime.setChecked(true);
                break;
            case 2:
                radioButtonSize.setChecked(true);
                break;
            case 3:
                radioButtonType.setChecked(true);
                break;
        }

        RadioGroup sortRadio = (RadioGroup) dialogLayout.findViewById(R.id.sort_radio);
        sortRadio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The filter is copied once so that every branch below uses the same value.
                String extension = mExtension;
                List<File> fileList = new ArrayList<File>();
                mFile = new File(mPath);
                switch (group.getCheckedRadioButtonId()) {
                    case R.id.radio_name:
                        mListView.setVisibility(View.VISIBLE);
                        mListViewFileType.setVisibility(View.GONE);

                        MyDownloadFileHelper.sortByName(mFile, mFiles, extension);
                        // mSortInt is set before relisting, because displayAllFiles and checkPath
                        // end in sortFileList, which branches on the mode it receives.
                        mSortInt = 0;
                        mMyDownloadAdapter.setCheckBoxVisibility(isCheckBoxVisible);
                        if (isCheckBoxVisible) {
                            checkPath(extension, mSortInt);
                        } else {
                            displayAllFiles(extension, mSortInt);
                        }

                        // This literal label is short-lived: sortFileList, which runs at the end
                        // of the listener, replaces it with the string resource for the mode.
                        mSortText.setText("Name");
                        break;
                    case R.id.radio_time:
                        mListView.setVisibility(View.VISIBLE);
                        mListViewFileType.setVisibility(View.GONE);

                        MyDownloadFileHelper.sortByTime(mFile, mFiles, extension);
                        mSortInt = 1;
                        mMyDownloadAdapter.setCheckBoxVisibility(isCheckBoxVisible);
                        if (isCheckBoxVisible) {
                            checkPath(extension, mSortInt);
                        } else {
                            displayAllFiles(extension, mSortInt);
                        }

                        mSortText.setText("Time");
                        break;
                    case R.id.radio_size:
                        mListView.setVisibility(View.VISIBLE);
                        mListViewFileType.setVisibility(View.GONE);

                        MyDownloadFileHelper.sortBySize(mFile, mFiles, extension);
                        mSortInt = 2;
                        mMyDownloadAdapter.setCheckBoxVisibility(isCheckBoxVisible);
                        if (isCheckBoxVisible) {
                            checkPath(extension, mSortInt);
                        } else {
                            displayAllFiles(extension, mSortInt);
                        }

                        mSortText.setText("Size");
                        break;
                    case R.id.radio_type:
                        mListView.setVisibility(View.GONE);
                        mListViewFileType.setVisibility(View.VISIBLE);

                        mCustomAdapter.setCheckBoxVisibility(isCheckBoxVisible);
                        // With no filter, sortFileType builds sections for all three types; with a
                        // filter, one section is headed by the extension string and holds the
                        // current mFiles.
                        if (extension == "") {
                            mCustomAdapter.removeList(fileList);
                            sortFileType();
                        } else {
                            MyDownloadFileHelper.sortByFileType(mFile, mFiles, extension);

                            if (mFiles.length > 0) {
                                for (File eFile : mFiles) {
                                    fileList.add(eFile);
                                }
                                mCustomAdapter.removeList(fileList);
                                mCustomAdapter.addSectionHeader(new MyDownloadFileTypeHeader(extension));
                                mCustomAdapter.addItem(fileList);
                            }
                        }
                        mCustomAdapter.tableViewNotifyDataChanged();

                        mSortInt = 3;
                        mSortText.setText("File Type");
                        break;
                }

                // sortFileList repeats the ordering for the chosen mode on mFiles, sets the
                // resource label and refreshes the flat adapter.
                sortFileList(mSortInt);

                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialog_buttons));
    }

    /**
     * Every listing path ends here: it shows the list that belongs to the mode, orders mFiles
     * through MyDownloadFileHelper against the current folder and filter, rebuilds the groups in
     * mode 3 and then refreshes the flat adapter.
     */
    private void sortFileList(int sortInt) {
        String extension = mExtension;
        List<File> fileList = new ArrayList<File>();
        // The folder object is reset to the current path, because callers may have pointed mFile
        // elsewhere.
        mFile = new File(mPath);

        switch (sortInt) {
            case 0:
                mListView.setVisibility(View.VISIBLE);
                mListViewFileType.setVisibility(View.GONE);

                MyDownloadFileHelper.sortByName(mFile, mFiles, extension);
                // The mode is written back to mSortInt; a value outside 0 to 3 matches no case and
                // only the adapter refresh at the end runs.
                mSortInt = 0;

                mSortText.setText(getResources().getString(R.string.sort_by_name));
                break;
            case 1:
                mListView.setVisibility(View.VISIBLE);
                mListViewFileType.setVisibility(View.GONE);

                MyDownloadFileHelper.sortByTime(mFile, mFiles, extension);
                mSortInt = 1;

                mSortText.setText(getResources().getString(R.string.sort_by_time));
                break;
            case 2:
                mListView.setVisibility(View.VISIBLE);
                mListViewFileType.setVisibility(View.GONE);

                MyDownloadFileHelper.sortBySize(mFile, mFiles, extension);
                mSortInt = 2;

                mSortText.setText(getResources().getString(R.string.sort_by_size));
                break;
            case 3:
                mListView.setVisibility(View.GONE);
                mListViewFileType.setVisibility(View.VISIBLE);

                // The same choice the sort dialog makes: all three groups with no filter, or one
                // section for the active extension.
                if (extension == "") {
                    mCustomAdapter.removeList(fileList);
                    sortFileType();
                } else {
                    MyDownloadFileHelper.sortByFileType(mFile, mFiles, extension);

                    if (mFiles.length > 0) {
                        for (File eFile : mFiles) {
                            fileList.add(eFile);
                        }
                        mCustomAdapter.removeList(fileList);
                        mCustomAdapter.addSectionHeader(new MyDownloadFileTypeHeader(extension));
                        mCustomAdapter.addItem(fileList);
                    }
                }
                mCustomAdapter.tableViewNotifyDataChanged();

                mSortInt = 3;
                mSortText.setText(getResources().getString(R.string.sort_by_filetype));
                break;
        }

        // The flat adapter is refreshed even in mode 3, where it is hidden. With an empty listing
        // both adapters get an empty list, so the grouped view is cleared too.
        if (mFiles.length > 0) {
            for (File eFile : mFiles) {
                fileList.add(eFile);
            }
            mMyDownloadAdapter.updateResults(fileList);
        } else {
            mMyDownloadAdapter.updateResults(fileList);
            mCustomAdapter.updateResults(fileList);
        }
    }

    /**
     * Builds the grouped view by listing the current folder three times, once per suffix (matched
     * case-insensitively), sorting each array by lowercased name and adding a header and items for
     * each non-empty group. Example: a folder with b.STL, A.stl and c.3w gives an STL section
     * [A.stl, b.STL] and a 3W section [c.3w], with no 3CP header.
     */
    private void sortFileType() {
        mFile = new File(mPath);
        mStl = new ArrayList<File>();
        m3cp = new ArrayList<File>();
        m3w = new ArrayList<File>();

        mFile1 = mFile.listFiles(new FilenameFilter() {
            public boolean accept(File file, String name) {
                return name.toLowerCase().endsWith(".stl");
            }
        });
        // Comparing lowercased names makes the order ignore case, so "A.stl" sorts before "b.STL"
        // even though uppercase letters come first in plain string order.
        Arrays.sort(mFile1, new Comparator<File>() {
            public int compare(File object1, File object2) {
                return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }
        });

        mFile2 = mFile.listFiles(new FilenameFilter() {
            public boolean accept(File file, String name) {
                return name.toLowerCase().endsWith(".3cp");
            }
        });
        Arrays.sort(mFile2, new Comparator<File>() {
            public int compare(File object1, File object2) {
                return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }
        });

        mFile3 = mFile.listFiles(new FilenameFilter() {
            public boolean accept(File file, String name) {
                return name.toLowerCase().endsWith(".3w");
            }
        });
        Arrays.sort(mFile3, new Comparator<File>() {
            public int compare(File object1, File object2) {
                return object1.getName().toLowerCase().compareTo(object2.getName().toLowerCase());
            }
        });

        // Sections are always added in the order STL, 3CP, 3W; an empty group gets no header at
        // all.
        if (mFile1.length > 0) {
            for (File eFile : mFile1) {
                mStl.add(eFile);
            }
            mCustomAdapter.addSectionHeader(new MyDownloadFileTypeHeader(getString(R.string.filter_by_stl)));
            mCustomAdapter.addItem(mStl);
        }

        if (mFile2.length > 0) {
            for (File eFile : mFile2) {
                m3cp.add(eFile);
            }
            mCustomAdapter.addSectionHeader(new MyDownloadFileTypeHeader(getString(R.string.filter_by_3cp)));
            mCustomAdapter.addItem(m3cp);
        }

        if (mFile3.length > 0) {
            for (File eFile : mFile3) {
                m3w.add(eFile);
            }
            mCustomAdapter.addSectionHeader(new MyDownloadFileTypeHeader(getString(R.string.filter_by_3w)));
            mCustomAdapter.addItem(m3w);
        }

        mCustomAdapter.tableViewNotifyDataChanged();
    }

    /**
     * In edit mode, back leaves edit mode by replaying the edit button's click handler. Otherwise
     * it clears any selection and then either climbs to the parent folder or, at the root, closes
     * the screen the default way.
     */
    @Override
    public void onBackPressed() {
        if (isCancel) {
            mEditButton.performClick();
        } else {
            // Only the checked map is cleared; the button returns to its disabled look.
            if (!mMyDownloadAdapter.getSelectedFile().isEmpty()) {
                mMyDownloadAdapter.getCheckedFile().values().clear();
                mRemoveButton.setEnabled(false);
                mRemoveButton.setAlpha((float) 0.5);
            }
            // The parent is found by cutting at the last "/": ".../Download/models" becomes
            // ".../Download".
            String pathPrevious = mPath.substring(0, mPath.lastIndexOf("/"));
            String mMyDownloadDirectory = mFileDirectory.getAbsolutePath();

            // Only inside a subfolder; at the root the default back behaviour finishes the
            // activity.
            if (isDirectoryFile) {
                mPath = pathPrevious;
                mFile = new File(mPath);
                // The parent is listed here, then listed again by the branch below that matches
                // edit mode.
                displayAllFiles(mExtension, mSortInt);

                if (isCheckBoxVisible) {
                    mRemoveButton.setVisibility(View.VISIBLE);

                    List<File> fileList = new ArrayList<File>();
                    checkPath(mExtension, mSortInt);
                    if (mFiles.length > 0) {
                        for (File eFile : mFiles) {
                            fileList.add(eFile);
                        }
                        mMyDownloadAdapter.updateResults(fileList);
                    }
                } else {
                    mRemoveButton.setVisibility(View.GONE);

                    List<File> fileList = new ArrayList<File>();
                    displayAllFiles(mExtension, mSortInt);
                    if (mFiles.length > 0) {
                        for (File eFile : mFiles) {
                            fileList.add(eFile);
                        }
                        mMyDownloadAdapter.updateResults(fileList);
                    }
                }

                // isDirectoryFile is cleared only when the parent is the Downloads root, so nested
                // folders are climbed one level per press. Example: from root/A/B, the first back
                // goes to A and stays in folder mode; the second goes to the root and clears the
                // flag.
                if (mMyDownloadDirectory.equals(pathPrevious)) {
                    isDirectoryFile = false;
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Flat-list clicks: a folder is entered if it has something to show, and a model file is
     * handed on to the screen that matches its type.
     */
    private AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            File file = (File) mListView.getItemAtPosition(i);
            mFiles = file.listFiles();
            List<File> fileList = new ArrayList<File>();

            String fileName = file.getName();
            // A folder is entered only if it contains at least one model file or subfolder;
            // otherwise mPath is restored and a toast is shown.
            if (file.isDirectory()) {
                // mPath is updated before the listing, so later deletions and back presses work
                // relative to the new folder.
                mPath = String.valueOf(file);
                mFile = new File(mPath);
                mFiles = mFile.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        return file.getName().toLowerCase().endsWith(".stl")
                                || file.getName().toLowerCase().endsWith(".3w")
                                || file.getName().toLowerCase().endsWith(".3cp")
                                || file.isDirectory();
                    }
                });

                if (mFiles.length > 0) {
                    for (File eFile : mFiles) {
                        fileList.add(eFile);
                    }

                    isDirectoryFile = true;

                    // A new adapter is built for each folder entered, so the adapter that
                    // onBackPressed and the remove handler use is this one from now on.
                    mMyDownloadAdapter = new MyDownloadAdapter(getApplicationContext(), fileList, MyDownloadActivity.this);
                    mListView.setAdapter(mMyDownloadAdapter);
                    sortFileList(mSortInt);
                } else {
                    // The folder turned out empty, so mPath is cut back to its parent, undoing the
                    // assignment above.
                    mPath = mPath.substring(0, mPath.lastIndexOf("/"));
                    Toast.makeText(getApplicationContext(), getResources()
                            .getString(R.string.no_3d_files_on_this_folder), Toast.LENGTH_SHORT).show();
                }
            } else {
                // .stl files go to Configs as ready to slice, with the print slot cleared, and
                // open the slice/3D viewer screen; .3cp and .3w go as ready to print and open
                // printer selection; any other file does nothing.
                if (fileName.toLowerCase().endsWith(".stl")) {
                    Configs.saveReadyToSliceFile(file, file.getName());
                    Configs.saveReadyToPrintFile(null, file.getName());

                    Intent i2 = new Intent(getApplicationContext(), SliceAnd3DViewerActivity.class);
                    startActivityForResult(i2, REQ_MYDOWNLOAD);
                } else if (fileName.toLowerCase().endsWith(".3cp") || fileName.toLowerCase().endsWith(".3w")) {

                    Configs.saveReadyToSliceFile(null, file.getName());
                    Configs.saveReadyToPrintFile(file, file.getName());

                    Intent i2 = new Intent(getApplicationContext(), FileSelectPrinterActivity.class);
                    startActivityForResult(i2, REQ_MYDOWNLOAD);
                }
            }
        }
    };

    /**
     * Grouped-list clicks follow the same routing by extension; the groups hold only files, so
     * there is no folder branch.
     */
    private AdapterView.OnItemClickListener OnItemClickListenerSub = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> a, View v, int i, long id) {
            File file = (File) mListViewFileType.getItemAtPosition(i);
            String fileName = file.getName();
            if (fileName.toLowerCase().endsWith(".stl")) {

                Configs.saveReadyToSliceFile(file, file.getName());
                Configs.saveReadyToPrintFile(null, file.getName());

                Intent i2 = new Intent(getApplicationContext(), SliceAnd3DViewerActivity.class);
                startActivityForResult(i2, REQ_MYDOWNLOAD);
            } else if (fileName.toLowerCase().endsWith(".3cp") || fileName.toLowerCase().endsWith(".3w")) {

                Configs.saveReadyToSliceFile(null, file.getName());
                Configs.saveReadyToPrintFile(file, file.getName());

                Intent i2 = new Intent(getApplicationContext(), FileSelectPrinterActivity.class);
                startActivityForResult(i2, REQ_MYDOWNLOAD);
            }
        }
    };

    /**
     * Inside the gallery folder of Downloads, or any path that starts with it, the listing
     * includes subfolders; anywhere else only model files are listed, so edit mode cannot select
     * folders there.
     */
    public void checkPath(String ext, int sort) {
        mGalleryPath = mFileDirectory.getAbsolutePath() + "/XYZ gallery";

        if (mPath.startsWith(mGalleryPath)) {
            displayAllFiles(ext, sort);
        } else {
            displayFileTypes(ext, sort);
        }
    }

    /**
     * Lists only names that end with the suffix; it does not call sortFileList, so the caller must
     * order and push the result itself.
     */
    private void filterFile(final String ext) {
        mFile = new File(mPath);
        mFiles = mFile.listFiles(new FilenameFilter() {
            public boolean accept(File file, String name) {
                return name.toLowerCase().endsWith(ext);
            }
        });
    }

    /**
     * With no filter it lists the three model types plus all subfolders; with a filter it lists
     * only names ending in the suffix, then passes the result to sortFileList.
     */
    public void displayAllFiles(String ext, int sort) {
        mFile = new File(mPath);

        if (ext.equalsIgnoreCase("")) {
            mFiles = mFile.listFiles(new FileFilter() {
                public boolean accept(File file) {
                    return file.getName().toLowerCase().endsWith(".stl")
                            || file.getName().toLowerCase().endsWith(".3cp")
                            || file.getName().toLowerCase().endsWith(".3w")
                            || file.isDirectory();
                }
            });
        } else {
            mFiles = mFile.listFiles(new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.toLowerCase().endsWith(ext);
                }
            });
        }

        if (mFiles == null) {
            mFiles = new File[0];
        }

        sortFileList(sort);
    }

    /**
     * Same as displayAllFiles except that with no filter subfolders are left out, so only model
     * files can appear.
     */
    public void displayFileTypes(String ext, int sort) {
        mFile = new File(mPath);

        if (ext.equalsIgnoreCase("")) {
            mFiles = mFile.listFiles(new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.toLowerCase().endsWith(".stl")
                            || name.toLowerCase().endsWith(".3cp")
                            || name.toLowerCase().endsWith(".3w");
                }
            });
        } else {
            mFiles = mFile.listFiles(new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.toLowerCase().endsWith(ext);
                }
            });
        }

        if (mFiles == null) {
            mFiles = new File[0];
        }

        sortFileList(sort);
    }

    /**
     * Relists the current folder with the current filter and sort whenever the screen returns, so
     * changes made by a launched screen show up; it also runs right after onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String ext = mExtension;
        int sort = mSortInt;

        if (isCheckBoxVisible) {
            checkPath(ext, sort);
        } else {
            displayAllFiles(ext, sort);
        }
    }

    /**
     * A RESULT_OK from either launched screen closes this one with RESULT_OK and an empty intent;
     * any other result is only logged, and browsing continues.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d(TAG, "requestCode: " + requestCode +", resultCode: " + resultCode);

        if ((requestCode == REQ_MYDOWNLOAD) && resultCode == RESULT_OK) {
            Intent i = new Intent();
            setResult(RESULT_OK, i);
            finish();
        }
    }
}
