/*
 * Saves and reads 3D print history rows in the SQLite table MyPrintingRecord, using the DBHelper
 * built in the constructor. add turns a PrintRecord into ContentValues keyed by column name and
 * inserts one row. getRecordsById and findAllRecords rebuild PrintRecord objects by looking up
 * each column by name. remove and updateRecordImage act on a single row picked by _id. Every
 * method gets its database handle from the same helper, and most of them close that handle before
 * returning. The column names are repeated in add and in both readers, so a schema change has to
 * be made in all three places.
 */
package com.belvanex.dashboard.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements BaseDao's add, remove and update for PrintRecord, and adds a thumbnail-only update
 * plus two read methods. Each instance owns one DBHelper for its whole life.
 */
public class PrintRecordDao implements BaseDao {
    /**
     * Shared by every method below; each call asks it for a readable or writable database instead
     * of keeping an open handle in a field.
     */
    private DBHelper mSQLite;
    /**
     * Kept only so it can be handed to DBHelper in the constructor; no other method reads it.
     */
    private Context mContext;

    /**
     * Builds the helper right away, so every other method can assume mSQLite is non-null.
     */
    public PrintRecordDao(Context context) {
        mContext = context;
        mSQLite = new DBHelper(mContext);
    }

    /**
     * 卸載SQLiteHelper，以及同時關閉資料庫
     */
    public void closeDB() {
        // 關閉資料庫
        mSQLite.close();
    }

