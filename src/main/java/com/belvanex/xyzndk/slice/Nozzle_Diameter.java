/*
 * One Filament_Type per single-letter JSON key (T, B, E, M, P, A, G) for one nozzle diameter; a
 * key missing from the JSON leaves its field null.
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class Nozzle_Diameter {

	@SerializedName("T")
	public Filament_Type filament_type_T;
	@SerializedName("B")
	public Filament_Type filament_type_B;
	@SerializedName("E")
	public Filament_Type filament_type_E;
	@SerializedName("M")
	public Filament_Type filament_type_M;
	@SerializedName("P")
	public Filament_Type filament_type_P;
	@SerializedName("A")
	public Filament_Type filament_type_A;
	@SerializedName("G")
	public Filament_Type filament_type_G;

}
