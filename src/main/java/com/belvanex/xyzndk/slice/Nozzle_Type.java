/*
 * Settings under JSON keys "0.3" and "0.4"; slice_P reads only "0.4".
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class Nozzle_Type {

	@SerializedName("0.3")
	public Nozzle_Diameter Nozzle_Diameter_3;

	@SerializedName("0.4")
	public Nozzle_Diameter Nozzle_Diameter_4;

}
