/*
 * Shows the advanced slicing options for supports, raft and brim as a RecyclerView list, where
 * each row is either an on/off switch or a tappable value field, and keeps a shared
 * SliceAdvanceParam in step with the switches. setListData supplies the row keys, the starting
 * hint state and the parameter object, and it must run before binding, because onBindViewHolder
 * reads all three. Binding picks each row's layout by matching its key string, fills the row from
 * the parameter object, and greys out fields whose controlling switch is off. A switch change
 * writes straight into the parameter object, applies the rules between options, and then asks the
 * adapter to rebind the dependent rows. A tap on a value field is handed to the registered
 * SliceParameterItemOnClickListener.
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

/**
 * Row keys in listitem set both the order of rows and which branch of onBindViewHolder draws each
 * row. A key that matches no branch still gets a row, but only its hint visibility and listeners
 * are set, so its texts stay as the reused holder left them.
 */
public class SupportsAdvanceParamListAdpter extends RecyclerView.Adapter<SupportsAdvanceParamListAdpter.ViewHolder> {
    /**
     * Receives taps on value fields. It must be set before any field is tapped, because the click
     * handler calls it without a null check.
     */
    private SliceParameterItemOnClickListener mListener;

    /**
     * Keys of the rows in display order. They are compared against fixed strings in
     * onBindViewHolder and passed back to mListener.
     */
    private String[] listitem;
    /**
     * Per-row hint visibility, the same length as listitem. It is kept here so that a reused
     * holder shows the hint state of the row it now displays, not of the row it showed before.
     */
    private boolean[] listitemHint;
    /**
     * Shared parameter object. The switches write into it directly, so whoever passed it in sees
     * the changes with no save step.
     */
    private SliceAdvanceParam mSliceAdvanceParam;
    /**
     * Taken from the parent in onCreateViewHolder and used to load string resources while binding.
     * Binding always follows creation, so the field is set by the time it is read.
     */
    private Context mContext;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout mConstraintLayout;
        public TextView mTextParameter;
        public EditText mEditText;
        public Switch mSwitch;
        public TextView mTextParameterHint;

