/*
 * Shows slicer parameters as rows, each with a title and either an editable field or a switch.
 * Whether a row gets a switch depends on whether its key's enum name appears in SwitchString.
 * setParameter supplies three lists that must line up by index: keys, string values and display
 * names. Flipping a switch writes "True" or "False" back into the value list and notifies the
 * listener. Tapping a field reports its position. Dependent fields are greyed and disabled while
 * the value of the switch that controls them is "False". The onBind flag silences the switch
 * callback while binding sets switches from code.
 */
package com.belvanex.dashboard.control;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.xyzndk.slice.SlicerParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParameterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keys mixed from several SlicerParam enums; the row count and every index lookup come from
     * this list.
     */
    private List<Enum> mDataShow = new ArrayList<>();
    private List<String> mDataName = new ArrayList<>();
    /**
     * Values as strings, with "True"/"False" for switch rows; the switch listener overwrites
     * entries in place, so the caller's list sees the change.
     */
    private List<String> mDataNumber = new ArrayList<>();
    /**
     * Compared exactly against the key's toString(), including the trailing space in one entry;
     * the repeated names make no difference to contains.
     */
    private List<String> SwitchString = Arrays.asList("Retract_at_beginning_of_each_layer", "Disable_retraction_within_current_perimeter", "Nozzle_Fan", "Auto_speed_adjustment_for_small_parts", "Retraction_Compensation_Length ", "Disable_retraction_within_current_perimeter", "Enable_Supports", "Enable_Raft", "Enable_Brim", "Surface_Ironing", "Avoid_Cross_printed", "Bridge_Detection", "System_Fan", "Nozzle_Fan");
    private boolean setOnPrinterBed = false;
    private boolean setOnFirstPrinterBed = false;
    /**
     * True only around the setChecked calls made during binding, so the switch listener ignores
     * those changes.
     */
    private boolean onBind;
    private boolean onBind_First_layer_PB;
    private boolean FirstSetting = true;


    private OnItemClickListenr mListener;

    /**
     * Stores the three references without copying or notifying; the names and values lists must be
     * at least as long as the keys list.
     */
    public void setParameter(List<Enum> mKey, List<String> mValue, List<String> mName) {
        mDataShow = mKey;
        mDataNumber = mValue;
        mDataName = mName;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parameter_list_adapter, parent, false);
        return new ViewHolder(vi);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView mTextParameter;
        public EditText mEditText;
        public Switch mSwitch;
        public TextWatcher mTextWatcher;


        public ViewHolder(View vi) {
            super(vi);
            mTextParameter = vi.findViewById(R.id.text_title_parameter);
            mEditText = vi.findViewById(R.id.editText_parameter_number);
            mSwitch = vi.findViewById(R.id.switch_parameter);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.d("mDataShow name", "start : " + position);
        // Always true, since onCreateViewHolder only creates this ViewHolder. Enabled state and
        // blue text are reset first because a recycled holder may still carry grey, disabled state
        // from another row.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).mEditText.setEnabled(true);
            ((ViewHolder) holder).mEditText.setTextColor(Color.BLUE);

            ((ViewHolder) holder).mTextParameter.setText(mDataName.get(position));
            // Values containing any of these substrings (case-sensitive) get 13sp text, all others
            // 17sp.
            if (mDataNumber.get(position).contains("Follow") || mDataNumber.get(position).contains("Carbon") || mDataNumber.get(position).contains("Anti-Bact")) {
                ((ViewHolder) holder).mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            } else {
                ((ViewHolder) holder).mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            }

            // Material rows, from either enum, are always read-only and grey.
            if (mDataShow.get(position).equals(SlicerParam.Parameter.Material) || mDataShow.get(position).equals(SlicerParam.ParameterWormPrinteBed.Material)) {
                ((ViewHolder) holder).mEditText.setEnabled(false);
                ((ViewHolder) holder).mEditText.setTextColor(Color.GRAY);
            }


            // Switch rows hide the text field and never have their value written into it.
            if (SwitchString.contains(mDataShow.get(position).toString())) {
                ((ViewHolder) holder).mEditText.setVisibility(View.GONE);
                ((ViewHolder) holder).mSwitch.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).mEditText.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).mSwitch.setVisibility(View.GONE);
                if (mDataNumber != null) {
                    Log.d("testEdit", mDataNumber.get(position));
                    ((ViewHolder) holder).mEditText.setText(mDataNumber.get(position).toString());
                }
            }

            ((ViewHolder) holder).mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if ((SwitchString.contains(mDataShow.get(position).toString()))) {

                        // The listener is attached before the setChecked calls below, so those
                        // calls reach it; this guard stops them from writing values or notifying.
                        if (!onBind) {

                            if (b) {
                                // Writes back, then passes the key's name and the row position to
                                // mListener, which must be set by then.
                                mDataNumber.set(position, "True");
                            } else {
                                mDataNumber.set(position, "False");
                            }

                            mListener.onWhatEverClick(mDataShow.get(position).toString(), position);
                        }
                    }
                }
            });

            // For these keys the switch is checked only when the value is exactly "True"; any
            // other text unchecks it.
            if (mDataShow.get(position).equals(SlicerParam.Parameter_surface_ironing.Surface_Ironing)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_speed.Auto_speed_adjustment_for_small_parts)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Enable_Supports)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Enable_Raft)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Enable_Brim)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_retraction.Retract_at_beginning_of_each_layer)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_retraction.Disable_retraction_within_current_perimeter)
                    || mDataShow.get(position).equals(SlicerParam.Parameter.Avoid_Cross_printed)
                    || mDataShow.get(position).equals(SlicerParam.ParameterWormPrinteBed.Avoid_Cross_printed)
                    || mDataShow.get(position).equals(SlicerParam.ParameterWormPrinteBed.Bridge_Detection)
                    || mDataShow.get(position).equals(SlicerParam.ParameterFan.Nozzle_Fan)
                    || mDataShow.get(position).equals(SlicerParam.ParameterFan.System_Fan)) {
                if (mDataNumber.get(position).equals("True")) {
                    onBind = true;
                    ((ViewHolder) holder).mSwitch.setChecked(true);
                    onBind = false;
                } else {
                    onBind = true;
                    ((ViewHolder) holder).mSwitch.setChecked(false);
                    onBind = false;
                }
            }


            // If the PRINTE_BED key is anywhere in the list, bridge handling uses the
            // ParameterWormPrinteBed keys, otherwise the Parameter keys.
            if (mDataShow.contains(SlicerParam.ParameterWormPrinteBed.PRINTE_BED)) {
                // Here only an exact "True" or "False" changes the switch; any other value leaves
                // it as the recycled view had it.
                if (mDataShow.get(position).equals(SlicerParam.ParameterWormPrinteBed.Bridge_Detection)) {
                    if (mDataNumber.get(position).equals("True")) {
                        onBind = true;
                        ((ViewHolder) holder).mSwitch.setChecked(true);
                        onBind = false;
                    } else if (mDataNumber.get(position).equals("False")) {
                        onBind = true;
                        ((ViewHolder) holder).mSwitch.setChecked(false);
                        onBind = false;
                    }
                }
                if (mDataShow.get(position).equals(SlicerParam.ParameterWormPrinteBed.Bridge_Ratio)) {
                    // Bridge_Ratio is disabled only when the Bridge_Detection value is "False";
                    // the list must contain Bridge_Detection, because indexOf returns -1 otherwise
                    // and get(-1) throws.
                    if (mDataNumber.get(mDataShow.indexOf(SlicerParam.ParameterWormPrinteBed.Bridge_Detection)).equals("False")) {
                        ((ViewHolder) holder).mEditText.setEnabled(false);
                        ((ViewHolder) holder).mEditText.setTextColor(Color.GRAY);
                    } else {
                        ((ViewHolder) holder).mEditText.setEnabled(true);
                        ((ViewHolder) holder).mEditText.setTextColor(Color.BLUE);
                    }
                }
            } else {
                if (mDataShow.get(position).equals(SlicerParam.Parameter.Bridge_Detection)) {
                    if (mDataNumber.get(position).equals("True")) {
                        onBind = true;
                        ((ViewHolder) holder).mSwitch.setChecked(true);
                        onBind = false;
                    } else {
                        onBind = true;
                        ((ViewHolder) holder).mSwitch.setChecked(false);
                        onBind = false;
                    }
                }
                if (mDataShow.get(position).equals(SlicerParam.Parameter.Bridge_Ratio)) {
                    // Same rule for the plain Parameter keys: Bridge_Detection must be present
                    // wherever Bridge_Ratio is shown.
                    if (mDataNumber.get(mDataShow.indexOf(SlicerParam.Parameter.Bridge_Detection)).equals("False")) {
                        ((ViewHolder) holder).mEditText.setEnabled(false);
                        ((ViewHolder) holder).mEditText.setTextColor(Color.GRAY);
                    } else {
                        ((ViewHolder) holder).mEditText.setEnabled(true);
                        ((ViewHolder) holder).mEditText.setTextColor(Color.BLUE);
                    }
                }
            }


            // Support sub-settings follow Enable_Supports. If its value is "False", the Density
            // row binds disabled and grey; "True" or any other text binds it enabled and blue.
            // This is decided only at bind time, and a switch flip does not rebind these rows from
            // inside this adapter.
            if (mDataShow.get(position).equals(SlicerParam.Parameter_support.Support_Type)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Density_of_Supports)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Overhang_Threshold)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Supports_Gap)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Extend_Supports)) {
                if (mDataNumber.get(mDataShow.indexOf(SlicerParam.Parameter_support.Enable_Supports)).equals("False")) {
                    ((ViewHolder) holder).mEditText.setEnabled(false);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.GRAY);
                } else {
                    ((ViewHolder) holder).mEditText.setEnabled(true);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.BLUE);
                }
            }

            if (mDataShow.get(position).equals(SlicerParam.Parameter_support.Raft_Type)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_support.Raft_Gap)) {
                // Raft settings follow the Enable_Raft value in the same way; Enable_Raft must be
                // present in the list.
                if (mDataNumber.get(mDataShow.indexOf(SlicerParam.Parameter_support.Enable_Raft)).equals("False")) {
                    ((ViewHolder) holder).mEditText.setEnabled(false);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.GRAY);
                } else {
                    ((ViewHolder) holder).mEditText.setEnabled(true);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.BLUE);
                }
            }

            if (mDataShow.get(position).equals(SlicerParam.Parameter_support.Brim_Width)) {
                // Brim width follows the Enable_Brim value; Enable_Brim must be present in the
                // list.
                if (mDataNumber.get(mDataShow.indexOf(SlicerParam.Parameter_support.Enable_Brim)).equals("False")) {
                    ((ViewHolder) holder).mEditText.setEnabled(false);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.GRAY);
                } else {
                    ((ViewHolder) holder).mEditText.setEnabled(true);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.BLUE);
                }
            }


            if (mDataShow.get(position).equals(SlicerParam.Parameter_surface_ironing.Ironing_Speed)
                    || mDataShow.get(position).equals(SlicerParam.Parameter_surface_ironing.Ironing_Line_Width)) {
                // Ironing speed and line width follow the Surface_Ironing value; Surface_Ironing
                // must be present in the list.
                if (mDataNumber.get(mDataShow.indexOf(SlicerParam.Parameter_surface_ironing.Surface_Ironing)).equals("False")) {
                    ((ViewHolder) holder).mEditText.setEnabled(false);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.GRAY);
                } else {
                    ((ViewHolder) holder).mEditText.setEnabled(true);
                    ((ViewHolder) holder).mEditText.setTextColor(Color.BLUE);
                }
            }


            ((ViewHolder) holder).mEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returning true consumes both the down and the up Enter events, so the field
                    // never receives an Enter key press.
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    }
                    return false;
                }
            });

            ((ViewHolder) holder).mEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("mListener", String.valueOf(position));
                    // Reports only the row position; typed text is never read back into the values
                    // list here, since the text watcher below is empty.
                    mListener.onItemClick(position);
                }
            });

            ((ViewHolder) holder).mEditText.removeTextChangedListener(((ViewHolder) holder).mTextWatcher);
            ((ViewHolder) holder).mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            ((ViewHolder) holder).mEditText.addTextChangedListener(((ViewHolder) holder).mTextWatcher);


            Log.d("mDataShow name", mDataName.get(position));
            Log.d("mDataShow name", mDataNumber.get(position));
        }
    }


    @Override
    public int getItemCount() {
        // Row count comes from the keys list alone.
        return mDataShow.size();
    }

    /**
     * onDeleteClick is never called by this adapter.
     */
    public interface OnItemClickListenr {
        void onItemClick(int i);

        void onDeleteClick(int i);

        void onWhatEverClick(String name, int position);
    }

    public void setOnItemClickListenr(OnItemClickListenr listenr) {
        mListener = listenr;
    }
}
