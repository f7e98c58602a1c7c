/*
 * A log export task as returned by the export API.
 */
package com.vmware.loginsight.api.providers.logExport;

public class LogExportResponse {
    public enum Status { RUNNING, COMPLETED, FAILED, CANCELLED }

    String uuid;
    Status status;
    /** Percentage of the matching events written. */
    int progress;
    long exportedEvents;
    /** The file the events are written to. */
    String file;
    String error;
    long createdAt;
    LogExportRequest request;
}
