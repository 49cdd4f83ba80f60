/*
 * Extension constants that include the leading dot, ready for suffix checks on file names.
 */
package com.belvanex.xyzprinthub.unit;

public class FileType {
    public static final String EXT_3W = ".3w";
    public static final String EXT_STL = ".stl";
    public static final String EXT_3CP = ".3cp";
}
