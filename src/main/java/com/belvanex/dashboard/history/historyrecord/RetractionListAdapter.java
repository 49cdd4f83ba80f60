/*
 * Shows the retraction settings as read-only rows, following the same steps as the other parameter
 * adapters. setListData supplies the key array, onCreateViewHolder inflates the shared row layout
 * and records the context, and onBindViewHolder maps each key to a label plus either an empty
 * number field or a switch. Four keys are numeric and two are toggles.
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

public class RetractionListAdapter extends RecyclerView.Adapter<RetractionListAdapter.ViewHolder> {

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
        // Keys are matched exactly and case-sensitively, and a null entry throws. A key with no
        // branch keeps the label and visibility left by the holder's previous binding.
        if("Retraction_length".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Retraction_length));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Activate_threshold".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Activate_threshold));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            
        }
        else if("Nozzle_lifting_for_retraction".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Nozzle_lifting_for_retraction));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Add_Extra_Filament_after_Travel".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Add_Extra_Filament_after_Travel));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Retract_at_beginning_of_each_layer".compareTo(listitem[position]) == 0) {
            // For this toggle row the number field is hidden and the switch is always shown
            // checked.
            holder.mTextParameter.setText(mContext.getString(R.string.Retract_at_beginning_of_each_layer));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(true);
        }

        else if("Disable_retraction_within_current_perimeter".compareTo(listitem[position]) == 0) {
            // This is the only switch row in these adapters shown unchecked. The state is set
            // explicitly so that a holder recycled from Retract_at_beginning_of_each_layer does
            // not keep its checked state.
            holder.mTextParameter.setText(mContext.getString(R.string.Disable_retraction_within_current_perimeter));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(false);
            
        }

        // Both controls are disabled on every bind, so rows display fixed values and never take
        // user input.
        holder.mEditText.setEnabled(false);
        holder.mSwitch.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setListData provides a non-null array.
        if (listitem == null)
            return 0;
        return listitem.length;
    }

    /**
     * Keeps the caller's array without copying or notifying, so the caller must trigger a refresh
     * after changing the data of an attached list.
     */
    public void setListData(String[] data) {
        listitem = data;
    }

    /**
     * Caches the three views of item_parameter_list_adapter. Every row holds both a number field
     * and a switch, and binding picks which one is visible.
     */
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
