/*
 * Holds the upper and lower speed limits mapped from the JSON.
 */
package com.belvanex.xyzndk.slice;

import com.google.gson.annotations.SerializedName;

class Speed {
    @SerializedName("Max")
    public int Max;
    @SerializedName("Min")
    public int Min;
}
