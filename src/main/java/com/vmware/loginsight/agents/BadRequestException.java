/*
 * Thrown when a request's parameters or body are invalid; the error handler answers 400.
 */
package com.vmware.loginsight.agents;

public class BadRequestException extends Exception {

    public BadRequestException(String message) {
        super(message);
    }
}
