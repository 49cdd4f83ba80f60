/*
 * Renders a sectioned list in which header entries and file entries share one list, and the index
 * of each header is recorded so every row is drawn either as a header label or as a file row. File
 * rows format their name, date, size and icon the same way MyDownloadAdapter does and store
 * checkbox state in that class's static map, so selections carry across both lists. Callers build
 * sections by calling addSectionHeader and then addItem for each group, in display order, and then
 * call tableViewNotifyDataChanged. addItem, addSectionHeader, removeFile and setCheckBoxVisibility
 * do not refresh the list on their own.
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
import com.belvanex.xyzprinthub.unit.MyDownloadFileHelper;
import com.belvanex.xyzprinthub.unit.MyDownloadFileTypeHeader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class MyDownloadFileTypeAdapter extends BaseAdapter {

    /**
     * The view type values must lie in 0..getViewTypeCount()-1, which is the range the platform
     * list requires.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;
    private Context mContext;
    private boolean mShowCheck;
    /**
     * Holds plain files and header entries mixed in display order.
     */
    private List<File> mFile = new ArrayList<File>();
    /**
     * Indexes into mFile of the header entries, used for each lookup in getItemViewType.
     */
    private TreeSet<Integer> mSectionHeader = new TreeSet<Integer>();

    private boolean[] checkboxState = null;
    private MyDownloadActivity mParentActivity;

    public MyDownloadFileTypeAdapter(Context context, MyDownloadActivity activity) {
        super();
        mContext = context;
        mParentActivity = activity;
    }

    /**
     * Files added here fall under the most recently added header.
     */
    public void addItem(List<File> mFileName) {
        mFile.addAll(mFileName);
    }

    public void addSectionHeader(MyDownloadFileTypeHeader ext) {
        mFile.add(ext);
        // Records the index the header has just taken: a header added first sits at 0, three files
        // then fill 1–3, and the next header sits at 4.
        mSectionHeader.add(mFile.size() - 1);

    }

    @Override
    public int getItemViewType(int position) {

        return mSectionHeader.contains(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }

    /**
     * Both lists always end empty, whatever deletedList holds, so the sections must be rebuilt
     * afterwards.
     */
    public void removeList(List<File> deletedList) {
        mFile.removeAll(deletedList);
        mFile.clear();
        mSectionHeader.clear();

    }

    @Override
    public int getCount() {
        return mFile.size();
    }

    @Override
    public Object getItem(int position) {
        return mFile.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String date = null;
        String size;
        int rowType = getItemViewType(position);

        ViewHolder viewHolder;
        // With two view types, a recycled convertView always comes from a row of the same type, so
        // its cached holder fits rowType.
        if (convertView == null) {

            viewHolder = new ViewHolder();
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = View.inflate(mContext, R.layout.activity_my_download_file_type_list, null);
                    viewHolder.mFileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
                    viewHolder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
                    viewHolder.mFileCreationDate = (TextView) convertView.findViewById(R.id.file_date);
                    viewHolder.mFileSize = (TextView) convertView.findViewById(R.id.file_size);
                    viewHolder.mFileCheckbox = (CheckBox) convertView.findViewById(R.id.filetype_checkbox);
                    viewHolder.mFileRelative = (RelativeLayout) convertView.findViewById(R.id.filetype_relative);
                    break;

                case TYPE_HEADER:
                    convertView = View.inflate(mContext, R.layout.my_download_header, null);
                    viewHolder.mFileHeader = (TextView) convertView.findViewById(R.id.text_header);
                    break;

            }
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();

        }

        if (rowType == TYPE_ITEM) {
            String file_name = mFile.get(position).getName();
            // Keeps the full name when the only dot is at index 0, and otherwise cuts only the
            // last extension.
            if (file_name.indexOf(".") > 0) {
                file_name = file_name.substring(0, file_name.lastIndexOf("."));
            }

            String d = String.valueOf(new Date(mFile.get(position).lastModified()));

            // Parses Date.toString output and reformats it as MM/dd/yyyy; on a parse failure date
            // stays null.
            SimpleDateFormat ds = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.ENGLISH);
            try {
                Date stdDate = ds.parse(d);
                date = new SimpleDateFormat("MM/dd/yyyy").format(stdDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            float f = (float) mFile.get(position).length();
            // Decimal units: 750000 bytes gives "750 KB" and 3200000 gives "3.20 MB".
            if (f < 1000000f) {
                size = String.format("%.0f KB", f / 1000f);
            } else {
                size = String.format("%.2f MB", f / 1000000f);

            }

            if (mShowCheck) {
                viewHolder.mFileCheckbox.setVisibility(View.VISIBLE);
                viewHolder.mFileRelative.setVisibility(View.VISIBLE);

            } else {
                viewHolder.mFileCheckbox.setVisibility(View.GONE);
                viewHolder.mFileRelative.setVisibility(View.GONE);

            }

            final File fileItem = mFile.get(position);


            // A new all-false array clears the reused checkbox first; the shared map restores the
            // real state further down.
            checkboxState = new boolean[mFile.size()];
            if (checkboxState != null) {
                viewHolder.mFileCheckbox.setChecked(checkboxState[position]);
            }

            // onClick sees the already toggled state, writes it to the shared map, and then sets
            // the remove button from every selection in that map.
            viewHolder.mFileCheckbox.setOnClickListener(new View.OnClickListener() {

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
                    if (getSelectedFile().isEmpty()) {
                        mParentActivity.mRemoveButton.setAlpha(0.5f);
                        mParentActivity.mRemoveButton.setEnabled(false);
                    } else {
                        mParentActivity.mRemoveButton.setAlpha(1.0f);
                        mParentActivity.mRemoveButton.setEnabled(true);
                    }
                }
            });

            final ViewHolder finalViewHolder = viewHolder;
            // Forwards row taps to the checkbox so both go through the listener above.
            viewHolder.mFileRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    finalViewHolder.mFileCheckbox.performClick();
                }
            });

            // Reads the selection map owned by MyDownloadAdapter; a file that was never clicked
            // has no entry and stays unchecked.
            if (MyDownloadAdapter.getCheckedFile().get(fileItem) != null) {
                viewHolder.mFileCheckbox.setChecked((MyDownloadAdapter.getCheckedFile().get(fileItem)).booleanValue());
            }


            // Unlike MyDownloadAdapter there is no thumbnail lookup, so every other name gets the
            // folder icon.
            if (mFile.get(position).getName().toLowerCase().endsWith(".stl")) {
                viewHolder.mFileIcon.setImageResource(R.drawable.icon_stl);
            } else if (mFile.get(position).getName().toLowerCase().endsWith(".3cp")) {
                viewHolder.mFileIcon.setImageResource(R.drawable.icon_scp);

            } else if (mFile.get(position).getName().toLowerCase().endsWith(".3w")) {
                viewHolder.mFileIcon.setImageResource(R.drawable.icon_3_w);
            } else {
                viewHolder.mFileIcon.setImageResource(R.drawable.icon_folder);
            }

            viewHolder.mFileCheckbox.setTag(fileItem);


            viewHolder.mFileName.setText(file_name);
            viewHolder.mFileCreationDate.setText(date);
            viewHolder.mFileSize.setText(size);

        } else {
            if (rowType == TYPE_HEADER) {
                // The header label comes from MyDownloadFileHelper.getExtensionName applied to the
                // header entry's name.
                String ext_name = MyDownloadFileHelper.getExtensionName(mFile.get(position).getName());
                viewHolder.mFileHeader.setText(ext_name);
            }
        }

        return convertView;
    }

    /**
     * Replaces the list but keeps mSectionHeader, so the new list must put its headers at the same
     * indexes.
     */
    public void updateResults(List<File> file) {
        mFile = file;
        notifyDataSetChanged();
    }


    /**
     * Does not refresh by itself; the new visibility appears once tableViewNotifyDataChanged or
     * updateResults runs.
     */
    public void setCheckBoxVisibility(Boolean showCheckBoxes) {
        mShowCheck = showCheckBoxes;
    }

    /**
     * Position must point at a file row, since the stored key is whatever entry sits at that
     * index.
     */
    public void isChecked(int position, boolean isChecked) {

            MyDownloadAdapter.getCheckedFile().put(mFile.get(position), isChecked);
    }

    /**
     * Lists the names of every file marked true in the shared map, including files checked in
     * MyDownloadAdapter.
     */
    public LinkedList<String> getSelectedFile() {
        LinkedList<String> dataName = new LinkedList<String>();
        for (Map.Entry<File, Boolean> entry : MyDownloadAdapter.getCheckedFile().entrySet()) {
            if (entry.getValue()) {
                dataName.add(entry.getKey().getName());
            }
        }
        return dataName;
    }

    /*
     * use the file to remove the file.
     */
    public void removeFile(File file) {
        // Shifts the later indexes in mSectionHeader but does not refresh the list; the caller
        // follows up with tableViewNotifyDataChanged.
        int index = mFile.indexOf(file);
        if (mFile.remove(file)) {        //remove the data from file list
            TreeSet<Integer> shifted = new TreeSet<Integer>();
            for (Integer header : mSectionHeader) {
                if (header < index) {
                    shifted.add(header);
                } else if (header > index) {
                    shifted.add(header - 1);
                }
            }
            mSectionHeader = shifted;
        }

    }
    /**
     * Lets callers batch several add or remove calls and redraw once.
     */
    public void tableViewNotifyDataChanged(){

        notifyDataSetChanged();
    }

    /**
     * File rows fill every field except mFileHeader; header rows fill only mFileHeader.
     */
    static class ViewHolder {
        public ImageView mFileIcon;
        public TextView mFileName;
        public TextView mFileCreationDate;
        public TextView mFileSize;
        public CheckBox mFileCheckbox;
        public TextView mFileHeader;
        public RelativeLayout mFileRelative;
    }

}
