/*
 * Checked exception, built with or without a detail message, that callers must catch or declare in
 * turn.
 */
package com.obravia.vodafonekiosk.exceptions;

public class NoConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public NoConnectionException() {
        super();
    }
    
    public NoConnectionException(String detailMessage) {
        super( detailMessage );
    }

    
}
