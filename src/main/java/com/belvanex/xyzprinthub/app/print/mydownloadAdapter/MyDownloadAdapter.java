/*
 * Binds a list of File objects to rows that show the name without its extension, the last-modified
 * date as MM/dd/yyyy, the size in KB or MB, an icon chosen by extension, and an optional checkbox.
 * Checkbox state is kept in one static map keyed by File, which MyDownloadFileTypeAdapter also
 * reads and writes, so a selection made in either list shows up in both. Each checkbox click
 * writes to that map and then scans all of it, enabling the parent activity's remove button when
 * any entry is true and dimming it otherwise.
 */
package com.belvanex.xyzprinthub.app.print.mydownloadAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.app.print.MyDownloadActivity;
import com.belvanex.xyzprinthub.webapi.download.DownloadImageTask;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MyDownloadAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference, so removeFile and updateResults act on the list the
     * activity passed in.
     */
    private List<File> mFileList;
    private Context mContext;
    private boolean mShowCheckBoxes;
    private boolean[] checkboxState = null;
    private FileHolder fileHolder = null;
    private MyDownloadActivity mParentActivity;
    /**
     * Maps each file ever clicked to its last checked state; this class only adds or overwrites
     * entries, so unchecked files stay in the map with false.
     */
    private static HashMap<File, Boolean> checkedFile = new HashMap<File, Boolean>();


    public MyDownloadAdapter(Context context, List<File> myDownloadFiles, MyDownloadActivity activity) {

        super();
        mFileList = myDownloadFiles;
        mContext = context;
        mParentActivity = activity;
    }

    /**
     * Returns the live map, not a copy, so writes from the other adapter land in the same
     * selection set.
     */
    public static HashMap<File, Boolean> getCheckedFile(){
        return checkedFile;
    }

    @Override
    public int getCount() {
        return mFileList.size();

    }


    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        notifyDataSetChanged();
        // Inflates and looks up child views only when no recycled row is offered, and caches them
        // in the row's tag for later calls.
        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.activity_my_download_list_item, null);
            fileHolder = new FileHolder();
            fileHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            fileHolder.mFileThumbnail = (ImageView) convertView.findViewById(R.id.file_thumbnail);
            fileHolder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            fileHolder.mFileDate = (TextView) convertView.findViewById(R.id.file_date);
            fileHolder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
            fileHolder.mCheckBox = (CheckBox) convertView.findViewById(R.id.file_checkbox);
            fileHolder.mRelative = (RelativeLayout) convertView.findViewById(R.id.file_relative);
            convertView.setTag(fileHolder);

        } else {
            fileHolder = (FileHolder) convertView.getTag();
        }
        String file_name = mFileList.get(position).getName();
        String date = null;
        String size ;
        // A dot at index 0 (a name like ".hidden") leaves the name whole; otherwise only the last
        // extension is cut, so "part.v2.stl" shows as "part.v2".
        if (file_name.indexOf(".") > 0) {
            file_name = file_name.substring(0, file_name.lastIndexOf("."));
        }

        // find the date
        String d = String.valueOf(new Date(mFileList.get(position).lastModified()));

        // Date.toString output is parsed back in English and reformatted as MM/dd/yyyy; if parsing
        // throws, date stays null and the date text is set to null.
        SimpleDateFormat ds = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.ENGLISH);
        try {
            Date stdDate = ds.parse(d);
            date = new SimpleDateFormat("MM/dd/yyyy").format(stdDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //finish find the date

        //find the size
        float f = (float) mFileList.get(position).length();

        // Uses decimal units: 512000 bytes gives "512 KB", 2500000 gives "2.50 MB", and 999999
        // rounds to "1000 KB".
        if (f < 1000000f) {
            size = String.format("%.0f KB", f / 1000f);
        } else {
            size = String.format("%.2f MB", f / 1000000f);
        }
        //finish find the size

        //find the thumbnail
        fileHolder.mFileIcon.setImageResource(R.drawable.icon_folder);
        fileHolder.mFileThumbnail.setVisibility(View.GONE);

        String jpgFile = mFileList.get(position).getName();
        // Looks for "<name>.jpg" inside a directory at the item's own path; it is only consulted
        // when the name is not .stl, .3cp or .3w.
        File fileMASK = new File(mFileList.get(position).getAbsolutePath() + "/" + jpgFile + ".jpg");

        // The name is lowercased, so ".STL" and ".stl" both get the STL icon.
        if (mFileList.get(position).getName().toLowerCase().endsWith(".stl")) {
            fileHolder.mFileIcon.setImageResource(R.drawable.icon_stl);
        } else if (mFileList.get(position).getName().toLowerCase().endsWith(".3cp")) {
            fileHolder.mFileIcon.setImageResource(R.drawable.icon_scp);
        } else if (mFileList.get(position).getName().toLowerCase().endsWith(".3w")) {
            fileHolder.mFileIcon.setImageResource(R.drawable.icon_3_w);
        } else {

            if (fileMASK.exists()) {
                //setPic from local one
                String jpgDir = String.valueOf(fileMASK);
                new DownloadImageTask(fileHolder.mFileThumbnail, jpgDir);
                fileHolder.mFileThumbnail.setVisibility(View.VISIBLE);
            } else {
                fileHolder.mFileIcon.setImageResource(R.drawable.icon_folder);
                fileHolder.mFileThumbnail.setVisibility(View.GONE);

            }

        }

        // The row area is shown and hidden together with the checkbox because it forwards taps to
        // it.
        if (mShowCheckBoxes) {
            fileHolder.mCheckBox.setVisibility(View.VISIBLE);
            fileHolder.mRelative.setVisibility(View.VISIBLE);

        } else {
            fileHolder.mCheckBox.setVisibility(View.GONE);
            fileHolder.mRelative.setVisibility(View.GONE);

        }


        final File fileItem = mFileList.get(position);

        // A fresh all-false array is made on every call, so the recycled checkbox is first
        // cleared; the remembered state is applied from checkedFile further down.
        checkboxState = new boolean[mFileList.size()];
        if (checkboxState != null) {
            fileHolder.mCheckBox.setChecked(checkboxState[position]);

        }
        // By the time onClick runs the box has already toggled, so isChecked() gives the new state
        // that is written to the map.
        fileHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckBox cb = (CheckBox) v;
                if (cb.isChecked()) {
                    checkboxState[position] = true;
                    isChecked(position, true);

                } else {
                    checkboxState[position] = false;
                    isChecked(position, false);

                }
                // getSelectedFile scans the whole shared map, so files checked in the other
                // adapter also keep the button enabled.
                if (getSelectedFile().isEmpty()) {
                    mParentActivity.mRemoveButton.setAlpha(0.5f);
                    mParentActivity.mRemoveButton.setEnabled(false);
                } else {
                    mParentActivity.mRemoveButton.setAlpha(1.0f);
                    mParentActivity.mRemoveButton.setEnabled(true);
                }
            }
        });

        final FileHolder finalFileHolder = fileHolder;
        // performClick toggles the checkbox and runs its listener, so a tap on the row goes
        // through the same selection logic as a tap on the box.
        fileHolder.mRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finalFileHolder.mCheckBox.performClick();
            }
        });

        // A null entry means the file was never clicked, and the box stays unchecked.
        if (checkedFile.get(fileItem) != null) {
            fileHolder.mCheckBox.setChecked((checkedFile.get(fileItem)).booleanValue());
        }

        fileHolder.mCheckBox.setTag(fileItem);

        fileHolder.mFileName.setText(file_name);
        fileHolder.mFileDate.setText(date);
        fileHolder.mFileSize.setText(size);


        return convertView;
    }


    public void updateResults(List<File> list) {
        mFileList = list;
        notifyDataSetChanged();

    }

    public void setCheckBoxVisibility(Boolean showCheckBoxes) {
        mShowCheckBoxes = showCheckBoxes;
        notifyDataSetChanged();
    }

    /**
     * File.equals compares pathnames, so the same path selected from either adapter updates one
     * entry.
     */
    public void isChecked(int position, boolean isChecked) {
        checkedFile.put(mFileList.get(position), isChecked);
    }

    /**
     * Collects bare names only, in HashMap order; two checked files with the same name in
     * different directories give two equal strings.
     */
    public LinkedList<String> getSelectedFile() {
        LinkedList<String> dataName = new LinkedList<String>();
        for (Map.Entry<File, Boolean> entry : checkedFile.entrySet()) {
            if (entry.getValue()) {
                dataName.add(entry.getKey().getName());
            }
        }
        return dataName;
    }

    /**
     * use the file to remove the file.
     */
    public void removeFile(File file) {
        // List.remove(Object) drops the first equal entry; the file's entry in checkedFile is left
        // unchanged.
        mFileList.remove(file);        //remove the data from file list
        notifyDataSetChanged();
    }

    static class FileHolder {
        public ImageView mFileIcon;
        public ImageView mFileThumbnail;
        public TextView mFileName;
        public TextView mFileDate;
        public TextView mFileSize;
        public CheckBox mCheckBox;
        public RelativeLayout mRelative;
    }

}
