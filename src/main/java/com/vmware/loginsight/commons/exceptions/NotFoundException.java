/*
 * Thrown when a stored entity that an operation names does not exist.
 */
package com.vmware.loginsight.commons.exceptions;

public class NotFoundException extends RuntimeException {

    public NotFoundException(String message) {
        super(message);
    }
}
