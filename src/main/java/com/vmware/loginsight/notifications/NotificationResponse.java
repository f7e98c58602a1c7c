/*
 * Outcome of sending one notification that did not succeed.
 */
package com.vmware.loginsight.notifications;

public class NotificationResponse {
    private final String url;
    /** The status the destination answered, or 0 when it could not be reached. */
    private final int statusCode;
    private final String errorMessage;

    public NotificationResponse(String url, int statusCode, String errorMessage) {
        this.url = url;
        this.statusCode = statusCode;
        this.errorMessage = errorMessage;
    }
}
