/*
 * Checked exception that Loader.parse() declares for load failures. Its constructors take a
 * message, a cause, both, or nothing.
 */
package com.belvanex.threedviewer.parser;

public class ParsingException extends Exception {
    private static final long serialVersionUID = 3732833696361901287L;

    public ParsingException() {
        super();
    }

    public ParsingException(String detailMessage) {
        super(detailMessage);
    }

    public ParsingException(Throwable throwable) {
        super(throwable);
    }

    public ParsingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
