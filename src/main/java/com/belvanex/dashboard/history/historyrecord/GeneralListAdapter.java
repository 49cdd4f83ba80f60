/*
 * Shows the general print parameters as read-only rows. The caller passes an array of keys through
 * setListData, and each key selects a localized label plus either an empty number field or a
 * switch. onCreateViewHolder inflates the shared row layout and stores the parent's context, which
 * onBindViewHolder needs to resolve labels, so every bind relies on RecyclerView having created a
 * holder first. getItemCount follows the array length and returns 0 until data is set.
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

/**
 * All three list adapters in this package inflate item_parameter_list_adapter and look up the same
 * view ids, so a change to that layout affects each of them.
 */
public class GeneralListAdapter extends RecyclerView.Adapter<GeneralListAdapter.ViewHolder> {

    /**
     * Holds the keys in display order. setListData keeps the caller's array rather than a copy, so
     * later changes to that array appear on the next bind.
     */
    private String[] listitem;
    /**
     * This is overwritten on every holder creation, so binds use the context of the parent for the
     * most recently created holder.
     */
    private Context mContext;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing the parent still
        // lets the width and height set in the row layout take effect.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parameter_list_adapter,parent,false);
        ViewHolder holder = new ViewHolder(itemview);
        mContext = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Number rows clear the field to an empty string on every bind. Without this, a recycled
        // holder could still show old text, such as the 0.01 set for Inner_Shells.
        if("Material".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Material));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("System_Fan".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.System_Fan));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            // The checked state is set on each bind because a holder reused from a number row
            // keeps whatever checked state its switch last had.
            holder.mSwitch.setChecked(true);
        }
        else if("Nozzle_Fan".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Nozzle_Fan));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(true);
        }
        else if("Nozzle_Temperature".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Nozzle_Temperature));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("First_Layer_Nozzle_Temperature".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.First_Layer_Nozzle_Temperature));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("heated_bed_temperature".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.heated_bed_temperature));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("First_Layer_PRINTE_BED".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.First_Layer_PRINTE_BED));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Bed_Temperature_Change_Layer".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Bed_Temperature_Change_Layer));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Infill_Density".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Infill_Density));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Infill_Type".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Infill_Type));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Layer_Height".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Layer_Height));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("First_Layer_Height".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.First_Layer_Height));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Shell_Thickness_Normal_Surface".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Thickness_Normal_Surface));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Shell_Thickness_Top_Surface".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Thickness_Top_Surface));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Shell_Thickness_Bottom_Surface".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Thickness_Bottom_Surface));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Detail_Threshold".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Detail_Threshold));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Avoid_Cross_printed".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Avoid_Cross_printed));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(true);
        }
        else if("Bridge_Detection".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Bridge_Detection));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(true);
        }
        else if("Bridge_Ratio".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Bridge_Ratio));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        else if("Inner_Shells".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Inner_Shells));
            holder.mEditText.setText("0.01");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }
        

        // These lines run after every branch, including for keys that match none, so no row here
        // accepts edits or toggles. An unmatched key otherwise keeps the label and visibility from
        // this holder's previous binding.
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
     * Stores the reference without a notify call, so for an attached list the caller must report
     * the change before new rows are bound.
     */
    public void setListData(String[] data) {
        listitem = data;
    }

    /**
     * Because this is a non-static inner class, each holder keeps a reference to its adapter. It
     * looks up the title, number field and switch once, so binds avoid repeated findViewById
     * calls.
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
