/*
 * Shows the general slice parameters (material, fans, temperatures, infill, layer heights, shells,
 * bridging) as a RecyclerView list driven by an array of row keys. Each key picks a branch in
 * onBindViewHolder that fills the title, the hint, and either a numeric value box or a switch from
 * a shared SliceAdvanceParam. Switch changes are written straight back into that object. Numeric
 * values are not edited here: tapping a value box forwards the key and position to a
 * SliceParameterItemOnClickListener. Turning Bridge_Detection on or off rebinds the following row
 * so the bridge ratio box follows that setting. setListData must be called before binding, and the
 * listener must be set before any value is tapped.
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
import com.belvanex.service.exector.state.FilamentInfo;
import com.belvanex.xyzndk.slice.SliceAdvanceParam;

public class GeneralAdvanceParamListAdapter
        extends RecyclerView.Adapter<GeneralAdvanceParamListAdapter.ViewHolder> {
    /**
     * Captured from the parent in onCreateViewHolder; binding and getInfillType use it for string
     * resources, so a holder must exist before either runs.
     */
    private Context mContext;
    private String[] listitem;
    /**
     * Expanded-hint flag for each position, parallel to listitem, so reused holders show the same
     * hint state the user left.
     */
    private boolean[] listitemHint;
    private SliceParameterItemOnClickListener mListener;
    /**
     * Shared with the caller and mutated in place by the switch listener, so toggles reach the
     * caller without any callback.
     */
    private SliceAdvanceParam mSliceAdvanceParam;

    /**
     * Every row inflates both a value box and a switch; each bind branch shows one and hides the
     * other.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout mConstraintLayout;
        public TextView mTextParameter;
        public EditText mEditText;
        public Switch mSwitch;
        public TextView mTextParameterHint;

        public ViewHolder(View view) {
            super(view);
            mConstraintLayout = (ConstraintLayout) view.findViewById(R.id.layout_parameter_list);
            mTextParameter = (TextView) view.findViewById(R.id.text_title_parameter);
            mEditText  = (EditText)view.findViewById(R.id.editText_parameter_number);
            mSwitch = (Switch)view.findViewById(R.id.switch_parameter);
            mTextParameterHint=(TextView)view.findViewById(R.id.text_parameter_hint);
        }
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_advance_parameter_list_adapter, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        mContext = viewGroup.getContext();
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Restores the default blue, enabled, 17sp value box on every bind, because the Material,
        // Infill_Type and Bridge_Ratio branches change these and holders are recycled.
        viewHolder.mEditText.setTextColor(Color.BLUE);
        viewHolder.mEditText.setEnabled(true);
        viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        // Material is shown read-only: the filament type comes from FilamentSN, in smaller grey
        // text with the box disabled. Its hint reuses the title string.
        if("Material".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Material));
            viewHolder.mEditText.setText(FilamentInfo.getFilamentType(mSliceAdvanceParam.FilamentSN));
            viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            viewHolder.mEditText.setTextColor(Color.GRAY);
            viewHolder.mEditText.setEnabled(false);
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Material));
        }else if("System_Fan".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.System_Fan));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            // The tag stores the row key so the single change listener can tell which field to
            // write, since positions are not checked there.
            viewHolder.mSwitch.setTag("System_Fan");
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.SystemFan);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.System_Fan_hint));
        }else if("Nozzle_Fan".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Nozzle_Fan));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setTag("Nozzle_Fan");
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.NozzleSideFan);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Nozzle_Fan_hint));
        }else if("Nozzle_Temperature".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Nozzle_Temperature));
            // Plain numeric rows show the raw field through String.valueOf and only differ in
            // which field and strings they use.
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.NozzleTemperature));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Nozzle_Temperature_hint));
        }else if("First_Layer_Nozzle_Temperature".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.First_Layer_Nozzle_Temperature));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.NozzleTemperatureFirstLayer));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.First_Layer_Nozzle_Temperature_hint));
        }else if("heated_bed_temperature".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.heated_bed_temperature));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.HeatBedTemperature));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.heated_bed_temperature_hint));
        }else if("First_Layer_PRINTE_BED".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.First_Layer_PRINTE_BED));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.HeatBedTemperatureFirstLayer));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.First_Layer_PRINTE_BED_hint));
        }else if("Bed_Temperature_Change_Layer".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Bed_Temperature_Change_Layer));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.HeatBedTemperatureChangelayer));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Bed_Temperature_Change_Layer_hint));
        }else if("Infill_Density".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Infill_Density));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.InfillDensity));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Infill_Density_hint));
        }else if("Infill_Type".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Infill_Type));
            viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            // Infill type is stored as an index and shown as its localized name in smaller text;
            // see getInfillType.
            viewHolder.mEditText.setText(getInfillType());
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Infill_Type_hint));
        }else if("Layer_Height".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Layer_Height));
            // Formatted to two decimals with the default locale, e.g. a height of 0.2 is shown as
            // "0.20".
            viewHolder.mEditText.setText(String.format("%.2f",mSliceAdvanceParam.LayerHeight));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Layer_Height_hint));
        }else if("First_Layer_Height".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.First_Layer_Height));
            viewHolder.mEditText.setText(String.format("%.2f", mSliceAdvanceParam.FirstLayerHight));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.First_Layer_Height_hint));
        }else if("Shell_Thickness_Normal_Surface".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Shell_Thickness_Normal_Surface));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ShellThicknessNormal));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Shell_Thickness_Normal_Surface_hint));
        }else if("Shell_Thickness_Top_Surface".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Shell_Thickness_Top_Surface));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ShellThicknessTopSurface));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Shell_Thickness_Top_Surface_hint));
        }else if("Shell_Thickness_Bottom_Surface".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Shell_Thickness_Bottom_Surface));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ShellThicknessBottomSurface));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Shell_Thickness_Bottom_Surface_hint));
        }else if("Detail_Threshold".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Detail_Threshold));
            viewHolder.mEditText.setText(String.format("%.2f", mSliceAdvanceParam.DetailThreshold));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Detail_Threshold_hint));
        }else if("Avoid_Cross_printed".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Avoid_Cross_printed));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setTag("Avoid_Cross_printed");
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.AvoidCrossingPrintedParts);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Avoid_Cross_printed_hint));
        }else if("Bridge_Detection".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Bridge_Detection));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setTag("Bridge_Detection");
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.BridgeDetection);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Bridge_Detection_hint));
        }else if("Bridge_Ratio".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Bridge_Ratio));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.BridgeExtrusionRatio));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            // The bridge ratio box can only be tapped while BridgeDetection is on, and it is
            // greyed otherwise. It picks up a new switch state only when this row is rebound
            // through itemChanged.
            viewHolder.mEditText.setEnabled(mSliceAdvanceParam.BridgeDetection);
            if(mSliceAdvanceParam.BridgeDetection){
                viewHolder.mEditText.setTextColor(Color.BLUE);
            }else{
                viewHolder.mEditText.setTextColor(Color.GRAY);
            }
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Bridge_Ratio_hint));
        }else if("Inner_Shells".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Inner_Shells));
            viewHolder.mEditText.setText(String.format("%.2f", mSliceAdvanceParam.InnerShells));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Inner_Shells_hint));
        }

        // Restores the hint from the stored flag, not from the view, which may still hold another
        // position's state.
        if(listitemHint[position]==true){
            viewHolder.mTextParameterHint.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mTextParameterHint.setVisibility(View.GONE);
        }

        // Copies position into a final local so the listeners below can capture it.
        final int index = position;
        viewHolder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the hint found under the clicked row layout and saves the result for
                // later binds.
                if(v.findViewById(R.id.text_parameter_hint).getVisibility()==View.GONE){
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.VISIBLE);
                    listitemHint[index] = true;
                }else{
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.GONE);
                    listitemHint[index] = false;
                }
                Log.d("GeneralAdapter",""+index);
            }
        });

        // A new change listener is attached on every bind. It branches on the switch tag and
        // writes only when the stored value actually differs.
        viewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(compoundButton.getTag().toString().compareTo("System_Fan")==0){
                    if(mSliceAdvanceParam.SystemFan!=isChecked)
                        mSliceAdvanceParam.SystemFan =isChecked;

                }else if(compoundButton.getTag().toString().compareTo("Nozzle_Fan")==0){
                    if(mSliceAdvanceParam.NozzleSideFan!=isChecked)
                        mSliceAdvanceParam.NozzleSideFan = isChecked;

                }else if(compoundButton.getTag().toString().compareTo("Avoid_Cross_printed")==0){
                    if(mSliceAdvanceParam.AvoidCrossingPrintedParts!=isChecked)
                        mSliceAdvanceParam.AvoidCrossingPrintedParts =isChecked;

                }else if(compoundButton.getTag().toString().compareTo("Bridge_Detection")==0){
                    // Only Bridge_Detection triggers a refresh. For example, if it sits at
                    // position 5, turning it on sets the field to true and rebinds position 6, so
                    // the Bridge_Ratio box there becomes enabled and blue.
                    if(mSliceAdvanceParam.BridgeDetection!=isChecked){
                        mSliceAdvanceParam.BridgeDetection = isChecked;
                        itemChanged("Bridge_Detection",index);
                    }
                }
            }
        });

        viewHolder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mListener",String.valueOf(index));
                // Hands the row key and position to the listener, which must have been set through
                // setOnItemClickListener by this point.
                mListener.onItemClick(listitem[index],index);
            }
        });

        Log.d("GeneralAdapter","index: "+position);
    }

    // Refreshes the row after a changed Bridge_Detection switch
    private void itemChanged(String changedTag,int index){
        // Relies on the Bridge_Ratio key coming right after Bridge_Detection in listitem, because
        // only the position index+1 is notified; any other tag does nothing.
        if("Bridge_Detection".compareTo(changedTag)==0){
            notifyItemChanged(index+1);
        }
    }
    /**
     * Maps InfillType 0 to 3 onto the Rectilinear, Honey_Comb, Gyroid and Concentric names in that
     * order; any other value throws ArrayIndexOutOfBoundsException.
     */
    private String getInfillType() {
        String[] infillType = new String[]{
                mContext.getString(R.string.Rectilinear),
                mContext.getString(R.string.Honey_Comb),
                mContext.getString(R.string.Gyroid),
                mContext.getString(R.string.Concentric)};
        return infillType[mSliceAdvanceParam.InfillType];
    }
    @Override
    public int getItemCount() {
        // Returns 0 while no data has been set, so the list shows empty until setListData runs.
        if(listitem == null) {
            return 0;
        }
        else
            return listitem.length;
    }

    /**
     * Replaces the rows and the parameter object and allocates new hint flags, all false; on the
     * parameter setting page every hint starts expanded. The caller must notify the adapter for
     * the list to redraw.
     */
    public void setListData(String[] data,boolean isParameterSettingPage,SliceAdvanceParam sliceAdvanceParam){
        listitem = data;
        listitemHint = new boolean[listitem.length];
        mSliceAdvanceParam = sliceAdvanceParam;
        if(isParameterSettingPage){
            for (int i= 0;i<listitemHint.length;i++){
                listitemHint[i] = true;
            }
        }
    }

    /**
     * Stores the single listener that receives value box taps; a later call replaces it.
     */
    public void setOnItemClickListener(SliceParameterItemOnClickListener listener){
        mListener = listener;
    }
}
