/*
 * Body of a log export task creation or email notification update.
 */
package com.vmware.loginsight.api.providers.logExport;

public class LogExportRequest {
}