    /**
     * Writes one history row holding every slicing and printer setting in the record.
     * SQLiteDatabase.insert signals failure by returning -1 rather than throwing, and that result
     * is discarded here, so the caller cannot learn the new row's _id or whether the insert
     * failed. The id is later needed by remove and updateRecordImage.
     */
    @Override
    public void add(PrintRecord record) {
        // 取得寫入的資料庫
        SQLiteDatabase db = mSQLite.getWritableDatabase();

        // The keys must be the table's column names exactly. Order does not matter because
        // ContentValues is keyed by name, but a misspelled key makes the whole insert fail.
        ContentValues cv = new ContentValues();
        // The date is saved as a fixed-width, zero-padded 14-digit string, for example a time of
        // 14:05:09 ends in 140509. Because the width is fixed, string order is the same as time
        // order, which the ORDER BY _DATETIME DESC in findAllRecords depends on.
        cv.put("_DATETIME", DateFormat.format("yyyyMMddHHmmss", record.getPrintDateTime()).toString());
        cv.put("_ESTIMATEDTIME", record.getEstimatedTime());
        cv.put("_ESTIMATEDUSAGE", record.getEstimatedUsage());
        cv.put("_FILESIZE", record.getFileSize());
        cv.put("_FILENAME", record.getFilename());
        cv.put("_PRINTFILENAME", record.getPrintfilename());
        cv.put("_MODELSIZE", record.getModelSize());
        cv.put("_PRINTERSN", record.getPrinterSN());
        cv.put("_NOZZLEMODEL", record.getNozzleModel());
        cv.put("_NOZZLEDIAMETER", record.getNozzleDiameter());
        cv.put("_MATERIALTYPE", record.getMaterialType());
        cv.put("_MATERIALNAME", record.getMaterialName());
        cv.put("_MATERIALSN", record.getMaterialSN());
        // The thumbnail is stored as a string column; updateRecordImage can replace just this
        // value on an existing row.
        cv.put("_THUMBNAIL", record.getThumbnail());
        // Flag values go into integer columns; the readers turn them back into true only when the
        // stored value is exactly 1.
        cv.put("_SYSTEMFAN", record.getSystemFan());
        cv.put("_NOZZLESIDEFAN", record.getNozzleSideFan());
        cv.put("_HEATEDBEDTEMPERATURE", record.getHeatedBedTemperature());
        cv.put("_HEATEDBEDTEMPERATUREFIRSTLAYER", record.getHeatedBedTemperatureFirstLayer());
        cv.put("_HEATEDBEDTEMPERATURECHANGELAYER", record.getHeatedBedTemperatureChangeLayer());
        cv.put("_NOZZLETEMPERATURE", record.getNozzleTemperature());
        cv.put("_NOZZLETEMPERATUREFIRSTLAYER", record.getNozzleTemperatureFirstLayer());
        cv.put("_INFILLDENSITY", record.getInfillDensity());
        cv.put("_INFILLTYPE", record.getInfillType());
        cv.put("_LAYERHEIGHT", record.getLayerHeight());
        cv.put("_FIRSTLAYERHEIGHT", record.getFirstLayerHeight());
        cv.put("_SHELLTHICKNESSNORMAL", record.getShellThicknessNormal());
        cv.put("_SHELLTHICKNESSTOPSURFACE", record.getShellThicknessTopSurface());
        cv.put("_SHELLTHICKNESSBOTTOMSURFACE", record.getShellThicknessBottomSurface());
        cv.put("_DETAILTHRESHOLD", record.getDetailThreshold());
        cv.put("_AVOIDCROSSINGPRINTEDPARTS", record.getAvoidCrossingPrintedParts());
        cv.put("_BRIDGEDETECTION", record.getBridgeDetection());
        cv.put("_BRIDGEEXTRUSIONRATIO", record.getBridgeExtrusionRatio());
        cv.put("_INNERSHELLS", record.getInnerShells());
        cv.put("_SHELLSNORMALSPEED", record.getShellsNormalSpeed());
        cv.put("_SHELLSSURFACESPEED", record.getShellsSurfaceSpeed());
        cv.put("_SHELLSSMALLRADIUSSPEED", record.getShellsSmallRadiusSpeed());
        cv.put("_INFILLNORMALSPEED", record.getInfillNormalSpeed());
        cv.put("_INFILLTOPSURFACESPEED", record.getInfillTopSurfaceSpeed());
        cv.put("_SOLIDINFILLSPEED", record.getSolidInfillSpeed());
        cv.put("_BRIDGEPRINTINGSPEED", record.getBridgePrintingSpeed());
        cv.put("_NONPRINTINGMOVEMENTSPEED", record.getNonprintingMovementSpeed());
        cv.put("_BOTTOMLAYERSPEED", record.getBottomLayerSpeed());
        cv.put("_RETRACTSPEED", record.getRetractSpeed());
        cv.put("_AUTOSPEEDADJUSTMENTFORSMALLPARTS", record.getAutoSpeedAdjustmentForSmallParts());
        cv.put("_RETRACTLENGTH", record.getRetractLength());
        cv.put("_ACTIVATETHRESHOLD", record.getActivateThreshold());
        cv.put("_NOZZLELIFTINGFORRETRACTION", record.getNozzleLiftingForRetraction());
        cv.put("_ADDEXTRAFILAMENTAFTERTRAVEL", record.getAddExtraFilamentAfterTravel());
        cv.put("_RETRACTATBEGINNINGOFEACHLAYER", record.getRetractAtBeginningOfEachLayer());
        cv.put("_DISABLERETRACTIONWITHCURRENTPERIMETER", record.getDisableRetractionWithCurrentPerimeter());
        cv.put("_ENABLESUPPORTS", record.getEnableSupports());
        cv.put("_ENABLESUPPORTBASE", record.getEnableSupportBase());
        cv.put("_SUPPORTTYPE", record.getSupportType());
        cv.put("_DENSITYOFSUPPORTS", record.getDensityOfSupports());
        cv.put("_OVERHANGTHRESHOLD", record.getOverhangThreshold());
        cv.put("_SUPPORTEXTRUSIONRATIO", record.getSupportExtrusionRatio());
        cv.put("_SUPPORTGAP", record.getSupportGap());
        cv.put("_SUPPORTANGLE", record.getSupportAngle());
        cv.put("_EXTENDSUPPORT", record.getExtendSupport());
        cv.put("_ENABLERAFT", record.getEnableRaft());
        cv.put("_RAFTTYPE", record.getRaftType());
        cv.put("_RAFTDENSITY", record.getRaftDensity());
        cv.put("_RAFTGAP", record.getRaftGap());
        // The raft extrusion ratio is stored under the key _PAFTEXTRUSIONRATIO, and both readers
        // read that same key. Renaming it here alone would lose the value on read.
        cv.put("_PAFTEXTRUSIONRATIO", record.getRaftExtrusionRatio());
        cv.put("_ENABLEBRIM", record.getEnableBrim());
        cv.put("_BRIMWIDTH", record.getBrimWidth());
        cv.put("_SHELLEXTRUSIONRATIO", record.getShellExtrusionRatio());
        cv.put("_INFILLEXTRUSIONRATIO", record.getInfillExtrusionRatio());
        cv.put("_SHELLFILLEXTRUSIONRATIO", record.getShellFillExtrusionRatio());
        cv.put("_ENABLESURFACEIRONING", record.getEnableSurfaceIroning());
        cv.put("_IRONINGSPEED", record.getIroningSpeed());
        cv.put("_IRONINGLINEWIDTH", record.getIroningLineWidth());

        // 新增一筆資料到資料庫中
        db.insert("MyPrintingRecord", null, cv);

        // 關閉資料庫
        db.close();
    }

