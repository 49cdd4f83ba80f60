/*
 * Reads the settings header of a sliced print job into fields and exposes a few of them, such as
 * filament amounts, machine and material. The constructor picks the path by file name: files
 * ending in "gcode" are read directly as plain text, and every other file goes through
 * XyzNdkSlice.get3wHeader. Both paths produce "; key = value" text, which parseData turns into a
 * map and copies into the fields. Any failure during construction becomes an
 * XyzUnsupportedDot3wException, so a constructed loader always holds a parsed header, though a key
 * may still be missing.
 */
package com.belvanex.dashboard.state;

import android.content.Context;
import android.util.Log;

import com.belvanex.xyzndk.slice.XyzNdkSlice;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class xyz3WLoader
{
    private static final String TAG = "xyz-3w-parser";
    private String mDimension;
    private String mExtruder;
    private float mExtruder1Filament = 0.0F;
    private float mExtruder2Filament = 0.0F;
    private String mFilamentId;
    private String mFilename;
    private String mFillDensity;
    private String mLayerHeight;
    private String mMachine;
    private String mMaterial;
    private String mRaftLayers;
    private String mShells;
    private String mSpeed;
    private String mSupportDensity;
    private String mSupportMaterial;
    private String mSupportMaterialExtruder;
    private float mTotalFilament = 0.0F;
    private String mTotalLayers;
    private String mVersion;
    private Context mContext;

    /**
     * The returns skip the final throw on success; any exception from either parser, including
     * parseHeader's own XyzUnsupportedDot3wException, is caught and replaced by one with the
     * message "parse header fail".
     */
    public xyz3WLoader(Context context, File file)
            throws xyz3WLoader.XyzUnsupportedDot3wException
    {
        this.mContext = context;
        try
        {
            if (file.getName().endsWith("gcode"))
            {
                parseGcodeHeader(file);
                return;
            }
            parseHeader(file);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        throw new XyzUnsupportedDot3wException("parse header fail");
    }

    private void parseData(String data)
    {
        // Normalising CRLF to LF first lets one split handle headers with either line ending.
        String[] lines = data.replace("\r\n", "\n").split("\n");
        Map<String, String> map = new HashMap<>();
        for (String line : lines)
        {
            // header lines look like "; key = value"
            String[] pair = line.replace("; ", "").split(" = ");
            // Lines without " = " are dropped; with a repeated key the later line wins, and with
            // extra " = " segments only the first value segment is kept.
            if (pair.length >= 2)
            {
                map.put(pair[0], pair[1]);
                Log.i("xyz-3w-parser", "; " + pair[0] + " = " + pair[1]);
            }
        }
        // Keys absent from the header leave the matching field null.
        this.mFilename = map.get("filename");
        this.mMachine = map.get("machine");
        this.mMaterial = map.get("material");
        this.mLayerHeight = map.get("layer_height");
        this.mFillDensity = map.get("fill_density");
        this.mRaftLayers = map.get("raft_layers");
        this.mSupportMaterial = map.get("support_material");
        this.mSupportMaterialExtruder = map.get("support_material_extruder");
        this.mSupportDensity = map.get("support_density");
        this.mShells = map.get("shells");
        this.mSpeed = map.get("speed");
        this.mTotalLayers = map.get("total_layers");
        this.mVersion = map.get("version1");
        this.mFilamentId = map.get("filamentid");
        // A missing or non-numeric total_filament makes parseFloat throw; it is caught, and
        // mTotalFilament keeps its 0.
        try
        {
            this.mTotalFilament = Float.parseFloat(map.get("total_filament"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            // The value holds two amounts joined by a colon, e.g. "12.5:3.0" gives 12.5 and 3.0;
            // any other part count, or a missing key (NullPointerException, caught), leaves both
            // at 0.
            String[] extruderFilament = map.get("extruder_filament").split(":");
            if (extruderFilament.length == 2)
            {
                this.mExtruder1Filament = Float.parseFloat(extruderFilament[0]);
                this.mExtruder2Filament = Float.parseFloat(extruderFilament[1]);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.mDimension = map.get("dimension");
        this.mExtruder = map.get("extruder");
    }

    /**
     * Only the first 8192 bytes at most are parsed, so keys must appear near the start of the
     * file.
     */
    private void parseGcodeHeader(File file)
            throws IOException, xyz3WLoader.XyzUnsupportedDot3wException
    {
        try (InputStream stream = new FileInputStream(file))
        {
            byte[] buffer = new byte[8192];
            int total = 0;
            int count;
            while (total < buffer.length
                    && (count = stream.read(buffer, total, buffer.length - total)) > 0)
            {
                total += count;
            }
            parseData(new String(buffer, 0, total, "UTF-8"));
        }
    }

    /**
     * An empty or null header text is treated as a failed read and raises the unsupported-file
     * exception.
     */
    private void parseHeader(File file)
            throws xyz3WLoader.XyzUnsupportedDot3wException
    {
        Log.i("xyz-3w-parser", "prepare use lib to get header");
        String text = XyzNdkSlice.get3wHeader(file.getAbsolutePath()).text;
        if ((text == null) || (text.equals("")))
        {
            Log.e("xyz-3w-parser", "Data: [Header Decrypt fail]");
            throw new XyzUnsupportedDot3wException("IOException");
        }
        Log.d("xyz-3w-parser", "Data: [Header Decrypt successfully]");
        parseData(text);
    }

    /**
     * Commas are stripped before comparing, so "41,41" also maps to ABS; any other or null id
     * yields an empty string.
     */
    public String getFilamentMaterial()
    {
        if (this.mFilamentId != null)
        {
            if (this.mFilamentId.replace(",", "").equals("4141")) {
                return "ABS";
            }
            if (this.mFilamentId.replace(",", "").equals("5050")) {
                return "PLA";
            }
        }
        return "";
    }

    /**
     * Returns an empty string instead of null when the header had no machine key.
     */
    public String getMachine()
    {
        if (this.mMachine != null) {
            return this.mMachine;
        }
        return "";
    }

    public float getTotalFilament()
    {
        return this.mTotalFilament;
    }

    public float getExtruder1Filament()
    {
        return this.mExtruder1Filament;
    }

    public float getExtruder2Filament()
    {
        return this.mExtruder2Filament;
    }

    public class XyzUnsupportedDot3wException
            extends Exception
    {
        public XyzUnsupportedDot3wException(String message)
        {
            super(message);
        }
    }
}
