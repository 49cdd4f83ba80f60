/*
 * Holds firmware version strings; the parser fills only the engine version from a single-part
 * value.
 */
package com.belvanex.service.upload_log.json_import;

public class FirmwareVersionInfo {
    public String firmwareAPPVersion;
    public String firmwareEngineVersion;
    public String firmwareOSVersion;
}
