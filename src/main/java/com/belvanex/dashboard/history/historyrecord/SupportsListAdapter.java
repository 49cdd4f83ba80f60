/*
 * Shows a read-only list of support, raft and brim settings in a RecyclerView, one row per key
 * string passed to setListData. onBindViewHolder compares each key with the constants below. Four
 * keys, the Enable_ ones, are shown as an unchecked switch; the other twelve are shown as an empty
 * text box. Every row is then disabled, so the list only displays labels. The Context captured in
 * onCreateViewHolder is reused for the label lookups during binding, which relies on creation
 * coming before binding.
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

public class SupportsListAdapter extends RecyclerView.Adapter<SupportsListAdapter.ViewHolder> {

    /**
     * Key strings the bound entries must equal exactly; each key's label comes from the string
     * resource of the same name.
     */
    private static final String Enable_Supports = "Enable_Supports";
    private static final String Enable_SupportBase = "Enable_SupportBase";
    private static final String Support_Type = "Support_Type";
    private static final String Density_of_Supports = "Density_of_Supports";
    private static final String Overhang_Threshold = "Overhang_Threshold";
    private static final String Supports_Extrusion_Ratio = "Supports_Extrusion_Ratio";
    private static final String Supports_Gap = "Supports_Gap";
    private static final String Supports_Angle = "Supports_Angle";
    private static final String Extend_Supports = "Extend_Supports";
    private static final String Enable_Raft = "Enable_Raft";
    private static final String Raft_Type = "Raft_Type";
    private static final String Raft_Density = "Raft_Density";
    private static final String Raft_Gap = "Raft_Gap";
    private static final String Raft_Extrusion_Ratio = "Raft_Extrusion_Ratio";
    private static final String Enable_Brim = "Enable_Brim";
    private static final String Brim_Width = "Brim_Width";

    /**
     * Set only by setListData; the array is read directly at bind time, so later changes to it
     * appear on the next bind.
     */
    private String[] listitem;
    /**
     * Taken from the parent in onCreateViewHolder, because onBindViewHolder receives no Context of
     * its own.
     */
    private Context mContext;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so the viewType argument is ignored.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_parameter_list_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        mContext = parent.getContext();
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // An exact match is required, and a null entry makes compareTo throw. "Enable_Supports"
        // shows its label and an unchecked switch, and the EditText is hidden.
        if (Enable_Supports.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Enable_Supports));
            // The switch branches hide the EditText without clearing its text; since it is GONE,
            // any leftover text is not shown.
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            // Reset on every bind so a recycled holder does not carry over a checked switch.
            holder.mSwitch.setChecked(false);
        } else if (Enable_SupportBase.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Enable_SupportBase));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(false);
        } else if (Support_Type.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Support_Type));
            // Cleared on every bind because the holder may have been used before; no stored value
            // is ever filled in.
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Density_of_Supports.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Density_of_Supports));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Overhang_Threshold.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Overhang_Threshold));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Supports_Extrusion_Ratio.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Supports_Extrusion_Ratio));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Supports_Gap.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Supports_Gap));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Supports_Angle.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Supports_Angle));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Extend_Supports.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Extend_Supports));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Enable_Raft.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Enable_Raft));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(false);
        } else if (Raft_Type.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Raft_Type));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Raft_Density.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Raft_Density));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Raft_Gap.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Raft_Gap));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Raft_Extrusion_Ratio.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Raft_Extrusion_Ratio));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        } else if (Enable_Brim.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Enable_Brim));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(false);
        } else if (Brim_Width.compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Brim_Width));
            holder.mEditText.setText("");
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
        }

        // Runs after every branch, and also when no key matches, so the user can never edit either
        // widget in this list.
        holder.mEditText.setEnabled(false);
        holder.mSwitch.setEnabled(false);
    }

    @Override
    public int getItemCount() {
        // Returns zero until setListData has been given a non-null array.
        return listitem == null ? 0 : listitem.length;
    }

    /**
     * No change notification is sent, so the caller must refresh the adapter after replacing the
     * data while it is attached.
     */
    public void setListData(String[] listitem) {
        this.listitem = listitem;
    }

    /**
     * Holds the label, the text box and the switch of one row; onBindViewHolder decides which of
     * the two inputs is visible.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextParameter;
        public EditText mEditText;
        public Switch mSwitch;


        /**
         * Resolves the widget IDs once when the row is inflated; binding then only updates text
         * and visibility.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mTextParameter = itemView.findViewById(R.id.text_title_parameter);
            mEditText = itemView.findViewById(R.id.editText_parameter_number);
            mSwitch = itemView.findViewById(R.id.switch_parameter);
        }
    }
}
