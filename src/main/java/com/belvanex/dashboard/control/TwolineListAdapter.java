/*
 * Shows two-line rows read from string maps, with the layout and the map keys chosen by the style
 * given at construction. Style 3 rows read name and ssid and report taps to the listener; all
 * other styles read title and text and are not clickable.
 */
package com.belvanex.dashboard.control;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;

import java.util.HashMap;
import java.util.List;

public class TwolineListAdapter extends RecyclerView.Adapter<TwolineListAdapter.ViewHolder> {

    public interface OnItemClickListenr {
        void onItemClick(int position);

        void onWhatEverClick(int position);

        void onDeleteClick(int position);
    }

    public List<HashMap<String, String>> list;
    private OnItemClickListenr mListener;
    private int backgroundStyle = 0;

    /**
     * The list is kept by reference and no change is signalled. It must be set before binding,
     * since getItemCount reads its size with no null check.
     */
    public void setList(List<HashMap<String, String>> data) {
        list = data;

    }

    public TwolineListAdapter(int background) {
        backgroundStyle = background;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        // Only style 2 uses the black layout; styles 1, 3 and any other value use the default one.
        if (backgroundStyle == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_twoline_adapter, parent, false);
        } else if (backgroundStyle == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_twoline_adapter_black, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_twoline_adapter, parent, false);
        }

        return new ViewHolder(v);
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        if (backgroundStyle == 3) {
            // A missing key gives null text, which a TextView shows as empty.
            holder.mTextMain.setText(list.get(position).get("name"));
            holder.mTextSub.setText(list.get(position).get("ssid"));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mListener is called with no null check, so style 3 needs one set before a
                    // tap.
                    mListener.onItemClick(position);
                }
            });

        } else {
            holder.mTextMain.setText(list.get(position).get("title"));
            holder.mTextSub.setText(list.get(position).get("text"));

        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextMain;
        public TextView mTextSub;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextMain = (TextView) itemView.findViewById(R.id.textMain);
            mTextSub = (TextView) itemView.findViewById(R.id.textSub);
        }
    }

    public void setOnItemClickListenr(OnItemClickListenr listenr) {
        this.mListener = listenr;
    }
}
