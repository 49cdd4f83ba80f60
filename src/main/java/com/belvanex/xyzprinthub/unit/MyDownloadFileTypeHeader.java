/*
 * A section header in the My-download file list. The list holds Files, so the header is a File
 * named after its file type (e.g. ".stl"); the adapter shows MyDownloadFileHelper.getExtensionName
 * of that name ("STL") as the header text.
 */
package com.belvanex.xyzprinthub.unit;

import java.io.File;

public class MyDownloadFileTypeHeader extends File {

    public MyDownloadFileTypeHeader(String extension) {
        super(extension);
    }
}
