/*
 * Body of an alert creation, update or test send.
 */
package com.vmware.loginsight.api.v2.providers.alerts;

public class AlertsRequest {
}
