/*
 * Shows error message strings, one per row, and forwards any row tap to an optional listener
 * without saying which row was tapped. setErrorMessage only stores the caller's list, and binding
 * reads from it directly.
 */
package com.belvanex.dashboard.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvanex.dashboard.R;

import java.util.List;

public class ErrorMessageAdapter extends RecyclerView.Adapter<ErrorMessageAdapter.ViewHolder> {
    private List<String> mData;
    private OnItemClickListenr mListener;
    private Context mcontext;

    /**
     * Keeps the caller's reference and does not notify the RecyclerView; null is accepted and
     * shows zero rows.
     */
    public void setErrorMessage(List<String> errorMessage) {
        mData = errorMessage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_error_message_adapter, parent, false);
        ViewHolder holder = new ViewHolder(vi);
        mcontext = vi.getContext();
        return holder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextview;

        public ViewHolder(View vi) {
            super(vi);
            mTextview = (TextView) vi.findViewById(R.id.text_error_message);
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(ErrorMessageAdapter.ViewHolder holder, int position) {
        holder.mTextview.setText(mData.get(position));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; taps do nothing until one is set.
                if (mListener != null) {
                    mListener.onItemClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Guards the case where setErrorMessage was never called or was given null.
        if (mData == null) {
            return 0;
        }
        return mData.size();
    }

    public interface OnItemClickListenr {
        void onItemClick();
    }

    public void setOnItemClickListenr(OnItemClickListenr listenr) {
        mListener = listenr;
    }

}
