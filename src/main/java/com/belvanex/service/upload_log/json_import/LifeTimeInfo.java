/*
 * Holds lifetime strings that the parser takes by position from the printer's reply.
 */
package com.belvanex.service.upload_log.json_import;

public class LifeTimeInfo {
    public String printerLifeTime;
    public String extruderLifeTime;
    public String lastPrintingTime;
}
