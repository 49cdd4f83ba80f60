/*
 * A Serializable record of one model file, built from one of four gallery JSON types. Each
 * constructor copies the file name, size and display name and sets printable: false for STL, the
 * caller's value for .3w, and true for .3cp and colour files. All except the .3w one fall back to
 * the file name when the display name is null or empty. Only the .3w form sets dot3wKey and
 * fileHeader, and only the colour form sets objUrl. categoryID and modelID keep their defaults, 0
 * and null, unless a constructor receives them.
 */
package com.belvanex.xyzprinthub.app.modelDetail.modelDetailFragments;

import android.graphics.Bitmap;

import com.belvanex.xyzprinthub.webapi.json.gallery.ColourFile;
import com.belvanex.xyzprinthub.webapi.json.gallery.Dot3cpFile;
import com.belvanex.xyzprinthub.webapi.json.gallery.Dot3wFile;
import com.belvanex.xyzprinthub.webapi.json.gallery.Stl;

import java.io.Serializable;

public class PrintFile implements Serializable {
    public int categoryID;
    public String modelID;
    public String fileName;
    public String fileSize;
    /**
     * No constructor shown assigns this, so it starts null.
     */
    public Bitmap pic;
    public String displayName;
    public String thumbnailFileName;
    public boolean printable;
    public String dot3wKey;
    public String fileHeader;
    public String objUrl;


    public PrintFile(Stl stl) {
        fileName = stl.fileName;
        fileSize = stl.fileSize;
        displayName = stl.fileshowName;
        thumbnailFileName = stl.thumbnailFileName;

        printable = false;
        dot3wKey = null;
        fileHeader = null;
        // compareTo("") == 0 holds exactly for the empty string. For example, an empty
        // fileshowName with fileName "a.stl" gives displayName "a.stl".
        if (stl.fileshowName == null || (stl.fileshowName != null && stl.fileshowName.compareTo("") == 0)) {
            displayName = stl.fileName;
        }
    }

    /**
     * Builds the same values as the one-argument STL constructor and also records the category and
     * model ids.
     */
    public PrintFile(Stl stl, int categoryIDs, String modelIDs) {
        fileName = stl.fileName;
        fileSize = stl.fileSize;
        displayName = stl.fileshowName;
        thumbnailFileName = stl.thumbnailFileName;
        printable = false;
        dot3wKey = null;
        fileHeader = null;
        categoryID = categoryIDs;
        modelID = modelIDs;
        if (stl.fileshowName == null || (stl.fileshowName != null && stl.fileshowName.compareTo("") == 0)) {
            displayName = stl.fileName;
        }
    }


    /**
     * The display name is always the file name here. Printability is whatever result the caller
     * passes.
     */
    public PrintFile(Dot3wFile dot3wFile, boolean result) {
        fileName = dot3wFile.fileName;
        fileSize = dot3wFile.fileSize;

        displayName = dot3wFile.fileName;
        thumbnailFileName = dot3wFile.thumbnailFileName;

        printable = result;
        dot3wKey = dot3wFile.dot3wKey;
        fileHeader = dot3wFile.fileHeader;
    }

    public PrintFile(Dot3cpFile dot3cpFile, int categoryIDs, String modelIDs) {
        fileName = dot3cpFile.fileName;
        fileSize = dot3cpFile.fileSize;
        displayName = dot3cpFile.fileshowName;
        thumbnailFileName = dot3cpFile.thumbnailFileName;

        printable = true;
        dot3wKey = null;
        fileHeader = null;
        categoryID = categoryIDs;
        modelID = modelIDs;
        if (dot3cpFile.fileshowName == null || (dot3cpFile.fileshowName != null && dot3cpFile.fileshowName.compareTo("") == 0))
            displayName = dot3cpFile.fileName;

    }

    public PrintFile(ColourFile colourFile, int categoryIDs, String modelIDs) {
        // For colour files the zip file name is used both as fileName and as the display fallback.
        // There is no thumbnail name, and the OBJ address goes into objUrl.
        fileName = colourFile.zipFile;
        fileSize = colourFile.fileSize;
        displayName = colourFile.fileshowName;
        objUrl = colourFile.objFileUrl;
        thumbnailFileName = null;

        printable = true;
        dot3wKey = null;
        fileHeader = null;
        categoryID = categoryIDs;
        modelID = modelIDs;
        if (colourFile.fileshowName == null || (colourFile.fileshowName != null && colourFile.fileshowName.compareTo("") == 0))
            displayName = colourFile.zipFile;
    }
}
