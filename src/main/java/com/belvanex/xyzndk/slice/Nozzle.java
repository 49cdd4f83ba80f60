/*
 * Gson-mapped nozzle entry; the diameter is a float here, while slice_P matches the string "0.4".
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class Nozzle {

	@SerializedName("NozzleType")
	public String NozzleType;

	@SerializedName("NozzleDiameter")
	public float NozzleDiameter;

	@SerializedName("ZipCode")
	public String ZipCode;

	@SerializedName("Min")
	public int Min;

	@SerializedName("Max")
	public int Max;

}
