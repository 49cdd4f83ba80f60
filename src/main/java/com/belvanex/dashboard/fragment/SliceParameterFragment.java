/*
 * Shows one category of slicer settings, picked by the "Title" intent extra, as a RecyclerView
 * list in which each row pairs a SlicerParam enum constant with its current value string.
 * onCreateView reads machine, nozzle and filament details from the hosting activity's intent,
 * loads stored values into inputNumberList, picks the enum list for the category and hands both,
 * plus localized row titles, to ParameterListAdapter. Tapping a row opens a PickerModelFragment:
 * its Wheel callback records the pending number and its selected callback writes the converted
 * value back, refreshes the affected rows and saves through SlicerParam.saveParameter.
 * inputNumberList and enumValues are indexed in parallel, so a position in one must name the same
 * setting in the other.
 */
package com.belvanex.dashboard.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.SharedElementCallback;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvanex.dashboard.R;
import com.belvanex.dashboard.control.ParameterListAdapter;
import com.belvanex.dashboard.fragment.dialog.PickerModelFragment;
import com.belvanex.xyzndk.slice.SlicerParam;
import com.belvanex.xyzndk.slice.SlicerParam.Parameter;
import com.belvanex.xyzndk.slice.SlicerParam.ParameterWormPrinteBed;
import com.belvanex.xyzndk.slice.SlicerParam.Parameter_extruction;
import com.belvanex.xyzndk.slice.SlicerParam.Parameter_retraction;
import com.belvanex.xyzndk.slice.SlicerParam.Parameter_speed;
import com.belvanex.xyzndk.slice.SlicerParam.Parameter_support;
import com.belvanex.xyzndk.slice.SlicerParam.Parameter_surface_ironing;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Holds the category's values and the picker's pending input as fields, because the adapter and
 * picker callbacks created in onCreateView read and change them later.
 */
public class SliceParameterFragment extends Fragment {

    /**
     * Last value reported by the picker wheel; cleared on every row tap, so a picker closed
     * without moving the wheel leaves it null and selected() writes nothing.
     */
    private String mPickerNumber;
    private RecyclerView mRecycleParameterList;
    private ParameterListAdapter mParameterLsit;
    private View mView;
    /**
     * One value string per row, in the same order as enumValues; the temperature pairing and the
     * raft/brim logic address it by fixed indexes.
     */
    List<String> inputNumberList = new ArrayList<>();
    /**
     * Constant of the row last tapped, set before the picker opens and read back in selected() to
     * find which entry to overwrite.
     */
    private Enum mParameterTitle;
    /**
     * Constants for the current category; stays null until onCreateView matches Title, and every
     * later lookup by position depends on it.
     */
    List<Enum> enumValues = null;
    /**
     * Category name from the intent; it chooses the enum set, the string mapping in
     * LangueToParameter and the key passed to saveParameter.
     */
    String Title = "";
    /**
     * Intent extras forwarded unchanged to SlicerParam.getInitParameter; Machine_type also drives
     * WormPrintBed and HaveFan.
     */
    String Filament_type;
    String NozzleModel;
    String NozzleDiamter;
    String Machine_type;
    String ZipCod;
    /**
     * True only when Machine_type equals one of the three listed codes; requires Machine_type to
     * be non-null, which onCreateView sets from the intent before any caller runs.
     */
    private Boolean WormPrintBed(){
        Boolean WormPrintebed_machine = false;
        if(Machine_type.equals("dvF1WSA000")||Machine_type.equals("dvF1W0A000")||Machine_type.equals("dv1JPXA000")){
            WormPrintebed_machine=true;
        }
        return WormPrintebed_machine;
    }

    /**
     * True only for the two listed codes; one code appears here and in WormPrintBed, so a machine
     * can have both flags set.
     */
    private Boolean HaveFan(){
        Boolean HaveFanAll = false;
        if(Machine_type.equals("dv1JPXA000")||Machine_type.equals("dv1JPXB000")){
            HaveFanAll=true;
        }
        return HaveFanAll;
    }

