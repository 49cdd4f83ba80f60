/*
 * Gson-mapped heated-bed entry: a Require string with integer Min and Max.
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class HeatedBed {
	@SerializedName("Require")
	public String Require;

	@SerializedName("Min")
	public int Min;

	@SerializedName("Max")
	public int Max;

}
