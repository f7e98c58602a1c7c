/*
 * Refuses an authenticated action: the message and HTTP status (401 unless given) the client gets.
 */
package com.vmware.loginsight.api;

import play.mvc.Http;

public class AuthenticatedActionException extends Exception {

    private final int status;

    public AuthenticatedActionException(String message, Http.Request request) {
        this(message, request, Http.Status.UNAUTHORIZED);
    }

    public AuthenticatedActionException(String message, Http.Request request, int status) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
