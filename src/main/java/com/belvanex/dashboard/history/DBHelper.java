/*
 * Creates and opens the local SQLite database that holds print history, with one table whose
 * columns mirror PrintRecord's fields. Android's SQLiteOpenHelper drives it. The constructor only
 * records the file name and version. The first request for a readable or writable database creates
 * the file and calls onCreate, or calls onUpgrade when the file's stored version is lower than the
 * one given here.
 */
package com.belvanex.dashboard.history;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
    /**
     * Passed to SQLiteOpenHelper, which keeps the file under this name in the app's private
     * database directory.
     */
    private static final String _DBName = "history.db";
    /**
     * Stored in the database file. Raising it makes SQLiteOpenHelper call onUpgrade the next time
     * an existing file is opened, while setting it below the stored value makes the default
     * onDowngrade throw.
     */
    private static final int _DBVersion = 1;
    /**
     * Both the CREATE and the DROP statement use this name, so changing it here changes both
     * together.
     */
    private static final String _TableName = "MyPrintingRecord";

    /**
     * The null factory means default cursors are used. No database is opened here, only on a later
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context)
    {
        super(context, _DBName, null, _DBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs once, when the file is first created. _id is an AUTOINCREMENT key, so a deleted
        // row's id is never handed out again. _DATETIME is NOT NULL, so an insert without a date
        // fails, while every other column may be null. SQLite gives BOOLEAN and DATETIME numeric
        // affinity, so the flags are kept as integers, and IF NOT EXISTS leaves an existing table
        // untouched on a repeat run.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + _TableName + "( "+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "_DATETIME DATETIME NOT NULL, "+
                "_ESTIMATEDTIME INTEGER,"+
                "_ESTIMATEDUSAGE INTEGER,"+
                "_FILESIZE INTEGER,"+
                "_FILENAME TEXT,"+
                "_PRINTFILENAME TEXT,"+
                "_MODELSIZE TEXT,"+
                "_PRINTERSN TEXT,"+
                "_NOZZLEMODEL TEXT,"+
                "_NOZZLEDIAMETER TEXT,"+
                "_MATERIALTYPE TEXT,"+
                "_MATERIALNAME TEXT,"+
                "_MATERIALSN TEXT,"+
                "_THUMBNAIL TEXT,"+
                "_SYSTEMFAN BOOLEAN,"+
                "_NOZZLESIDEFAN BOOLEAN,"+
                "_HEATEDBEDTEMPERATURE INTEGER,"+
                "_HEATEDBEDTEMPERATUREFIRSTLAYER INTEGER,"+
                "_HEATEDBEDTEMPERATURECHANGELAYER INTEGER,"+
                "_NOZZLETEMPERATURE INTEGER,"+
                "_NOZZLETEMPERATUREFIRSTLAYER INTEGER,"+
                "_INFILLDENSITY INTEGER,"+
                "_INFILLTYPE INTEGER,"+
                "_LAYERHEIGHT REAL,"+
                "_FIRSTLAYERHEIGHT REAL,"+
                "_SHELLTHICKNESSNORMAL INTEGER,"+
                "_SHELLTHICKNESSTOPSURFACE INTEGER,"+
                "_SHELLTHICKNESSBOTTOMSURFACE INTEGER,"+
                "_DETAILTHRESHOLD REAL,"+
                "_AVOIDCROSSINGPRINTEDPARTS BOOLEAN,"+
                "_BRIDGEDETECTION BOOLEAN,"+
                "_BRIDGEEXTRUSIONRATIO INTEGER,"+
                "_INNERSHELLS REAL,"+
                "_SHELLSNORMALSPEED INTEGER,"+
                "_SHELLSSURFACESPEED INTEGER,"+
                "_SHELLSSMALLRADIUSSPEED INTEGER,"+
                "_INFILLNORMALSPEED INTEGER,"+
                "_INFILLTOPSURFACESPEED INTEGER,"+
                "_SOLIDINFILLSPEED INTEGER,"+
                "_BRIDGEPRINTINGSPEED INTEGER,"+
                "_NONPRINTINGMOVEMENTSPEED INTEGER,"+
                "_BOTTOMLAYERSPEED INTEGER,"+
                "_RETRACTSPEED INTEGER,"+
                "_AUTOSPEEDADJUSTMENTFORSMALLPARTS BOOLEAN,"+
                "_RETRACTLENGTH REAL,"+
                "_ACTIVATETHRESHOLD INTEGER,"+
                "_NOZZLELIFTINGFORRETRACTION REAL,"+
                "_ADDEXTRAFILAMENTAFTERTRAVEL REAL,"+
                "_RETRACTATBEGINNINGOFEACHLAYER BOOLEAN,"+
                "_DISABLERETRACTIONWITHCURRENTPERIMETER BOOLEAN,"+
                "_ENABLESUPPORTS BOOLEAN,"+
                "_ENABLESUPPORTBASE BOOLEAN,"+
                "_SUPPORTTYPE INTEGER,"+
                "_DENSITYOFSUPPORTS INTEGER,"+
                "_OVERHANGTHRESHOLD INTEGER,"+
                "_SUPPORTEXTRUSIONRATIO INTEGER,"+
                "_SUPPORTGAP INTEGER,"+
                "_SUPPORTANGLE INTEGER,"+
                "_EXTENDSUPPORT INTEGER,"+
                "_ENABLERAFT BOOLEAN,"+
                "_RAFTTYPE INTEGER,"+
                "_RAFTDENSITY INTEGER,"+
                "_RAFTGAP REAL,"+
                "_PAFTEXTRUSIONRATIO INTEGER,"+
                "_ENABLEBRIM BOOLEAN,"+
                "_BRIMWIDTH INTEGER,"+
                "_SHELLEXTRUSIONRATIO INTEGER,"+
                "_INFILLEXTRUSIONRATIO INTEGER,"+
                "_SHELLFILLEXTRUSIONRATIO INTEGER,"+
                "_ENABLESURFACEIRONING BOOLEAN,"+
                "_IRONINGSPEED INTEGER,"+
                "_IRONINGLINEWIDTH INTEGER"+
                ");");
    }

    /**
     * SQLiteOpenHelper calls this inside a transaction and records newVersion in the file only
     * after it returns without error.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL("DROP TABLE " + _TableName);
        onCreate(db);
    }
}