    /**
     * Finds a resource id by reading the static int field of the given R class whose name equals
     * resourceName; since the field is static, the object passed to getInt is ignored. For
     * example, a constant named Material resolves to R.string.Material. Any missing field or
     * access error is rethrown as a RuntimeException naming the resource and class.
     */
    public static int getId(String resourceName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(resourceName);
            return idField.getInt(idField);
        } catch (Exception e) {
            throw new RuntimeException("No resource ID found for: "
                    + resourceName + " / " + c, e);
        }
    }

    /**
     * Builds the row titles for a category by looking up, for each enum constant, the string
     * resource with the constant's exact name. An unknown title returns an empty list.
     */
    public List<String> getTitleName(String Title)
    {
        List<String> Result = new ArrayList<>();
        Log.d("Machine_type",Machine_type);
        if (Title.equals("General")){
            Log.d("Machine_type",Machine_type+":"+WormPrintBed());
            if (WormPrintBed()){
                for (Enum E : SlicerParam.getEnumValues("General",WormPrintBed(),HaveFan())){
                    // These two constants are added under their raw names instead of through a
                    // resource lookup.
                    if (E.toString().equals("PRINTE_BED_S")||E.toString().equals("First_Layer_PRINTE_BED_S"))
                        Result.add(E.toString());
                    else
                        Result.add(getString(getId(E.toString(),(R.string.class))));
                }
                // Both raw names are appended again after the loop, so for worm-bed machines the
                // result is two entries longer than the enum list.
                Result.add("PRINTE_BED_S");
                Result.add("First_Layer_PRINTE_BED_S");
            }
            else {
                for (Enum E : SlicerParam.getEnumValues("General", WormPrintBed(), HaveFan())) {
                    Result.add(getString(getId(E.toString(), (R.string.class))));
                }
            }
        }
        else if (Title.equals("Speed")){
            for (Enum E : new ArrayList<Parameter_speed>(EnumSet.allOf(Parameter_speed.class)))
                Result.add(getString(getId(E.toString(),(R.string.class))));
        }
        else if (Title.equals("Support")){
            for (Enum E : new ArrayList<Parameter_support>(EnumSet.allOf(Parameter_support.class)))
                Result.add(getString(getId(E.toString(),(R.string.class))));
        }
        else if (Title.equals("Retraction")){
            for (Enum E : new ArrayList<Parameter_retraction>(EnumSet.allOf(Parameter_retraction.class)))
                Result.add(getString(getId(E.toString(),(R.string.class))));
        }
        else if (Title.equals("Extruction")){
            for (Enum E : new ArrayList<Parameter_extruction>(EnumSet.allOf(Parameter_extruction.class)))
                Result.add(getString(getId(E.toString(),(R.string.class))));
        }
        else if (Title.equals("Ironing")){
            for (Enum E : new ArrayList<Parameter_surface_ironing>(EnumSet.allOf(Parameter_surface_ironing.class)))
                Result.add(getString(getId(E.toString(),(R.string.class))));
        }
        return Result;
    }

    /**
     * Infers the category from the first constant of the list and delegates to getTitleName. An
     * empty list makes get(0) throw, and a first constant matching no branch yields an empty list.
     */
    private List<String> getTitlename(List<Enum> enumValues) {

        List<String> Result = new ArrayList<>();
        if (enumValues.get(0) == Parameter.Material)
            Result = getTitleName("General");
        else if (enumValues.get(0) == ParameterWormPrinteBed.Material)
            Result = getTitleName("General");
        else if (enumValues.get(0) == Parameter_speed.Shell_Normal)
            Result = getTitleName("Speed");
        else if (enumValues.get(0) == Parameter_retraction.Retraction_length)
            Result = getTitleName("Retraction");
        else if (enumValues.get(0) == Parameter_support.Enable_Supports)
            Result = getTitleName("Support");
        else if (enumValues.get(0) == Parameter_extruction.Extruction_Ratio_Shel)
            Result = getTitleName("Extruction");
        else if (enumValues.get(0) == Parameter_surface_ironing.Surface_Ironing)
            Result = getTitleName("Ironing");

        return Result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title must be present in the intent: Log.d and every equals call below dereference it.
        Intent mIntent = getActivity().getIntent();
        Title = mIntent.getStringExtra("Title");
        Filament_type = mIntent.getStringExtra("Filament_type");
        NozzleModel = mIntent.getStringExtra("NozzleModel");
        NozzleDiamter = mIntent.getStringExtra("NozzleDiamter");
        Machine_type = mIntent.getStringExtra("Machine_type");
        ZipCod = mIntent.getStringExtra("ZipCod");
        Log.d("Title",Title);
        // An array holder lets the anonymous listeners below assign and read the picker even
        // though captured locals must be final; the listeners use index 0.
        final PickerModelFragment[] mPicker = new PickerModelFragment[2];
        mView = inflater.inflate(R.layout.fragment_slice_parameter, container, false);
        mParameterLsit = new ParameterListAdapter();
        mRecycleParameterList = (RecyclerView) mView.findViewById(R.id.recycler_parameter);
        // initTitleAndContent clears the list before loading, so if loading throws, the error is
        // dropped and the list is left empty.
        try {
            initTitleAndContent();
        } catch (Throwable throwable) {
        }

        // A Title matching none of these branches leaves enumValues null.
        if (Title.equals("General"))
            enumValues=SlicerParam.getEnumValues("General",WormPrintBed(),HaveFan());
        else if (Title.equals("Speed"))
            enumValues=new ArrayList<Enum>(EnumSet.allOf(Parameter_speed.class));
        else if (Title.equals("Retraction"))
            enumValues=new ArrayList<Enum>(EnumSet.allOf(Parameter_retraction.class));
        else if (Title.equals("Support"))
            enumValues=new ArrayList<Enum>(EnumSet.allOf(Parameter_support.class));
        else if (Title.equals("Extrusion"))
            enumValues=new ArrayList<Enum>(EnumSet.allOf(Parameter_extruction.class));
        else if (Title.equals("Ironing"))
            enumValues=new ArrayList<Enum>(EnumSet.allOf(Parameter_surface_ironing.class));

        // Final copy for the inner class; it refers to the same list object as the enumValues
        // field.
        final List<Enum> enumValueList=enumValues;
        mParameterLsit.setOnItemClickListenr(new ParameterListAdapter.OnItemClickListenr() {
            @Override
            public void onItemClick(final int position) {
                // Resets the pending number so a picker dismissed without wheel movement does not
                // reuse the previous row's value.
                setmPickerNumber(null);
                mParameterTitle = enumValues.get(position);
                Object selectedValue = null;
                // Resolves the constant for the tapped row. The non-worm General case indexes
                // Parameter.values() directly, so it relies on the rows following that enum's
                // declaration order.
                switch (Title) {
                    case "General":
                        if (WormPrintBed()) {
                            Object[] generalValues = SlicerParam.getEnumValues("General", WormPrintBed(), HaveFan()).toArray();
                            selectedValue = generalValues[position];
                            Log.d("GeneralW: ", generalValues[0].toString());
                        }
                        else{
                            selectedValue = SlicerParam.Parameter.values()[position];
                            Log.d("General",SlicerParam.Parameter.values()[0].toString());
                        }
                        break;
                    case "Speed":
                        selectedValue = Parameter_speed.values()[position];
                        break;
                    case "Retraction":
                        selectedValue = Parameter_retraction.values()[position];
                        break;
                    case "Support":
                        selectedValue = Parameter_support.values()[position];
                        break;
                    case "Extrusion":
                        selectedValue = Parameter_extruction.values()[position];
                        break;
                    case "Ironing":
                        selectedValue = Parameter_surface_ironing.values()[position];
                        break;
                    default:
                        break;
                }



                // The picker receives the constant and the current value string of the same row.
                mPicker[0] =
                        PickerModelFragment.newInstance(
                                selectedValue, inputNumberList.get(position));

                final Object finalSelectedValue = selectedValue;
                // When the enter transition starts, the callback calls getPicker on the new
                // picker.
                mPicker[0].setEnterSharedElementCallback(
                        new SharedElementCallback() {
                            @Override
                            public void onSharedElementStart(
                                    List<String> sharedElementNames,
                                    List<View> sharedElements,
                                    List<View> sharedElementSnapshots) {
                                super.onSharedElementStart(
                                        sharedElementNames, sharedElements, sharedElementSnapshots);
                                mPicker[0].getPicker();
                                Log.d("DDD","Work");

                            }
                        });
                // Wheel only records the number; selected commits it, so the list changes once per
                // confirmation rather than on every scroll.
                mPicker[0].setOnChange(new PickerModelFragment.OnChange() {
                    @Override
                    public void Wheel(String number) {
                        Log.d("Wheel","number "+number);
                        setmPickerNumber(number);
                    }

                    @Override
                    public void selected() {
                        String mvalue = getPickre();
                        Log.d("selected",String.valueOf(mvalue));
                        if (mvalue != null) {
                            // getRange returns lists whose first entry's first string names the
                            // range kind. For "fix_range", the second list holds the choices and
                            // the picker number is a 1-based index: with choices [a, b, c] and
                            // picker "2", element 1, "b", is stored. A non-numeric picker string
                            // there makes Integer.valueOf throw. For "INT" the picker string is
                            // stored as is, and other kinds keep the raw value read above.
                            List<List<String>>ANS= SlicerParam.getRange(finalSelectedValue);
                            if (ANS.get(0).get(0).equals("fix_range")){
                                List<String> st = new ArrayList<String>();
                                for( String s : ANS.get(1) )
                                    st.add(s);
                                mvalue = st.toArray(new String[ANS.get(1).size()])[(Integer.valueOf(getPickre())-1)];

                            }
                            else if (ANS.get(0).get(0).equals("INT")) {
                                mvalue = getPickre();
                            }
                            // Temperature entries also update the paired row that follows them
                            if (mParameterTitle.equals(Parameter.Nozzle_Temperature) || mParameterTitle.equals(ParameterWormPrinteBed.Nozzle_Temperature) || mParameterTitle.equals(ParameterWormPrinteBed.PRINTE_BED)) {
                                // The row after the tapped temperature row gets the same value, so
                                // the tapped constant must not be the last one in the list.
                                int index =enumValues.lastIndexOf(mParameterTitle);
                                inputNumberList.set(index,mvalue);
                                inputNumberList.set(index+1,mvalue);
                            }
                            else
                                inputNumberList.set(enumValues.lastIndexOf(mParameterTitle),mvalue);
                            // Re-localizes any raw pattern strings before display; it works on the
                            // field, so the argument has no effect.
                            LangueToParameter(inputNumberList,1);
                            mParameterLsit.setParameter(
                                            enumValueList, inputNumberList, getTitlename(enumValues));

                            // Refreshes by adapter position rather than by the index computed
                            // above; both must point to the same row for the paired row to redraw.
                            if (mParameterTitle.equals(Parameter.Nozzle_Temperature) || mParameterTitle.equals(ParameterWormPrinteBed.Nozzle_Temperature) || mParameterTitle.equals(ParameterWormPrinteBed.PRINTE_BED)) {
                                int index =enumValues.lastIndexOf(mParameterTitle);
                                mParameterLsit.notifyItemChanged(position);
                                mParameterLsit.notifyItemChanged(position+1);
                            }
                            else
                                mParameterLsit.notifyItemChanged(position);
                            // Saves the whole category list after every confirmed change, together
                            // with the worm-bed flag.
                            SlicerParam.saveParameter(inputNumberList,Title,WormPrintBed());
                        }
                        // Dismisses whether or not a value was written.
                        mPicker[0].dismiss();
                    }
                });
                mPicker[0].show(getFragmentManager(), mPicker[0].getTag());
            }

            @Override
            public void onWhatEverClick(String value ,int position) {

                if (value.equals(Parameter.Bridge_Detection.toString())||value.equals(ParameterWormPrinteBed.Bridge_Detection.toString())){
                    mParameterLsit.notifyItemChanged(position+1);
                }
                else if(value.equals(Parameter_support.Enable_Supports.toString())){
                    // Refreshes the five rows directly below Enable_Supports.
                    for (int i = 1;i<6;i++)
                        mParameterLsit.notifyItemChanged(position+i);
                }
                else if(value.equals(Parameter_support.Enable_Raft.toString())){
                    // Raft and brim exclude each other
                    if ("true".equals(inputNumberList.get(6))) {
                        // Raft is read from index 6 and brim is cleared at index 9. Four rows
                        // below the raft toggle are refreshed when it is on, two when it is off.
                        inputNumberList.set(9, "false");
                        for (int i = 1; i < 5; i++)
                            mParameterLsit.notifyItemChanged(position + i);
                    }
                    else {
                        for (int i = 1; i < 3; i++)
                            mParameterLsit.notifyItemChanged(position + i);
                    }
                }
                else if(value.equals(Parameter_support.Enable_Brim.toString())){
                    // Turning brim on clears the raft value at index 6, then refreshes the three
                    // rows above the brim toggle and the row after it.
                    if ("true".equals(inputNumberList.get(9))) {
                        inputNumberList.set(6, "false");
                        for (int i = -3; i < 0; i++)
                            mParameterLsit.notifyItemChanged(position + i);
                        mParameterLsit.notifyItemChanged(position + 1);
                    }
                    else {
                        mParameterLsit.notifyItemChanged(position + 1);
                    }
                }
                else if(value.equals(Parameter_surface_ironing.Surface_Ironing.toString())|| value.equals(Parameter_surface_ironing.Surface_Ironing.toString())){
                    // Refreshes the two rows after the ironing toggle.
                    for (int i = 1; i < 3; i++)
                        mParameterLsit.notifyItemChanged(position + i);
                }
                else if(value.equals(ParameterWormPrinteBed.Nozzle_Temperature.toString())|| value.equals(ParameterWormPrinteBed.PRINTE_BED.toString()) || value.equals(Parameter.Nozzle_Temperature.toString()))
                    mParameterLsit.notifyItemChanged(position + 1);
                // Saves the category list after every toggle, whichever branch ran.
                SlicerParam.saveParameter(inputNumberList,Title,WormPrintBed());
            }

            @Override
            public void onDeleteClick(int position) {

            }
        });
        // Vertical list with divider lines; the adapter gets its data only after the layout
        // manager and decoration are set.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity()
                .getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycleParameterList.setLayoutManager(mLayoutManager);
        mRecycleParameterList.addItemDecoration(
                new DividerItemDecoration(inflater.getContext(), DividerItemDecoration.VERTICAL));
        mRecycleParameterList.setAdapter(mParameterLsit);
        // The initial titles come from getTitlename, which needs a non-empty enumValues.
        mParameterLsit.setParameter(enumValues, inputNumberList, getTitlename(enumValues));
        return mView;
    }

    /**
     * Replaces the list contents with the stored values for this category and machine, then
     * localizes them. Any exception from SlicerParam propagates, and the caller drops it.
     */
    private void initTitleAndContent() throws Throwable {
        inputNumberList.clear();
        inputNumberList.addAll(SlicerParam.getInitParameter(this.getContext(),Title,Filament_type,
                NozzleModel,NozzleDiamter,Machine_type,ZipCod,""));
        LangueToParameter(inputNumberList,1);
    }

    /**
     * Returns the pending wheel value, or null if the wheel has not moved since the last row tap.
     */
    private String getPickre() {
        return mPickerNumber;
    }

    private void setmPickerNumber(String Picker) {
        mPickerNumber = Picker;
    }

    /**
     * Reloads factory defaults for the category and machine. inputNumberList is replaced by a new
     * list object, and setParameter hands that new list to the adapter. An empty default list
     * returns early, leaving the fragment with no values.
     */
    public void setDefault() {
        List<String> inputNumberListold =new ArrayList<>(inputNumberList);
        inputNumberList.clear();
        Log.d("setDefault","Title:"+Title);
        Log.d("setDefault","Machine_type:"+Machine_type);
        Log.d("setDefault","inputNumberListold:"+inputNumberListold.size());
        inputNumberList=new ArrayList<>(SlicerParam.setDefaultParameter(Title,Machine_type));
        Log.d("setDefault","inputNumberList:"+inputNumberList.size());
        if (inputNumberList.size()<1)
            return;
        LangueToParameter(inputNumberList,1);
        mParameterLsit.setParameter(enumValues, inputNumberList, getTitlename(enumValues));
        // Walks every constant and refreshes its row, plus the rows tied to special constants: the
        // PRINTE_BED rows for the two raw-name entries, two rows after Surface_Ironing, and the
        // fixed ranges that follow the raft and brim toggles.
        for (int i =0;i< enumValues.size();i++){
            if (enumValues.get(i).toString().equals("PRINTE_BED_S")) {
                int index = enumValues.indexOf(ParameterWormPrinteBed.PRINTE_BED);
                mParameterLsit.notifyItemChanged(index);
            }
            else if (enumValues.get(i).toString().equals("First_Layer_PRINTE_BED_S")) {
                int index = enumValues.indexOf(ParameterWormPrinteBed.First_Layer_PRINTE_BED);
                mParameterLsit.notifyItemChanged(index);
            }
            else if(enumValues.get(i).toString().equals("Surface_Ironing")) {
                mParameterLsit.notifyItemChanged(i);
                mParameterLsit.notifyItemChanged(i+1);
                mParameterLsit.notifyItemChanged(i+2);
            }
            else if(enumValues.get(i).toString().equals("Enable_Supports")) {
                // Unlike the other branches, this range is absolute: rows 0 through 5 are
                // refreshed, not rows relative to i.
                for (int i1 =0;i1<6;i1++)
                    mParameterLsit.notifyItemChanged(i1);
            }
            else if(enumValues.get(i).toString().equals("Enable_Raft")) {
                for (int i1 =0;i1<3;i1++)
                    mParameterLsit.notifyItemChanged(i+i1);
            }
            else if(enumValues.get(i).toString().equals("Enable_Brim")) {
                for (int i1 =0;i1<2;i1++)
                    mParameterLsit.notifyItemChanged(i+i1);
            }
            else {
                mParameterLsit.notifyItemChanged(i);
            }
        }

    }
    /**
     * Mode 1 turns raw slicer values into localized labels for display, and mode 2 maps the first
     * localized Rectilinear or Honey Comb back to its raw name for General. Both modes act on the
     * field inputNumberList, not the argument.
     */
    private void LangueToParameter(List<String> inputNumberList,int mode) {
        if (mode==1) {
            if (Title.equals("General")) {
                int index = 0;
                // Calling set during a for-each is allowed here because replacing an element does
                // not change the ArrayList's structure. The first substring that matches wins.
                for (String value : this.inputNumberList) {
                    if (value.contains("rectilinear") || value.contains("Rectilinear")) {
                        this.inputNumberList.set(index, getString(R.string.Rectilinear));
                    } else if (value.contains("concentric") || value.contains("Concentric")) {
                        this.inputNumberList.set(index, getString(R.string.Concentric));
                    } else if (value.contains("honeycomb") || value.contains("Honey Comb")) {
                        this.inputNumberList.set(index, getString(R.string.Honey_Comb));
                    } else if (value.contains("gyroid") || value.contains("Gyroid")) {
                        this.inputNumberList.set(index, getString(R.string.Gyroid));
                    }
                    index += 1;
                }
            }
            if (Title.equals("Support")) {
                // Support values sit at fixed indexes: 1 is the support pattern, 2 the density and
                // 7 the second pattern.
                String pattern = this.inputNumberList.get(1);
                if (pattern.contains("rectilinear") || pattern.contains("Rectilinear")) {
                    this.inputNumberList.set(1, getString(R.string.Rectilinear));
                } else if (pattern.contains("concentric") || pattern.contains("Follow Contour")) {
                    this.inputNumberList.set(1, getString(R.string.Follow_Contour));
                } else if (pattern.contains("honeycomb") || pattern.contains("Honey Comb")) {
                    this.inputNumberList.set(1, getString(R.string.Honey_Comb));
                }
                String density = this.inputNumberList.get(2);
                // Density is matched by substring in this order, so "0.15" becomes Low, "0.17"
                // becomes Medium, and any value containing "0.2", including "0.25", becomes High.
                if (density.contains("0.15") || density.contains("Low")) {
                    this.inputNumberList.set(2, getString(R.string.Low));
                } else if (density.contains("0.17") || density.contains("Medium")) {
                    this.inputNumberList.set(2,getString(R.string.Medium));
                } else if (density.contains("0.2") || density.contains("High")) {
                    this.inputNumberList.set(2,getString(R.string.High));
                }
                String secondPattern = this.inputNumberList.get(7);
                if (secondPattern.contains("rectilinear") || secondPattern.contains("Rectilinear")) {
                    this.inputNumberList.set(7, getString(R.string.Rectilinear));
                } else if (secondPattern.contains("honeycomb") || secondPattern.contains("Grid")) {
                    this.inputNumberList.set(7, getString(R.string.Grid));
                }
            }

        }
        else if (mode==2) {
            // Only one entry is converted per call: the Rectilinear label if present, otherwise
            // Honey Comb.
            if (Title.equals("General")) {
                if (this.inputNumberList.indexOf(getString(R.string.Rectilinear)) > -1)
                    this.inputNumberList.set(this.inputNumberList.indexOf(getString(R.string.Rectilinear)),"Rectilinear");
                else if (this.inputNumberList.indexOf(getString(R.string.Honey_Comb)) > -1)
                    this.inputNumberList.set(this.inputNumberList.indexOf(getString(R.string.Honey_Comb)),"Honey Comb");

            }
        }
    }


}
