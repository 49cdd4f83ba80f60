/*
 * Lists print history records as rows showing file name, printer type, filament, print time and
 * thumbnail. setListData supplies the records, and an empty list is shown until it is called.
 * Tapping a row reports its position to the registered listener's onItemClick.
 */
package com.belvanex.xyzprinthub.app.history;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvanex.dashboard.history.PrintRecord;
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.xyzprinthub.R;

import java.io.File;
import java.util.List;

public class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, so its order is the row order on screen.
     */
    private List<PrintRecord> mData;
    private OnItemClickListener mListener;
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mFileName;
        public TextView mFilePrinter;
        public TextView mFileFilament;
        public TextView mFileDate;
        public ImageView mFileThumbnail;
        public RelativeLayout mRelative;

        public ViewHolder(View itemView) {
            super(itemView);
            mFileName = (TextView) itemView.findViewById(R.id.file_name);
            mFilePrinter = (TextView) itemView.findViewById(R.id.file_printer);
            mFileFilament = (TextView) itemView.findViewById(R.id.file_filament);
            mFileDate = (TextView) itemView.findViewById(R.id.file_date);
            mFileThumbnail = (ImageView) itemView.findViewById(R.id.file_thumbnail);
            mRelative = (RelativeLayout) itemView.findViewById(R.id.file_relative);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
        void onPrintClick(int index);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_history_list_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // The context is taken from the parent, so it stays null until the first row is created.
        mContext = parent.getContext();

        return holder;
    }

    @SuppressLint( "ResourceAsColor")
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.mFileName.setText(mData.get(position).getFilename());
        // The printer type text is derived from the record's printer serial number, and the
        // filament name from its material type code.
        holder.mFilePrinter.setText(PrinterType.getPrinterTypeFromSerialNumber( mData.get(position).getPrinterSN()));
        holder.mFileFilament.setText(FilamentInfo.getFilamentNameByType(mData.get(position).getMaterialType()));
        holder.mFileDate.setText(DateFormat.format("yyyy/MM/dd HH:mm:ss", mData.get(position).getPrintDateTime()).toString());

        // The real thumbnail is decoded only when the path is non-empty and the file still exists.
        // Otherwise the placeholder image is shown.
        if (mData.get(position).getThumbnail().compareTo("") != 0) {
            if (new File( mData.get(position).getThumbnail()).exists())
                holder.mFileThumbnail.setImageBitmap( BitmapFactory.decodeFile( mData.get(position).getThumbnail()));
            else
                holder.mFileThumbnail.setImageResource(R.drawable.pic_no_models);
        }
        else
            holder.mFileThumbnail.setImageResource(R.drawable.pic_no_models);

        holder.mRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a listener is registered. The index passed is the
                // position captured when this row was bound.
                if (mListener != null)
                    mListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns zero rows before setListData is called, so nothing is bound against a null list.
        return (mData == null) ? 0 : mData.size();
    }

    public void setListData(List<PrintRecord> data){
        mData = data;
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        mListener = listener;
    }

    /**
     * Splits seconds into days, hours and minutes. For example, 90061 gives "01d 01h 01m", while
     * 300 has no days or hours and gives "00h 05m".
     */
    private String DaysTimeFormat(int sec) {
        int min = sec / 60 % 60;
        int hour = sec / 3600 % 24;
        int day = sec / 86400;

        return (day > 0 || hour > 0) ? String.format("%02dd %02dh %02dm", day, hour, min) : String.format("%02dh %02dm", hour, min);
    }
}
