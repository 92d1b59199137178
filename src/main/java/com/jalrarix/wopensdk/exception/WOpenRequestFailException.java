/*
 * Unchecked exception carrying the failure message a gateway reply reports.
 */
package com.jalrarix.wopensdk.exception;

public class WOpenRequestFailException extends RuntimeException {
    public WOpenRequestFailException(String message) {
        super(message);
    }
}
