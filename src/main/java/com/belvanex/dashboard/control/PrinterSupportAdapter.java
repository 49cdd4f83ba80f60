/*
 * Shows a list of text rows and reports the tapped position to the registered listener.
 */
package com.belvanex.dashboard.control;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;

import java.util.List;

public class PrinterSupportAdapter extends RecyclerView.Adapter<PrinterSupportAdapter.ViewHolder> {

    public interface OnItemClickListenr {
        void onItemClick(int position);

        void onWhatEverClick(int position);

        void onDeleteClick(int position);
    }

    private List<String> mData;
    private OnItemClickListenr mListener;

    /**
     * Must be called before the adapter is bound, since getItemCount reads the size with no null
     * check.
     */
    public void setData(List<String> data) {
        mData = data;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_printer_support_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mTextTitleName.setText(mData.get(position));
        // Only onItemClick is ever called, and mListener must be set before a tap because it is
        // called with no null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextTitleName;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextTitleName = (TextView) itemView.findViewById(R.id.textName);
        }
    }

    public void setOnItemClickListenr(OnItemClickListenr listenr) {
        this.mListener = listenr;
    }

}
