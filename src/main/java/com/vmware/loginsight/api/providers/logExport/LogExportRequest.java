/*
 * Body of a log export task creation or email notification update.
 */
package com.vmware.loginsight.api.providers.logExport;

import com.vmware.loginsight.web.piql.SimplifiedQuery;

import java.util.List;

public class LogExportRequest {
    /** The events to export: their text holds query, and they meet every constraint. */
    public String query;
    public List<SimplifiedQuery.Constraint> constraints;
    /** Milliseconds since the epoch, start inclusive, end exclusive; open when missing. */
    public Long startTime;
    public Long endTime;
    /** JSON (one event per line, the default) or CSV. */
    public String format;
    /** Whom to notify by email when the task ends, and whether to. */
    public String email;
    public Boolean emailNotification;
}
