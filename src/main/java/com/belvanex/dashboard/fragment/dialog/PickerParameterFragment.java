/*
 * Shows a bottom-sheet wheel picker that edits one slicing parameter, chosen by the tag the dialog
 * was shown with, and writes the chosen value straight into the static parameter object read from
 * SliceAdvanceParameterFragment. onCreateView takes that object and asks getDisplayStringArray for
 * either a list of allowed values or a min/max pair. It then sets the picker up for one of those
 * two modes and selects the current value. Tapping the button passes the picker value to
 * changedValue, which stores it in the same object, and then notifies the OnChange listener. The
 * listener must be registered with setOnChanged before the button can be tapped, because it is
 * called without a null check.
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
import com.belvanex.dashboard.SlicingGode.fragment.SliceAdvanceParameterFragment;
import com.belvanex.xyzndk.slice.SliceAdvanceParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Title strings are matched in four places: the list-mode test, the initial selection,
 * getDisplayStringArray and changedValue. A new parameter has to be added consistently to each of
 * them, or it will be shown with the wrong mode, bounds or value.
 */
public class PickerParameterFragment extends BottomSheetDialogFragment {

	private NumberPicker mNumberPickerCenter;
	/**
	 * Result of getDisplayStringArray for the current title. In list mode the picker value is an
	 * index into it; in range mode only elements 0 and 1 are used, as the bounds.
	 */
	private String[] itemValueArray;
	/**
	 * Taken from the fragment tag and used as the key in every branch; a null tag would make each
	 * compareTo call throw.
	 */
	private String     title;
	private Button mbuttom;
	/**
	 * Holds a reference to the static object, not a copy, so the writes in changedValue are
	 * visible to SliceAdvanceParameterFragment before onChanged fires.
	 */
	private SliceAdvanceParam  mSliceAdvanceParam;
	
