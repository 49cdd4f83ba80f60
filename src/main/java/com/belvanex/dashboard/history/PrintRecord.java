/*
 * Holds one print job's history entry as plain mutable state: an id, when it printed, the file,
 * printer, nozzle and material used, and the full set of slicing settings. Every field is private
 * and reached through a get/set pair that stores or returns the value unchanged. The print time is
 * the exception: it is set from a yyyyMMddHHmmss string and read back as a Date. Callers fill an
 * instance through the setters and hand it to a BaseDao's add or update, while remove takes only
 * the id. Field types follow DBHelper's column types: int for INTEGER, float for REAL, boolean for
 * BOOLEAN, String for TEXT.
 */
package com.belvanex.dashboard.history;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Only the implicit no-argument constructor exists, so a fresh instance has every int and float at
 * 0, every boolean false, and every String and the print date null until a setter runs.
 */
public class PrintRecord {
    /**
     * Corresponds to the _id key, which SQLite assigns on insert. It stays 0 until setId is
     * called, and BaseDao's remove addresses rows by this value.
     */
    private int id;

    /**
     * Null until setPrintDateTime parses a string successfully. The _DATETIME column is NOT NULL,
     * so this must be set before the record's date can be written there.
     */
    private Date printDateTime;
    private int estimatedTime;
    private int estimatedUsage;
    /**
     * An int holds at most 2,147,483,647, so a larger size cannot be kept here even though the
     * SQLite INTEGER column accepts 8-byte values.
     */
    private int fileSize;
    private String filename;
    private String printfilename;
    private String modelSize;
    private String printerSN;
    /**
     * This and nozzleModelName have no column in DBHelper's table, so they exist only on the
     * object and are outside the stored schema.
     */
    private  String printerModelName;
    private  String nozzleModelName;
    /**
     * Kept as a String to match the TEXT column _NOZZLEMODEL. The same holds for the diameter
     * below, which is text rather than a number.
     */
    private String nozzleModel;
    private String nozzleDiameter;
    private String materialType;
    private String materialSN;
    private String materialName;
    private String thumbnail;
    /**
     * Booleans pair with the BOOLEAN columns. SQLite has no boolean storage class and keeps them
     * as integers, normally 0 or 1.
     */
    private boolean systemFan;
    private boolean nozzleSideFan;

    /**
     * Temperatures and the change-layer value are whole ints, so a fractional setting cannot be
     * held.
     */
    private int heatedBedTemperature;
    private int heatedBedTemperatureFirstLayer;
    private int heatedBedTemperatureChangeLayer;
    private int nozzleTemperature;
    private int nozzleTemperatureFirstLayer;
    private int infillDensity;
    private int infillType;
    /**
     * Float fields pair with the REAL columns. A float keeps only about seven significant digits,
     * so a stored double that is narrowed to float on the way in can differ in its last digits.
     */
    private float layerHeight;
    private float firstLayerHeight;

    private int shellThicknessNormal;
    private int shellThicknessTopSurface;
    private int shellThicknessBottomSurface;
    private float detailThreshold;
    private boolean avoidCrossingPrintedParts;
    private boolean bridgeDetection;
    private int bridgeExtrusionRatio;
    /**
     * A float like the other REAL-backed fields, unlike the int counts around it, because
     * _INNERSHELLS is declared REAL.
     */
    private float innerShells;
    private int shellsNormalSpeed;
    private int shellsSurfaceSpeed;
    private int shellsSmallRadiusSpeed;
    private int infillNormalSpeed;
    private int infillTopSurfaceSpeed;
    private int solidInfillSpeed;
    private int bridgePrintingSpeed;
    private int nonprintingMovementSpeed;
    private int bottomLayerSpeed;
    private int retractSpeed;
    private boolean autoSpeedAdjustmentForSmallParts;
    private float retractLength;
    private int activateThreshold;
    private float nozzleLiftingForRetraction;
    private float addExtraFilamentAfterTravel;
    private boolean retractAtBeginningOfEachLayer;
    private boolean disableRetractionWithCurrentPerimeter;
    /**
     * Enable flags for supports, raft, brim and ironing are independent of their detail settings.
     * Setting a flag false leaves the matching values stored as they were.
     */
    private boolean enableSupports;
    private boolean enableSupportBase;
    private int supportType;
    private int densityOfSupports;
    private int overhangThreshold;
    private int supportExtrusionRatio;
    private int supportGap;
    private int supportAngle;
    private int extendSupport;
    private boolean enableRaft;
    private int raftType;
    private int raftDensity;
    private float raftGap;
    /**
     * The table's column for this value is spelled _PAFTEXTRUSIONRATIO, so any mapping between
     * this field and the table must use that spelling.
     */
    private int raftExtrusionRatio;
    private boolean enableBrim;
    private int brimWidth;
    private int shellExtrusionRatio;
    private int infillExtrusionRatio;
    private int shellFillExtrusionRatio;
    private boolean enableSurfaceIroning;
    private int ironingSpeed;
    private int ironingLineWidth;


