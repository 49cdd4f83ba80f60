/*
 * Holds process-wide static state for the print flow: the file waiting to be sliced, the file
 * ready to print, its display name and picture, and the model's X, Y and Z size. Callers store
 * values through the save methods and read or act on them later through the getters, checks and
 * delete methods, so everything depends on an earlier save call. get3wFileInformation reads the
 * ready-to-print file's header through XyzNdkSlice and returns title/text rows for display.
 */
package com.belvanex.dashboard.storage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.belvanex.dashboard.R;
import com.belvanex.service.exector.state.PrinterType;
import com.belvanex.xyzndk.slice.Xyz3wHeader;
import com.belvanex.xyzndk.slice.XyzNdkSlice;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Configs
{
  private static Bitmap mFilePic = null;
  private static String mPrintFileName;
  private static File mXyzReadyToPrintFile = null;
  private static File mXyzReadyToSliceFile = null;
  private static Double modelX = null;
  private static Double modelY = null;
  private static Double modelZ = null;

  /**
   * Never returns true: it returns false or throws OutOfMemoryError. It throws when no slice file
   * is saved or when its size in whole MiB exceeds 100; integer division means a 100.9 MiB file
   * counts as 100 and passes.
   */
  public static boolean CheckReadyToPrintFileIsBig()
  {
    if (mXyzReadyToSliceFile == null)
    {
      Log.d("Configs", "CheckReadyToPrintFileIsBig is null");
      throw new OutOfMemoryError();
    }
    if (mXyzReadyToSliceFile.length() / 1024L / 1024L > 100L)
    {
      Log.d("Configs", "size >100");
      throw new OutOfMemoryError();
    }
    Log.d("Configs", "size <100");
    return false;
  }

  /**
   * True only when all three sizes have been saved and each is at most maxSize; e.g. with maxSize
   * 200, sizes 150, 200, 201 give false.
   */
  public static Boolean checkstlSize(Double maxSize)
  {
    if ((modelX == null) || (modelY == null) || (modelZ == null) || (modelX.doubleValue() > maxSize.doubleValue()) || (modelY.doubleValue() > maxSize.doubleValue()) || (modelZ.doubleValue() > maxSize.doubleValue())) {
      return Boolean.valueOf(false);
    }
    return Boolean.valueOf(true);
  }

  public static boolean deleteReadyToPrintFile()
  {
    if (mXyzReadyToPrintFile == null) {
      return false;
    }
    return mXyzReadyToPrintFile.delete();
  }

  public static boolean deleteReadyToSliceFile()
  {
    if (mXyzReadyToSliceFile == null) {
      return false;
    }
    return mXyzReadyToSliceFile.delete();
  }

  /**
   * Size of the ready-to-print file in whole KiB, truncated; throws NullPointerException when no
   * file has been saved.
   */
  public static int getReadyToPrintFileSiz()
  {
    return Integer.parseInt(String.valueOf(mXyzReadyToPrintFile.length() / 1024L));
  }

  public static List<HashMap<String, String>> get3wFileInformation(Context context)
  {
    List<HashMap<String, String>> list = new ArrayList<>();
    String fileName = "";
    String printTime = "";
    String printer = "";
    String filament = "";
    String size = "";
    // fields that cannot be read from the header stay empty
    try
    {
      File readyToPrintFile = getReadyToPrintFile();
      fileName = getReadyToPrintFileName();
      Xyz3wHeader header = XyzNdkSlice.get3wHeader(readyToPrintFile.getAbsolutePath());
      String filamentType = header.getDetail().getFilamentType();
      Log.d("headerA", String.valueOf(header.getDetail().getTotalFilament()));
      // Total filament is divided by 1000 and rounded to three decimals, e.g. 12345 becomes
      // "12.345 meters".
      filament = filamentType + "/" + Double.parseDouble(new DecimalFormat("##.000", DecimalFormatSymbols.getInstance(Locale.US)).format(Double.valueOf(header.getDetail().getTotalFilament()).doubleValue() / 1000.0D)) + " meters";
      Log.d("headerA", String.valueOf(header.getDetail().getDimension()));
      // Dimension is "x:y:z", and each part is truncated to an int, e.g. "80.6:40.2:10.9" becomes
      // "80x40x10 (mm)".
      String[] dimension = header.getDetail().getDimension().split(":");
      Log.d("headerA", String.valueOf(Float.valueOf(dimension[0]).intValue()));
      size = String.valueOf(Float.valueOf(dimension[0]).intValue()) + "x" + String.valueOf(Float.valueOf(dimension[1]).intValue()) + "x" + String.valueOf(Float.valueOf(dimension[2]).intValue()) + " (mm)";
      Log.d("headerA", header.getDetail().getPrintTime());
      // print time is given in seconds
      if (Integer.valueOf(header.getDetail().getPrintTime()).intValue() / 60 > 0)
      {
        if (Integer.valueOf(header.getDetail().getPrintTime()).intValue() / 60 / 60 > 0) {
          // For 93784 s: 93784/60 = 1563 and 1563/60 = 26, giving 26/24 = 1 d, 26%24 = 2 h and
          // 1563%60 = 3 m, so "1 d 2 h 3 m ".
          printTime = Integer.valueOf(header.getDetail().getPrintTime()).intValue() / 60 / 60 / 24 + " d " + Integer.valueOf(header.getDetail().getPrintTime()).intValue() / 60 / 60 % 24 + " h " + Integer.valueOf(header.getDetail().getPrintTime()).intValue() / 60 % 60 + " m ";
        } else {
          printTime = Integer.valueOf(header.getDetail().getPrintTime()).intValue() / 60 + " m ";
        }
      }
      else
      {
        // Under one minute is rounded up to "1 m" rather than shown as zero.
        printTime = "1 m";
      }
      Log.d("headerA", header.getDetail().getMachineId());
      printer = PrinterType.getPrinterTypeFromFile(String.valueOf(header.getDetail().getMachineId()));
    }
    catch (Exception e)
    {
    }
    // titles and texts are parallel arrays, so the row order and pairing depend on both keeping
    // the same order.
    String[] titles = { context.getString(R.string.file_name), context.getString(R.string.print_time), context.getString(R.string.printer), context.getString(R.string.filament1), context.getString(R.string.size) };
    String[] texts = { fileName, printTime, printer, filament, size };
    int i = 0;
    while (i < titles.length)
    {
      HashMap<String, String> map = new HashMap<>();
      map.put("title", titles[i]);
      map.put("text", texts[i]);
      list.add(map);
      i += 1;
    }
    return list;
  }

  public static Bitmap getFilePic()
  {
    return mFilePic;
  }

  public static File getReadyToPrintFile()
  {
    return mXyzReadyToPrintFile;
  }

  public static String getReadyToPrintFileName()
  {
    return mPrintFileName;
  }

  public static File getReadyToSliceFile()
  {
    return mXyzReadyToSliceFile;
  }

  /**
   * Changes only the file; the stored name and picture keep their earlier values.
   */
  public static void saveReadyToPrintFile(File file)
  {
    mXyzReadyToPrintFile = file;
  }

  public static void saveReadyToPrintFile(File file, String printFileName)
  {
    mPrintFileName = printFileName;
    mXyzReadyToPrintFile = file;
  }

  public static void saveReadyToPrintFile(File file, String printFileName, Bitmap filePic)
  {
    mPrintFileName = printFileName;
    mXyzReadyToPrintFile = file;
    mFilePic = filePic;
  }

  /**
   * Also replaces the display name with the file's own name, except when the file is null.
   */
  public static void saveReadyToSliceFile(File file)
  {
    mXyzReadyToSliceFile = file;
    if (mXyzReadyToSliceFile != null) {
      mPrintFileName = mXyzReadyToSliceFile.getName();
    }
  }

  /**
   * Unlike the one-argument form, this sets the name even when the file is null.
   */
  public static void saveReadyToSliceFile(File file, String printFileName)
  {
    mXyzReadyToSliceFile = file;
    mPrintFileName = printFileName;
  }

  public static void saveStlSize(Double x, Double y, Double z)
  {
    modelX = x;
    modelY = y;
    modelZ = z;
  }
}
