/*
 * Holds one printer's identity and address: blank by default, preset as a placeholder entry by the
 * int constructor, or filled by parse from a newline-separated discovery reply. PrinterExecutor
 * reads ip and port from it to point its TcpClient.
 */
package com.belvanex.service.discovery.result;

import com.belvanex.service.exector.state.PrinterType;

public class XyzPrinter {

	public static final int INITIAL_ADD_PRINTER = 1;

	public String printerName = "";
	public String serialNumber = "";
	public String printerType = "";
	public String mainBoardVersion;
	public int truder;
	public String ip;
	public int port;
	public Boolean conntcted = false;
	public Boolean online = false;
	public String ack;

	public XyzPrinter() {
	}

	public XyzPrinter(int action) {
		switch (action) {
		case INITIAL_ADD_PRINTER:
			printerName = "set IP";
			printerType = "add new";
			break;
		}

	}

	/**
	 * Needs at least six lines in the order ack, ip, port, name, mainboard version, serial. With
	 * fewer lines every field keeps its prior value and this is still returned. A non-numeric port
	 * line makes Integer.parseInt throw after ack and ip are already set.
	 */
	public XyzPrinter parse(String message) {

		String[] data = message.replace("\r", "").split("\n");

		if (data.length >= 6) {
			ack = data[0];
			ip = data[1];
			port = Integer.parseInt(data[2]);
			printerName = data[3];
			mainBoardVersion = data[4];
			serialNumber = data[5];

			printerType = PrinterType
					.getPrinterTypeFromSerialNumber(serialNumber);

			if (printerName.trim().isEmpty()) {
				printerName = printerType;
			}
		}
		return this;
	}

}
