/*
 * Shows a bottom-sheet wheel for picking one slicer setting and reports the choice through an
 * OnChange listener. newInstance stores the setting type and current value in static fields.
 * onCreateView reads them, asks SlicerParam for that type's range, and replaces known English
 * option names with localized strings. The range's mode tag decides how the center wheel is set
 * up: named options, an integer span, or a default of 0 to 9. Scrolling the center wheel sends its
 * value to Wheel and keeps it for getPicker, while OK calls selected.
 */
package com.belvanex.dashboard.fragment.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.belvanex.dashboard.R;
import com.belvanex.xyzndk.slice.SlicerParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class PickerModelFragment extends BottomSheetDialogFragment {
    /**
     * Static, like mType, so all instances share it and the most recent newInstance call decides
     * what every picker starts from.
     */
    private static String mInputValue;
    public OnChange mChange;
    private static Object mType;
    private Button mbuttom;
    /**
     * Last value read from the center wheel; it is null until the wheel first scrolls.
     */
    private String number;

    /**
     * The Bundle is empty, so type and value travel only through the static fields.
     */
    public static PickerModelFragment newInstance(Object type, String mInputValue) {
        PickerModelFragment.mType = type;
        PickerModelFragment.mInputValue = mInputValue;
        PickerModelFragment fragment = new PickerModelFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picker_model, container, false);
        mbuttom = (Button) view.findViewById(R.id.button_ok);
        // Masks out the size bits, so both large and xlarge screens get wider button margins,
        // which are set in pixels.
        boolean isLargeScreen =
                        (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (isLargeScreen) {
            ViewGroup.MarginLayoutParams ll = (ViewGroup.MarginLayoutParams) mbuttom.getLayoutParams();
            ll.leftMargin = 175;
            ll.rightMargin = 175;
            mbuttom.setLayoutParams(ll);
        }
        mbuttom.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // mChange must be set through setOnChange before OK can be pressed.
                mChange.selected();
            }
        });
        NumberPicker mNumberPickerCenter = (NumberPicker)view.findViewById(R.id.picker_center);
        List<List<String>> range = null;
        // Matches the exact runtime class, so a subclass matches no branch. List 0 of range holds
        // the mode tag and list 1 holds the values, whose known English names are replaced in
        // place with localized strings.
        if(mType.getClass() == SlicerParam.Parameter.class) {
            range = SlicerParam.getRange((SlicerParam.Parameter) mType);
            // indexOf finds only the first match, so each name is replaced at most once per check.
            if(range.get(1).indexOf("Rectilinear") > -1){
                range.get(1).set(range.get(1).indexOf("Rectilinear"), getString(R.string.Rectilinear));
            }
            if(range.get(1).indexOf("Honey Comb") > -1){
                range.get(1).set(range.get(1).indexOf("Honey Comb"), getString(R.string.Honey_Comb));
            }
            if(range.get(1).indexOf("Gyroid") > -1){
                range.get(1).set(range.get(1).indexOf("Gyroid"), getString(R.string.Gyroid));
            }
            if(range.get(1).indexOf("Concentric") > -1){
                range.get(1).set(range.get(1).indexOf("Concentric"), getString(R.string.Concentric));
            }
        }else if(mType.getClass() == SlicerParam.ParameterWormPrinteBed.class) {
            range = SlicerParam.getRange((SlicerParam.ParameterWormPrinteBed) mType);
            if(range.get(1).indexOf("Rectilinear") > -1){
                range.get(1).set(range.get(1).indexOf("Rectilinear"), getString(R.string.Rectilinear));
            }
            if(range.get(1).indexOf("Honey Comb") > -1){
                range.get(1).set(range.get(1).indexOf("Honey Comb"), getString(R.string.Honey_Comb));
            }
            if(range.get(1).indexOf("Gyroid") > -1){
                range.get(1).set(range.get(1).indexOf("Gyroid"), getString(R.string.Gyroid));
            }
            if(range.get(1).indexOf("Concentric") > -1){
                range.get(1).set(range.get(1).indexOf("Concentric"), getString(R.string.Concentric));
            }
        }else if(mType.getClass() == SlicerParam.Parameter_support.class) {
            range = SlicerParam.getRange((SlicerParam.Parameter_support) mType);
            // Each pass repeats the same lookups. After the first pass replaces the English names,
            // later passes match only if a localized string equals a searched name.
            for (String string : range.get(1)) {
                if(range.get(1).indexOf("Rectilinear") > -1){
                    range.get(1).set(range.get(1).indexOf("Rectilinear"), getString(R.string.Rectilinear));
                }
                if(range.get(1).indexOf("Honey Comb") > -1){
                    range.get(1).set(range.get(1).indexOf("Honey Comb"), getString(R.string.Honey_Comb));
                }
                if(range.get(1).indexOf("Follow Contour") > -1){
                    range.get(1).set(range.get(1).indexOf("Follow Contour"), getString(R.string.Follow_Contour));
                }
                if(range.get(1).indexOf("Gyroid") > -1){
                    range.get(1).set(range.get(1).indexOf("Gyroid"), getString(R.string.Gyroid));
                }
                if(range.get(1).indexOf("Low") > -1){
                    range.get(1).set(range.get(1).indexOf("Low"), getString(R.string.Low));
                }
                if(range.get(1).indexOf("Medium") > -1){
                    range.get(1).set(range.get(1).indexOf("Medium"), getString(R.string.Medium));
                }
                if(range.get(1).indexOf("High") > -1){
                    range.get(1).set(range.get(1).indexOf("High"), getString(R.string.High));
                }
                if(range.get(1).indexOf("Grid") > -1){
                    range.get(1).set(range.get(1).indexOf("Grid"), getString(R.string.Grid));
                }
            }
        }else if(mType.getClass() == SlicerParam.Parameter_surface_ironing.class) {
             range = SlicerParam.getRange((SlicerParam.Parameter_surface_ironing) mType);
        }else if(mType.getClass() == SlicerParam.Parameter_speed.class) {
             range = SlicerParam.getRange((SlicerParam.Parameter_speed) mType);
        }else if(mType.getClass() == SlicerParam.Parameter_retraction.class) {
             range = SlicerParam.getRange((SlicerParam.Parameter_retraction) mType);
        }else if(mType.getClass() == SlicerParam.Parameter_extruction.class) {
             range = SlicerParam.getRange((SlicerParam.Parameter_extruction) mType);
        }
        // range is null here unless mType matched a branch above, so mType must be one of those
        // SlicerParam classes.
        if(range.get(0).get(0).equals("fix_range")) {
            // The wheel runs from 1 to the option count and shows the names. For Low, Medium, High
            // with input Medium, indexOf gives 1, so the wheel starts at 2 showing Medium.
            String[] outputArray = range.get(1).toArray(new String[range.get(1).size()]);
            List<String> list = new ArrayList<>(Arrays.asList(outputArray));
            mNumberPickerCenter.setMaxValue(outputArray.length);
            mNumberPickerCenter.setMinValue(1);
            mNumberPickerCenter.setWrapSelectorWheel(true);
            int index = list.indexOf(mInputValue);
            if (index < 0) {
                index = list.indexOf(localizedName(mInputValue));
            }
            Log.d("KKK",String.valueOf(index));
            mNumberPickerCenter.setValue(index+1);
            mNumberPickerCenter.setDisplayedValues(outputArray);
        }else if(range.get(0).get(0).equals("INT")) {
            // List 1 holds the bounds as text, minimum first. Bounds 0 and 100 with input 25 give
            // a 0 to 100 wheel starting at 25. mInputValue must parse as an integer, or
            // Integer.valueOf throws.
            String[] outputArray = range.get(1).toArray(new String[range.get(1).size()]);
            mNumberPickerCenter.setMaxValue(Integer.valueOf(outputArray[1]));
            mNumberPickerCenter.setMinValue(Integer.valueOf(outputArray[0]));
            mNumberPickerCenter.setWrapSelectorWheel(true);
            mNumberPickerCenter.setValue(Integer.valueOf(mInputValue));
        }else{
            // Any other mode tag gets a 0 to 9 wheel that ignores mInputValue and starts at 3.
            mNumberPickerCenter.setMaxValue(9);
            mNumberPickerCenter.setMinValue(0);
            mNumberPickerCenter.setWrapSelectorWheel(true);
            mNumberPickerCenter.setValue(3);
        }
        // Fires on each scroll state change, such as start and idle, so Wheel may receive the same
        // value several times per gesture.
        mNumberPickerCenter.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // In name mode this is the 1-based position, for example "2" for Medium above, not
                // the name itself. In integer mode it is the number.
                number = String.valueOf(mNumberPickerCenter.getValue());
                mChange.Wheel(number);
            }
        });
        NumberPicker mNumberPickerLeft = (NumberPicker)view.findViewById(R.id.picker_right);
        mNumberPickerLeft.setMaxValue(9);
        mNumberPickerLeft.setMinValue(0);
        mNumberPickerLeft.setWrapSelectorWheel(true);

        NumberPicker mNumberPickerRight = (NumberPicker)view.findViewById(R.id.picker_left);
        mNumberPickerRight.setMaxValue(9);
        mNumberPickerRight.setMinValue(0);
        mNumberPickerRight.setWrapSelectorWheel(true);
        return view;
    }

    /**
     * selected only signals that OK was pressed. The listener reads the value from the last Wheel
     * call or from getPicker.
     */
    public interface OnChange {
        void Wheel(String number );
        void selected(); }

    public void setOnChange(PickerModelFragment.OnChange mChange) {
        this.mChange = mChange;
    }

    public String getPicker(){
        return number;
    }

    private String localizedName(String name) {
        String[] names = {"Rectilinear", "Honey Comb", "Follow Contour", "Gyroid", "Concentric", "Low", "Medium", "High", "Grid"};
        int[] ids = {R.string.Rectilinear, R.string.Honey_Comb, R.string.Follow_Contour, R.string.Gyroid,
                R.string.Concentric, R.string.Low, R.string.Medium, R.string.High, R.string.Grid};
        int i = Arrays.asList(names).indexOf(name);
        return i > -1 ? getString(ids[i]) : name;
    }
}
