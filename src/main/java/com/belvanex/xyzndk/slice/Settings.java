/*
 * Root of the settings tree, one Nozzle_Type per JSON key HS, SUS or COPPER; slice_P starts its
 * lookup here.
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class Settings {

	@SerializedName("HS")
	public Nozzle_Type Nozzle_Type_HS;

	@SerializedName("SUS")
	public Nozzle_Type Nozzle_Type_SUS;

	@SerializedName("COPPER")
	public Nozzle_Type Nozzle_Type_COPPER;

}
