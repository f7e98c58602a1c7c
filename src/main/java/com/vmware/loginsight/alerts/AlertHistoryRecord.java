/*
 * One firing of an alert, kept in the alert's history.
 */
package com.vmware.loginsight.alerts;

public class AlertHistoryRecord {
}
