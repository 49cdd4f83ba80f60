/*
 * Shows label and value rows of printer information in a RecyclerView. setXyzprinter must run
 * before the adapter is bound: it picks the row labels for the title key (extruder, filament or
 * printer) and stores the values, which are matched to the labels by position.
 */
package com.belvanex.dashboard.control;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;

import java.util.Arrays;
import java.util.List;

public class PrinterInformationAfapter extends RecyclerView.Adapter<PrinterInformationAfapter.ViewHolder> {

    private List<String> mData;
    private List<String> Itemtitle;
    private String Title;

    /**
     * Title must be non-null. The data list needs a value at every label index, e.g. five for
     * extruder, in the order temperature, nozzle diameter, life time, nozzle model, serial number.
     */
    public void setXyzprinter(List<String> data, String TitleName, Context mcontext) {

        mData = data;
        Title = TitleName;
        if (Title.equals("extruder")) {
            String[] StringArray = {mcontext.getString(R.string.temperature), mcontext.getString(R.string.nozzle_diameter),
                    mcontext.getString(R.string.life_time), mcontext.getString(R.string.nozzle_model), mcontext.getString(R.string.serial_number)};

            Itemtitle = Arrays.asList(StringArray);

        } else if (Title.equals("filament")) {
            String[] StringArray = {mcontext.getString(R.string.filament_Length), mcontext.getString(R.string.filament_material),
                    mcontext.getString(R.string.color), mcontext.getString(R.string.serial_number)};

            Itemtitle = Arrays.asList(StringArray);
        } else if (Title.equals("printer")) {
            String[] StringArray = {mcontext.getString(R.string.firmware_version), mcontext.getString(R.string.serial_number),
                    mcontext.getString(R.string.printer_life_time), mcontext.getString(R.string.ip_address)};

            Itemtitle = Arrays.asList(StringArray);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_printer_information_adapter, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.mItemName.setText(Itemtitle.get(position));
        // A null data list shows -- in every row instead of values.
        holder.getmItemStatus.setText(mData==null? "--": mData.get(position));

        // Extruder rows get units: the first value a °C suffix and the second mm, e.g. 210 becomes
        // 210°C; with no data the row reads --°C.
        if(Title.equals("extruder")){
            if (position==0){
                holder.getmItemStatus.setText((mData==null? "--": mData.get(position))+"°C");
            }else if(position==1){
                holder.getmItemStatus.setText((mData==null? "--": mData.get(position))+"mm");
            }
        }



    }

    @Override
    public int getItemCount() {
        // The row count follows the labels, not the data, so a shorter data list fails when its
        // missing rows are bound.
        return Itemtitle.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mItemName;
        public TextView getmItemStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            mItemName = (TextView) itemView.findViewById(R.id.text_information_name);
            getmItemStatus = (TextView) itemView.findViewById(R.id.text_information_status);
        }
    }


}