    public int getId() {return id; }
    /**
     * Carries the database-assigned key back onto the object; nothing else in the class ever
     * changes it.
     */
    public void setId(int id) { this.id = id; }

    /**
     * Getters and setters return and store values as given, with no range checks, so negative or
     * zero times, temperatures, speeds or ratios are kept unchanged.
     */
    public int getEstimatedTime() { return estimatedTime; }
    public void setEstimatedTime(int Time) { this.estimatedTime = Time; }

    public int getEstimatedUsage() { return estimatedUsage; }
    public void setEstimatedUsage(int Usage) { this.estimatedUsage = Usage; }

    public int getFileSize() { return fileSize; }
    public void setFileSize(int Size) { this.fileSize = Size; }

    /**
     * Returns the stored Date object itself, so a caller that mutates it changes this record's
     * print time too.
     */
    public Date getPrintDateTime() { return printDateTime; }
    // Parses a yyyyMMddHHmmss string; an unparsable value throws IllegalArgumentException.
    public void setPrintDateTime(String DateTime) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which holds mutable parse
        // state. It uses the default time zone and locale, so the same string can yield a
        // different instant on a device in another zone. Because the fields sit side by side, the
        // parser splits by width: 4 digits of year, then two each for month, day, hour (0-23),
        // minute and second, 14 in all.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            // The formatter is lenient by default, so out-of-range parts roll over; month 13, for
            // example, becomes month 1 of the following year. Characters past the 14 digits are
            // ignored, and an empty or too-short string throws ParseException. A null argument
            // throws NullPointerException, which this catch does not handle.
            this.printDateTime = simpleDateFormat.parse(DateTime);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparsable print date: " + DateTime, e);
        }
    }

    public String getFilename() { return filename; }
    public void setFilename(String Filename) { this.filename = Filename; }

    public String getPrintfilename() { return printfilename; }
    public void setPrintfilename(String Filename) { this.printfilename = Filename; }

    public String getModelSize() { return modelSize; }
    public void setModelSize(String Size) { this.modelSize = Size; }

    public String getPrinterSN() { return printerSN; }
    public void setPrinterSN(String SN) { this.printerSN = SN; }

    public String getPrinterModelName() { return printerModelName; }
    public void setPrinterModelName(String ModelName) { this.printerModelName= ModelName; }

    public String getNozzleModelName() { return nozzleModelName; }
    public void setNozzleModelName(String ModelName) { this.nozzleModelName = ModelName; }

    public String getNozzleModel() { return nozzleModel; }
    public void setNozzleModel(String Model) { this.nozzleModel = Model; }

    public String getNozzleDiameter() { return nozzleDiameter; }
    public void setNozzleDiameter(String Diameter) { this.nozzleDiameter = Diameter; }

    public String getMaterialType() { return materialType; }
    public void setMaterialType(String Type) { this.materialType = Type; }

    public String getMaterialSN() { return materialSN; }
    public void setMaterialSN(String SN) { this.materialSN = SN; }

    public String getMaterialName() { return materialName; }
    public void setMaterialName(String Name) { this.materialName = Name; }

    public String getThumbnail() { return thumbnail; }
    public void setThumbnail(String Thumbnail) { this.thumbnail = Thumbnail; }

    public boolean getSystemFan() { return systemFan; }
    public void setSystemFan(boolean Fan) { this.systemFan = Fan; }

    public boolean getNozzleSideFan() { return nozzleSideFan; }
    public void setNozzleSideFan(boolean Fan) { this.nozzleSideFan = Fan; }

    public int getHeatedBedTemperature() { return heatedBedTemperature; }
    public void setHeatedBedTemperature(int Temperature) { this.heatedBedTemperature = Temperature; }

    public int getHeatedBedTemperatureFirstLayer() { return heatedBedTemperatureFirstLayer; }
    public void setHeatedBedTemperatureFirstLayer(int Temperature) { this.heatedBedTemperatureFirstLayer = Temperature; }

    public int getHeatedBedTemperatureChangeLayer() { return heatedBedTemperatureChangeLayer; }
    public void setHeatedBedTemperatureChangeLayer(int Layer) { this.heatedBedTemperatureChangeLayer = Layer; }

    public int getNozzleTemperature() { return nozzleTemperature; }
    public void setNozzleTemperature(int Temperature) { this.nozzleTemperature = Temperature; }

    public int getNozzleTemperatureFirstLayer() { return nozzleTemperatureFirstLayer; }
    public void setNozzleTemperatureFirstLayer(int Temperature) { this.nozzleTemperatureFirstLayer = Temperature; }

    public int getInfillDensity() { return infillDensity; }
    public void setInfillDensity(int Density) { this.infillDensity = Density; }

    /**
     * The type fields (infillType, supportType, raftType) are plain ints with no named constants
     * here, so whatever code a caller sets is stored and returned as is.
     */
    public int getInfillType() { return infillType; }
    public void setInfillType(int Type) { this.infillType = Type; }

    public float getLayerHeight() { return layerHeight; }
    public void setLayerHeight(float Height) { this.layerHeight = Height; }

    public float getFirstLayerHeight() { return firstLayerHeight; }
    public void setFirstLayerHeight(float Height) { this.firstLayerHeight = Height; }

    public int getShellThicknessNormal() { return shellThicknessNormal; }
    public void setShellThicknessNormal(int Thickness) { this.shellThicknessNormal = Thickness; }

    public int getShellThicknessTopSurface() { return shellThicknessTopSurface; }
    public void setShellThicknessTopSurface(int Thickness) { this.shellThicknessTopSurface = Thickness; }

    public int getShellThicknessBottomSurface() { return shellThicknessBottomSurface; }
    public void setShellThicknessBottomSurface(int Thickness) { this.shellThicknessBottomSurface = Thickness; }

    public float getDetailThreshold() { return detailThreshold; }
    public void setDetailThreshold(float Threshold) { this.detailThreshold = Threshold; }

    public boolean getAvoidCrossingPrintedParts() { return avoidCrossingPrintedParts; }
    public void setAvoidCrossingPrintedParts(boolean Parts) { this.avoidCrossingPrintedParts = Parts; }

    public boolean getBridgeDetection() { return bridgeDetection; }
    public void setBridgeDetection(boolean Detection) { this.bridgeDetection = Detection; }

    public int getBridgeExtrusionRatio() { return bridgeExtrusionRatio; }
    public void setBridgeExtrusionRatio(int Ratio) { this.bridgeExtrusionRatio = Ratio; }

    public float getInnerShells() { return innerShells; }
    public void setInnerShells(float Shells) { this.innerShells = Shells; }

    public int getShellsNormalSpeed() { return shellsNormalSpeed; }
    public void setShellsNormalSpeed(int Speed) { this.shellsNormalSpeed = Speed; }

    public int getShellsSurfaceSpeed() { return shellsSurfaceSpeed; }
    public void setShellsSurfaceSpeed(int Speed) { this.shellsSurfaceSpeed = Speed; }

    public int getShellsSmallRadiusSpeed() { return shellsSmallRadiusSpeed; }
    public void setShellsSmallRadiusSpeed(int Speed) { this.shellsSmallRadiusSpeed = Speed; }

    public int getInfillNormalSpeed() { return infillNormalSpeed; }
    public void setInfillNormalSpeed(int Speed) { this.infillNormalSpeed = Speed; }

    public int getInfillTopSurfaceSpeed() { return infillTopSurfaceSpeed; }
    public void setInfillTopSurfaceSpeed(int Speed) { this.infillTopSurfaceSpeed = Speed; }

    public int getSolidInfillSpeed() { return solidInfillSpeed; }
    public void setSolidInfillSpeed(int Speed) { this.solidInfillSpeed = Speed; }

    public int getBridgePrintingSpeed() { return bridgePrintingSpeed; }
    public void setBridgePrintingSpeed(int Speed) { this.bridgePrintingSpeed = Speed; }

    public int getNonprintingMovementSpeed() { return nonprintingMovementSpeed; }
    public void setNonprintingMovementSpeed(int Speed) { this.nonprintingMovementSpeed = Speed; }

    public int getBottomLayerSpeed() { return bottomLayerSpeed; }
    public void setBottomLayerSpeed(int Speed) { this.bottomLayerSpeed = Speed; }

    public int getRetractSpeed() { return retractSpeed; }
    public void setRetractSpeed(int Speed) { this.retractSpeed = Speed; }

    public boolean getAutoSpeedAdjustmentForSmallParts() { return autoSpeedAdjustmentForSmallParts; }
    public void setAutoSpeedAdjustmentForSmallParts(boolean Adjustment) { this.autoSpeedAdjustmentForSmallParts = Adjustment; }

    public float getRetractLength() { return retractLength; }
    public void setRetractLength(float Length) { this.retractLength = Length; }

    public int getActivateThreshold() { return activateThreshold; }
    public void setActivateThreshold(int Threshold) { this.activateThreshold = Threshold; }

    public float getNozzleLiftingForRetraction() { return nozzleLiftingForRetraction; }
    public void setNozzleLiftingForRetraction(float Retraction) { this.nozzleLiftingForRetraction = Retraction; }

    public float getAddExtraFilamentAfterTravel() { return addExtraFilamentAfterTravel; }
    public void setAddExtraFilamentAfterTravel(float Travel) { this.addExtraFilamentAfterTravel = Travel; }

    public boolean getRetractAtBeginningOfEachLayer() { return retractAtBeginningOfEachLayer; }
    public void setRetractAtBeginningOfEachLayer(boolean Layer) { this.retractAtBeginningOfEachLayer = Layer; }

    public boolean getDisableRetractionWithCurrentPerimeter() { return disableRetractionWithCurrentPerimeter; }
    public void setDisableRetractionWithCurrentPerimeter(boolean Perimeter) { this.disableRetractionWithCurrentPerimeter = Perimeter; }

    public boolean getEnableSupports() { return enableSupports; }
    public void setEnableSupports(boolean Supports) { this.enableSupports = Supports; }

    public boolean getEnableSupportBase() { return enableSupportBase; }
    public void setEnableSupportBase(boolean Base) { this.enableSupportBase = Base; }

    public int getSupportType() { return supportType; }
    public void setSupportType(int Type) { this.supportType = Type; }

    public int getDensityOfSupports() { return densityOfSupports; }
    public void setDensityOfSupports(int Supports) { this.densityOfSupports = Supports; }

    public int getOverhangThreshold() { return overhangThreshold; }
    public void setOverhangThreshold(int Threshold) { this.overhangThreshold = Threshold; }

    public int getSupportExtrusionRatio() { return supportExtrusionRatio; }
    public void setSupportExtrusionRatio(int Ratio) { this.supportExtrusionRatio = Ratio; }

    public int getSupportGap() { return supportGap; }
    public void setSupportGap(int Gap) { this.supportGap = Gap; }
    public int getSupportAngle() { return supportAngle; }
    public void setSupportAngle(int Angle) { this.supportAngle = Angle; }

    public int getExtendSupport() { return extendSupport; }
    public void setExtendSupport(int Support) { this.extendSupport = Support; }

    public boolean getEnableRaft() { return enableRaft; }
    public void setEnableRaft(boolean Raft) { this.enableRaft = Raft; }

    public int getRaftType() { return raftType; }
    public void setRaftType(int Type) { this.raftType = Type; }

    public int getRaftDensity() { return raftDensity; }
    public void setRaftDensity(int Density) { this.raftDensity = Density; }

    public float getRaftGap() { return raftGap; }
    public void setRaftGap(float Gap) { this.raftGap = Gap; }

    public int getRaftExtrusionRatio() { return raftExtrusionRatio; }
    public void setRaftExtrusionRatio(int Ratio) { this.raftExtrusionRatio = Ratio; }

    public boolean getEnableBrim() { return enableBrim; }
    public void setEnableBrim(boolean Brim) { this.enableBrim = Brim; }

    public int getBrimWidth() { return brimWidth; }
    public void setBrimWidth(int Width) { this.brimWidth = Width; }

    public int getShellExtrusionRatio() { return shellExtrusionRatio; }
    public void setShellExtrusionRatio(int Ratio) { this.shellExtrusionRatio = Ratio; }

    public int getInfillExtrusionRatio() { return infillExtrusionRatio; }
    public void setInfillExtrusionRatio(int Ratio) { this.infillExtrusionRatio = Ratio; }

    public int getShellFillExtrusionRatio() { return shellFillExtrusionRatio; }
    public void setShellFillExtrusionRatio(int Ratio) { this.shellFillExtrusionRatio = Ratio; }

    public boolean getEnableSurfaceIroning() { return enableSurfaceIroning; }
    public void setEnableSurfaceIroning(boolean Ironing) { this.enableSurfaceIroning = Ironing; }

    public int getIroningSpeed() { return ironingSpeed; }
    public void setIroningSpeed(int Speed) { this.ironingSpeed = Speed; }

    public int getIroningLineWidth() { return ironingLineWidth; }
    public void setIroningLineWidth(int Width) { this.ironingLineWidth = Width; }
}