    /**
     * Deletes the row whose _id equals recordId. If no row matches, nothing is deleted and no
     * error is raised.
     */
    @Override
    public void remove(int recordId) {
        // 取得寫入的資料庫
        SQLiteDatabase db = mSQLite.getWritableDatabase();

        // 刪除編號為id的資料
        db.delete("MyPrintingRecord", "_id=" + recordId, null);
    }

    @Override
    public void update(PrintRecord record) {

    }

    /**
     * Changes only the _THUMBNAIL column of one row and leaves every other setting as add wrote
     * it. An id that does not exist affects zero rows and does not fail.
     */
    public void updateRecordImage(int recordId, String thumbnail) {
        // 取得寫入的資料庫
        SQLiteDatabase db = mSQLite.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("_THUMBNAIL", thumbnail);
        // The id goes in as a bound argument for the ? placeholder, turned into text by
        // concatenation, so 42 becomes "42".
        db.update("MyPrintingRecord", values, "_id=?", new String[]{"" + recordId});

        // 關閉資料庫
        db.close();
    }

    /**
     * Loads one full record by primary key, or returns null when no row has that _id. Callers must
     * check for null before using the result.
     */
    public PrintRecord getRecordsById(int recordId) {
        // Stays null unless the cursor below finds a row.
        PrintRecord record = null;
        // 取得寫入的資料庫
        SQLiteDatabase db = mSQLite.getWritableDatabase();

        // Selects every column, so the cursor's column set matches what the getColumnIndex lookups
        // below expect.
        String sql = "SELECT * FROM MyPrintingRecord WHERE _id=" + recordId;
        Cursor c = db.rawQuery(sql, null);
        // Moves from before the first row onto the first row and returns false for an empty
        // result. An if is used rather than a loop, so at most one row is read.
        if (c.moveToNext()) {
            // The id is read by position 0, so _id must remain the table's first column. Every
            // other field is found by name, so the order of those columns does not matter.
            record = new PrintRecord();
            // 取出資料並設定至物件中
            record.setId(c.getInt(0));
            // The setter receives the stored 14-digit text, not the date value that add formatted,
            // so the record's date comes back in yyyyMMddHHmmss form.
            record.setPrintDateTime(c.getString(c.getColumnIndex("_DATETIME")));
            record.setEstimatedTime(c.getInt(c.getColumnIndex("_ESTIMATEDTIME")));
            record.setEstimatedUsage(c.getInt(c.getColumnIndex("_ESTIMATEDUSAGE")));
            record.setFileSize(c.getInt(c.getColumnIndex("_FILESIZE")));
            record.setFilename(c.getString(c.getColumnIndex("_FILENAME")));
            record.setPrintfilename(c.getString(c.getColumnIndex("_PRINTFILENAME")));
            record.setModelSize(c.getString(c.getColumnIndex("_MODELSIZE")));
            record.setPrinterSN(c.getString(c.getColumnIndex("_PRINTERSN")));
            record.setNozzleModel(c.getString(c.getColumnIndex("_NOZZLEMODEL")));
            record.setNozzleDiameter(c.getString(c.getColumnIndex("_NOZZLEDIAMETER")));
            record.setMaterialType(c.getString(c.getColumnIndex("_MATERIALTYPE")));
            record.setMaterialName(c.getString(c.getColumnIndex("_MATERIALNAME")));
            record.setMaterialSN(c.getString(c.getColumnIndex("_MATERIALSN")));
            record.setThumbnail(c.getString(c.getColumnIndex("_THUMBNAIL")));
            // Integer-to-boolean mapping used for every flag: 1 gives true, while 0 or any other
            // number gives false. For example, a stored 2 reads back as false.
            record.setSystemFan((c.getInt(c.getColumnIndex("_SYSTEMFAN"))==1)? true: false);
            record.setNozzleSideFan((c.getInt(c.getColumnIndex("_NOZZLESIDEFAN"))==1)? true: false);
            record.setHeatedBedTemperature(c.getInt(c.getColumnIndex("_HEATEDBEDTEMPERATURE")));
            record.setHeatedBedTemperatureFirstLayer(c.getInt(c.getColumnIndex("_HEATEDBEDTEMPERATUREFIRSTLAYER")));
            record.setHeatedBedTemperatureChangeLayer(c.getInt(c.getColumnIndex("_HEATEDBEDTEMPERATURECHANGELAYER")));
            record.setNozzleTemperature(c.getInt(c.getColumnIndex("_NOZZLETEMPERATURE")));
            record.setNozzleTemperatureFirstLayer(c.getInt(c.getColumnIndex("_NOZZLETEMPERATUREFIRSTLAYER")));
            record.setInfillDensity(c.getInt(c.getColumnIndex("_INFILLDENSITY")));
            record.setInfillType(c.getInt(c.getColumnIndex("_INFILLTYPE")));
            // Layer heights, detail threshold, inner shells, retraction distances and raft gap are
            // read with getFloat. The other numeric settings use getInt, which drops any
            // fractional part a column might hold.
            record.setLayerHeight(c.getFloat(c.getColumnIndex("_LAYERHEIGHT")));
            record.setFirstLayerHeight(c.getFloat(c.getColumnIndex("_FIRSTLAYERHEIGHT")));
            record.setShellThicknessNormal(c.getInt(c.getColumnIndex("_SHELLTHICKNESSNORMAL")));
            record.setShellThicknessTopSurface(c.getInt(c.getColumnIndex("_SHELLTHICKNESSTOPSURFACE")));
            record.setShellThicknessBottomSurface(c.getInt(c.getColumnIndex("_SHELLTHICKNESSBOTTOMSURFACE")));
            record.setDetailThreshold(c.getFloat(c.getColumnIndex("_DETAILTHRESHOLD")));
            record.setAvoidCrossingPrintedParts((c.getInt(c.getColumnIndex("_AVOIDCROSSINGPRINTEDPARTS"))==1)? true: false);
            record.setBridgeDetection((c.getInt(c.getColumnIndex("_BRIDGEDETECTION"))==1)? true: false);
            record.setBridgeExtrusionRatio(c.getInt(c.getColumnIndex("_BRIDGEEXTRUSIONRATIO")));
            record.setInnerShells(c.getFloat(c.getColumnIndex("_INNERSHELLS")));
            record.setShellsNormalSpeed(c.getInt(c.getColumnIndex("_SHELLSNORMALSPEED")));
            record.setShellsSurfaceSpeed(c.getInt(c.getColumnIndex("_SHELLSSURFACESPEED")));
            record.setShellsSmallRadiusSpeed(c.getInt(c.getColumnIndex("_SHELLSSMALLRADIUSSPEED")));
            record.setInfillNormalSpeed(c.getInt(c.getColumnIndex("_INFILLNORMALSPEED")));
            record.setInfillTopSurfaceSpeed(c.getInt(c.getColumnIndex("_INFILLTOPSURFACESPEED")));
            record.setSolidInfillSpeed(c.getInt(c.getColumnIndex("_SOLIDINFILLSPEED")));
            record.setBridgePrintingSpeed(c.getInt(c.getColumnIndex("_BRIDGEPRINTINGSPEED")));
            record.setNonprintingMovementSpeed(c.getInt(c.getColumnIndex("_NONPRINTINGMOVEMENTSPEED")));
            record.setBottomLayerSpeed(c.getInt(c.getColumnIndex("_BOTTOMLAYERSPEED")));
            record.setRetractSpeed(c.getInt(c.getColumnIndex("_RETRACTSPEED")));
            record.setAutoSpeedAdjustmentForSmallParts((c.getInt(c.getColumnIndex("_AUTOSPEEDADJUSTMENTFORSMALLPARTS"))==1)? true: false);
            record.setRetractLength(c.getFloat(c.getColumnIndex("_RETRACTLENGTH")));
            record.setActivateThreshold(c.getInt(c.getColumnIndex("_ACTIVATETHRESHOLD")));
            record.setNozzleLiftingForRetraction(c.getFloat(c.getColumnIndex("_NOZZLELIFTINGFORRETRACTION")));
            record.setAddExtraFilamentAfterTravel(c.getFloat(c.getColumnIndex("_ADDEXTRAFILAMENTAFTERTRAVEL")));
            record.setRetractAtBeginningOfEachLayer((c.getInt(c.getColumnIndex("_RETRACTATBEGINNINGOFEACHLAYER"))==1)? true: false);
            record.setDisableRetractionWithCurrentPerimeter((c.getInt(c.getColumnIndex("_DISABLERETRACTIONWITHCURRENTPERIMETER"))==1)? true: false);
            record.setEnableSupports((c.getInt(c.getColumnIndex("_ENABLESUPPORTS"))==1)? true: false);
            record.setEnableSupportBase((c.getInt(c.getColumnIndex("_ENABLESUPPORTBASE"))==1)? true: false);
            record.setSupportType(c.getInt(c.getColumnIndex("_SUPPORTTYPE")));
            record.setDensityOfSupports(c.getInt(c.getColumnIndex("_DENSITYOFSUPPORTS")));
            record.setOverhangThreshold(c.getInt(c.getColumnIndex("_OVERHANGTHRESHOLD")));
            record.setSupportExtrusionRatio(c.getInt(c.getColumnIndex("_SUPPORTEXTRUSIONRATIO")));
            record.setSupportGap(c.getInt(c.getColumnIndex("_SUPPORTGAP")));
            record.setSupportAngle(c.getInt(c.getColumnIndex("_SUPPORTANGLE")));
            record.setExtendSupport(c.getInt(c.getColumnIndex("_EXTENDSUPPORT")));
            record.setEnableRaft((c.getInt(c.getColumnIndex("_ENABLERAFT"))==1)? true: false);
            record.setRaftType(c.getInt(c.getColumnIndex("_RAFTTYPE")));
            record.setRaftDensity(c.getInt(c.getColumnIndex("_RAFTDENSITY")));
            record.setRaftGap(c.getFloat(c.getColumnIndex("_RAFTGAP")));
            // Reads the same _PAFTEXTRUSIONRATIO key that add writes, so the raft ratio survives
            // the round trip.
            record.setRaftExtrusionRatio(c.getInt(c.getColumnIndex("_PAFTEXTRUSIONRATIO")));
            record.setEnableBrim((c.getInt(c.getColumnIndex("_ENABLEBRIM"))==1)? true: false);
            record.setBrimWidth(c.getInt(c.getColumnIndex("_BRIMWIDTH")));
            record.setShellExtrusionRatio(c.getInt(c.getColumnIndex("_SHELLEXTRUSIONRATIO")));
            record.setInfillExtrusionRatio(c.getInt(c.getColumnIndex("_INFILLEXTRUSIONRATIO")));
            record.setShellFillExtrusionRatio(c.getInt(c.getColumnIndex("_SHELLFILLEXTRUSIONRATIO")));
            record.setEnableSurfaceIroning((c.getInt(c.getColumnIndex("_ENABLESURFACEIRONING"))==1)? true: false);
            record.setIroningSpeed(c.getInt(c.getColumnIndex("_IRONINGSPEED")));
            record.setIroningLineWidth(c.getInt(c.getColumnIndex("_IRONINGLINEWIDTH")));
        }

        c.close();
        // 關閉資料庫
        db.close();

        // The object is fully built before the database closes, so it stays usable after the
        // close.
        return record;
    }

