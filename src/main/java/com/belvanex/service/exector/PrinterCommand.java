/*
 * Text commands of the printer's XYZv3 protocol, one per constant, with toString yielding the wire
 * string instead of the constant name. Constants holding %d or %s are format templates that
 * callers fill through String.format before sending; the rest are sent as they are.
 */
package com.belvanex.service.exector;

public enum PrinterCommand {

	QUERY_PRINTER_STATE("XYZv3/query=a"),
	QUERY_PRINTER_INK_STATE("XYZv3/query=I"),
	QUERY_WIFI_LIST("XYZv3/query=W"),
	PRINT_PAUSE("XYZv3/config=print:[pause]"),
	PRINT_RESUME("XYZv3/config=print:[resume]"),
	PRINT_STOP("XYZv3/config=print:[cancel]"),
	PRINT_COMPLETE("XYZv3/config=print:[complete]"),
	PRINT_UPLOAD_PREPARE("XYZv3/upload=print-file.3w,"),
	PRINT_UPLOAD_DONE("XYZv3/uploadDidFinish"),
	LOAD_FILMENT_NEW("XYZv3/action=load:new"),
	LOAD_FILMENT_RETRY("XYZv3/action=load:retry"),
	LOAD_FILMENT_CANCEL("XYZv3/action=load:cancel"),
	UNLOAD_FILMENT_NEW("XYZv3/action=unload:new"),
	UNLOAD_FILMENT_CANCEL("XYZv3/action=unload:cancel"),
	HOME_AXES("XYZv3/action=home"),
	CLEAN_NOZZLE_NEW("XYZv3/action=cleannozzle:new"),
	CLEAN_NOZZLE_CANCEL("XYZv3/action=cleannozzle:cancel"),
	CALIBRATE_NEW("XYZv3/action=calibratejr:new"),
	CALIBRATE_DETECTOR_OK("XYZv3/action=calibratejr:detectorok"),
	CALIBRATE_CANCEL("XYZv3/action=calibratejr:cancel"),
	CALIBRATE_GET_DATA("XYZv3/action=calibratejr:getdata"),
	CALIBRATE_RELEASE("XYZv3/action=calibratejr:release"),
	Z_OFFSET_SET("XYZv3/config=zoffset:set[%d]"),
	Z_OFFSET_GET("XYZv3/query=z"),
	Z_OFFSET_UP("XYZv3/action=zoffset:up"),
	Z_OFFSET_DOWN("XYZv3/action=zoffset:down"),
	/**
	 * Takes axis and direction as strings and length as an integer, and writes all three into a
	 * JSON object. For example, String.format(JOG_MODE_SET.toString(), "x", "+", 10) gives
	 * XYZv3/action=jog:{"axis":"x","dir":"+","len":"10"}.
	 */
	JOG_MODE_SET("XYZv3/action=jog:{\"axis\":\"%s\",\"dir\":\"%s\",\"len\":\"%d\"}"),
	BUZZER_ON("XYZv3/config=buzzer:on"),
	BUZZER_OFF("XYZv3/config=buzzer:off"),
	AUTO_LEVEL_ON("XYZv3/config=autolevel:on"),
	AUTO_LEVEL_OFF("XYZv3/config=autolevel:off"),
	RESTORE_DEFAULT("XYZv3/config=restoredefault:on"),
	/**
	 * Takes two strings and then one integer inside the brackets; passing a String for the %d
	 * makes String.format throw.
	 */
	DVICE_MODE("XYZv3/config=ssid:[%s,%s,%d]"),
	AP_MODE("XYZv3/config=switchAP"),
	/**
	 * A terminator rather than a command: a dollar sign on its own line.
	 */
	EOF("\n$\n");

	private final String command;

	PrinterCommand(String s) {
		command = s;
	}

	/**
	 * Returning the protocol string means that concatenating a constant, or calling String.valueOf
	 * on it, yields wire text.
	 */
	@Override
	public String toString() {
		return command;
	}

}
