/*
 * A log export task as returned by the export API.
 */
package com.vmware.loginsight.api.providers.logExport;

public class LogExportResponse {
}
