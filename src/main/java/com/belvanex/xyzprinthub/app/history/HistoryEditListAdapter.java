/*
 * Lists print history records with a checkbox on each row, so the user can pick several records.
 * Checked state is kept twice: in a boolean array indexed by position, which redraws the
 * checkboxes, and in a map keyed by record id, which getSelectedRecord reads to return the chosen
 * ids. setListData must be called first, because it sizes the array. After each checkbox toggle,
 * the registered listener's onCheckClick is called.
 */
package com.belvanex.xyzprinthub.app.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.xyzprinthub.R;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class HistoryEditListAdapter extends RecyclerView.Adapter<HistoryEditListAdapter.ViewHolder> {

    private List<PrintRecord> mData;
    private OnItemClickListener mListener;
    private Context mContext;
    /**
     * One entry per row, created by setListData. onBindViewHolder reads it to restore a recycled
     * row's checkbox.
     */
    private boolean[] checkboxState = null;
    /**
     * Keyed by PrintRecord id, so it holds ids, not positions. A later setListData call clears it,
     * and unchecked ids stay in it with the value false.
     */
    private HashMap<Integer, Boolean> checkedRecord = new HashMap<>();

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mFileName;
        public TextView mFilePrinter;
        public TextView mFileFilament;
        public TextView mFileDate;
        public ImageView mFileThumbnail;
        public RelativeLayout mRelative;
        public CheckBox mCheckBox;

        public ViewHolder(View itemView) {
            super(itemView);
            mFileName = (TextView) itemView.findViewById(R.id.file_name);
            mFilePrinter = (TextView) itemView.findViewById(R.id.file_printer);
            mFileFilament = (TextView) itemView.findViewById(R.id.file_filament);
            mFileDate = (TextView) itemView.findViewById(R.id.file_date);
            mFileThumbnail = (ImageView) itemView.findViewById(R.id.file_thumbnail);
            mRelative = (RelativeLayout) itemView.findViewById(R.id.file_relative);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.histiory_checkbox);
        }
    }

    public interface OnItemClickListener {
        void onCheckClick();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_history_list_edit_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The context is taken from the parent, so it stays null until the first row is created.
        mContext = parent.getContext();

        return holder;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        holder.mFileName.setText(mData.get(position).getFilename());
        holder.mFilePrinter.setText
                (PrinterType.getPrinterTypeFromSerialNumber(mData.get(position).getPrinterSN()));
        holder.mFileFilament.setText
                (FilamentInfo.getFilamentNameByType(mData.get(position).getMaterialType()));
        // Shows the print time as, for example, "2020/03/05 14:07:09", with a 24-hour clock.
        holder.mFileDate.setText(DateFormat.format
                ("yyyy/MM/dd HH:mm:ss", mData.get(position).getPrintDateTime()).toString());
        // Rebinding restores the saved state, so a recycled view does not show a checkmark left
        // over from another row.
        holder.mCheckBox.setChecked(checkboxState[position]);

        // An empty thumbnail path, or a path whose file no longer exists, both fall back to the
        // placeholder image.
        if (mData.get(position).getThumbnail().compareTo("") != 0)
        {
            if (new File(mData.get(position).getThumbnail()).exists())
            {
                holder.mFileThumbnail.setImageBitmap
                        (BitmapFactory.decodeFile(mData.get(position).getThumbnail()));
            }
            else {
                holder.mFileThumbnail.setImageResource(R.drawable.pic_no_models);
            }
        }
        else {
            holder.mFileThumbnail.setImageResource(R.drawable.pic_no_models);
        }

        holder.mRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A tap anywhere on the row is forwarded to the checkbox, so the checkbox listener
                // below handles both kinds of tap.
                v.findViewById(R.id.histiory_checkbox).performClick();
            }
        });

        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                CheckBox selectedCheckBox = (CheckBox)v;

                if (selectedCheckBox.isChecked())
                {
                    // Updates both stores: the array for redraws and the id map for
                    // getSelectedRecord.
                    checkboxState[position] = true;
                    isChecked(position, true);
                }
                else {
                    checkboxState[position] = false;
                    isChecked(position, false);
                }

                // The call is not guarded, so setOnItemClickListener must be called before any
                // checkbox is clicked.
                mListener.onCheckClick();
            }
        });

        Log.d("HistoryEditListAdapter", "index: " + position);
    }

    @Override
    public int getItemCount() {
        return (mData == null) ? 0 : mData.size();
    }

    public void setListData(List<PrintRecord> data) {
        mData = data;
        // Every row starts unchecked, and the array must match the list's size.
        checkboxState = new boolean[mData.size()];
        checkedRecord.clear();
    }

    private void isChecked(int index, boolean isChecked)
    {
        checkedRecord.put(mData.get(index).getId(), isChecked);
    }

    /**
     * Returns the ids of all records whose last recorded state is checked, in the map's iteration
     * order. If no checkbox has been checked, the list is empty.
     */
    public LinkedList<Integer> getSelectedRecord()
    {
        LinkedList<Integer> selectedRecord = new LinkedList<>();

        for (HashMap.Entry entry: checkedRecord.entrySet())
        {
            if ((boolean)entry.getValue())
            {
                selectedRecord.add((int)entry.getKey());
            }
        }

        return selectedRecord;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Splits seconds into days, hours and minutes. For example, 90061 gives "01d 01h 01m", 3700
     * gives "00d 01h 01m", and 300 gives "00h 05m". The day field appears whenever days or hours
     * are nonzero.
     */
    private String DaysTimeFormat(int sec) {
        int min = sec / 60 % 60;
        int hour = sec / 3600 % 24;
        int day = sec / 86400;

        return (day > 0 || hour > 0) ? String.format("%02dd %02dh %02dm", day, hour, min)
                : String.format("%02dh %02dm", hour, min);
    }
}