    /**
     * Returns every stored record in the order selected by strOrderBy. strOrderBy must not be
     * null, because compareTo is called on it directly and a null would throw
     * NullPointerException.
     */
    public List<PrintRecord> findAllRecords(String strOrderBy) {
        // 取得讀取的資料庫
        SQLiteDatabase db = mSQLite.getReadableDatabase();
        Cursor c;
        // The query always reads the whole table with no filter; only the ORDER BY suffix differs
        // between calls.
        String strSQL = "SELECT * FROM MyPrintingRecord";

        // Known column names sort ascending; anything else sorts by date, newest first.
        if(strOrderBy.compareTo("_FILESIZE") == 0)
            strSQL = strSQL + " ORDER BY _FILESIZE ASC";
        else if(strOrderBy.compareTo("_FILENAME") == 0)
            strSQL = strSQL + " ORDER BY _FILENAME ASC";
        else if(strOrderBy.compareTo("_PRINTERSN") == 0)
            strSQL = strSQL + " ORDER BY _PRINTERSN ASC";
        else if(strOrderBy.compareTo("_MATERIALTYPE") == 0)
            strSQL = strSQL + " ORDER BY _MATERIALTYPE ASC";
        else
            strSQL = strSQL + " ORDER BY _DATETIME DESC";

        // The SQL text is built only from the fixed strings above; the caller's strOrderBy is
        // never appended. The comparison is exact and case-sensitive, so "_filename" matches
        // nothing and falls through to newest-first by date.
        c = db.rawQuery(strSQL, null);

        // One variable is reused, but a new object is assigned to it on every pass, so each list
        // entry is a separate instance.
        PrintRecord record = null;
        // Starts empty, so an empty table returns an empty list and never null.
        List<PrintRecord> records = new ArrayList<PrintRecord>();

        // Walks every row in the order the SQL chose and keeps that order in the list.
        while(c.moveToNext()) {
            // A fresh object per row keeps earlier entries from being overwritten when later rows
            // are read.
            record = new PrintRecord();

            // 取出資料並設定至物件中
            record.setId(c.getInt(0));
            // Same column-to-field mapping as getRecordsById. A change to a column here must be
            // matched there and in add, or a record will read back with a different value than was
            // written.
            record.setPrintDateTime(c.getString(c.getColumnIndex("_DATETIME")));
            record.setEstimatedTime(c.getInt(c.getColumnIndex("_ESTIMATEDTIME")));
            record.setEstimatedUsage(c.getInt(c.getColumnIndex("_ESTIMATEDUSAGE")));
            record.setFileSize(c.getInt(c.getColumnIndex("_FILESIZE")));
            record.setFilename(c.getString(c.getColumnIndex("_FILENAME")));
            record.setPrintfilename(c.getString(c.getColumnIndex("_PRINTFILENAME")));
            record.setModelSize(c.getString(c.getColumnIndex("_MODELSIZE")));
            record.setPrinterSN(c.getString(c.getColumnIndex("_PRINTERSN")));
            record.setNozzleModel(c.getString(c.getColumnIndex("_NOZZLEMODEL")));
            record.setNozzleDiameter(c.getString(c.getColumnIndex("_NOZZLEDIAMETER")));
            record.setMaterialType(c.getString(c.getColumnIndex("_MATERIALTYPE")));
            record.setMaterialName(c.getString(c.getColumnIndex("_MATERIALNAME")));
            record.setMaterialSN(c.getString(c.getColumnIndex("_MATERIALSN")));
            record.setThumbnail(c.getString(c.getColumnIndex("_THUMBNAIL")));
            record.setSystemFan((c.getInt(c.getColumnIndex("_SYSTEMFAN"))==1)? true: false);
            record.setNozzleSideFan((c.getInt(c.getColumnIndex("_NOZZLESIDEFAN"))==1)? true: false);
            record.setHeatedBedTemperature(c.getInt(c.getColumnIndex("_HEATEDBEDTEMPERATURE")));
            record.setHeatedBedTemperatureFirstLayer(c.getInt(c.getColumnIndex("_HEATEDBEDTEMPERATUREFIRSTLAYER")));
            record.setHeatedBedTemperatureChangeLayer(c.getInt(c.getColumnIndex("_HEATEDBEDTEMPERATURECHANGELAYER")));
            record.setNozzleTemperature(c.getInt(c.getColumnIndex("_NOZZLETEMPERATURE")));
            record.setNozzleTemperatureFirstLayer(c.getInt(c.getColumnIndex("_NOZZLETEMPERATUREFIRSTLAYER")));
            record.setInfillDensity(c.getInt(c.getColumnIndex("_INFILLDENSITY")));
            record.setInfillType(c.getInt(c.getColumnIndex("_INFILLTYPE")));
            record.setLayerHeight(c.getFloat(c.getColumnIndex("_LAYERHEIGHT")));
            record.setFirstLayerHeight(c.getFloat(c.getColumnIndex("_FIRSTLAYERHEIGHT")));
            record.setShellThicknessNormal(c.getInt(c.getColumnIndex("_SHELLTHICKNESSNORMAL")));
            record.setShellThicknessTopSurface(c.getInt(c.getColumnIndex("_SHELLTHICKNESSTOPSURFACE")));
            record.setShellThicknessBottomSurface(c.getInt(c.getColumnIndex("_SHELLTHICKNESSBOTTOMSURFACE")));
            record.setDetailThreshold(c.getFloat(c.getColumnIndex("_DETAILTHRESHOLD")));
            record.setAvoidCrossingPrintedParts((c.getInt(c.getColumnIndex("_AVOIDCROSSINGPRINTEDPARTS"))==1)? true: false);
            record.setBridgeDetection((c.getInt(c.getColumnIndex("_BRIDGEDETECTION"))==1)? true: false);
            record.setBridgeExtrusionRatio(c.getInt(c.getColumnIndex("_BRIDGEEXTRUSIONRATIO")));
            record.setInnerShells(c.getFloat(c.getColumnIndex("_INNERSHELLS")));
            record.setShellsNormalSpeed(c.getInt(c.getColumnIndex("_SHELLSNORMALSPEED")));
            record.setShellsSurfaceSpeed(c.getInt(c.getColumnIndex("_SHELLSSURFACESPEED")));
            record.setShellsSmallRadiusSpeed(c.getInt(c.getColumnIndex("_SHELLSSMALLRADIUSSPEED")));
            record.setInfillNormalSpeed(c.getInt(c.getColumnIndex("_INFILLNORMALSPEED")));
            record.setInfillTopSurfaceSpeed(c.getInt(c.getColumnIndex("_INFILLTOPSURFACESPEED")));
            record.setSolidInfillSpeed(c.getInt(c.getColumnIndex("_SOLIDINFILLSPEED")));
            record.setBridgePrintingSpeed(c.getInt(c.getColumnIndex("_BRIDGEPRINTINGSPEED")));
            record.setNonprintingMovementSpeed(c.getInt(c.getColumnIndex("_NONPRINTINGMOVEMENTSPEED")));
            record.setBottomLayerSpeed(c.getInt(c.getColumnIndex("_BOTTOMLAYERSPEED")));
            record.setRetractSpeed(c.getInt(c.getColumnIndex("_RETRACTSPEED")));
            record.setAutoSpeedAdjustmentForSmallParts((c.getInt(c.getColumnIndex("_AUTOSPEEDADJUSTMENTFORSMALLPARTS"))==1)? true: false);
            record.setRetractLength(c.getFloat(c.getColumnIndex("_RETRACTLENGTH")));
            record.setActivateThreshold(c.getInt(c.getColumnIndex("_ACTIVATETHRESHOLD")));
            record.setNozzleLiftingForRetraction(c.getFloat(c.getColumnIndex("_NOZZLELIFTINGFORRETRACTION")));
            record.setAddExtraFilamentAfterTravel(c.getFloat(c.getColumnIndex("_ADDEXTRAFILAMENTAFTERTRAVEL")));
            record.setRetractAtBeginningOfEachLayer((c.getInt(c.getColumnIndex("_RETRACTATBEGINNINGOFEACHLAYER"))==1)? true: false);
            record.setDisableRetractionWithCurrentPerimeter((c.getInt(c.getColumnIndex("_DISABLERETRACTIONWITHCURRENTPERIMETER"))==1)? true: false);
            record.setEnableSupports((c.getInt(c.getColumnIndex("_ENABLESUPPORTS"))==1)? true: false);
            record.setEnableSupportBase((c.getInt(c.getColumnIndex("_ENABLESUPPORTBASE"))==1)? true: false);
            record.setSupportType(c.getInt(c.getColumnIndex("_SUPPORTTYPE")));
            record.setDensityOfSupports(c.getInt(c.getColumnIndex("_DENSITYOFSUPPORTS")));
            record.setOverhangThreshold(c.getInt(c.getColumnIndex("_OVERHANGTHRESHOLD")));
            record.setSupportExtrusionRatio(c.getInt(c.getColumnIndex("_SUPPORTEXTRUSIONRATIO")));
            record.setSupportGap(c.getInt(c.getColumnIndex("_SUPPORTGAP")));
            record.setSupportAngle(c.getInt(c.getColumnIndex("_SUPPORTANGLE")));
            record.setExtendSupport(c.getInt(c.getColumnIndex("_EXTENDSUPPORT")));
            record.setEnableRaft((c.getInt(c.getColumnIndex("_ENABLERAFT"))==1)? true: false);
            record.setRaftType(c.getInt(c.getColumnIndex("_RAFTTYPE")));
            record.setRaftDensity(c.getInt(c.getColumnIndex("_RAFTDENSITY")));
            record.setRaftGap(c.getFloat(c.getColumnIndex("_RAFTGAP")));
            record.setRaftExtrusionRatio(c.getInt(c.getColumnIndex("_PAFTEXTRUSIONRATIO")));
            record.setEnableBrim((c.getInt(c.getColumnIndex("_ENABLEBRIM"))==1)? true: false);
            record.setBrimWidth(c.getInt(c.getColumnIndex("_BRIMWIDTH")));
            record.setShellExtrusionRatio(c.getInt(c.getColumnIndex("_SHELLEXTRUSIONRATIO")));
            record.setInfillExtrusionRatio(c.getInt(c.getColumnIndex("_INFILLEXTRUSIONRATIO")));
            record.setShellFillExtrusionRatio(c.getInt(c.getColumnIndex("_SHELLFILLEXTRUSIONRATIO")));
            record.setEnableSurfaceIroning((c.getInt(c.getColumnIndex("_ENABLESURFACEIRONING"))==1)? true: false);
            record.setIroningSpeed(c.getInt(c.getColumnIndex("_IRONINGSPEED")));
            record.setIroningLineWidth(c.getInt(c.getColumnIndex("_IRONINGLINEWIDTH")));

            // Appending keeps the query order, so index 0 is the first row of the chosen sort, for
            // example the newest print under the default date order.
            records.add(record);
        }
        // Closed only after every row has been copied into PrintRecord objects, so the returned
        // list does not depend on the cursor or database.
        c.close();
        db.close();

        // The list holds one entry per table row, with nothing filtered or removed.
        return records;
    }
}
