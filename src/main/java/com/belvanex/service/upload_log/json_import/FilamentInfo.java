/*
 * Holds one filament slot's serial, lengths and 1-based index, all as strings.
 */
package com.belvanex.service.upload_log.json_import;

public class FilamentInfo {
    public String SerialNumber;
    public String TotalFilamentLength;
    public String RemainingLength;
    public String Index;
}
