/*
 * Lists Wi-Fi networks from string maps keyed by ssid, showing a lock icon for secured networks
 * and reporting taps on a row's layout to the registered listener.
 */
package com.belvanex.dashboard.control;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvanex.dashboard.R;

import java.util.List;
import java.util.Map;

public class wifiListAdapter extends RecyclerView.Adapter<wifiListAdapter.ViewHolder> {

    public interface OnItemClickListenr{
        void onItemClick(int position);
    }

    List<Map<String,String>> mData;
    private OnItemClickListenr mListener;

    /**
     * The list is kept by reference; setmData swaps it without signalling any change, so callers
     * have to notify the adapter themselves.
     */
    public wifiListAdapter(List<Map<String,String>> data) {
        mData = data;
    }

    public void setmData(List<Map<String,String>> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.textTile.setText(mData.get(position).get("ssid"));

        // Handles maps with a security entry, where an empty value means an open network. A
        // missing key throws a NullPointerException that is caught, so that block then sets
        // neither the icon nor the click listener.
        try {
            if(mData.get(position).get("security").equals(""))
                holder.imgWifi.setImageResource(R.drawable.wifi);
            else
                holder.imgWifi.setImageResource(R.drawable.icon_wifi_password);

            holder.layoutWifiList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position);
                }
            });

        }catch (Exception e){

        }

        // Handles maps with an isPW entry of true or false. When both keys exist this block runs
        // last, so isPW decides the icon; a map with neither key gets no new click listener.
        try {
            if(mData.get(position).get("isPW").equals("true"))
                holder.imgWifi.setImageResource(R.drawable.icon_wifi_password);
            else
                holder.imgWifi.setImageResource(R.drawable.wifi);

            holder.layoutWifiList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position);
                }
            });

        }catch (Exception e){

        }
    }
    @Override
    public int getItemCount() {
        // The list passed to the constructor or setmData must be non-null.
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private TextView textTile;
        private ImageView imgWifi;
        private ConstraintLayout layoutWifiList;

        public ViewHolder(View itemView) {
            super(itemView);
            textTile = (TextView) itemView.findViewById(R.id.textWifiName);
            imgWifi = (ImageView) itemView.findViewById(R.id.imageWifi);
            layoutWifiList = (ConstraintLayout)itemView.findViewById(R.id.layout_wifi_list);
        }
    }

    public void setOnItemClickListenr(OnItemClickListenr listenr){
        this.mListener = listenr;
    }

}
