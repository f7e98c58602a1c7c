/*
 * An error answer from another node's API, with its HTTP status (see ApiClient).
 */
package com.vmware.loginsight.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
