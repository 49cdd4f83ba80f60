/*
 * Shows the extrusion ratio slice parameters as a RecyclerView list, one row per name in the array
 * given to setListData, reading the shell and infill ratios from a shared SliceAdvanceParam.
 * setListData must run before the list is bound, because binding indexes both the name array and
 * the hint-flag array and reads the parameter object. Tapping a row toggles its hint text and
 * stores that state per position, so recycled views restore it. Tapping a value box does not edit
 * it here; it passes the row name and position to the registered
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
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.belvanex.dashboard.R;
import com.belvanex.xyzndk.slice.SliceAdvanceParam;

public class ExtrusionRatioAdvanceParamListAdapter
        extends RecyclerView.Adapter<ExtrusionRatioAdvanceParamListAdapter.ViewHolder> {
    /**
     * Row keys in display order. Each one is matched by exact string against the names handled in
     * onBindViewHolder, and its position is also the index into listitemHint.
     */
    private String[] listitem;
    /**
     * Hint visibility for each position, the same length as listitem. It is kept outside the views
     * because holders are reused for other positions while scrolling.
     */
    private boolean[] listitemHint;
    private SliceParameterItemOnClickListener mListener;
    private SliceAdvanceParam mSliceAdvanceParam;
    /**
     * Taken from the parent in onCreateViewHolder, so the string lookups in onBindViewHolder
     * depend on a holder having been created first.
     */
    private Context mContext;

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
        // Resets the value box to its default look on every bind, because a recycled holder may
        // still carry settings from an earlier row.
        viewHolder.mEditText.setTextColor(Color.BLUE);
        viewHolder.mEditText.setEnabled(true);
        viewHolder.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        // compareTo returning 0 is plain string equality; a name that matches no branch sets no
        // title or value.
        if("Extruction_Ratio_Shel".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Extruction_Ratio_Shel));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.ShellExtrusionRatio));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Extruction_Ratio_Shel_hint));
        }else if("Shell_Surface".compareTo(listitem[position])==0){
            // Shell_Surface row has no content to bind, so clear what a recycled holder may show
            viewHolder.mTextParameter.setText("");
            viewHolder.mEditText.setText("");
            viewHolder.mEditText.setVisibility(View.GONE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText("");
        }else if("Extruction_Ratio_Infill".compareTo(listitem[position])==0){
            viewHolder.mTextParameter.setText(mContext.getString(R.string.Extruction_Ratio_Infill));
            viewHolder.mEditText.setText(String.valueOf(mSliceAdvanceParam.InfillExtrusionRatio));
            viewHolder.mEditText.setVisibility(View.VISIBLE);
            viewHolder.mSwitch.setVisibility(View.GONE);
            viewHolder.mTextParameterHint.setText(mContext.getString(R.string.Extruction_Ratio_Infill_hint));
        }

        // Restores the hint from the stored flag rather than from the view. For example, position
        // 2 expanded before it scrolled away comes back expanded.
        if(listitemHint[position]==true){
            viewHolder.mTextParameterHint.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mTextParameterHint.setVisibility(View.GONE);
        }

        // Copies position into a final local so the click listeners below can capture it.
        final int index = position;
        viewHolder.mConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is looked up under the clicked row layout, toggled, and the new state
                // saved so that later binds of this position agree with it.
                if(v.findViewById(R.id.text_parameter_hint).getVisibility()==View.GONE){
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.VISIBLE);
                    listitemHint[index] = true;
                }else{
                    v.findViewById(R.id.text_parameter_hint).setVisibility(View.GONE);
                    listitemHint[index] = false;
                }
            }
        });

        viewHolder.mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("mListener",String.valueOf(index));
                // mListener must have been set through setOnItemClickListener before a value is
                // tapped; it receives the row key and its position.
                mListener.onItemClick(listitem[index],index);
            }
        });

        Log.d("ExtrusionRatioAdapter","index: "+position);
    }

    @Override
    public int getItemCount() {
        if(listitem == null) {
            return 0;
        }
        else
            return listitem.length;
    }

    /**
     * Replaces the rows and the parameter object and allocates fresh hint flags, which are all
     * false by default; on the parameter setting page every hint starts visible. It does not
     * notify the adapter itself.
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

    public void setOnItemClickListener(SliceParameterItemOnClickListener listener){
        mListener = listener;
    }
}
