/*
 * Shows a fixed list of action lines in link colour and reports the tapped position to the
 * registered listener.
 */
package com.belvanex.dashboard.control;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;

import java.util.List;

public class oneSingleBlueLineAdapter extends RecyclerView.Adapter<oneSingleBlueLineAdapter.ViewHolder> {

    /**
     * Tap callbacks; each receives the row's adapter position.
     */
    public interface OnItemClickListenr {
        void onItemClick(int position);

        void onDeleteClick(int position);

        void onWhatEverClick(int position);
    }

    private List<String> mData;
    private OnItemClickListenr mListener;

    /**
     * The list is kept as given, not copied, so later changes to it show once the caller notifies
     * the adapter.
     */
    public oneSingleBlueLineAdapter(List<String> data) {
        mData = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_one_single_blue_line_adapter, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mText.setText(mData.get(position));
        // A new listener is set at each bind. It reads getAdapterPosition at tap time rather than
        // the bound position, so a row that moved since binding reports where it is now. The value
        // can be RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set before or after rows are
                // bound; while it is null, taps do nothing.
                if (mListener != null) {
                    mListener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mText;

        public ViewHolder(View itemView) {
            super(itemView);
            mText = (TextView) itemView.findViewById(R.id.textName);
        }
    }

    /**
     * Replaces any earlier listener; null turns taps off.
     */
    public void setOnItemClickListenr(OnItemClickListenr listenr) {
        this.mListener = listenr;
    }
}
