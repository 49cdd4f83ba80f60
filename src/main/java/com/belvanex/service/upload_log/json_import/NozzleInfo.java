/*
 * Holds one nozzle's temperature, serial, type, lifetime and 1-based index, all as strings.
 */
package com.belvanex.service.upload_log.json_import;

public class NozzleInfo {
    public String Temperature;
    public String SerialNumber;
    public String NozzleType;
    public String Index;
    public String NozzleLifeTime;
}
