/*
 * Lists discovered printers, marks the chosen one with an icon and a grey background, and lets the
 * user pick an online printer. Tapping an online row stores that printer through
 * PrinterController.saveXyzPrinter before telling the listener the position, so the listener can
 * read the new choice at once.
 */
package com.belvanex.dashboard.control;

import android.annotation.SuppressLint;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.service.discovery.result.XyzPrinter;

import java.util.List;

public class PrinterListAdapter extends RecyclerView.Adapter<PrinterListAdapter.ViewHolder> {

    /**
     * Only onItemClick is called by this adapter.
     */
    public interface OnItemClickListenr {
        void onItemClick(int position);

        void onWhatEverClick(int position);

        void onDeleteClick(int position);
    }

    private List<XyzPrinter> mData;
    private OnItemClickListenr mListener;
    public XyzPrinter mCurrentPrinter;

    /**
     * Also captures the chosen printer at this moment; a later change shows up only after this is
     * called again.
     */
    public void setXyzprinter(List<XyzPrinter> data) {
        mData = data;
        mCurrentPrinter = PrinterController.getXyzPrinter();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_printer_list_adapter, parent, false);
        return new ViewHolder(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextPrinterName.setText(mData.get(position).printerName);
        holder.mTextPrinterType.setText(mData.get(position).printerType);

        // Printers are compared by serial number, so every serialNumber must be non-null. The
        // online branch runs after this one and sets the background again, so an offline chosen
        // printer ends with PrinterListsubGray and is made non-clickable.
        holder.mImgUseIP.setVisibility(View.GONE);
        if (mCurrentPrinter != null) {
            if (mData.get(position).serialNumber.equals(mCurrentPrinter.serialNumber)) {
                holder.mImgUseIP.setVisibility(View.VISIBLE);
                holder.mlayoutPrinterList.setBackgroundResource(R.color.PrinterListGray);

            }
            if (mData.get(position).online) {
                holder.mlayoutPrinterList.setBackgroundResource(R.color.PrinterListGray);

            } else {
                holder.mlayoutPrinterList.setBackgroundResource(R.color.PrinterListsubGray);
                holder.itemView.setClickable(false);
            }
        } else {
            if (mData.get(position).online) {
                holder.mlayoutPrinterList.setBackgroundResource(R.color.PrinterListGray);

            } else {
                holder.mlayoutPrinterList.setBackgroundResource(R.color.PrinterListsubGray);
                holder.itemView.setClickable(false);
            }
        }

        // Only online rows get a click listener; the position is fixed when the row is bound.
        if (mData.get(position).online) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("SET", "Save printer 1");
                    PrinterController.saveXyzPrinter(mData.get(position));
                    // mListener is called with no null check, so it must be set before any tap.
                    mListener.onItemClick(position);
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        if (mData == null) return 0;
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextPrinterName;
        public TextView mTextPrinterType;
        public ImageView mImgUseIP;
        public ConstraintLayout mlayoutPrinterList;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextPrinterName = (TextView) itemView.findViewById(R.id.textPrinterName);
            mTextPrinterType = (TextView) itemView.findViewById(R.id.textPrinterType);
            mImgUseIP = (ImageView) itemView.findViewById(R.id.img_use_ip);
            mlayoutPrinterList = (ConstraintLayout) itemView.findViewById(R.id.layout_printer_list) ;
        }
    }

    public void setOnItemClickListenr(OnItemClickListenr listenr) {
        this.mListener = listenr;
    }
}
