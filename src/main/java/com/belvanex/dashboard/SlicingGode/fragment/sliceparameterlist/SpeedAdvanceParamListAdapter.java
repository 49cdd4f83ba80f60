/*
 * Shows the speed group of advanced slicing settings as a scrolling list, one row per key string.
 * setListData must run first: it supplies the keys, the starting hint flags and the
 * SliceAdvanceParam object this adapter reads and changes. Each bind resets the row's number
 * field, picks a label and value by matching the key, and restores that row's hint visibility from
 * listitemHint. The one boolean setting is changed in place through its switch. Every numeric
 * field is edited through the registered SliceParameterItemOnClickListener, which receives the key
 * and position when the field is tapped.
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

public class SpeedAdvanceParamListAdapter extends RecyclerView.Adapter<SpeedAdvanceParamListAdapter.ViewHolder> {

    /**
     * Target of number-field taps; it must be registered through setOnItemClickListener before a
     * user taps a value, since it is called without a check.
     */
    private SliceParameterItemOnClickListener mListener;
    /**
     * Keys in display order, compared against the string literals in onBindViewHolder; its length
     * is also the item count.
     */
    private String[] listitem;
    /**
     * Expanded or collapsed hint state for each position, same length as listitem, kept so
     * recycled rows show the right state.
     */
    private boolean[] listitemHint;
    /**
     * Shared by reference with the caller; the auto-speed switch writes into it directly.
     */
    private SliceAdvanceParam mSliceAdvanceParam;
    /**
     * Captured when a holder is created and used for string lookups during binding.
     */
    private Context mContext;

    /**
     * Holds the row's child views, found once when the holder is built.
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
        // The parent is passed so layout params resolve, but attaching is left to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_advance_parameter_list_adapter, parent, false);

        ViewHolder vh = new ViewHolder(v);

        // Binding always follows holder creation, so this is set before onBindViewHolder uses it.
        mContext = parent.getContext();

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // Every bind starts from the same field style, because a reused holder may carry settings
        // from another row.
        holder.mEditText.setTextColor(Color.BLUE);
        holder.mEditText.setEnabled(true);
        holder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        // Each key must match exactly. Each speed branch shows the number field, hides the switch
        // and sets the label and hint from string resources named like the key.
        if ("Shell_Normal".compareTo(listitem[position]) == 0) {

            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Normal));
            // Speeds use String.valueOf, so the text is the field's plain Java string form with no
            // rounding or locale formatting.
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ShellNormalSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Shell_Normal_hint));

        } else if ("Shell_Surface".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Surface));
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ShellSurfaceSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Shell_Surface_hint));

        } else if ("Shell_Small_radius".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Shell_Small_radius));
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ShellSmallRadiusSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Shell_Small_radius_hint));

        } else if ("Infill_Normal".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Infill_Normal));
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.InfillNormalSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Infill_Normal_hint));

        } else if ("Infill_Top_surface".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Infill_Top_surface));
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.InfillTopSurfaceSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Infill_Top_surface_hint));

        } else if ("Solid_infill".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Solid_infill));
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.SolidInfillSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Solid_infill_hint));

        } else if ("Bridge_printing_speed".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Bridge_printing_speed));
            // Bridge speed follows the same pattern; only the parameter field and string resources
            // differ between these branches.
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.BridgeSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Bridge_printing_speed_hint));

        } else if ("Non_printing_movement_speed".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Non_printing_movement_speed));
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.NonprintingMovementSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Non_printing_movement_speed_hint));

        } else if ("Bottom_layer_speed".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Bottom_layer_speed));
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.BottomLayerSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Bottom_layer_speed_hint));

        } else if ("Retraction_speed".compareTo(listitem[position]) == 0) {
            holder.mTextParameter.setText(mContext.getString(R.string.Retraction_speed));
            // This adapter shows the retraction speed, while the retraction adapter shows the
            // retraction length and threshold.
            holder.mEditText.setText(String.valueOf(mSliceAdvanceParam.RetractSpeed));
            holder.mEditText.setVisibility(View.VISIBLE);
            holder.mSwitch.setVisibility(View.GONE);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Retraction_speed_hint));

        } else if ("Auto_speed_adjustment_for_small_parts".compareTo(listitem[position]) == 0) {
            // The only on/off setting in this group, so it is the one branch that shows the switch
            // instead of the number field.
            holder.mTextParameter.setText(mContext.getString(R.string.Auto_speed_adjustment_for_small_parts));
            holder.mEditText.setVisibility(View.GONE);
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.mSwitch.setChecked(mSliceAdvanceParam.AutoSpeed);
            holder.mTextParameterHint.setText(mContext.getString(R.string.Auto_speed_adjustment_for_small_parts));

        }

        // Brings the hint back to the state saved for this position, whether it came from
        // setListData or from an earlier tap on the row.
        if (listitemHint[position] == true) {

            holder.mTextParameterHint.setVisibility(View.VISIBLE);
        } else {
            holder.mTextParameterHint.setVisibility(View.GONE);
        }

        // Tapping anywhere on the row layout flips its hint. The lookup runs on the clicked
        // layout, so only this row's hint changes, and the flag is updated for future binds.
        holder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

                // Only the auto-speed key maps to a field here; for any other key the callback
                // leaves the parameter object unchanged.
                if ("Auto_speed_adjustment_for_small_parts".compareTo(listitem[position]) == 0) {
                    mSliceAdvanceParam.AutoSpeed = isChecked;
                }
            }
        });

        holder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mListener", String.valueOf(position));
                // Hands the key and position to the listener, which handles entering the new
                // speed; nothing is written to the parameter object here.
                mListener.onItemClick(listitem[position], position);
            }
        });

        Log.d("SpeedAdapter", "index: " + position);

    }

    @Override
    public int getItemCount() {

        // Before setListData runs, listitem is null and the list reports no rows.
        if (listitem != null) {

            return listitem.length;

        } else {
            return 0;
        }
    }

    /**
     * Sets the keys and the parameter object and rebuilds the hint flags at the new length. A
     * fresh boolean array starts all false, so the loop only runs when isAllHint asks for every
     * hint to show; for example, five keys with isAllHint true give five true flags. A null
     * listitem cannot be passed, because its length is read right away.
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

    /**
     * Replaces any earlier listener; one listener serves every row.
     */
    public void setOnItemClickListener(SliceParameterItemOnClickListener listener) {
        mListener = listener;
    }
}