        /**
         * Looks up every child view once, so binding never searches the row again. All five ids
         * must exist in item_advance_parameter_list_adapter, or the fields stay null and binding
         * fails.
         */
        public ViewHolder(View view) {
            super(view);
            mConstraintLayout = view.findViewById(R.id.layout_parameter_list);
            mTextParameter = view.findViewById(R.id.text_title_parameter);
            mEditText = view.findViewById(R.id.editText_parameter_number);
            mSwitch = view.findViewById(R.id.switch_parameter);
            mTextParameterHint = view.findViewById(R.id.text_parameter_hint);

        }
    }

    /**
     * Inflates the row without attaching it, since RecyclerView adds it itself, and records the
     * parent's context for the string lookups during binding.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_advance_parameter_list_adapter, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        mContext = viewGroup.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int index) {
        // Resets the field's colour, enabled state and size first, because holders are reused. For
        // example, a holder last bound as Support_Type at 13sp would otherwise keep that size on a
        // numeric row that expects 17sp.
        viewHolder.mEditText.setTextColor(Color.BLUE);
        viewHolder.mEditText.setEnabled(true);
        viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Rows are chosen by exact string match on the key. Switch rows hide the field and value
        // rows hide the switch, and every branch sets both visibilities, because a reused holder
        // may arrive showing either one.
        if ("Enable_Supports".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Enable_Supports));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            // The tag is set before setChecked because the switch listener tells rows apart only
            // by tag, so it must already name the row being bound.
            viewHolder.mSwitch.setTag("Enable_Supports");
            viewHolder.mSwitch.setEnabled(true);
            // setChecked can fire the listener left over from this holder's previous binding. That
            // listener reads the new tag and gets a value equal to the model, so its inequality
            // check makes it do nothing.
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.EnableSupports);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Enable_Supports_hint));
        } else if ("Enable_SupportBase".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Enable_SupportBase));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setTag("Enable_SupportBase");
            // The base switch always shows its stored state, but it can be flipped only while
            // supports are enabled.
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.EanbleSupportBase);
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mSwitch.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mSwitch.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Enable_SupportBase_hint));
        } else if ("Support_Type".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Support_Type));
            viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Support type is shown as a name from getSupportType rather than as a number, at the
            // smaller 13sp size to fit the longer text.
            viewHolder.mEditText.setText(getSupportType());
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            // Every support value row can be edited only while EnableSupports is on. Otherwise the
            // row is greyed and disabled, which also stops the click listener below from firing
            // for it.
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Support_Type_hint));
        } else if ("Density_of_Supports".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Density_of_Supports));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.DensityofSupports));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Density_of_Supports_hint));
        } else if ("Overhang_Threshold".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Overhang_Threshold));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.OverhangThreshold));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Overhang_Threshold_hint));
        } else if ("Supports_Extrusion_Ratio".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Supports_Extrusion_Ratio));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.SupportExtrusionRatio));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Supports_Extrusion_Ratio_hint));
        } else if ("Supports_Gap".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Supports_Gap));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.SupportsGap));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Supports_Gap_hint));
        } else if ("Supports_Angle".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Supports_Angle));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.SupportAngle));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Supports_Angle_hint));
        } else if ("Extend_Supports".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Extend_Supports));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ExtendSupports));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableSupports) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Extend_Supports_hint));
        } else if ("Enable_Raft".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Enable_Raft));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setTag("Enable_Raft");
            viewHolder.mSwitch.setEnabled(true);
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.EnableRaft);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Enable_Raft_hint));
        } else if ("Raft_Type".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Raft_Type));
            viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // Raft rows depend on EnableRaft in the same way that support rows depend on
            // EnableSupports.
            viewHolder.mEditText.setText(getRaftType());
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableRaft) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Raft_Type_hint));
        } else if ("Raft_Density".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Raft_Density));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.RaftDensity));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableRaft) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Raft_Density_hint));
        } else if ("Raft_Gap".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Raft_Gap));
            // Raft gap is formatted to two decimals, so 0.2 becomes "0.20". String.format uses the
            // default locale here, so the decimal separator may be a comma.
            viewHolder.mEditText.setText(String.format("%.2f", mSliceAdvanceParam.RaftGap));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableRaft) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Raft_Gap_hint));
        } else if ("Raft_Extrusion_Ratio".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Raft_Extrusion_Ratio));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.RaftExtrusionRatio));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            if (mSliceAdvanceParam.EnableRaft) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Raft_Extrusion_Ratio_hint));
        } else if ("Enable_Brim".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Enable_Brim));
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setTag("Enable_Brim");
            viewHolder.mSwitch.setEnabled(true);
            viewHolder.mSwitch.setChecked(mSliceAdvanceParam.EnableBrim);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Enable_Brim_hint));
        } else if ("Brim_Width".compareTo(listitem[index]) == 0) {
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Brim_Width));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.BrimWidth));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            // Brim width can be edited only while EnableBrim is on.
            if (mSliceAdvanceParam.EnableBrim) {
                viewHolder.mEditText.setTextColor(Color.BLUE);
                viewHolder.mEditText.setEnabled(true);
            } else {
                viewHolder.mEditText.setTextColor(Color.GRAY);
                viewHolder.mEditText.setEnabled(false);
            }
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Brim_Width_hint));
        }

        //SetList item hint
        if (listitemHint[index]) {
            // The stored flag for this position decides visibility, not the reused view's current
            // state. The flag was seeded by setListData and is updated by row taps.
            viewHolder.mTextParameterHint.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTextParameterHint.setVisibility(View.GONE);
        }

        // Tapping the row toggles its hint and records the new state in listitemHint, so the state
        // survives recycling. index is the position captured at bind time, and each bind replaces
        // the previous listener, so the captured value matches the row now shown.
        viewHolder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the row layout itself, so findViewById finds the hint among its own
                // children.
                if (v.findViewById(R.id.text_parameter_hint).getVisibility() == View.GONE) {
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.VISIBLE);
                    listitemHint[index] = true;
                } else {
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.GONE);
                    listitemHint[index] = false;
                }
            }
        });

        //SwitchChange Listener
        viewHolder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("SupportsAdapter", buttonView.getTag().toString() + ", index: " + index + " , " + (isChecked ? "True" : "false"));
                // Rows are told apart by the tag set during binding. Each branch acts only when
                // the new value differs from the model, which also makes the setChecked calls
                // during binding harmless.
                if (buttonView.getTag().toString().compareTo("Enable_Supports") == 0) {
                    if (mSliceAdvanceParam.EnableSupports != isChecked) {
                        mSliceAdvanceParam.EnableSupports = isChecked;
                        // Turning supports off also clears the support base, whose switch is
                        // disabled while supports are off. Turning supports on leaves the base as
                        // it is.
                        if (isChecked == false) {
                            mSliceAdvanceParam.EanbleSupportBase = isChecked;
                        }
                        // The model is updated before itemChanged, so the rows being rebound read
                        // the new values.
                        itemChanged(buttonView.getTag().toString());
                    }
                } else if (buttonView.getTag().toString().compareTo("Enable_SupportBase") == 0) {
                    if (mSliceAdvanceParam.EanbleSupportBase != isChecked) {
                        mSliceAdvanceParam.EanbleSupportBase = isChecked;
                        // Support base, raft and brim exclude one another: switching any one of
                        // them on clears the other two, while switching one off changes nothing
                        // else. For example, with brim on, enabling the raft sets EnableRaft true
                        // and sets EnableBrim and EanbleSupportBase false.
                        if (isChecked) {
                            mSliceAdvanceParam.EnableRaft = false;
                            mSliceAdvanceParam.EnableBrim = false;
                        }
                        itemChanged(buttonView.getTag().toString());
                    }
                } else if (buttonView.getTag().toString().compareTo("Enable_Raft") == 0) {
                    if (mSliceAdvanceParam.EnableRaft != isChecked) {
                        mSliceAdvanceParam.EnableRaft = isChecked;
                        if (isChecked) {
                            mSliceAdvanceParam.EanbleSupportBase = false;
                            mSliceAdvanceParam.EnableBrim = false;
                        }
                        itemChanged(buttonView.getTag().toString());
                    }
                } else if (buttonView.getTag().toString().compareTo("Enable_Brim") == 0) {
                    if (mSliceAdvanceParam.EnableBrim != isChecked) {
                        mSliceAdvanceParam.EnableBrim = isChecked;
                        if (isChecked) {
                            mSliceAdvanceParam.EanbleSupportBase = false;
                            mSliceAdvanceParam.EnableRaft = false;
                        }
                        itemChanged(buttonView.getTag().toString());
                    }
                }
            }
        });

        //EditText Onclick
        viewHolder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("mListener", String.valueOf(index));
                // Hands the row key and its position to mListener. The adapter itself changes no
                // value on this tap, so the listener must write any new value into the parameter
                // object and trigger a rebind.
                mListener.onItemClick(listitem[index], index);
            }
        });

        Log.d("SupportsAdapter", "index: " + index);
    }

    /**
     * Rebinds the rows affected by the switch just changed, using fixed positions that assume
     * listitem keeps a set order. Enable_Supports refreshes eight rows starting at position 1,
     * that is positions 1 to 8. Each of the other three refreshes position 1 and then seven rows
     * from 9, that is positions 9 to 15. An unknown tag rebinds nothing.
     */
    private void itemChanged(String tag) {
        if ("Enable_Supports".compareTo(tag) == 0) {
            notifyItemRangeChanged(1, 8);
        } else if ("Enable_SupportBase".compareTo(tag) == 0) {
            notifyItemRangeChanged(9, 7);
        } else if ("Enable_Raft".compareTo(tag) == 0) {
            notifyItemChanged(1);
            notifyItemRangeChanged(9, 7);
        } else if ("Enable_Brim".compareTo(tag) == 0) {
            notifyItemChanged(1);
            notifyItemRangeChanged(9, 7);
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setListData supplies rows, so the list can be attached before the data
        // arrives.
        if (null == listitem)
            return 0;
        else
            return listitem.length;
    }

    /**
     * Maps the stored SupportType index to a display name: 0 gives Rectilinear, 1 gives
     * Follow_Contour and 2 gives Honey_Comb. An index outside 0 to 2 throws
     * ArrayIndexOutOfBoundsException. The method reads mContext, so it only works once a holder
     * has been created.
     */
    private String getSupportType() {
        String[] strSupportType = {
                mContext.getString(R.string.Rectilinear),
                mContext.getString(R.string.Follow_Contour),
                mContext.getString(R.string.Honey_Comb),};
        return strSupportType[mSliceAdvanceParam.SupportType];
    }

    /**
     * Maps RaftType to a display name: 0 gives Rectilinear and 1 gives Grid. Any other index
     * throws ArrayIndexOutOfBoundsException, and mContext must already be set.
     */
    private String getRaftType() {
        String[] strRaftType = {
                mContext.getString(R.string.Rectilinear),
                mContext.getString(R.string.Grid),};
        return strRaftType[mSliceAdvanceParam.RaftType];
    }

    /**
     * Stores the row keys and the parameter object, and creates a fresh hint array sized to the
     * rows. The array starts all false unless showHints sets every entry true, so any hint state
     * from earlier rows is dropped. A null strListItem throws here. The method does not notify the
     * adapter, so new data appears only after the list is rebound.
     */
    public void setListData(String[] strListItem, boolean showHints, SliceAdvanceParam sliceAdvanceParam) {
        listitem = strListItem;
        listitemHint = new boolean[listitem.length];
        mSliceAdvanceParam = sliceAdvanceParam;

        //show List item hint
        if (showHints) {
            for (int i = 0; i < listitemHint.length; ++i) {
                listitemHint[i] = true;
            }
        }
    }

    /**
     * Keeps a single listener; a later call replaces the earlier one.
     */
    public void setOnItemClickListener(SliceParameterItemOnClickListener mListener) {
        this.mListener = mListener;
    }
}
