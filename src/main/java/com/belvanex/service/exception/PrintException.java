/*
 * Print failure tagged with an ErrorId and built either with a message or with a set of integer
 * codes. The other part stays null: getErrors returns null after the message constructor, and
 * getMessage returns null after the codes constructor.
 */
package com.belvanex.service.exception;

import java.util.HashSet;

public class PrintException extends Exception {

	public enum ErrorId {
		UNKNOWN_FILE, INVALID_PRINTER, INVALID_FILAMENT, NO_ENOUGH_FILAMENT, SEND_FAIL, PRINTER_ERROR_CODE, PRINTER_BED_ERROR
	}

	private ErrorId mErrorId;
	private HashSet<Integer> mErrorCodes;

	public PrintException(ErrorId errorId, String msg) {
		super(msg);
		mErrorId = errorId;
	}

	public PrintException(ErrorId errorId, HashSet<Integer> errorCodes) {
		mErrorId = errorId;
		mErrorCodes = errorCodes;
	}

	public ErrorId getErrorId() {
		return mErrorId;
	}

	public HashSet<Integer> getErrors() {
		return mErrorCodes;
	}
}
