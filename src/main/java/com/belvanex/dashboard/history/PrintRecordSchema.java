/*
 * Defines the name of one table and the string name of every column in it, kept as constants so
 * other code can build queries and read rows without repeating the literals. The outer class holds
 * only the table name. The nested Columns class holds the identity, file, printer and
 * print-parameter columns. Nothing here creates the table or checks column types, so these strings
 * must agree with whatever statement creates the schema.
 */
package com.belvanex.dashboard.history;

public class PrintRecordSchema {

    /**
     * Changing this string points at a different table, so rows already saved under the old name
     * could no longer be reached through this constant.
     */
    public static final String TableName = "MyPrintingRecord";

    /**
     * Every column string starts with an underscore, and all but the key are upper case. The Java
     * constant name and its stored string are separate values, so code must use the constant
     * rather than rebuild the string from the name.
     */
    public static class Columns {
        /**
         * Android's CursorAdapter looks up a column with exactly this lower-case name, which is
         * why it differs from the upper-case form of the other columns.
         */
        public static final String Id = "_id";
        public static final String Filename = "_FILENAME";
        public static final String DateTime = "_DATETIME";
        public static final String FileSize = "_FILESIZE";
        public static final String ModelSize = "_MODELSIZE";
        public static final String Thumbnail = "_THUMBNAIL";
        /**
         * Together with Filename, DateTime, the two size columns and Thumbnail, this identifies
         * one print record. The columns after the parameters marker hold the settings that print
         * used.
         */
        public static final String PrinterSN = "_PRINTERSN";
        /// parameters
        public static final String MaterialType       = "_MATERIALTYPE";
        public static final String NozzleModel        = "_NOZZLEMODEL";
        public static final String EstimatedTime      = "_ESTIMATEDTIME";
        public static final String EstimatedUsage     = "_ESTIMATEDUSAGE";
        public static final String SystemFan          = "_SYSTEMFAN";
        public static final String NozzleSideFan      = "_NOZZLESIDEFAN";
        public static final String NozzleTemperature  = "_NOZZLETEMPERATURE";
        public static final String HeatedBedTemperature         = "_HEATEDBEDTEMPERATURE";
        public static final String NozzleTemperatureFirstLayer  = "_NOZZLETEMPERATUREFIRSTLAYER";
        public static final String HeatedBedTemperatureFirstLayer       = "_HEATEDBEDTEMPERATUREFIRSTLAYER";
        public static final String HeatedBedTemperatureChangeLayer      = "_HEATEDBEDTEMPERATURECHANGELAYER";
        public static final String InfillDensity        = "_INFILLDENSITY";
        public static final String InfillType           = "_INFILLTYPE";
        public static final String LayerHeight          = "_LAYERHEIGHT";
        public static final String FirstLayerHeight     = "_FIRSTLAYERHEIGHT";
        public static final String ShellThicknessNormal         = "_SHELLTHICKNESSNORMAL";
        public static final String ShellThicknessTopSurface     = "_SHELLTHICKNESSTOPSURFACE";
        public static final String ShellThicknessBottomSurface  = "_SHELLTHICKNESSBOTTOMSURFACE";
        public static final String DetailThreshold      = "_DETAILTHRESHOLD";
        public static final String AvoidCrossingPrintedParts    = "_AVOIDCROSSINGPRINTEDPARTS";
        public static final String BridgeDetection      = "_BRIDGEDETECTION";
        public static final String BridgeExtrusionRatio = "_BRIDGEEXTRUSIONRATIO";
        public static final String InnerShells          = "_INNERSHELLS";
        public static final String ExtendSupport            = "_EXTENDSUPPORT";
        public static final String AutoSpeedAdjustmentForSmallParts = "_AUTOSPEEDADJUSTMENTFORSMALLPARTS";
        public static final String SupportAngle             = "_SUPPORTANGLE";
        public static final String InfillTopSurfaceSpeed    = "_INFILLTOPSURFACESPEED";
        public static final String IroningLineWidth         = "_IRONINGLINEWIDTH";
        public static final String BridgePrintingSpeed      = "_BRIDGEPRINTINGSPEED";
        public static final String BottomLayerSpeed         = "_BOTTOMLAYERSPEED";
        public static final String NonprintingMovementSpeed = "_NONPRINTINGMOVEMENTSPEED";
        public static final String ShellsSurfaceSpeed       = "_SHELLSSURFACESPEED";
        public static final String IroningSpeed             = "_IRONINGSPEED";
        public static final String RetractAtBeginningOfEachLayer        = "_RETRACTATBEGINNINGOFEACHLAYER";
        public static final String RetractLength        = "_RETRACTLENGTH";
        public static final String RetractSpeed         = "_RETRACTSPEED";
        public static final String NozzleLiftingForRetraction   = "_NOZZLELIFTINGFORRETRACTION";
        public static final String AddExtraFilamentAfterTravel  = "_ADDEXTRAFILAMENTAFTERTRAVEL";
        public static final String DisableRetractionWithCurrentPerimeter    = "_DISABLERETRACTIONWITHCURRENTPERIMETER";
        /**
         * MaterialSN ends the first block of parameters, and the constants after the blank line
         * continue the same column set. The grouping has no effect on the table layout, because
         * only the strings are used.
         */
        public static final String MaterialSN                   = "_MATERIALSN";

        public static final String InfillNormalSpeed        = "_INFILLNORMALSPEED";
        public static final String ShellsNormalSpeed        = "_SHELLSNORMALSPEED";
        public static final String ShellsSmallRadiusSpeed   = "_SHELLSSMALLRADIUSSPEED";
        public static final String SolidInfillSpeed         = "_SOLIDINFILLSPEED";
        public static final String InfillExtrusionRatio     = "_INFILLEXTRUSIONRATIO";
        public static final String ShellExtrusionRatio      = "_SHELLEXTRUSIONRATIO";
        public static final String ShellFillExtrusionRatio  = "_SHELLFILLEXTRUSIONRATIO";
        public static final String SupportExtrusionRatio    = "_SUPPORTEXTRUSIONRATIO";
        /**
         * A query must use this exact stored string, not a spelling built from the constant name,
         * because any rows already written under this column depend on it.
         */
        public static final String RaftExtrusionRatio       = "_PAFTEXTRUSIONRATIO";
        public static final String EnableRaft               = "_ENABLERAFT";
        public static final String RaftType                 = "_RAFTTYPE";
        public static final String RaftDensity              = "_RAFTDENSITY";
        public static final String EnableBrim               = "_ENABLEBRIM";
        public static final String BrimWidth                = "_BRIMWIDTH";
        public static final String EnableSurfaceIroning     = "_ENABLESURFACEIRONING";
        public static final String EnableSupports           = "_ENABLESUPPORTS";
        public static final String SupportType              = "_SUPPORTTYPE";
        public static final String ActivateThreshold        = "_ACTIVATETHRESHOLD";
        public static final String DensityOfSupports        = "_DENSITYOFSUPPORTS";
        public static final String EnableSupportBase        = "_ENABLESUPPORTBASE";
        public static final String OverhangThreshold        = "_OVERHANGTHRESHOLD";
        public static final String PrintFilename            = "_PRINTFILENAME";
        public static final String NozzleDiameter           = "_NOZZLEDIAMETER";
        public static final String MaterialName             = "_MATERIALNAME";
        public static final String RaftGap                  = "_RAFTGAP";
        /**
         * Each string must be unique within Columns, since two constants sharing one string would
         * address the same column.
         */
        public static final String SupportGap               = "_SUPPORTGAP";
    }
}
