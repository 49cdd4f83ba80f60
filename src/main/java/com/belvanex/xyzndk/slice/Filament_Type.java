/*
 * Holds one JSON block of per-filament slicing settings, read by Gson through the @SerializedName
 * keys: print speeds for each feature, infill density, retraction options, fan settings, layer
 * heights, shell thicknesses, and bed and nozzle temperatures. Every key matches its field name,
 * including the spelling FirstLayerHight, so the JSON must use the same spellings. Several
 * options, such as the fan and retraction settings, are typed String and keep their text as it
 * appears in the JSON. Instances are chosen by InitSliceParameter.slice_P from the Settings tree.
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class Filament_Type {

	@SerializedName("InfillNormalSpeed")
	public int InfillNormalSpeed;

	@SerializedName("InfillTopSurfaceSpeed")
	public int InfillTopSurfaceSpeed;

	@SerializedName("NonprintingMovementSpeed")
	public int NonprintingMovementSpeed;

	@SerializedName("ShellSmallRadiusSpeed")
	public int ShellSmallRadiusSpeed;

	@SerializedName("ShellSurfaceSpeed")
	public int ShellSurfaceSpeed;

	@SerializedName("ShellNormalSpeed")
	public int ShellNormalSpeed;

	@SerializedName("BridgeSpeed")
	public int BridgeSpeed;

	@SerializedName("BottomLayerSpeed")
	public int BottomLayerSpeed;

	@SerializedName("SolidInfillSpeed")
	public int SolidInfillSpeed;

	@SerializedName("InfillDensity")
	public int InfillDensity;

	@SerializedName("AddExtraFilamentaftertravel")
	public float AddExtraFilamentaftertravel;

	@SerializedName("NozzleLiftingforRetraction")
	public float NozzleLiftingforRetraction;

	@SerializedName("DisableRetractionwithinPerimeter")
	public String DisableRetractionwithinPerimeter;

	@SerializedName("RetractatbeginningofEachLayer")
	public String RetractatbeginningofEachLayer;

	@SerializedName("RetractSpeed")
	public int RetractSpeed;

	@SerializedName("RetractLength")
	public float RetractLength;

	@SerializedName("NozzleSideFan")
	public String NozzleSideFan;

	@SerializedName("SystemFan")
	public String SystemFan;

	@SerializedName("ActivateThreshold")
	public int ActivateThreshold;

	@SerializedName("AutoSpeed")
	public String AutoSpeed;

	/**
	 * The key is spelled Hight here and must be spelled the same in the JSON.
	 */
	@SerializedName("FirstLayerHight")
	public float FirstLayerHight;

	@SerializedName("LayerHeight")
	public float LayerHeight;

	@SerializedName("ShellThicknessBottomSurface")
	public int ShellThicknessBottomSurface;

	@SerializedName("ShellThicknessTopSurface")
	public int ShellThicknessTopSurface;

	@SerializedName("ShellThicknessNormal")
	public int ShellThicknessNormal;

	@SerializedName("BedTemperature")
	public int BedTemperature;

	@SerializedName("NozzleTemperature")
	public int NozzleTemperature;

}
