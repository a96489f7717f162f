/*
 * Checked exception with an optional detail message; methods that throw it must declare it and
 * callers must handle it.
 */
package com.obravia.vodafonekiosk.exceptions;

public class EmptyCategoryException extends Exception {
    private static final long serialVersionUID = 1L;

    public EmptyCategoryException() {
        super();
    }
    
    public EmptyCategoryException(String detailMessage) {
        super( detailMessage );
    }

    
}
