/*
 * Lists one group of advanced slicing parameters in a RecyclerView and lets the user edit each one
 * through a picker dialog. The host activity's "Title" extra picks the group. The fragment shares
 * the SliceAdvanceParam object held statically by SliceAdvanceParameterFragment, so edits and
 * resets act on the same values that fragment uses. recyclerViewNotifyDataChanged builds a new
 * adapter for the group each time it runs: at creation, when the guide switch flips, and after
 * setDefault. Item clicks go through mListener, which opens the picker and refreshes the changed
 * row when the picker reports a change.
 */
package com.belvanex.dashboard.SlicingGode.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist.ExtrusionRatioAdvanceParamListAdapter;
import com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist.GeneralAdvanceParamListAdapter;
import com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist.RetractionAdvanceParamListAdapter;
import com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist.SliceParameterItemOnClickListener;
import com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist.SpeedAdvanceParamListAdapter;
import com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist.SupportsAdvanceParamListAdpter;
import com.belvanex.dashboard.fragment.dialog.PickerParameterFragment;
import com.belvanex.dashboard.fragment.dialog.SlicingGuideDialog;
import com.belvanex.xyzndk.slice.SliceAdvanceParam;

public class SliceAdvanceParameterDetailFragment extends Fragment {
    /**
     * Holds the intent's Title from onCreateView on; every branch compares it with the fixed group
     * names.
     */
    private String Title="";

    /**
     * Row keys come from string array resources and are reloaded for the current group on each
     * rebuild.
     */
    private String[] general;
    private String[] speed;
    private String[] retraction;
    private String[] support;
    private String[] extrusionratio;
    private String[] surfaceironing;

    private RecyclerView mRecycleParameterList;
    private View mView;

    /**
     * Only the adapter for the current group is ever created; the others stay null, so the picker
     * callback must branch on the same Title.
     */
    private GeneralAdvanceParamListAdapter mGeneralAdapter;
    private SpeedAdvanceParamListAdapter mSpeedAdapter;
    private RetractionAdvanceParamListAdapter mRetractionAdapter;
    private SupportsAdvanceParamListAdpter mSupportsAdapter;
    private ExtrusionRatioAdvanceParamListAdapter mExtrusionRatioAdapter;

    private SliceAdvanceParam mSliceAdvanceParam;
    private Switch mSwitch;
    private ImageView mHelpButton;

