/*
 * Shows the retraction group of advanced slicing settings as a scrolling list, with one row per
 * key string in listitem. setListData supplies the keys, the starting hint state and the
 * SliceAdvanceParam object shared with the caller. onBindViewHolder then matches each key to a
 * label, either a number field or a switch, and a hint line. Switch changes are written straight
 * back into that shared object. Taps on a number field are passed to the registered
 * SliceParameterItemOnClickListener with the key and position, so the actual editing happens
 * outside this adapter.
 */
package com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.xyzndk.slice.SliceAdvanceParam;

public class RetractionAdvanceParamListAdapter extends RecyclerView.Adapter<RetractionAdvanceParamListAdapter.ViewHolder> {

    /**
     * Receives taps on number fields; set it through setOnItemClickListener before any field can
     * be tapped, since the click handler calls it directly.
     */
    private SliceParameterItemOnClickListener mListener;
    /**
     * Parameter keys in display order; each one selects a branch in onBindViewHolder, and the
     * array length is the item count.
     */
    private String[] listitem;
    /**
     * Per-position flag saying whether the hint line is expanded, parallel to listitem and kept
     * while views are recycled.
     */
    private boolean[] listitemHint;
    /**
     * Parameter object held by reference, so switch changes made here are seen by whoever passed
     * it in.
     */
    private SliceAdvanceParam mSliceAdvanceParam;
    /**
     * Taken from the parent in onCreateViewHolder and used to look up label and hint strings while
     * binding.
     */
    private Context mContext;

    /**
     * Looks up the row's child views once, so each bind can reuse them without searching the
     * layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ConstraintLayout mConstraintLayout;
        public TextView mTextParameter;
        public EditText mEditText;
        public Switch mSwitch;
        public TextView mTextParameterHint;

        public ViewHolder(View itemView) {
            super(itemView);
            mConstraintLayout = itemView.findViewById(R.id.layout_parameter_list);
            mTextParameter = (TextView) itemView.findViewById(R.id.text_title_parameter);
            mEditText = (EditText) itemView.findViewById(R.id.editText_parameter_number);
            mSwitch = (Switch) itemView.findViewById(R.id.switch_parameter);
            mTextParameterHint = (TextView) itemView.findViewById(R.id.text_parameter_hint);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates without attaching, because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advance_parameter_list_adapter, parent, false);

        RetractionAdvanceParamListAdapter.ViewHolder vh = new RetractionAdvanceParamListAdapter.ViewHolder(v);

        // A holder is always created before it is bound, so this context is set by the time
        // onBindViewHolder reads it.
        mContext = parent.getContext();

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Resets the number field's look on every bind, because holders are reused across rows.
        holder.mSwitch.setOnCheckedChangeListener(null);
        holder.mEditText.setTextColor(Color.BLUE);
        holder.mEditText.setEnabled(true);
        holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        // Keys must match exactly; each branch sets the label, shows either the number field or
        // the switch and hides the other, and sets the hint text.
        if ("Retraction_length".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Retraction_length));
            // Formats to one decimal in the default locale, so 2 shows as "2.0" and 1.26 as "1.3";
            // some locales use a comma as the separator.
            holder.mEditText.setText(String.format("%.1f", mSliceAdvanceParam.RetractLength));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Retraction_length_hint));

        } else if ("Activate_threshold".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Activate_threshold));
            // Written with String.valueOf, so unlike the one-decimal fields no rounding is
            // applied.
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ActivateThreshold));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Activate_threshold_hint));

        } else if ("Nozzle_lifting_for_retraction".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Nozzle_lifting_for_retraction));
            holder.mEditText.setText(String.format("%.1f", mSliceAdvanceParam.NozzleLiftingforRetraction));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Nozzle_lifting_for_retraction_hint));

        }  else if ("Add_Extra_Filament_after_Travel".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Add_Extra_Filament_after_Travel));
            holder.mEditText.setText(String.format("%.1f", mSliceAdvanceParam.AddExtraFilamentaftertravel));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Add_Extra_Filament_after_Travel_hint));

        } else if ("Retract_at_beginning_of_each_layer".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Retract_at_beginning_of_each_layer));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            // For on/off settings the switch replaces the text field, and its checked state comes
            // from the shared parameter object.
            holder.mSwitch.setChecked(mSliceAdvanceParam.RetractatbeginningofEachLayer);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Retract_at_beginning_of_each_layer_hint));

        } else if ("Disable_retraction_within_current_perimeter".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Disable_retraction_within_current_perimeter));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(mSliceAdvanceParam.DisableRetractionwithinPerimeter);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Disable_retraction_within_current_perimeter_hint));

        }

        // Applies the saved expanded state, so a reused holder does not keep the previous row's
        // hint visibility.
        if (listitemHint[position] == true) {

            holder.mTextParameterHint.setVisibility(View.VISIBLE);
        } else {
            holder.mTextParameterHint.setVisibility(View.GONE);
        }

        holder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is this row's layout, so the lookup finds this row's hint; the new state is
                // stored so later binds of the same position match it.
                if (v.findViewById(R.id.text_parameter_hint).getVisibility() == View.GONE) {
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.VISIBLE);
                    listitemHint[position] = true;
                } else {
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.GONE);
                    listitemHint[position] = false;
                }
            }
        });

        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The key picks which boolean field changes; rows with other keys leave the
                // parameter object untouched.
                if ("Retract_at_beginning_of_each_layer".compareTo(listitem[position]) == 0) {
                    mSliceAdvanceParam.RetractatbeginningofEachLayer = isChecked;
                } else if ("Disable_retraction_within_current_perimeter".compareTo(listitem[position]) == 0) {
                    mSliceAdvanceParam.DisableRetractionwithinPerimeter = isChecked;
                }
            }
        });

        holder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mListener", String.valueOf(position));
                // Reports the key and position instead of editing in place; the listener is
                // responsible for taking the new value.
                mListener.onItemClick(listitem[position], position);
            }
        });

        Log.d("RetractionAdapter", "index: " + position);

    }

    @Override
    public int getItemCount() {

        // Returns 0 until setListData has supplied keys, so the list shows empty before data
        // arrives.
        if (listitem != null) {

            return listitem.length;

        } else {
            return 0;
        }
    }

    /**
     * Replaces the keys and parameter object and resets every hint flag: all true when isAllHint
     * is set, otherwise all false. For example, three keys with isAllHint false give {false,
     * false, false}. listitem must be non-null, because its length sizes the hint array.
     */
    public void setListData(String[] listitem, boolean isAllHint, SliceAdvanceParam mSliceAdvanceParam) {
        this.listitem = listitem;
        this.listitemHint = new boolean[this.listitem.length];
        this.mSliceAdvanceParam = mSliceAdvanceParam;

        if (isAllHint) {
            for (int i = 0; i < this.listitemHint.length; i++) {
                this.listitemHint[i] = true;
            }
        }
    }

    public void setOnItemClickListener(SliceParameterItemOnClickListener listener) {
        mListener = listener;
    }
}
