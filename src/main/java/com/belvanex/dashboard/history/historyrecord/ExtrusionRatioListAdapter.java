/*
 * Fills a list of read-only parameter rows from an array of keys. setListData stores the array,
 * onCreateViewHolder inflates the shared row layout and keeps its context, and onBindViewHolder
 * turns each recognised key into a localized label with an empty number field. A holder must be
 * created before any bind so the context is set, and RecyclerView's create-then-bind order
 * provides this.
 */
package com.belvanex.dashboard.history.historyrecord;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.dashboard.R;

public class ExtrusionRatioListAdapter extends RecyclerView.Adapter<ExtrusionRatioListAdapter.ViewHolder> {

    private String[] listitem;
    private Context mContext;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parameter_list_adapter,parent,false);
        ViewHolder holder = new ViewHolder(itemview);
        mContext = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // For a matching key the text field is shown and the switch is hidden. A key that matches
        // neither branch keeps the label, text and visibility from the row this recycled holder
        // showed before.
        if("Extruction_Ratio_Shel".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Extruction_Ratio_Shel));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Extruction_Ratio_Infill".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Extruction_Ratio_Infill));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }

        // Both controls are disabled after every branch, so the row only displays values and never
        // accepts input.
        holder.mEditText.setEnabled(false);
        holder.mSwitch.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        if (listitem == null)
            return 0;
        return listitem.length;
    }

    /**
     * This makes no notify call, so a caller that changes the data of an attached list must signal
     * the change itself.
     */
    public void setListData(String[] data) {
        listitem = data;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextParameter;
        public EditText mEditText;
        public Switch   mSwitch;
        public ViewHolder(View itemView) {
            super(itemView);
            mTextParameter = itemView.findViewById(R.id.text_title_parameter);
            mEditText = itemView.findViewById(R.id.editText_parameter_number);
            mSwitch = itemView.findViewById(R.id.switch_parameter);

        }
    }
}
