/*
 * Top-level Gson model of a slicing parameter document: machine name, a shared-parameter string,
 * the nozzle list, print size, speed, heated bed and a Settings tree keyed by nozzle type, nozzle
 * diameter and filament letter. slice_P walks that tree to pick the Filament_Type for one
 * combination of the three keys. A key absent from the JSON leaves its field null, and slice_P
 * dereferences the Settings chain without checks.
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

public class InitSliceParameter {

	@SerializedName("ShareParas")
	public String ShareParas;

	@SerializedName("MachineName")
	public String MachineName;

	/**
	 * The JSON key is the singular Nozzle, but it holds an array of Nozzle entries.
	 */
	@SerializedName("Nozzle")
	public Nozzle[] Nozzles;

	@SerializedName("Settings")
	public Settings Settings;

	@SerializedName("PrintSize")
	public PrintSize PrintSize;

	@SerializedName("Speed")
	public Speed Speed;

	@SerializedName("HeatedBed")
	public HeatedBed HeatedBed;

	@SerializedName("Settings")
	public Filament_Type slice_P(String nozzletype , String nozzleDiameter,String filamentType) {
		if ( nozzletype.equals("HS") && nozzleDiameter.equals("0.4") &&filamentType.equals("B") )
			return Settings.Nozzle_Type_HS.Nozzle_Diameter_4.filament_type_B;
		else if (nozzletype.equals("HS") && nozzleDiameter.equals("0.4") &&filamentType.equals("A") )
			return Settings.Nozzle_Type_HS.Nozzle_Diameter_4.filament_type_A;
		else if (nozzletype.equals("HS") && nozzleDiameter.equals("0.4") &&filamentType.equals("E") )
			return Settings.Nozzle_Type_HS.Nozzle_Diameter_4.filament_type_E;
		else if (nozzletype.equals("HS") && nozzleDiameter.equals("0.4") &&filamentType.equals("G") )
			return Settings.Nozzle_Type_HS.Nozzle_Diameter_4.filament_type_G;
		else if (nozzletype.equals("HS") && nozzleDiameter.equals("0.4") &&filamentType.equals("M") )
			return Settings.Nozzle_Type_HS.Nozzle_Diameter_4.filament_type_M;
		else if (nozzletype.equals("HS") && nozzleDiameter.equals("0.4") &&filamentType.equals("P") )
			return Settings.Nozzle_Type_HS.Nozzle_Diameter_4.filament_type_P;
		else if (nozzletype.equals("HS") && nozzleDiameter.equals("0.4") &&filamentType.equals("T") )
			return Settings.Nozzle_Type_HS.Nozzle_Diameter_4.filament_type_T;
		else if (nozzletype.equals("SUS") && nozzleDiameter.equals("0.4") &&filamentType.equals("T") )
			return Settings.Nozzle_Type_SUS.Nozzle_Diameter_4.filament_type_T;
		else if (nozzletype.equals("SUS") && nozzleDiameter.equals("0.4") &&filamentType.equals("B") )
			return Settings.Nozzle_Type_SUS.Nozzle_Diameter_4.filament_type_B;
		else if (nozzletype.equals("SUS") && nozzleDiameter.equals("0.4") &&filamentType.equals("E") )
			return Settings.Nozzle_Type_SUS.Nozzle_Diameter_4.filament_type_E;
		else if (nozzletype.equals("SUS") && nozzleDiameter.equals("0.4") &&filamentType.equals("G") )
			return Settings.Nozzle_Type_SUS.Nozzle_Diameter_4.filament_type_G;
		else if (nozzletype.equals("SUS") && nozzleDiameter.equals("0.4") &&filamentType.equals("M") )
			return Settings.Nozzle_Type_SUS.Nozzle_Diameter_4.filament_type_M;
		else if (nozzletype.equals("SUS") && nozzleDiameter.equals("0.4") &&filamentType.equals("P") )
			return Settings.Nozzle_Type_SUS.Nozzle_Diameter_4.filament_type_P;
		else if (nozzletype.equals("SUS") && nozzleDiameter.equals("0.4") &&filamentType.equals("A") )
			return Settings.Nozzle_Type_SUS.Nozzle_Diameter_4.filament_type_A;
		else if (nozzletype.equals("COPPER") && nozzleDiameter.equals("0.4") &&filamentType.equals("P") )
			return Settings.Nozzle_Type_COPPER.Nozzle_Diameter_4.filament_type_P;
		else if (nozzletype.equals("COPPER") && nozzleDiameter.equals("0.4") &&filamentType.equals("A") )
			return Settings.Nozzle_Type_COPPER.Nozzle_Diameter_4.filament_type_A;
		else if (nozzletype.equals("COPPER") && nozzleDiameter.equals("0.4") &&filamentType.equals("B") )
			return Settings.Nozzle_Type_COPPER.Nozzle_Diameter_4.filament_type_B;
		else if (nozzletype.equals("COPPER") && nozzleDiameter.equals("0.4") &&filamentType.equals("G") )
			return Settings.Nozzle_Type_COPPER.Nozzle_Diameter_4.filament_type_G;
		else if (nozzletype.equals("COPPER") && nozzleDiameter.equals("0.4") &&filamentType.equals("T") )
			return Settings.Nozzle_Type_COPPER.Nozzle_Diameter_4.filament_type_T;
		else if (nozzletype.equals("COPPER") && nozzleDiameter.equals("0.4") &&filamentType.equals("E") )
			return Settings.Nozzle_Type_COPPER.Nozzle_Diameter_4.filament_type_E;
		else if (nozzletype.equals("COPPER") && nozzleDiameter.equals("0.4") &&filamentType.equals("M") )
			return Settings.Nozzle_Type_COPPER.Nozzle_Diameter_4.filament_type_M;
		// Reached by any combination not listed above, so callers must handle null.
		return null;
	}
}
