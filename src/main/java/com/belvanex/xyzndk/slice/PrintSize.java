/*
 * Integer X, Y and Z values read from the PrintSize JSON object.
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class PrintSize {

	@SerializedName("X")
	public int X;

	@SerializedName("Y")
	public int Y;

	@SerializedName("Z")
	public int Z;

}