	/**
	 * Callback fired after every confirmed change; it can be set directly or through setOnChanged.
	 */
	public OnChange mChanged;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.fragment_picker_model, container,false);
		title = getTag();
		// Must be assigned before getDisplayStringArray runs, because the temperature and speed
		// bounds come from this object's getters.
		mSliceAdvanceParam = SliceAdvanceParameterFragment.mSliceAdvanceParam;
		mbuttom =  (Button) view.findViewById(R.id.button_ok);



		// On large and extra-large screens the button gets 175-pixel side margins; layout-param
		// margins are in pixels, not dp.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE) {

			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mbuttom.getLayoutParams();
			params.leftMargin = 175;
			params.rightMargin = 175;
			mbuttom.setLayoutParams(params);
		}



		// The listener reads mNumberPickerCenter, which is assigned further down; this works
		// because a click can only arrive after onCreateView has returned.
		mbuttom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Log.d("KKK", "" + mNumberPickerCenter.getValue());


					// The value is stored first and the listener notified second, so the listener
					// always sees the updated parameter.
					changedValue(mNumberPickerCenter.getValue());
					mChanged.onChanged();

			}
		});

		mNumberPickerCenter = (NumberPicker) view.findViewById(R.id.picker_center);
		mNumberPickerCenter.setWrapSelectorWheel(false);

		// Blocking descendant focus keeps the picker's inner text field from taking focus, so the
		// value can only be scrolled, not typed.
		mNumberPickerCenter.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		itemValueArray = getDisplayStringArray(title);

		// These parameters pick an index into a value list; the others pick a number between min and max.
		if ("Infill_Density".compareTo(title)==0 ||
				"Infill_Type".compareTo(title)==0 ||
				"Layer_Height".compareTo(title)==0||
				"First_Layer_Height".compareTo(title)==0||
				"Detail_Threshold".compareTo(title)==0||
				"Inner_Shells".compareTo(title)==0 ||


				"Retraction_length".compareTo(title)==0||
				"Nozzle_lifting_for_retraction".compareTo(title)==0||
				"Add_Extra_Filament_after_Travel".compareTo(title)==0||


				"Support_Type".compareTo(title)==0||
				"Overhang_Threshold".compareTo(title)==0 ||
				"Raft_Type".compareTo(title)==0 ||
				"Raft_Gap".compareTo(title)==0
				)
		{
			// List mode: the picker value is an index, e.g. Infill_Density has 21 entries, so the
			// range is 0 to 20. Labels are attached later by setDisplayedValues in each branch.
			// Every title tested here must get a list from getDisplayStringArray, and a list title
			// left out of this test would reach the Integer.valueOf calls below with "0.02" and
			// throw NumberFormatException.
			mNumberPickerCenter.setMinValue(0);
			mNumberPickerCenter.setMaxValue(itemValueArray.length - 1);

		} else {



			// Range mode: the picker value is the stored number itself, e.g. Bridge_Ratio gives 80
			// to 100. Titles unknown to getDisplayStringArray fall back to 0 to 100.
			mNumberPickerCenter.setMinValue(Integer.valueOf(itemValueArray[0]));
			mNumberPickerCenter.setMaxValue(Integer.valueOf(itemValueArray[1]));
		}



		// In range mode the stored value is set directly. With wrapping off, NumberPicker clamps a
		// value outside min/max to the nearest bound.
		if ("Nozzle_Temperature".compareTo(title)==0){

			mNumberPickerCenter.setValue(mSliceAdvanceParam.NozzleTemperature);


		}else if ("First_Layer_Nozzle_Temperature".compareTo(title)==0){

			mNumberPickerCenter.setValue(mSliceAdvanceParam.NozzleTemperatureFirstLayer);


		}else if ("heated_bed_temperature".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.HeatBedTemperature);


		}else if ("First_Layer_PRINTE_BED".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.HeatBedTemperatureFirstLayer);

		}else if ("Bed_Temperature_Change_Layer".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.HeatBedTemperatureChangelayer);

		}else if ("Infill_Density".compareTo(title)==0){
			// Looks up the text of the stored value, e.g. InfillDensity 35 gives "35" at index 7.
			// A value that is not a multiple of 5 gives -1, and the picker clamps that to index 0
			// ("0").
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			int i = list.indexOf(String.valueOf(mSliceAdvanceParam.InfillDensity));
			mNumberPickerCenter.setValue(i);
			// Called after the max was set from the same array, so the labels always cover max -
			// min + 1 entries, as the picker requires.
			mNumberPickerCenter.setDisplayedValues( itemValueArray );



		}else if ("Infill_Type".compareTo(title)==0){
			// The stored number is used directly as an index into the four localized infill names.
			mNumberPickerCenter.setValue(mSliceAdvanceParam.InfillType);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Layer_Height".compareTo(title)==0){
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// Locale.US forces a dot separator so the text matches the literal list, e.g. 0.15f
			// becomes "0.15" at index 3; with a comma locale the lookup would miss.
			int i = list.indexOf(String.format(Locale.US, "%.2f",mSliceAdvanceParam.LayerHeight));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("First_Layer_Height".compareTo(title)==0){
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			int i = list.indexOf(String.format(Locale.US, "%.2f", mSliceAdvanceParam.FirstLayerHight));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Shell_Thickness_Normal_Surface".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ShellThicknessNormal);


		}else if ("Shell_Thickness_Top_Surface".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ShellThicknessTopSurface);


		}else if ("Shell_Thickness_Bottom_Surface".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ShellThicknessBottomSurface);


		}else if ("Detail_Threshold".compareTo(title)==0){
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// The list runs from "0.01" to "1.00", so 0.05 is found at index 4.
			int i = list.indexOf(String.format(Locale.US, "%.2f",mSliceAdvanceParam.DetailThreshold));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Bridge_Ratio".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.BridgeExtrusionRatio);

		}else if ("Inner_Shells".compareTo(title)==0) {
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// The list runs from "0.00" to "0.40", so 0.12 is found at index 12.
			int i = list.indexOf(String.format(Locale.US, "%.2f",mSliceAdvanceParam.InnerShells));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );
		}


		// Each chain covers a different group of titles, so for any one title at most one branch
		// across all the chains runs.
		if ("Shell_Normal".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ShellNormalSpeed);

		}else if ("Shell_Surface".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ShellSurfaceSpeed);

		}else if ("Shell_Small_radius".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ShellSmallRadiusSpeed);

		}else if ("Infill_Normal".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.InfillNormalSpeed);

		}else if ("Infill_Top_surface".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.InfillTopSurfaceSpeed);

		}else if ("Solid_infill".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.SolidInfillSpeed);

		}else if ("Bridge_printing_speed".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.BridgeSpeed);

		}else if ("Non_printing_movement_speed".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.NonprintingMovementSpeed);

		}else if ("Bottom_layer_speed".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.BottomLayerSpeed);

		}else if ("Retraction_speed".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.RetractSpeed);

		}


		if ("Retraction_length".compareTo(title)==0){

			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// One decimal place here, matching the list "0.0" to "10.0" in steps of 0.5, e.g. 2.5
			// is at index 5; a value such as 2.3 is not in the list and ends up at index 0.
			int i = list.indexOf(String.format(Locale.US, "%.1f",mSliceAdvanceParam.RetractLength));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Activate_threshold".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ActivateThreshold);


		}else if ("Nozzle_lifting_for_retraction".compareTo(title)==0){
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// The list has 101 entries from 0.0 to 10.0, e.g. 1.2 is at index 12.
			int i = list.indexOf(String.format(Locale.US, "%.1f",mSliceAdvanceParam.NozzleLiftingforRetraction));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Add_Extra_Filament_after_Travel".compareTo(title)==0){
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// The list has 51 entries from 0.0 to 5.0, e.g. 0.3 is at index 3.
			int i = list.indexOf(String.format(Locale.US, "%.1f",mSliceAdvanceParam.AddExtraFilamentaftertravel));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );

		}

		if ("Support_Type".compareTo(title)==0){
			// The stored number is used directly as an index into the three support names.
			mNumberPickerCenter.setValue(mSliceAdvanceParam.SupportType);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Density_of_Supports".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.DensityofSupports);


		}else if ("Overhang_Threshold".compareTo(title)==0){
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// The list steps by 5 from 0 to 90, so 45 is at index 9.
			int i = list.indexOf(String.valueOf(mSliceAdvanceParam.OverhangThreshold));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Supports_Extrusion_Ratio".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.SupportExtrusionRatio);


		}else if ("Supports_Gap".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.SupportsGap);


		}else if ("Supports_Angle".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.SupportAngle);


		}else if ("Extend_Supports".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ExtendSupports);


		}else if ("Raft_Type".compareTo(title)==0){
			// The stored number is used directly as an index into the two raft names.
			mNumberPickerCenter.setValue(mSliceAdvanceParam.RaftType);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Raft_Density".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.RaftDensity);


		}else if ("Raft_Gap".compareTo(title)==0){
			List<String> list= new ArrayList<String>(Arrays.asList(itemValueArray));
			// The list steps by 0.05 from "0.00" to "1.00", so 0.25 is at index 5.
			int i = list.indexOf(String.format(Locale.US, "%.2f", mSliceAdvanceParam.RaftGap));
			mNumberPickerCenter.setValue(i);
			mNumberPickerCenter.setDisplayedValues( itemValueArray );


		}else if ("Raft_Extrusion_Ratio".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.RaftExtrusionRatio);


		}else if ("Brim_Width".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.BrimWidth);


		}

		// Both extrusion-ratio titles share the 80 to 200 range.
		if ("Extruction_Ratio_Shel".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.ShellExtrusionRatio);

		}else if ("Extruction_Ratio_Infill".compareTo(title)==0){
			mNumberPickerCenter.setValue(mSliceAdvanceParam.InfillExtrusionRatio);

		}





		return view;




	}

	/*****************************************************
	* Values for the picker of the given parameter: either the
	* list of selectable values, or a minimum and a maximum.
	******************************************************/

	private String[] getDisplayStringArray(String string){

		String[] a ;

		// Ranges are returned as two-element {min, max} arrays that onCreateView parses as
		// integers; lists become the picker labels. The temperature bounds are read from
		// mSliceAdvanceParam, so it must already be set.
		if ("Nozzle_Temperature".compareTo(string)==0 ||
				"First_Layer_Nozzle_Temperature".compareTo(string)==0){

			a = new String[]{
					String.valueOf(mSliceAdvanceParam.getNozzleTemperatureMin()),
					String.valueOf(mSliceAdvanceParam.getNozzleTemperatureMax())
			};
			return a ;
		}

		if ("heated_bed_temperature".compareTo(string)==0 ||
				"First_Layer_PRINTE_BED".compareTo(string)==0	){

			a = new String[]{
					String.valueOf(mSliceAdvanceParam.getHeatBedTemperatureMin()),
					String.valueOf(mSliceAdvanceParam.getHeatBedTemperatureMax())
			};
			return a ;
		}

		if ("Bed_Temperature_Change_Layer".compareTo(string)==0){

			a = new String[]{
					"2",
					"20"
			};
			return a ;
		}

		if ("Infill_Density".compareTo(string)==0){

			// Builds 0, 5, ..., 100 from i*5.
			a = new String[21];
			for (int i = 0; i<21 ;i++){
				a[i] = String.valueOf(i*5);

			}
			return a ;
		}
		if ("Infill_Type".compareTo(string)==0){
			// The order of the names defines the stored InfillType: Rectilinear 0, Honey_Comb 1,
			// Gyroid 2, Concentric 3. Reordering them changes what stored numbers mean.
			a = new String[]{
					getString(R.string.Rectilinear),
					getString(R.string.Honey_Comb),
					getString(R.string.Gyroid),
					getString(R.string.Concentric),
			};
			return a ;

		}


		if ("Layer_Height".compareTo(string)==0||"First_Layer_Height".compareTo(string)==0){

			// Shared by both layer-height titles; the strings use two decimals so they match the
			// "%.2f" lookups.
			a = new String[]{
					"0.02",
					"0.05",
					"0.10",
					"0.15",
					"0.20",
					"0.25",
					"0.30",
					"0.35",
					"0.40",
			};





			return a ;
		}

		if ("Shell_Thickness_Normal_Surface".compareTo(string)==0){

			a = new String[]{
					"1",
					"10"
			};
			return a ;
		}

		if ("Shell_Thickness_Top_Surface".compareTo(string)==0){

			a = new String[]{
					"0",
					"20"
			};
			return a ;
		}


		if ("Shell_Thickness_Bottom_Surface".compareTo(string)==0){

			a = new String[]{
					"0",
					"20"
			};
			return a ;
		}


		if ("Detail_Threshold".compareTo(string)==0){

			a = new String[100];
			for (int i = 0; i<a.length ;i++) {
				// (i+1) makes the list start at "0.01" rather than zero; "%.2f" rounding absorbs
				// float error, e.g. 7 * 0.01f prints as "0.07".
				a[i] = String.format(Locale.US, "%.2f", (i+1) * 0.01f);
			}

			return a ;
		}

		if ("Bridge_Ratio".compareTo(string)==0){

			a = new String[]{
					"80",
					"100"
			};
			return a ;
		}

		if ("Inner_Shells".compareTo(string)==0){


			// Gives "0.00" to "0.40" in steps of 0.01.
			a = new String[41];
			for (int i = 0; i<a.length ;i++)
				a[i] = String.format(Locale.US, "%.2f",i*0.01f);

			return a ;
		}


		if ("Shell_Normal".compareTo(string)==0||
				"Shell_Surface".compareTo(string)==0||
				"Shell_Small_radius".compareTo(string)==0||
				"Infill_Normal".compareTo(string)==0||
				"Infill_Top_surface".compareTo(string)==0||
				"Solid_infill".compareTo(string)==0||
				"Bridge_printing_speed".compareTo(string)==0||
				"Non_printing_movement_speed".compareTo(string)==0||
				"Bottom_layer_speed".compareTo(string)==0){


			// All nine speed titles share the bounds from mSliceAdvanceParam; Retraction_speed has
			// its own fixed range below.
			a = new String[]{
					String.valueOf(mSliceAdvanceParam.getSpeedMin()),
					String.valueOf(mSliceAdvanceParam.getSpeedMax())
			};

			return a ;
		}


		if ("Retraction_speed".compareTo(string)==0){

			a = new String[]{
					"10",
					"200"
			};

			return a ;
		}

		if ("Retraction_length".compareTo(string)==0){

			// Written with one decimal so they match the "%.1f" lookup in onCreateView.
			a = new String[]{
					"0.0",
					"0.5",
					"1.0",
					"1.5",
					"2.0",
					"2.5",
					"3.0",
					"3.5",
					"4.0",
					"4.5",
					"5.0",
					"5.5",
					"6.0",
					"6.5",
					"7.0",
					"7.5",
					"8.0",
					"8.5",
					"9.0",
					"9.5",
					"10.0",
			};
			return a ;
		}
		if ("Activate_threshold".compareTo(string)==0){

			a = new String[]{
					"0",
					"100"
			};
			return a ;
		}
		if ("Nozzle_lifting_for_retraction".compareTo(string)==0){



			// 101 entries give "0.0" to "10.0".
			a = new String[101];
			for (int i = 0; i<a.length ;i++)
				a[i] = String.format(Locale.US, "%.1f",i*0.1f);

			return a ;
		}

		if ("Add_Extra_Filament_after_Travel".compareTo(string)==0){

			// 51 entries give "0.0" to "5.0".
			a = new String[51];
			for (int i = 0; i<a.length ;i++)
				a[i] = String.format(Locale.US, "%.1f",i*0.1f);

			return a ;
		}

		if ("Support_Type".compareTo(string)==0){

			// The order defines the stored SupportType: Rectilinear 0, Follow_Contour 1,
			// Honey_Comb 2.
			a = new String[]{
					getString(R.string.Rectilinear),
					getString(R.string.Follow_Contour),
					getString(R.string.Honey_Comb),
			};
			return a ;
		}
		if ("Density_of_Supports".compareTo(string)==0){

			a = new String[]{
					"0",
					"100"
			};
			return a ;
		}
		if ("Overhang_Threshold".compareTo(string)==0){

			// 19 entries, 0 to 90 in steps of 5.
			a = new String[]{
					"0",
					"5",
					"10",
					"15",
					"20",
					"25",
					"30",
					"35",
					"40",
					"45",
					"50",
					"55",
					"60",
					"65",
					"70",
					"75",
					"80",
					"85",
					"90"
			};
			return a ;
		}
		if ("Supports_Extrusion_Ratio".compareTo(string)==0){

			a = new String[]{
					"0",
					"120"
			};
			return a ;
		}
		if ("Supports_Gap".compareTo(string)==0){

			a = new String[]{
					"0",
					"3"
			};
			return a ;
		}
		if ("Supports_Angle".compareTo(string)==0){

			a = new String[]{
					"0",
					"180"
			};
			return a ;
		}
		if ("Extend_Supports".compareTo(string)==0){

			a = new String[]{
					"0",
					"5"
			};
			return a ;
		}
		if ("Raft_Type".compareTo(string)==0){

			// The order defines the stored RaftType: Rectilinear 0, Grid 1.
			a = new String[]{
					getString(R.string.Rectilinear),
					getString(R.string.Grid)
			};
			return a ;
		}
		if ("Raft_Density".compareTo(string)==0){

			a = new String[]{
					"0",
					"100"
			};
			return a ;
		}
		if ("Raft_Gap".compareTo(string)==0){


			// i*0.05f gives "0.00" to "1.00", e.g. i = 5 gives "0.25".
			a = new String[21];
			for (int i = 0; i<a.length ;i++)
				a[i] = String.format(Locale.US, "%.2f",i*0.05f);

			return a ;
		}
		if ("Raft_Extrusion_Ratio".compareTo(string)==0){

			a = new String[]{
					"0",
					"120"
			};
			return a ;
		}
		if ("Brim_Width".compareTo(string)==0){

			a = new String[]{
					"5",
					"50"
			};
			return a ;
		}
		if ("Extruction_Ratio_Shel".compareTo(string)==0||
				"Extruction_Ratio_Infill".compareTo(string)==0){

			a = new String[]{
					"80",
					"200"
			};
			return a ;
		}


		// Fallback for any title not matched above: a 0 to 100 range.
		a = new String[]{
				"0",
				"100"
		};
		return a ;
	}

	/*****************************************************
	* Stores the picked value into the parameter named by title.
	******************************************************/

	private void changedValue(int currentValue){
		// For list-mode titles currentValue is an index and the matching itemValueArray entry is
		// parsed. For range titles and name lists it is stored as is. A title matched by no branch
		// changes nothing, but onChanged still fires.
		if ("Nozzle_Temperature".compareTo(title)==0){

			// Choosing Nozzle_Temperature also overwrites the first-layer temperature, e.g.
			// picking 210 sets both to 210; the first-layer value can then be changed on its own.
			mSliceAdvanceParam.NozzleTemperature = currentValue;
			mSliceAdvanceParam.NozzleTemperatureFirstLayer = currentValue;

		}else if ("First_Layer_Nozzle_Temperature".compareTo(title)==0){

			mSliceAdvanceParam.NozzleTemperatureFirstLayer = currentValue;

		}else if ("heated_bed_temperature".compareTo(title)==0){
			// Likewise, choosing the bed temperature resets the first-layer bed temperature to the
			// same value.
			mSliceAdvanceParam.HeatBedTemperature = currentValue;
			mSliceAdvanceParam.HeatBedTemperatureFirstLayer = currentValue;


		}else if ("First_Layer_PRINTE_BED".compareTo(title)==0){
			mSliceAdvanceParam.HeatBedTemperatureFirstLayer = currentValue;

		}else if ("Bed_Temperature_Change_Layer".compareTo(title)==0){
			mSliceAdvanceParam.HeatBedTemperatureChangelayer = currentValue;

		}else if ("Infill_Density".compareTo(title)==0){
			// Maps the index back to the value, e.g. index 12 gives "60", which is stored as 60.
			mSliceAdvanceParam.InfillDensity = Integer.valueOf(itemValueArray[currentValue]);


		}else if ("Infill_Type".compareTo(title)==0){
			// The index itself is the stored infill type.
			mSliceAdvanceParam.InfillType = currentValue;


		}else if ("Layer_Height".compareTo(title)==0){
			// E.g. index 4 gives "0.20", which is stored as 0.2f.
			mSliceAdvanceParam.LayerHeight = Float.valueOf(itemValueArray[currentValue]);

		}else if ("First_Layer_Height".compareTo(title)==0){
			mSliceAdvanceParam.FirstLayerHight = Float.valueOf(itemValueArray[currentValue]);


		}else if ("Shell_Thickness_Normal_Surface".compareTo(title)==0){
			mSliceAdvanceParam.ShellThicknessNormal = currentValue;


		}else if ("Shell_Thickness_Top_Surface".compareTo(title)==0){
			mSliceAdvanceParam.ShellThicknessTopSurface = currentValue;


		}else if ("Shell_Thickness_Bottom_Surface".compareTo(title)==0){
			mSliceAdvanceParam.ShellThicknessBottomSurface = currentValue;


		}else if ("Detail_Threshold".compareTo(title)==0){
			// E.g. index 4 gives "0.05".
			mSliceAdvanceParam.DetailThreshold = Float.valueOf(itemValueArray[currentValue]);


		}else if ("Bridge_Ratio".compareTo(title)==0){
			mSliceAdvanceParam.BridgeExtrusionRatio = currentValue;

		}else if ("Inner_Shells".compareTo(title)==0) {
			mSliceAdvanceParam.InnerShells = Float.valueOf(itemValueArray[currentValue]);
		}


		if ("Shell_Normal".compareTo(title)==0){
			mSliceAdvanceParam.ShellNormalSpeed = currentValue;

		}else if ("Shell_Surface".compareTo(title)==0){
			mSliceAdvanceParam.ShellSurfaceSpeed = currentValue;

		}else if ("Shell_Small_radius".compareTo(title)==0){
			mSliceAdvanceParam.ShellSmallRadiusSpeed = currentValue;

		}else if ("Infill_Normal".compareTo(title)==0){
			mSliceAdvanceParam.InfillNormalSpeed = currentValue;

		}else if ("Infill_Top_surface".compareTo(title)==0){
			mSliceAdvanceParam.InfillTopSurfaceSpeed = currentValue;

		}else if ("Solid_infill".compareTo(title)==0){
			mSliceAdvanceParam.SolidInfillSpeed = currentValue;

		}else if ("Bridge_printing_speed".compareTo(title)==0){
			mSliceAdvanceParam.BridgeSpeed = currentValue;

		}else if ("Non_printing_movement_speed".compareTo(title)==0){
			mSliceAdvanceParam.NonprintingMovementSpeed = currentValue;

		}else if ("Bottom_layer_speed".compareTo(title)==0){
			mSliceAdvanceParam.BottomLayerSpeed = currentValue;

		}else if ("Retraction_speed".compareTo(title)==0){
			mSliceAdvanceParam.RetractSpeed = currentValue;

		}


		if ("Retraction_length".compareTo(title)==0){

			// E.g. index 5 gives "2.5".
			mSliceAdvanceParam.RetractLength = Float.valueOf(itemValueArray[currentValue]);


		}else if ("Activate_threshold".compareTo(title)==0){
			mSliceAdvanceParam.ActivateThreshold = currentValue;


		}else if ("Nozzle_lifting_for_retraction".compareTo(title)==0){
			// E.g. index 12 gives "1.2".
			mSliceAdvanceParam.NozzleLiftingforRetraction = Float.valueOf(itemValueArray[currentValue]);


		}else if ("Add_Extra_Filament_after_Travel".compareTo(title)==0){
			mSliceAdvanceParam.AddExtraFilamentaftertravel = Float.valueOf(itemValueArray[currentValue]);

		}

		if ("Support_Type".compareTo(title)==0){
			mSliceAdvanceParam.SupportType = currentValue;


		}else if ("Density_of_Supports".compareTo(title)==0){
			mSliceAdvanceParam.DensityofSupports = currentValue;


		}else if ("Overhang_Threshold".compareTo(title)==0){
			// E.g. index 9 gives "45", which is stored as 45.
			mSliceAdvanceParam.OverhangThreshold= Integer.valueOf(itemValueArray[currentValue]);


		}else if ("Supports_Extrusion_Ratio".compareTo(title)==0){
			mSliceAdvanceParam.SupportExtrusionRatio = currentValue;


		}else if ("Supports_Gap".compareTo(title)==0){
			mSliceAdvanceParam.SupportsGap = currentValue;


		}else if ("Supports_Angle".compareTo(title)==0){
			mSliceAdvanceParam.SupportAngle = currentValue;


		}else if ("Extend_Supports".compareTo(title)==0){
			mSliceAdvanceParam.ExtendSupports = currentValue;


		}else if ("Raft_Type".compareTo(title)==0){
			mSliceAdvanceParam.RaftType = currentValue;


		}else if ("Raft_Density".compareTo(title)==0){
			mSliceAdvanceParam.RaftDensity = currentValue;


		}else if ("Raft_Gap".compareTo(title)==0){
			// E.g. index 5 gives "0.25".
			mSliceAdvanceParam.RaftGap = Float.valueOf(itemValueArray[currentValue]);


		}else if ("Raft_Extrusion_Ratio".compareTo(title)==0){
			mSliceAdvanceParam.RaftExtrusionRatio= currentValue;


		}else if ("Brim_Width".compareTo(title)==0){
			mSliceAdvanceParam.BrimWidth = currentValue;


		}

		if ("Extruction_Ratio_Shel".compareTo(title)==0){
			mSliceAdvanceParam.ShellExtrusionRatio = currentValue;

		}else if ("Extruction_Ratio_Infill".compareTo(title)==0){
			mSliceAdvanceParam.InfillExtrusionRatio = currentValue;

		}

	}

	/**
	 * Called after the parameter object has already been updated by changedValue.
	 */
	public interface OnChange{
		void onChanged();
	}

	/**
	 * Must be called before the user can tap the button, since the click handler calls mChanged
	 * without a null check.
	 */
	public void setOnChanged(OnChange onChanged){
		mChanged = onChanged;
	}

}
