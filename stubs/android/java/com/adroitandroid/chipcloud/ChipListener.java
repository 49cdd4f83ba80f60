/*
 * Stand-in for the chip cloud library's listener (not served: see BUILD.md): told the index of a
 * chip the user selected, and of the chip that lost its selection.
 */
package com.adroitandroid.chipcloud;

public interface ChipListener {
    void chipSelected(int index);

    void chipDeselected(int index);
}
