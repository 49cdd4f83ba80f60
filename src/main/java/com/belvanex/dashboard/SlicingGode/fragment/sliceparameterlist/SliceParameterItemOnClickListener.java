/*
 * Callback the adapters use to report a tapped parameter key and row.
 */
package com.belvanex.dashboard.SlicingGode.fragment.sliceparameterlist;

public interface SliceParameterItemOnClickListener {
    void onItemClick(String item, int position);
}
