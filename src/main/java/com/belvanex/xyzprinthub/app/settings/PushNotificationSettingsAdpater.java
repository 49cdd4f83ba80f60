/*
 * Binds NotificationRegistration entries to rows that show the printer name, the model and a push
 * switch. setListData copies every entry, so switch changes write only into the adapter's own
 * copies. The activity reads those copies back through getListData and compares them with the
 * stored list.
 */
package com.belvanex.xyzprinthub.app.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.xyzprinthub.R;
import com.belvanex.xyzprinthub.webapi.json.notification.NotificationRegistration;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationSettingsAdpater extends RecyclerView.Adapter<PushNotificationSettingsAdpater.ViewHolder>{
    private List<NotificationRegistration> mData;
    private Context mContext;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_printer_push_list_adapter,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // Keeps the parent's context from the most recent holder creation.
        mContext = parent.getContext();
        return holder;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.printerNmae.setText(mData.get(position).printerName);
        holder.printerModel.setText(mData.get(position).printerModelName);
        // drop the listener of a recycled holder so setChecked does not write to its old item
        holder.mSwitch.setOnCheckedChangeListener(null);
        holder.mSwitch.setChecked(mData.get(position).registration);
        // The listener captures the position of this bind, so a toggle writes the registration of
        // the entry shown in this row.
        holder.mSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               mData.get(position).registration=isChecked;
            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero before setListData has been called.
        return (mData == null) ? 0 : mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView printerNmae;
        public TextView printerModel;
        public Switch mSwitch;

        public ViewHolder(View itemView){
            super(itemView);
            printerNmae = (TextView)itemView.findViewById(R.id.textPrinterName);
            printerModel = (TextView)itemView.findViewById(R.id.textPrinterType);
            mSwitch = (Switch)itemView.findViewById(R.id.switch_push);
        }
    }
    /**
     * Copies field by field into new objects, so toggles leave the caller's entries alone until
     * the activity saves; an empty input gives an empty list, and a null input throws.
     */
    public void setListData(List<NotificationRegistration> listData ) {

        mData=new ArrayList<NotificationRegistration>();
        for(NotificationRegistration nR:listData){
            NotificationRegistration nRnew=new NotificationRegistration();

            nRnew.printerName=nR.printerName;
            nRnew.printerModelName=nR.printerModelName;
            nRnew.printer=nR.printer;
            nRnew.registration=nR.registration;
            nRnew.response=nR.response;
            nRnew.remove=nR.remove;
            mData.add(nRnew);
        }


    }

    /**
     * Returns the adapter's own list, with any switch changes in it.
     */
    public List<NotificationRegistration> getListData(){return mData;}


}
