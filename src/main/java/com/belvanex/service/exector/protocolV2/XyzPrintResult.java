/*
 * Gson-mapped printer reply that adds a token and a message. Its numeric result is turned into a
 * PrinterResponse by position in the enum, and values outside the enum raise
 * XyzUnknownPrinterException.
 */
package com.belvanex.service.exector.protocolV2;

import com.google.gson.annotations.SerializedName;

public class XyzPrintResult extends BaseResponse {

    @SerializedName("token")
    public String token;

    @SerializedName("message")
    public String message;

    public PrinterResponse checkPrinterResponse() throws XyzUnknownPrinterException {
        return PrinterResponse.fromOrdinal(result);
    }

    public enum PrinterResponse {

        /**
         * Order matters: result code n maps to the constant at ordinal n, so OK is 0 and
         * PRINTER_IS_BUSY is 6, and reordering the constants changes decoding.
         */
        OK,
        START_RECEIVE,
        FILE_NOT_SUPPORT,
        EMPTY_FILE,
        FILE_CHECKSUM_ERROR,
        INCORRECT_COMMAND,
        PRINTER_IS_BUSY;

        private static PrinterResponse[] allValues = values();

        public static PrinterResponse fromOrdinal(int n) throws XyzUnknownPrinterException {
            if (n < 0 || n >= allValues.length) {
                throw new XyzUnknownPrinterException("Printer responded unknown format json. result: "
                        + n);
            }
            return allValues[n];
        }
    }

}