    /**
     * Shared by every adapter, so it receives the clicked row's key and position whichever group
     * is shown.
     */
    private SliceParameterItemOnClickListener mListener= new SliceParameterItemOnClickListener() {
        @Override
        public void onItemClick(final String subTitle, final int position) {
            Log.d("onItemClick" , subTitle +" , "+ position );

            //show picker dialog
            final PickerParameterFragment picker = new PickerParameterFragment();
            // A new picker is made for each click; its change callback refreshes only the affected
            // rows and then dismisses the picker.
            picker.setOnChanged(new PickerParameterFragment.OnChange() {
                @Override
                public void onChanged() {

                    if(Title.compareTo("General")==0 ){
                        mGeneralAdapter.notifyItemChanged(position);
                        // For these two keys the following row is refreshed too; a click at
                        // position 3 refreshes rows 3 and 4.
                        if(subTitle.compareTo("Nozzle_Temperature")==0 || subTitle.compareTo("heated_bed_temperature")==0)
                            mGeneralAdapter.notifyItemChanged(position+1);
                    }
                    else if(Title.compareTo("Speed")==0 ){
                        mSpeedAdapter.notifyItemChanged(position);
                    }
                    else if(Title.compareTo("Retraction")==0 ){
                        mRetractionAdapter.notifyItemChanged(position);
                    }
                    else if(Title.compareTo("Support")==0 ){
                        mSupportsAdapter.notifyItemChanged(position);
                    }
                    else if(Title.compareTo("Extrusion")==0 ){
                        mExtrusionRatioAdapter.notifyItemChanged(position);
                    }
                    else if(Title.compareTo("Ironing")==0 ){

                    }

                    picker.dismiss();
                }
            });
            // The row key also serves as the dialog's fragment tag.
            picker.show(getFragmentManager(), subTitle);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //initialize
        Title = getActivity().getIntent().getStringExtra("Title");
        // Read once at creation, so SliceAdvanceParameterFragment must have set it first; a null
        // value fails in the General branch when it reads the model name.
        mSliceAdvanceParam = SliceAdvanceParameterFragment.mSliceAdvanceParam;
        mView = inflater.inflate(R.layout.fragment_slice_adv_parameter_detail, container, false);

        initView();
        // initView must run first so the RecyclerView exists; the first list is built with
        // isChecked false.
        recyclerViewNotifyDataChanged(false);

        return mView;
    }

    private void initView() {
        mHelpButton = (ImageView) mView.findViewById(R.id.help_button);
        mSwitch = (Switch) mView.findViewById(R.id.switch_guide);
        mHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide dialog cannot be dismissed by touching outside it.
                SlicingGuideDialog slicingGuideDialog = new SlicingGuideDialog(getContext());
                slicingGuideDialog.setCanceledOnTouchOutside(false);
                slicingGuideDialog.show();

            }
        });
        // Flipping the switch rebuilds the list and passes the new flag on to setListData.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                recyclerViewNotifyDataChanged(isChecked);
            }
        });

        mRecycleParameterList = (RecyclerView) mView.findViewById(R.id.recycler_parameter);
        // Vertical list with a divider between rows.
        mRecycleParameterList.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecycleParameterList.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
    }

    /**
     * Reloads the group's keys, creates a new adapter wired to mListener and the shared
     * parameters, and attaches it. Because the adapter is replaced rather than updated, the
     * adapter field always points at the list on screen, which the picker callback relies on.
     */
    private void recyclerViewNotifyDataChanged(boolean isChecked) {
        Resources res= getResources();

        if(Title.compareTo("General")==0 ){
            // parameter list depends on the printer model
            String currentPM = mSliceAdvanceParam.PrinterModelName;

            // General keys depend on the printer model: each listed model code maps to its own
            // array, two codes share general_da_pro, and any other value falls back to
            // general_da_jr.
            if(currentPM.compareTo("dv1JPXA000")==0){
                general = res.getStringArray(R.array.general_da_pro_x);
            }else if(currentPM.compareTo("dv1JPXB000")==0){
                general = res.getStringArray(R.array.general_da_pro_xe);
            }else if(currentPM.compareTo("dvF1W0A000")==0 || currentPM.compareTo("dvF1WSA000")==0){
                general = res.getStringArray(R.array.general_da_pro);
            }else
                general = res.getStringArray(R.array.general_da_jr);

            mGeneralAdapter= new GeneralAdvanceParamListAdapter();
            mGeneralAdapter.setOnItemClickListener(mListener);
            mGeneralAdapter.setListData(general , isChecked , mSliceAdvanceParam);
            mRecycleParameterList.setAdapter(mGeneralAdapter);
            mGeneralAdapter.notifyDataSetChanged();

        }else if(Title.compareTo("Speed")==0 ){
            // The remaining groups use a single array whatever the printer model is.
            speed =  res.getStringArray(R.array.speed_da_jr);
            mSpeedAdapter= new SpeedAdvanceParamListAdapter();
            mSpeedAdapter.setOnItemClickListener(mListener);
            mSpeedAdapter.setListData(speed,isChecked, mSliceAdvanceParam);
            mRecycleParameterList.setAdapter(mSpeedAdapter);
            mSpeedAdapter.notifyDataSetChanged();
        }else if(Title.compareTo("Retraction")==0 ){
            retraction = res.getStringArray(R.array.retraction_da_jr);
            mRetractionAdapter = new RetractionAdvanceParamListAdapter();
            mRetractionAdapter.setOnItemClickListener(mListener);
            mRetractionAdapter.setListData(retraction ,isChecked, mSliceAdvanceParam);
            mRecycleParameterList.setAdapter(mRetractionAdapter);
            mRetractionAdapter.notifyDataSetChanged();

        }else if(Title.compareTo("Support")==0 ){
            support = res.getStringArray(R.array.support_da_jr);
            mSupportsAdapter= new SupportsAdvanceParamListAdpter();
            mSupportsAdapter.setOnItemClickListener(mListener);
            mSupportsAdapter.setListData(support,isChecked, mSliceAdvanceParam);
            mRecycleParameterList.setAdapter(mSupportsAdapter);
            mSupportsAdapter.notifyDataSetChanged();
        }else if(Title.compareTo("Extrusion")==0 ){
            extrusionratio = res.getStringArray(R.array.extrusionratio_da_jr);
            mExtrusionRatioAdapter = new ExtrusionRatioAdvanceParamListAdapter();
            mExtrusionRatioAdapter.setOnItemClickListener(mListener);
            mExtrusionRatioAdapter.setListData(extrusionratio , isChecked, mSliceAdvanceParam);
            mRecycleParameterList.setAdapter(mExtrusionRatioAdapter);
            mExtrusionRatioAdapter.notifyDataSetChanged();
        }else if(Title.compareTo("Ironing")==0 ){
            surfaceironing= res.getStringArray(R.array.surfaceironing_da_jr);
        }
    }

    /**
     * Resets only the current group's values in the shared object, then rebuilds the list with the
     * switch's current state so the rows show the defaults.
     */
    public void setDefault(){
        if(Title.compareTo("General")==0 ){
            mSliceAdvanceParam.restGeneralParam();
        } else if(Title.compareTo("Speed")==0 ){
            mSliceAdvanceParam.restSpeedParam();
        } else if(Title.compareTo("Retraction")==0 ){
            mSliceAdvanceParam.restRetractionParam();
        } else if(Title.compareTo("Support")==0 ){
            mSliceAdvanceParam.restSupportsParam();
        } else if(Title.compareTo("Extrusion")==0 ){
            mSliceAdvanceParam.restExtrusionRatioParam();
        } else if(Title.compareTo("Ironing")==0 ){
            mSliceAdvanceParam.restSurfaceIroningParam();
        }
        recyclerViewNotifyDataChanged(mSwitch.isChecked());
    }
}
