/*
 * Carries native repair results: vertices, facet count and a flaws value starting at -1.
 */
package com.belvanex.xyzndk.repair;

public class XyzStlData {
	public int flawsDetect = -1;
	public float[] vertex_array;
	public int facets_num;
}
