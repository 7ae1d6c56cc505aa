/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), not served by Maven Central: thrown by
 * openJDUrlWebViewPage when its parameters are too long.
 */
package com.kepler.jd.sdk.exception;

public class KeplerBufferOverflowException extends Exception {
    public KeplerBufferOverflowException(String message) {
        super(message);
    }
}
