/*
 * Checked exception raised when a printer reply's result code has no known meaning.
 */
package com.belvanex.service.exector.protocolV2;

public class XyzUnknownPrinterException extends Exception {
    public XyzUnknownPrinterException(String message) {
        super(message);
    }
}
